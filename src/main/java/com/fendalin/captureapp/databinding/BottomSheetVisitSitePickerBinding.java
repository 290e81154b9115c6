/*
 * Ties the views of the visit site picker bottom sheet to typed final fields so callers skip their
 * own lookups. Both inflate methods build the layout and pass its root to bind, which finds each
 * required child once and throws if any is absent. bind also works on a view inflated elsewhere.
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

import com.fendalin.captureapp.R;

public final class BottomSheetVisitSitePickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button visitSitePickerAddManualBtn;

  @NonNull
  public final Button visitSitePickerCancelBtn;

  @NonNull
  public final TextView visitSitePickerEmptyText;

  /**
   * Found among the root's children, so it is a separate LinearLayout from the root.
   */
  @NonNull
  public final LinearLayout visitSitePickerListContainer;

  /**
   * Private, so every instance comes from bind after it has checked each view for null.
   */
  private BottomSheetVisitSitePickerBinding(@NonNull LinearLayout rootView,
      @NonNull Button visitSitePickerAddManualBtn, @NonNull Button visitSitePickerCancelBtn,
      @NonNull TextView visitSitePickerEmptyText,
      @NonNull LinearLayout visitSitePickerListContainer) {
    this.rootView = rootView;
    this.visitSitePickerAddManualBtn = visitSitePickerAddManualBtn;
    this.visitSitePickerCancelBtn = visitSitePickerCancelBtn;
    this.visitSitePickerEmptyText = visitSitePickerEmptyText;
    this.visitSitePickerListContainer = visitSitePickerListContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetVisitSitePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetVisitSitePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false and attaches by hand below; a non-null parent still gives the inflater the
    // layout params for the root.
    View root = inflater.inflate(R.layout.bottom_sheet_visit_site_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetVisitSitePickerBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing required view, keeping its id for the error.
    int id;
    missingId: {
      // Lookups run in this order: if the add button exists but the cancel button does not, id
      // stays R.id.visitSitePickerCancelBtn and the message ends with
      // package:id/visitSitePickerCancelBtn.
      id = R.id.visitSitePickerAddManualBtn;
      Button visitSitePickerAddManualBtn = ViewBindings.findChildViewById(rootView, id);
      if (visitSitePickerAddManualBtn == null) {
        break missingId;
      }

      id = R.id.visitSitePickerCancelBtn;
      Button visitSitePickerCancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (visitSitePickerCancelBtn == null) {
        break missingId;
      }

      id = R.id.visitSitePickerEmptyText;
      TextView visitSitePickerEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (visitSitePickerEmptyText == null) {
        break missingId;
      }

      id = R.id.visitSitePickerListContainer;
      LinearLayout visitSitePickerListContainer = ViewBindings.findChildViewById(rootView, id);
      if (visitSitePickerListContainer == null) {
        break missingId;
      }

      // The layout's root must be a LinearLayout, otherwise this cast throws ClassCastException
      // instead of the missing-view error.
      return new BottomSheetVisitSitePickerBinding((LinearLayout) rootView,
          visitSitePickerAddManualBtn, visitSitePickerCancelBtn, visitSitePickerEmptyText,
          visitSitePickerListContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means no binding is ever returned with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
