/*
 * Inflates the activity_report layout, or binds a view already inflated from it, and holds final
 * references to seven views under a ScrollView root. These are two EditText inputs, a
 * RecyclerView, a TextView, two Buttons and a Spinner. Either inflate overload hands its result to
 * bind, which checks the seven ids one at a time and calls the private constructor only once all
 * of them resolve. Nothing is reassigned after construction.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class ActivityReportBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;
    
    @NonNull
    public final EditText reportDescriptionInput;
    
    @NonNull
    public final RecyclerView reportListRecycler;
    
    @NonNull
    public final TextView reportListStatus;
    
    @NonNull
    public final Button reportRefreshBtn;
    
    @NonNull
    public final Button reportSubmitBtn;
    
    @NonNull
    public final EditText reportTitleInput;
    
    @NonNull
    public final Spinner reportTypeSpinner;
    
    /**
     * Private, with bind as its only caller, so every argument has already passed a null check.
     */
    private ActivityReportBinding(@NonNull final ScrollView rootView,
            @NonNull final EditText reportDescriptionInput,
            @NonNull final RecyclerView reportListRecycler, @NonNull final TextView reportListStatus,
            @NonNull final Button reportRefreshBtn, @NonNull final Button reportSubmitBtn,
            @NonNull final EditText reportTitleInput, @NonNull final Spinner reportTypeSpinner) {
        this.rootView = rootView;
        this.reportDescriptionInput = reportDescriptionInput;
        this.reportListRecycler = reportListRecycler;
        this.reportListStatus = reportListStatus;
        this.reportRefreshBtn = reportRefreshBtn;
        this.reportSubmitBtn = reportSubmitBtn;
        this.reportTitleInput = reportTitleInput;
        this.reportTypeSpinner = reportTypeSpinner;
    }
    
    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }
    
    @NonNull
    public static ActivityReportBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent: the view is returned unattached, and its root's layout_
        // attributes are not turned into LayoutParams.
        return inflate(inflater, null, false);
    }
    
    @NonNull
    public static ActivityReportBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so inflate returns the layout root, which bind needs, rather
        // than the parent it would return when attaching.
        View root = inflater.inflate(R.layout.activity_report, parent, false);
        if (attachToParent) {
            // Needs a non-null parent when attachToParent is true; a null parent throws
            // NullPointerException here.
            parent.addView(root);
        }
        return bind(root);
    }
    
    @NonNull
    public static ActivityReportBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        missingId: {
            id = R.id.reportDescriptionInput;
            EditText reportDescriptionInput = ViewBindings.findChildViewById(rootView, id);
            if (reportDescriptionInput == null) {
                break missingId;
            }
            
            id = R.id.reportListRecycler;
            // The view is typed as the androidx RecyclerView class; a view with this id of another
            // class throws ClassCastException during the assignment.
            RecyclerView reportListRecycler = ViewBindings.findChildViewById(rootView, id);
            if (reportListRecycler == null) {
                break missingId;
            }
            
            id = R.id.reportListStatus;
            TextView reportListStatus = ViewBindings.findChildViewById(rootView, id);
            if (reportListStatus == null) {
                break missingId;
            }
            
            id = R.id.reportRefreshBtn;
            Button reportRefreshBtn = ViewBindings.findChildViewById(rootView, id);
            if (reportRefreshBtn == null) {
                break missingId;
            }
            
            id = R.id.reportSubmitBtn;
            Button reportSubmitBtn = ViewBindings.findChildViewById(rootView, id);
            if (reportSubmitBtn == null) {
                break missingId;
            }
            
            id = R.id.reportTitleInput;
            EditText reportTitleInput = ViewBindings.findChildViewById(rootView, id);
            if (reportTitleInput == null) {
                break missingId;
            }
            
            id = R.id.reportTypeSpinner;
            Spinner reportTypeSpinner = ViewBindings.findChildViewById(rootView, id);
            if (reportTypeSpinner == null) {
                break missingId;
            }
            
            // Runs only after all seven lookups succeed; if rootView is not a ScrollView, this
            // cast throws ClassCastException.
            return new ActivityReportBinding((ScrollView) rootView, reportDescriptionInput,
                    reportListRecycler, reportListStatus, reportRefreshBtn, reportSubmitBtn,
                    reportTitleInput, reportTypeSpinner);
        }
        // With only reportTypeSpinner absent, the six earlier lookups pass, id is left at
        // R.id.reportTypeSpinner, and the message ends in id/reportTypeSpinner.
        String missingId = rootView.getResources().getResourceName(id);
        // The exception is unchecked, so nothing forces callers of bind or either inflate overload
        // to handle it, and it propagates out of them unchanged.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
