/*
 * Inflates the activity_register layout, or binds a view already inflated from it, and exposes
 * three EditText inputs, two Buttons and one TextView as final fields beside a ScrollView root.
 * Control runs from either inflate overload into bind, which checks the six views one by one in
 * field-name order. It builds the object through the private constructor only when every check
 * passed, and nothing changes after construction.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class ActivityRegisterBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;
    
    @NonNull
    public final Button registerCancel;
    
    @NonNull
    public final EditText registerEmail;
    
    @NonNull
    public final EditText registerName;
    
    @NonNull
    public final EditText registerPassword;
    
    @NonNull
    public final TextView registerStatus;
    
    @NonNull
    public final Button registerSubmit;
    
    /**
     * Private, so bind is the only caller; it hands over views already checked for null, in the
     * same order as the fields.
     */
    private ActivityRegisterBinding(@NonNull final ScrollView rootView,
            @NonNull final Button registerCancel, @NonNull final EditText registerEmail,
            @NonNull final EditText registerName, @NonNull final EditText registerPassword,
            @NonNull final TextView registerStatus, @NonNull final Button registerSubmit) {
        this.rootView = rootView;
        this.registerCancel = registerCancel;
        this.registerEmail = registerEmail;
        this.registerName = registerName;
        this.registerPassword = registerPassword;
        this.registerStatus = registerStatus;
        this.registerSubmit = registerSubmit;
    }
    
    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }
    
    @NonNull
    public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflate(inflater, null, false): the view comes back with no parent, and layout_
        // attributes on its root get no LayoutParams.
        return inflate(inflater, null, false);
    }
    
    @NonNull
    public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater build LayoutParams from it
        // while still returning the inflated root, not the parent.
        View root = inflater.inflate(R.layout.activity_register, parent, false);
        if (attachToParent) {
            // attachToParent true requires a non-null parent; otherwise NullPointerException is
            // thrown after inflation.
            parent.addView(root);
        }
        return bind(root);
    }
    
    /**
     * Lookups stop at the first miss, so once one view fails, the views after it are never
     * searched.
     */
    @NonNull
    public static ActivityRegisterBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        missingId: {
            id = R.id.register_cancel;
            // findChildViewById casts to the declared type, so a view with this id that is not a
            // Button throws ClassCastException rather than reaching the missing-view branch.
            Button registerCancel = ViewBindings.findChildViewById(rootView, id);
            if (registerCancel == null) {
                break missingId;
            }
            
            id = R.id.register_email;
            EditText registerEmail = ViewBindings.findChildViewById(rootView, id);
            if (registerEmail == null) {
                break missingId;
            }
            
            id = R.id.register_name;
            EditText registerName = ViewBindings.findChildViewById(rootView, id);
            if (registerName == null) {
                break missingId;
            }
            
            id = R.id.register_password;
            EditText registerPassword = ViewBindings.findChildViewById(rootView, id);
            if (registerPassword == null) {
                break missingId;
            }
            
            id = R.id.register_status;
            TextView registerStatus = ViewBindings.findChildViewById(rootView, id);
            if (registerStatus == null) {
                break missingId;
            }
            
            id = R.id.register_submit;
            Button registerSubmit = ViewBindings.findChildViewById(rootView, id);
            if (registerSubmit == null) {
                break missingId;
            }
            
            // Reached only when none of the six lookups broke out; a root that is not a ScrollView
            // fails this cast with ClassCastException.
            return new ActivityRegisterBinding((ScrollView) rootView, registerCancel, registerEmail,
                    registerName, registerPassword, registerStatus, registerSubmit);
        }
        // If register_email and register_submit are both missing, only register_email is named,
        // because its lookup comes first. The message reads "Missing required view with ID:
        // com.fendalin.captureapp:id/register_email".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
