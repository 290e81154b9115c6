/*
 * Inflates the activity_request_detail layout, or binds a view already inflated from it, and holds
 * final references to ten views under a ScrollView root. These are two LinearLayout containers,
 * two Buttons and six TextViews. Both inflate overloads pass their result to bind, which resolves
 * the ten ids one after another and calls the private constructor only when none is missing. The
 * object keeps no state beyond these fields, which are never reassigned.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class ActivityRequestDetailBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;
    
    @NonNull
    public final LinearLayout requestDetailActions;
    
    @NonNull
    public final Button requestDetailApprove;
    
    @NonNull
    public final LinearLayout requestDetailContent;
    
    @NonNull
    public final TextView requestDetailDescription;
    
    @NonNull
    public final TextView requestDetailError;
    
    @NonNull
    public final TextView requestDetailId;
    
    @NonNull
    public final TextView requestDetailLoading;
    
    @NonNull
    public final TextView requestDetailMeta;
    
    @NonNull
    public final Button requestDetailReject;
    
    @NonNull
    public final TextView requestDetailTitle;
    
    /**
     * Private and reached only from bind; its ten view arguments arrive non-null and in the order
     * of the fields.
     */
    private ActivityRequestDetailBinding(@NonNull final ScrollView rootView,
            @NonNull final LinearLayout requestDetailActions,
            @NonNull final Button requestDetailApprove,
            @NonNull final LinearLayout requestDetailContent,
            @NonNull final TextView requestDetailDescription, @NonNull final TextView requestDetailError,
            @NonNull final TextView requestDetailId, @NonNull final TextView requestDetailLoading,
            @NonNull final TextView requestDetailMeta, @NonNull final Button requestDetailReject,
            @NonNull final TextView requestDetailTitle) {
        this.rootView = rootView;
        this.requestDetailActions = requestDetailActions;
        this.requestDetailApprove = requestDetailApprove;
        this.requestDetailContent = requestDetailContent;
        this.requestDetailDescription = requestDetailDescription;
        this.requestDetailError = requestDetailError;
        this.requestDetailId = requestDetailId;
        this.requestDetailLoading = requestDetailLoading;
        this.requestDetailMeta = requestDetailMeta;
        this.requestDetailReject = requestDetailReject;
        this.requestDetailTitle = requestDetailTitle;
    }
    
    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }
    
    @NonNull
    public static ActivityRequestDetailBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and no attaching, so the returned view is detached and its
        // root's layout_ attributes produce no LayoutParams.
        return inflate(inflater, null, false);
    }
    
    @NonNull
    public static ActivityRequestDetailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is held at false so the call returns the inflated root for bind; with true,
        // the inflater would return the parent instead. A given parent still supplies LayoutParams
        // for the root.
        View root = inflater.inflate(R.layout.activity_request_detail, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must not be null, or this throws
            // NullPointerException after the layout has already been inflated.
            parent.addView(root);
        }
        return bind(root);
    }
    
    @NonNull
    public static ActivityRequestDetailBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        missingId: {
            id = R.id.request_detail_actions;
            // Containers are looked up like any other view; a request_detail_actions id that
            // resolves to a view of another class throws ClassCastException here instead of
            // leaving the block.
            LinearLayout requestDetailActions = ViewBindings.findChildViewById(rootView, id);
            if (requestDetailActions == null) {
                break missingId;
            }
            
            id = R.id.request_detail_approve;
            Button requestDetailApprove = ViewBindings.findChildViewById(rootView, id);
            if (requestDetailApprove == null) {
                break missingId;
            }
            
            id = R.id.request_detail_content;
            LinearLayout requestDetailContent = ViewBindings.findChildViewById(rootView, id);
            if (requestDetailContent == null) {
                break missingId;
            }
            
            id = R.id.request_detail_description;
            TextView requestDetailDescription = ViewBindings.findChildViewById(rootView, id);
            if (requestDetailDescription == null) {
                break missingId;
            }
            
            id = R.id.request_detail_error;
            TextView requestDetailError = ViewBindings.findChildViewById(rootView, id);
            if (requestDetailError == null) {
                break missingId;
            }
            
            id = R.id.request_detail_id;
            TextView requestDetailId = ViewBindings.findChildViewById(rootView, id);
            if (requestDetailId == null) {
                break missingId;
            }
            
            // This is the seventh lookup: when only request_detail_loading is missing, the six
            // before it pass and id ends as R.id.request_detail_loading.
            id = R.id.request_detail_loading;
            TextView requestDetailLoading = ViewBindings.findChildViewById(rootView, id);
            if (requestDetailLoading == null) {
                break missingId;
            }
            
            id = R.id.request_detail_meta;
            TextView requestDetailMeta = ViewBindings.findChildViewById(rootView, id);
            if (requestDetailMeta == null) {
                break missingId;
            }
            
            id = R.id.request_detail_reject;
            Button requestDetailReject = ViewBindings.findChildViewById(rootView, id);
            if (requestDetailReject == null) {
                break missingId;
            }
            
            id = R.id.request_detail_title;
            TextView requestDetailTitle = ViewBindings.findChildViewById(rootView, id);
            if (requestDetailTitle == null) {
                break missingId;
            }
            
            // Only reached after all ten lookups returned views; the ScrollView cast still throws
            // ClassCastException if the root is some other class, even though every child was
            // found.
            return new ActivityRequestDetailBinding((ScrollView) rootView, requestDetailActions,
                    requestDetailApprove, requestDetailContent, requestDetailDescription,
                    requestDetailError, requestDetailId, requestDetailLoading, requestDetailMeta,
                    requestDetailReject, requestDetailTitle);
        }
        // Lookups follow alphabetical field order, so only the first absent view is named. If
        // request_detail_error and request_detail_title are both missing, the message is "Missing
        // required view with ID: com.fendalin.captureapp:id/request_detail_error". Fixing that one may
        // then surface the next.
        String missingId = rootView.getResources().getResourceName(id);
        // Thrown as an unchecked exception, so nothing forces callers of bind or either inflate
        // overload to handle it, and it propagates out of them unchanged.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
