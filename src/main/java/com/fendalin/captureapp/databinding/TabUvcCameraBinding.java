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
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

/**
 * Holds direct references to the views of tab_uvc_camera. bind either fills every field or throws,
 * so no field is ever null.
 */
public final class TabUvcCameraBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button openUvcCameraViewerBtn;

  @NonNull
  public final LinearLayout uvcCameraAgentComsRow;

  @NonNull
  public final Button uvcCameraBulkAgentComsBtn;

  @NonNull
  public final Button uvcCameraBulkCancelBtn;

  @NonNull
  public final Button uvcCameraBulkDeleteBtn;

  @NonNull
  public final Button uvcCameraBulkShareBtn;

  @NonNull
  public final Button uvcCameraBulkWebhookBtn;

  @NonNull
  public final Button uvcCameraBulkZipBtn;

  @NonNull
  public final LinearLayout uvcCameraHeightControls;

  @NonNull
  public final Button uvcCameraHeightDec;

  @NonNull
  public final Button uvcCameraHeightInc;

  @NonNull
  public final TextView uvcCameraHeightLabel;

  @NonNull
  public final LinearLayout uvcCameraHistoryBulkBar;

  @NonNull
  public final RecyclerView uvcCameraHistoryRecyclerView;

  @NonNull
  public final Button uvcCameraModeToggle;

  @NonNull
  public final NestedScrollView uvcCameraScrollContainer;

  @NonNull
  public final Button uvcCameraSelectAllBtn;

  /**
   * This is the same object as rootView and the value returned by getRoot.
   */
  @NonNull
  public final ScrollView uvcCameraTabContent;

  private TabUvcCameraBinding(@NonNull ScrollView rootView, @NonNull Button openUvcCameraViewerBtn,
      @NonNull LinearLayout uvcCameraAgentComsRow, @NonNull Button uvcCameraBulkAgentComsBtn,
      @NonNull Button uvcCameraBulkCancelBtn, @NonNull Button uvcCameraBulkDeleteBtn,
      @NonNull Button uvcCameraBulkShareBtn, @NonNull Button uvcCameraBulkWebhookBtn,
      @NonNull Button uvcCameraBulkZipBtn, @NonNull LinearLayout uvcCameraHeightControls,
      @NonNull Button uvcCameraHeightDec, @NonNull Button uvcCameraHeightInc,
      @NonNull TextView uvcCameraHeightLabel, @NonNull LinearLayout uvcCameraHistoryBulkBar,
      @NonNull RecyclerView uvcCameraHistoryRecyclerView, @NonNull Button uvcCameraModeToggle,
      @NonNull NestedScrollView uvcCameraScrollContainer, @NonNull Button uvcCameraSelectAllBtn,
      @NonNull ScrollView uvcCameraTabContent) {
    this.rootView = rootView;
    this.openUvcCameraViewerBtn = openUvcCameraViewerBtn;
    this.uvcCameraAgentComsRow = uvcCameraAgentComsRow;
    this.uvcCameraBulkAgentComsBtn = uvcCameraBulkAgentComsBtn;
    this.uvcCameraBulkCancelBtn = uvcCameraBulkCancelBtn;
    this.uvcCameraBulkDeleteBtn = uvcCameraBulkDeleteBtn;
    this.uvcCameraBulkShareBtn = uvcCameraBulkShareBtn;
    this.uvcCameraBulkWebhookBtn = uvcCameraBulkWebhookBtn;
    this.uvcCameraBulkZipBtn = uvcCameraBulkZipBtn;
    this.uvcCameraHeightControls = uvcCameraHeightControls;
    this.uvcCameraHeightDec = uvcCameraHeightDec;
    this.uvcCameraHeightInc = uvcCameraHeightInc;
    this.uvcCameraHeightLabel = uvcCameraHeightLabel;
    this.uvcCameraHistoryBulkBar = uvcCameraHistoryBulkBar;
    this.uvcCameraHistoryRecyclerView = uvcCameraHistoryRecyclerView;
    this.uvcCameraModeToggle = uvcCameraModeToggle;
    this.uvcCameraScrollContainer = uvcCameraScrollContainer;
    this.uvcCameraSelectAllBtn = uvcCameraSelectAllBtn;
    this.uvcCameraTabContent = uvcCameraTabContent;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static TabUvcCameraBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabUvcCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached, whatever attachToParent says. The parent still
    // supplies the layout params for the root, and attaching happens in the step below.
    View root = inflater.inflate(R.layout.tab_uvc_camera, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true; otherwise this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the root of tab_uvc_camera. Views are looked up among its descendants, not in
   * the root itself.
   */
  @NonNull
  public static TabUvcCameraBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes its ID into id before the search. A break out of this labeled block thus
    // leaves id holding the first view not found. When several are missing, only the earliest in
    // this order is named.
    missingId: {
      id = R.id.openUvcCameraViewerBtn;
      Button openUvcCameraViewerBtn = ViewBindings.findChildViewById(rootView, id);
      if (openUvcCameraViewerBtn == null) {
        break missingId;
      }

      id = R.id.uvcCameraAgentComsRow;
      LinearLayout uvcCameraAgentComsRow = ViewBindings.findChildViewById(rootView, id);
      if (uvcCameraAgentComsRow == null) {
        break missingId;
      }

      id = R.id.uvcCameraBulkAgentComsBtn;
      Button uvcCameraBulkAgentComsBtn = ViewBindings.findChildViewById(rootView, id);
      if (uvcCameraBulkAgentComsBtn == null) {
        break missingId;
      }

      id = R.id.uvcCameraBulkCancelBtn;
      Button uvcCameraBulkCancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (uvcCameraBulkCancelBtn == null) {
        break missingId;
      }

      id = R.id.uvcCameraBulkDeleteBtn;
      Button uvcCameraBulkDeleteBtn = ViewBindings.findChildViewById(rootView, id);
      if (uvcCameraBulkDeleteBtn == null) {
        break missingId;
      }

      id = R.id.uvcCameraBulkShareBtn;
      Button uvcCameraBulkShareBtn = ViewBindings.findChildViewById(rootView, id);
      if (uvcCameraBulkShareBtn == null) {
        break missingId;
      }

      id = R.id.uvcCameraBulkWebhookBtn;
      Button uvcCameraBulkWebhookBtn = ViewBindings.findChildViewById(rootView, id);
      if (uvcCameraBulkWebhookBtn == null) {
        break missingId;
      }

      id = R.id.uvcCameraBulkZipBtn;
      Button uvcCameraBulkZipBtn = ViewBindings.findChildViewById(rootView, id);
      if (uvcCameraBulkZipBtn == null) {
        break missingId;
      }

      id = R.id.uvcCameraHeightControls;
      LinearLayout uvcCameraHeightControls = ViewBindings.findChildViewById(rootView, id);
      if (uvcCameraHeightControls == null) {
        break missingId;
      }

      id = R.id.uvcCameraHeightDec;
      Button uvcCameraHeightDec = ViewBindings.findChildViewById(rootView, id);
      if (uvcCameraHeightDec == null) {
        break missingId;
      }

      id = R.id.uvcCameraHeightInc;
      Button uvcCameraHeightInc = ViewBindings.findChildViewById(rootView, id);
      if (uvcCameraHeightInc == null) {
        break missingId;
      }

      id = R.id.uvcCameraHeightLabel;
      TextView uvcCameraHeightLabel = ViewBindings.findChildViewById(rootView, id);
      if (uvcCameraHeightLabel == null) {
        break missingId;
      }

      id = R.id.uvcCameraHistoryBulkBar;
      LinearLayout uvcCameraHistoryBulkBar = ViewBindings.findChildViewById(rootView, id);
      if (uvcCameraHistoryBulkBar == null) {
        break missingId;
      }

      id = R.id.uvcCameraHistoryRecyclerView;
      RecyclerView uvcCameraHistoryRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (uvcCameraHistoryRecyclerView == null) {
        break missingId;
      }

      id = R.id.uvcCameraModeToggle;
      Button uvcCameraModeToggle = ViewBindings.findChildViewById(rootView, id);
      if (uvcCameraModeToggle == null) {
        break missingId;
      }

      id = R.id.uvcCameraScrollContainer;
      NestedScrollView uvcCameraScrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (uvcCameraScrollContainer == null) {
        break missingId;
      }

      id = R.id.uvcCameraSelectAllBtn;
      Button uvcCameraSelectAllBtn = ViewBindings.findChildViewById(rootView, id);
      if (uvcCameraSelectAllBtn == null) {
        break missingId;
      }

      // The tab content is the root itself, obtained by cast because findChildViewById never
      // matches the root. A root that is not a ScrollView throws ClassCastException here rather
      // than the missing-view exception.
      ScrollView uvcCameraTabContent = (ScrollView) rootView;

      // Arguments must follow the constructor's parameter order exactly. Most are Buttons, so
      // swapping two of them still compiles but binds the wrong view to a field.
      return new TabUvcCameraBinding((ScrollView) rootView, openUvcCameraViewerBtn,
          uvcCameraAgentComsRow, uvcCameraBulkAgentComsBtn, uvcCameraBulkCancelBtn,
          uvcCameraBulkDeleteBtn, uvcCameraBulkShareBtn, uvcCameraBulkWebhookBtn,
          uvcCameraBulkZipBtn, uvcCameraHeightControls, uvcCameraHeightDec, uvcCameraHeightInc,
          uvcCameraHeightLabel, uvcCameraHistoryBulkBar, uvcCameraHistoryRecyclerView,
          uvcCameraModeToggle, uvcCameraScrollContainer, uvcCameraSelectAllBtn, uvcCameraTabContent);
    }
    // Reached only by a break. getResourceName turns id into its full resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
