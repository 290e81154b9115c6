/*
 * Holds typed references to the views of the activity_uvc_camera layout, a LinearLayout root and
 * five children. inflate builds the layout and hands its root to bind, while code that already has
 * an inflated root calls bind directly. bind finds every child before calling the private
 * constructor, so no instance exists with a field unset.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class ActivityUvcCameraBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button uvcCameraCaptureBtn;

  @NonNull
  public final ImageButton uvcCameraOptionsBtn;

  @NonNull
  public final Button uvcCameraRefreshBtn;

  @NonNull
  public final SurfaceView uvcPreviewView;

  @NonNull
  public final TextView uvcStatusText;

  private ActivityUvcCameraBinding(@NonNull LinearLayout rootView,
      @NonNull Button uvcCameraCaptureBtn, @NonNull ImageButton uvcCameraOptionsBtn,
      @NonNull Button uvcCameraRefreshBtn, @NonNull SurfaceView uvcPreviewView,
      @NonNull TextView uvcStatusText) {
    this.rootView = rootView;
    this.uvcCameraCaptureBtn = uvcCameraCaptureBtn;
    this.uvcCameraOptionsBtn = uvcCameraOptionsBtn;
    this.uvcCameraRefreshBtn = uvcCameraRefreshBtn;
    this.uvcPreviewView = uvcPreviewView;
    this.uvcStatusText = uvcStatusText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUvcCameraBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the root is left detached and gets no layout
    // params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUvcCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build the root's layout params. Attaching is
    // always left to addView below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_uvc_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUvcCameraBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.uvcCameraCaptureBtn;
      // Lookups run in a fixed order and stop at the first failure, so if both the capture button
      // and the status text are absent only the capture button's id is reported.
      Button uvcCameraCaptureBtn = ViewBindings.findChildViewById(rootView, id);
      if (uvcCameraCaptureBtn == null) {
        break missingId;
      }

      id = R.id.uvcCameraOptionsBtn;
      ImageButton uvcCameraOptionsBtn = ViewBindings.findChildViewById(rootView, id);
      if (uvcCameraOptionsBtn == null) {
        break missingId;
      }

      id = R.id.uvcCameraRefreshBtn;
      Button uvcCameraRefreshBtn = ViewBindings.findChildViewById(rootView, id);
      if (uvcCameraRefreshBtn == null) {
        break missingId;
      }

      id = R.id.uvcPreviewView;
      SurfaceView uvcPreviewView = ViewBindings.findChildViewById(rootView, id);
      if (uvcPreviewView == null) {
        break missingId;
      }

      id = R.id.uvcStatusText;
      TextView uvcStatusText = ViewBindings.findChildViewById(rootView, id);
      if (uvcStatusText == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; another root type would throw
      // ClassCastException here instead of the missing-view error.
      return new ActivityUvcCameraBinding((LinearLayout) rootView, uvcCameraCaptureBtn,
          uvcCameraOptionsBtn, uvcCameraRefreshBtn, uvcPreviewView, uvcStatusText);
    }
    // getResourceName turns the integer id into a package:id/name string so the exception message
    // names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
