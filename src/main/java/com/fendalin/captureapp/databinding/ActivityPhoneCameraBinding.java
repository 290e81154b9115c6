/*
 * Binds the activity_phone_camera layout's five child views, a CameraX PreviewView and four
 * buttons, to typed non-null fields under a LinearLayout root. Inflation feeds bind, which finds
 * each view by id and builds the binding only when all are present. Otherwise bind throws a
 * NullPointerException naming the first missing id.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class ActivityPhoneCameraBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button phoneCameraCaptureBtn;

  @NonNull
  public final ImageButton phoneCameraFlashlightBtn;

  @NonNull
  public final ImageButton phoneCameraOptionsBtn;

  @NonNull
  public final Button phoneCameraSwitchBtn;

  @NonNull
  public final PreviewView phonePreviewView;

  /**
   * Private; bind is its only caller and has already checked every argument for null.
   */
  private ActivityPhoneCameraBinding(@NonNull LinearLayout rootView,
      @NonNull Button phoneCameraCaptureBtn, @NonNull ImageButton phoneCameraFlashlightBtn,
      @NonNull ImageButton phoneCameraOptionsBtn, @NonNull Button phoneCameraSwitchBtn,
      @NonNull PreviewView phonePreviewView) {
    this.rootView = rootView;
    this.phoneCameraCaptureBtn = phoneCameraCaptureBtn;
    this.phoneCameraFlashlightBtn = phoneCameraFlashlightBtn;
    this.phoneCameraOptionsBtn = phoneCameraOptionsBtn;
    this.phoneCameraSwitchBtn = phoneCameraSwitchBtn;
    this.phonePreviewView = phonePreviewView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPhoneCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPhoneCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root that bind expects; addView
    // below attaches it, which needs parent non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_phone_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPhoneCameraBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out to the error below.
    int id;
    missingId: {
      // Lookups run capture, flashlight, options, switch, then preview; when several views are
      // absent, the first in this order is the one reported.
      id = R.id.phoneCameraCaptureBtn;
      Button phoneCameraCaptureBtn = ViewBindings.findChildViewById(rootView, id);
      if (phoneCameraCaptureBtn == null) {
        break missingId;
      }

      id = R.id.phoneCameraFlashlightBtn;
      // The ImageButton type is enforced by a cast at assignment, so a plain View under this id
      // throws ClassCastException instead of breaking out.
      ImageButton phoneCameraFlashlightBtn = ViewBindings.findChildViewById(rootView, id);
      if (phoneCameraFlashlightBtn == null) {
        break missingId;
      }

      id = R.id.phoneCameraOptionsBtn;
      ImageButton phoneCameraOptionsBtn = ViewBindings.findChildViewById(rootView, id);
      if (phoneCameraOptionsBtn == null) {
        break missingId;
      }

      id = R.id.phoneCameraSwitchBtn;
      Button phoneCameraSwitchBtn = ViewBindings.findChildViewById(rootView, id);
      if (phoneCameraSwitchBtn == null) {
        break missingId;
      }

      id = R.id.phonePreviewView;
      PreviewView phonePreviewView = ViewBindings.findChildViewById(rootView, id);
      if (phonePreviewView == null) {
        break missingId;
      }

      // The LinearLayout cast means a root of another class fails here, only after all five
      // lookups have passed.
      return new ActivityPhoneCameraBinding((LinearLayout) rootView, phoneCameraCaptureBtn,
          phoneCameraFlashlightBtn, phoneCameraOptionsBtn, phoneCameraSwitchBtn, phonePreviewView);
    }
    // Names the id from the failed step, e.g. "com.fendalin.captureapp:id/phonePreviewView".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
