/*
 * Binds the three controls of the bottom_sheet_barcode_overlay_options layout (an apply button, a
 * cancel button and a RadioGroup) to final fields beside the LinearLayout root. inflate creates
 * the tree and passes it to bind, which finds each control by id and constructs the object only
 * when all three exist.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class BottomSheetBarcodeOverlayOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button barcodeOverlayApplyBtn;

  @NonNull
  public final Button barcodeOverlayCancelBtn;

  /**
   * Only the group is bound; the individual radio buttons inside it get no field of their own.
   */
  @NonNull
  public final RadioGroup barcodeOverlayTypeGroup;

  private BottomSheetBarcodeOverlayOptionsBinding(@NonNull LinearLayout rootView,
      @NonNull Button barcodeOverlayApplyBtn, @NonNull Button barcodeOverlayCancelBtn,
      @NonNull RadioGroup barcodeOverlayTypeGroup) {
    this.rootView = rootView;
    this.barcodeOverlayApplyBtn = barcodeOverlayApplyBtn;
    this.barcodeOverlayCancelBtn = barcodeOverlayCancelBtn;
    this.barcodeOverlayTypeGroup = barcodeOverlayTypeGroup;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetBarcodeOverlayOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetBarcodeOverlayOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the returned view is the layout root. With attachToParent
    // true, the root is added to parent afterwards, and parent must then not be null.
    View root = inflater.inflate(R.layout.bottom_sheet_barcode_overlay_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetBarcodeOverlayOptionsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Example: with barcodeOverlayCancelBtn missing, the apply button is found and id becomes
    // R.id.barcodeOverlayCancelBtn. The break skips the constructor call, and the RadioGroup is
    // never searched for.
    missingId: {
      id = R.id.barcodeOverlayApplyBtn;
      Button barcodeOverlayApplyBtn = ViewBindings.findChildViewById(rootView, id);
      if (barcodeOverlayApplyBtn == null) {
        break missingId;
      }

      id = R.id.barcodeOverlayCancelBtn;
      Button barcodeOverlayCancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (barcodeOverlayCancelBtn == null) {
        break missingId;
      }

      id = R.id.barcodeOverlayTypeGroup;
      RadioGroup barcodeOverlayTypeGroup = ViewBindings.findChildViewById(rootView, id);
      if (barcodeOverlayTypeGroup == null) {
        break missingId;
      }

      return new BottomSheetBarcodeOverlayOptionsBinding((LinearLayout) rootView,
          barcodeOverlayApplyBtn, barcodeOverlayCancelBtn, barcodeOverlayTypeGroup);
    }
    // Only reached through a break, so id always names a view whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
