/*
 * Gives typed access to the eight views of the bottom_sheet_admin_app_admin layout (four buttons,
 * three text views and a token text input), held in public final fields beside the LinearLayout
 * root. The inflate overloads build the tree and pass its root to bind, and a caller with an
 * existing tree can call bind directly. bind finds each view by id and either constructs the
 * object or throws naming the first id it could not find, so every instance has all fields set.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.fendalin.captureapp.R;

public final class BottomSheetAdminAppAdminBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button adminAppAdminCancelBtn;

  @NonNull
  public final Button adminAppAdminReportsBtn;

  @NonNull
  public final Button adminAppAdminSignUpBtn;

  @NonNull
  public final TextView adminAppAdminStatus;

  @NonNull
  public final TextView adminAppAdminSubtitle;

  @NonNull
  public final TextView adminAppAdminTitle;

  @NonNull
  public final TextInputEditText adminAppAdminTokenInput;

  @NonNull
  public final Button adminAppAdminValidateBtn;

  /**
   * Private so that only bind, after checking each lookup for null, creates instances; that check
   * backs the NonNull marks on the public fields.
   */
  private BottomSheetAdminAppAdminBinding(@NonNull LinearLayout rootView,
      @NonNull Button adminAppAdminCancelBtn, @NonNull Button adminAppAdminReportsBtn,
      @NonNull Button adminAppAdminSignUpBtn, @NonNull TextView adminAppAdminStatus,
      @NonNull TextView adminAppAdminSubtitle, @NonNull TextView adminAppAdminTitle,
      @NonNull TextInputEditText adminAppAdminTokenInput, @NonNull Button adminAppAdminValidateBtn) {
    this.rootView = rootView;
    this.adminAppAdminCancelBtn = adminAppAdminCancelBtn;
    this.adminAppAdminReportsBtn = adminAppAdminReportsBtn;
    this.adminAppAdminSignUpBtn = adminAppAdminSignUpBtn;
    this.adminAppAdminStatus = adminAppAdminStatus;
    this.adminAppAdminSubtitle = adminAppAdminSubtitle;
    this.adminAppAdminTitle = adminAppAdminTitle;
    this.adminAppAdminTokenInput = adminAppAdminTokenInput;
    this.adminAppAdminValidateBtn = adminAppAdminValidateBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetAdminAppAdminBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, layout_ attributes on the layout's root element produce no layout params
    // until the view is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetAdminAppAdminBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false because inflating with true returns the parent instead of the new
    // root, and bind needs the layout's own root; parent still supplies the layout params.
    View root = inflater.inflate(R.layout.bottom_sheet_admin_app_admin, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetAdminAppAdminBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // If, say, adminAppAdminStatus is absent, the three button lookups succeed and id stays at
    // R.id.adminAppAdminStatus at the break; the subtitle, title, token input and validate button
    // are never searched for.
    missingId: {
      id = R.id.adminAppAdminCancelBtn;
      Button adminAppAdminCancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (adminAppAdminCancelBtn == null) {
        break missingId;
      }

      id = R.id.adminAppAdminReportsBtn;
      Button adminAppAdminReportsBtn = ViewBindings.findChildViewById(rootView, id);
      if (adminAppAdminReportsBtn == null) {
        break missingId;
      }

      id = R.id.adminAppAdminSignUpBtn;
      Button adminAppAdminSignUpBtn = ViewBindings.findChildViewById(rootView, id);
      if (adminAppAdminSignUpBtn == null) {
        break missingId;
      }

      id = R.id.adminAppAdminStatus;
      TextView adminAppAdminStatus = ViewBindings.findChildViewById(rootView, id);
      if (adminAppAdminStatus == null) {
        break missingId;
      }

      id = R.id.adminAppAdminSubtitle;
      TextView adminAppAdminSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (adminAppAdminSubtitle == null) {
        break missingId;
      }

      id = R.id.adminAppAdminTitle;
      TextView adminAppAdminTitle = ViewBindings.findChildViewById(rootView, id);
      if (adminAppAdminTitle == null) {
        break missingId;
      }

      id = R.id.adminAppAdminTokenInput;
      TextInputEditText adminAppAdminTokenInput = ViewBindings.findChildViewById(rootView, id);
      if (adminAppAdminTokenInput == null) {
        break missingId;
      }

      id = R.id.adminAppAdminValidateBtn;
      Button adminAppAdminValidateBtn = ViewBindings.findChildViewById(rootView, id);
      if (adminAppAdminValidateBtn == null) {
        break missingId;
      }

      return new BottomSheetAdminAppAdminBinding((LinearLayout) rootView, adminAppAdminCancelBtn,
          adminAppAdminReportsBtn, adminAppAdminSignUpBtn, adminAppAdminStatus,
          adminAppAdminSubtitle, adminAppAdminTitle, adminAppAdminTokenInput,
          adminAppAdminValidateBtn);
    }
    // getResourceName gives the package:type/name form of the id, so the message names the missing
    // view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
