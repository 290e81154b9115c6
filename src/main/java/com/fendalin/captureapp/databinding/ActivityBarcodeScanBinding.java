/*
 * Binds the activity_barcode_scan layout to typed fields, so scanning code can reach the CameraX
 * preview, buttons and text views directly. inflate reads the layout and, when asked, attaches it
 * to a parent before handing the root to bind; bind resolves all fifteen child views by ID and
 * only then builds the instance. A missing view stops binding with an exception that names the
 * first absent ID, so a returned binding never holds a null field.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fendalin.captureapp.R;

/**
 * Immutable once built: final fields, a private constructor, and bind as the only caller of that
 * constructor.
 */
public final class ActivityBarcodeScanBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView barcodeErrorText;

  @NonNull
  public final TextView barcodeHintText;

  @NonNull
  public final ScrollView barcodeLiveInfoContainer;

  @NonNull
  public final TextView barcodeLiveInfoText;

  /**
   * Typed as MaterialButton rather than Button, so Material-specific features such as checkable
   * state can be used without a cast.
   */
  @NonNull
  public final MaterialButton barcodeMultiScanToggleBtn;

  @NonNull
  public final Button barcodeOpenLinkButton;

  @NonNull
  public final Button barcodeOverlayOptionsBtn;

  @NonNull
  public final Button barcodeOverlayToggleBtn;

  /**
   * Declared as a plain View, so any element type in the layout fits it, and callers must cast to
   * use a subclass's methods.
   */
  @NonNull
  public final View barcodeOverlayView;

  /**
   * This class only holds the CameraX preview view; it does not connect a camera to it.
   */
  @NonNull
  public final PreviewView barcodePreviewView;

  @NonNull
  public final Button barcodeScanButton;

  @NonNull
  public final ImageButton barcodeScanFlashlightBtn;

  @NonNull
  public final LinearLayout barcodeScanHeader;

  @NonNull
  public final MaterialButton barcodeSelectiveScanToggleBtn;

  /**
   * Uses the same ID name as the floating button in the automation hub layout, but each binding
   * searches its own hierarchy, so the two fields refer to different views.
   */
  @NonNull
  public final FloatingActionButton quickAddFab;

  /**
   * Parameter order mirrors the fields and the positional call in bind; Button and TextView
   * parameters sit next to each other, so a swap would compile and bind the wrong view.
   */
  private ActivityBarcodeScanBinding(@NonNull LinearLayout rootView,
      @NonNull TextView barcodeErrorText, @NonNull TextView barcodeHintText,
      @NonNull ScrollView barcodeLiveInfoContainer, @NonNull TextView barcodeLiveInfoText,
      @NonNull MaterialButton barcodeMultiScanToggleBtn, @NonNull Button barcodeOpenLinkButton,
      @NonNull Button barcodeOverlayOptionsBtn, @NonNull Button barcodeOverlayToggleBtn,
      @NonNull View barcodeOverlayView, @NonNull PreviewView barcodePreviewView,
      @NonNull Button barcodeScanButton, @NonNull ImageButton barcodeScanFlashlightBtn,
      @NonNull LinearLayout barcodeScanHeader,
      @NonNull MaterialButton barcodeSelectiveScanToggleBtn,
      @NonNull FloatingActionButton quickAddFab) {
    this.rootView = rootView;
    this.barcodeErrorText = barcodeErrorText;
    this.barcodeHintText = barcodeHintText;
    this.barcodeLiveInfoContainer = barcodeLiveInfoContainer;
    this.barcodeLiveInfoText = barcodeLiveInfoText;
    this.barcodeMultiScanToggleBtn = barcodeMultiScanToggleBtn;
    this.barcodeOpenLinkButton = barcodeOpenLinkButton;
    this.barcodeOverlayOptionsBtn = barcodeOverlayOptionsBtn;
    this.barcodeOverlayToggleBtn = barcodeOverlayToggleBtn;
    this.barcodeOverlayView = barcodeOverlayView;
    this.barcodePreviewView = barcodePreviewView;
    this.barcodeScanButton = barcodeScanButton;
    this.barcodeScanFlashlightBtn = barcodeScanFlashlightBtn;
    this.barcodeScanHeader = barcodeScanHeader;
    this.barcodeSelectiveScanToggleBtn = barcodeSelectiveScanToggleBtn;
    this.quickAddFab = quickAddFab;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBarcodeScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBarcodeScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is refused here so the inflater returns the layout's own root, and parent only
    // supplies layout params; attaching by hand afterwards needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_barcode_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBarcodeScanBinding bind(@NonNull View rootView) {
    int id;
    // Each check breaks to the shared failure path on null and leaves id at the failing ID; for
    // example, if barcodeOverlayView is the first absent view, the eight views found before it are
    // dropped and the message names R.id.barcodeOverlayView.
    missingId: {
      id = R.id.barcodeErrorText;
      TextView barcodeErrorText = ViewBindings.findChildViewById(rootView, id);
      if (barcodeErrorText == null) {
        break missingId;
      }

      id = R.id.barcodeHintText;
      TextView barcodeHintText = ViewBindings.findChildViewById(rootView, id);
      if (barcodeHintText == null) {
        break missingId;
      }

      id = R.id.barcodeLiveInfoContainer;
      ScrollView barcodeLiveInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (barcodeLiveInfoContainer == null) {
        break missingId;
      }

      id = R.id.barcodeLiveInfoText;
      TextView barcodeLiveInfoText = ViewBindings.findChildViewById(rootView, id);
      if (barcodeLiveInfoText == null) {
        break missingId;
      }

      id = R.id.barcodeMultiScanToggleBtn;
      MaterialButton barcodeMultiScanToggleBtn = ViewBindings.findChildViewById(rootView, id);
      if (barcodeMultiScanToggleBtn == null) {
        break missingId;
      }

      id = R.id.barcodeOpenLinkButton;
      Button barcodeOpenLinkButton = ViewBindings.findChildViewById(rootView, id);
      if (barcodeOpenLinkButton == null) {
        break missingId;
      }

      id = R.id.barcodeOverlayOptionsBtn;
      Button barcodeOverlayOptionsBtn = ViewBindings.findChildViewById(rootView, id);
      if (barcodeOverlayOptionsBtn == null) {
        break missingId;
      }

      id = R.id.barcodeOverlayToggleBtn;
      Button barcodeOverlayToggleBtn = ViewBindings.findChildViewById(rootView, id);
      if (barcodeOverlayToggleBtn == null) {
        break missingId;
      }

      id = R.id.barcodeOverlayView;
      // Because the target type is View, any element with this ID passes, so this check fails only
      // when the ID is absent.
      View barcodeOverlayView = ViewBindings.findChildViewById(rootView, id);
      if (barcodeOverlayView == null) {
        break missingId;
      }

      id = R.id.barcodePreviewView;
      PreviewView barcodePreviewView = ViewBindings.findChildViewById(rootView, id);
      if (barcodePreviewView == null) {
        break missingId;
      }

      id = R.id.barcodeScanButton;
      Button barcodeScanButton = ViewBindings.findChildViewById(rootView, id);
      if (barcodeScanButton == null) {
        break missingId;
      }

      id = R.id.barcodeScanFlashlightBtn;
      ImageButton barcodeScanFlashlightBtn = ViewBindings.findChildViewById(rootView, id);
      if (barcodeScanFlashlightBtn == null) {
        break missingId;
      }

      id = R.id.barcodeScanHeader;
      LinearLayout barcodeScanHeader = ViewBindings.findChildViewById(rootView, id);
      if (barcodeScanHeader == null) {
        break missingId;
      }

      id = R.id.barcodeSelectiveScanToggleBtn;
      MaterialButton barcodeSelectiveScanToggleBtn = ViewBindings.findChildViewById(rootView, id);
      if (barcodeSelectiveScanToggleBtn == null) {
        break missingId;
      }

      id = R.id.quickAddFab;
      FloatingActionButton quickAddFab = ViewBindings.findChildViewById(rootView, id);
      if (quickAddFab == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeed; the cast then requires the layout root to
      // be a LinearLayout.
      return new ActivityBarcodeScanBinding((LinearLayout) rootView, barcodeErrorText,
          barcodeHintText, barcodeLiveInfoContainer, barcodeLiveInfoText,
          barcodeMultiScanToggleBtn, barcodeOpenLinkButton, barcodeOverlayOptionsBtn,
          barcodeOverlayToggleBtn, barcodeOverlayView, barcodePreviewView, barcodeScanButton,
          barcodeScanFlashlightBtn, barcodeScanHeader, barcodeSelectiveScanToggleBtn, quickAddFab);
    }
    // Turns the ID left by the break into its qualified package:type/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
