/*
 * Inflates the activity_quick_note_overlay layout, or wraps a view already inflated from it, and
 * keeps typed references to its two EditText fields, one SwitchCompat and three Buttons beside a
 * FrameLayout root. Both inflate overloads end in bind, which looks up each required view under
 * the root and calls the private constructor only after all six are found, so a half-filled
 * binding cannot exist. The fields are final and assigned once, and the class holds no other
 * state.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class ActivityQuickNoteOverlayBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    
    @NonNull
    public final EditText overlayNoteBody;
    
    @NonNull
    public final Button overlayNoteCancelBtn;
    
    @NonNull
    public final SwitchCompat overlayNoteIsIssue;
    
    @NonNull
    public final Button overlayNoteSaveBtn;
    
    @NonNull
    public final Button overlayNoteSpeechBtn;
    
    @NonNull
    public final EditText overlayNoteTitle;
    
    /**
     * Private, so instances come only from bind, which passes views it has already checked for
     * null.
     */
    private ActivityQuickNoteOverlayBinding(@NonNull final FrameLayout rootView,
            @NonNull final EditText overlayNoteBody, @NonNull final Button overlayNoteCancelBtn,
            @NonNull final SwitchCompat overlayNoteIsIssue, @NonNull final Button overlayNoteSaveBtn,
            @NonNull final Button overlayNoteSpeechBtn, @NonNull final EditText overlayNoteTitle) {
        this.rootView = rootView;
        this.overlayNoteBody = overlayNoteBody;
        this.overlayNoteCancelBtn = overlayNoteCancelBtn;
        this.overlayNoteIsIssue = overlayNoteIsIssue;
        this.overlayNoteSaveBtn = overlayNoteSaveBtn;
        this.overlayNoteSpeechBtn = overlayNoteSpeechBtn;
        this.overlayNoteTitle = overlayNoteTitle;
    }
    
    /**
     * Narrows the View return type of ViewBinding.getRoot to FrameLayout, the type bind cast the
     * root to.
     */
    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }
    
    @NonNull
    public static ActivityQuickNoteOverlayBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the root's layout_ attributes get no LayoutParams from a parent, and
        // the view is returned unattached.
        return inflate(inflater, null, false);
    }
    
    @NonNull
    public static ActivityQuickNoteOverlayBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here, so the inflater returns the layout root itself rather
        // than the parent. A given parent only supplies LayoutParams, and attaching happens by
        // hand below.
        View root = inflater.inflate(R.layout.activity_quick_note_overlay, parent, false);
        if (attachToParent) {
            // attachToParent true needs a non-null parent; with null, this call throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }
    
    @NonNull
    public static ActivityQuickNoteOverlayBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        missingId: {
            id = R.id.overlayNoteBody;
            // The result is cast to the declared type, so a view with this id but of another class
            // throws ClassCastException here instead of leaving the block.
            EditText overlayNoteBody = ViewBindings.findChildViewById(rootView, id);
            if (overlayNoteBody == null) {
                break missingId;
            }
            
            id = R.id.overlayNoteCancelBtn;
            Button overlayNoteCancelBtn = ViewBindings.findChildViewById(rootView, id);
            if (overlayNoteCancelBtn == null) {
                break missingId;
            }
            
            id = R.id.overlayNoteIsIssue;
            SwitchCompat overlayNoteIsIssue = ViewBindings.findChildViewById(rootView, id);
            if (overlayNoteIsIssue == null) {
                break missingId;
            }
            
            id = R.id.overlayNoteSaveBtn;
            Button overlayNoteSaveBtn = ViewBindings.findChildViewById(rootView, id);
            if (overlayNoteSaveBtn == null) {
                break missingId;
            }
            
            id = R.id.overlayNoteSpeechBtn;
            Button overlayNoteSpeechBtn = ViewBindings.findChildViewById(rootView, id);
            if (overlayNoteSpeechBtn == null) {
                break missingId;
            }
            
            id = R.id.overlayNoteTitle;
            EditText overlayNoteTitle = ViewBindings.findChildViewById(rootView, id);
            if (overlayNoteTitle == null) {
                break missingId;
            }
            
            // The FrameLayout cast runs only after all six lookups passed; a root of another class
            // throws ClassCastException at this point.
            return new ActivityQuickNoteOverlayBinding((FrameLayout) rootView, overlayNoteBody,
                    overlayNoteCancelBtn, overlayNoteIsIssue, overlayNoteSaveBtn,
                    overlayNoteSpeechBtn, overlayNoteTitle);
        }
        // If only overlayNoteSaveBtn is absent, the three lookups before it pass, id still holds
        // R.id.overlayNoteSaveBtn, and the message ends in id/overlayNoteSaveBtn. The local String
        // may share its name with the label because Java keeps labels in their own namespace.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
