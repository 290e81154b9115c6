/*
 * Looks up the views of the tab_camera_phone layout once and keeps them in final public fields, so
 * callers can reach each button, row, label, list and scroll container without searching again.
 * Both inflate overloads end in bind, which finds every required id under the root and passes the
 * results to the private constructor. bind can also be called directly on a view tree inflated
 * elsewhere. The root is a ScrollView that also serves as cameraTabContent, so both references
 * point at the same object. If any id is absent, binding stops with an exception that names that
 * id.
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
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

/**
 * Instances come only from bind, so every field is non-null once a caller holds a binding. The
 * fields are final, and the binding keeps no state beyond these view references.
 */
public final class TabCameraPhoneBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout cameraAgentComsRow;

  @NonNull
  public final Button cameraBulkAgentComsBtn;

  @NonNull
  public final Button cameraBulkCancelBtn;

  @NonNull
  public final Button cameraBulkDeleteBtn;

  @NonNull
  public final Button cameraBulkShareBtn;

  @NonNull
  public final Button cameraBulkWebhookBtn;

  @NonNull
  public final Button cameraBulkZipBtn;

  @NonNull
  public final LinearLayout cameraHeightControls;

  @NonNull
  public final Button cameraHeightDec;

  @NonNull
  public final Button cameraHeightInc;

  @NonNull
  public final TextView cameraHeightLabel;

  @NonNull
  public final LinearLayout cameraHistoryBulkBar;

  @NonNull
  public final RecyclerView cameraHistoryRecyclerView;

  @NonNull
  public final Button cameraModeToggle;

  @NonNull
  public final NestedScrollView cameraScrollContainer;

  @NonNull
  public final Button cameraSelectAllBtn;

  @NonNull
  public final ScrollView cameraTabContent;

  @NonNull
  public final Button openPhoneCameraBtn;

  /**
   * The constructor is private so the null checks in bind cannot be skipped. Its arguments arrive
   * in the same order as the fields are declared.
   */
  private TabCameraPhoneBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout cameraAgentComsRow, @NonNull Button cameraBulkAgentComsBtn,
      @NonNull Button cameraBulkCancelBtn, @NonNull Button cameraBulkDeleteBtn,
      @NonNull Button cameraBulkShareBtn, @NonNull Button cameraBulkWebhookBtn,
      @NonNull Button cameraBulkZipBtn, @NonNull LinearLayout cameraHeightControls,
      @NonNull Button cameraHeightDec, @NonNull Button cameraHeightInc,
      @NonNull TextView cameraHeightLabel, @NonNull LinearLayout cameraHistoryBulkBar,
      @NonNull RecyclerView cameraHistoryRecyclerView, @NonNull Button cameraModeToggle,
      @NonNull NestedScrollView cameraScrollContainer, @NonNull Button cameraSelectAllBtn,
      @NonNull ScrollView cameraTabContent, @NonNull Button openPhoneCameraBtn) {
    this.rootView = rootView;
    this.cameraAgentComsRow = cameraAgentComsRow;
    this.cameraBulkAgentComsBtn = cameraBulkAgentComsBtn;
    this.cameraBulkCancelBtn = cameraBulkCancelBtn;
    this.cameraBulkDeleteBtn = cameraBulkDeleteBtn;
    this.cameraBulkShareBtn = cameraBulkShareBtn;
    this.cameraBulkWebhookBtn = cameraBulkWebhookBtn;
    this.cameraBulkZipBtn = cameraBulkZipBtn;
    this.cameraHeightControls = cameraHeightControls;
    this.cameraHeightDec = cameraHeightDec;
    this.cameraHeightInc = cameraHeightInc;
    this.cameraHeightLabel = cameraHeightLabel;
    this.cameraHistoryBulkBar = cameraHistoryBulkBar;
    this.cameraHistoryRecyclerView = cameraHistoryRecyclerView;
    this.cameraModeToggle = cameraModeToggle;
    this.cameraScrollContainer = cameraScrollContainer;
    this.cameraSelectAllBtn = cameraSelectAllBtn;
    this.cameraTabContent = cameraTabContent;
    this.openPhoneCameraBtn = openPhoneCameraBtn;
  }

  /**
   * It returns the ScrollView rather than a plain View, so callers can scroll it or add it to a
   * container without a cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static TabCameraPhoneBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container, and the caller
    // must add getRoot() to a parent itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabCameraPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attach to false lets the inflater derive the root's layout
    // params from parent without attaching it. Attaching happens on the next lines, and only when
    // asked.
    View root = inflater.inflate(R.layout.tab_camera_phone, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabCameraPhoneBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its id before searching, so when a break leaves this block, id still
    // holds the first id that was not found. The order of the lookups therefore decides which id
    // is reported when several views are absent.
    missingId: {
      id = R.id.cameraAgentComsRow;
      // ViewBindings.findChildViewById searches the subtrees under rootView's children, not
      // rootView itself. It returns null when nothing matches, and that null is what each check
      // below tests.
      LinearLayout cameraAgentComsRow = ViewBindings.findChildViewById(rootView, id);
      if (cameraAgentComsRow == null) {
        break missingId;
      }

      id = R.id.cameraBulkAgentComsBtn;
      Button cameraBulkAgentComsBtn = ViewBindings.findChildViewById(rootView, id);
      if (cameraBulkAgentComsBtn == null) {
        break missingId;
      }

      id = R.id.cameraBulkCancelBtn;
      Button cameraBulkCancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (cameraBulkCancelBtn == null) {
        break missingId;
      }

      id = R.id.cameraBulkDeleteBtn;
      Button cameraBulkDeleteBtn = ViewBindings.findChildViewById(rootView, id);
      if (cameraBulkDeleteBtn == null) {
        break missingId;
      }

      id = R.id.cameraBulkShareBtn;
      Button cameraBulkShareBtn = ViewBindings.findChildViewById(rootView, id);
      if (cameraBulkShareBtn == null) {
        break missingId;
      }

      id = R.id.cameraBulkWebhookBtn;
      Button cameraBulkWebhookBtn = ViewBindings.findChildViewById(rootView, id);
      if (cameraBulkWebhookBtn == null) {
        break missingId;
      }

      id = R.id.cameraBulkZipBtn;
      Button cameraBulkZipBtn = ViewBindings.findChildViewById(rootView, id);
      if (cameraBulkZipBtn == null) {
        break missingId;
      }

      id = R.id.cameraHeightControls;
      LinearLayout cameraHeightControls = ViewBindings.findChildViewById(rootView, id);
      if (cameraHeightControls == null) {
        break missingId;
      }

      id = R.id.cameraHeightDec;
      Button cameraHeightDec = ViewBindings.findChildViewById(rootView, id);
      if (cameraHeightDec == null) {
        break missingId;
      }

      id = R.id.cameraHeightInc;
      Button cameraHeightInc = ViewBindings.findChildViewById(rootView, id);
      if (cameraHeightInc == null) {
        break missingId;
      }

      id = R.id.cameraHeightLabel;
      TextView cameraHeightLabel = ViewBindings.findChildViewById(rootView, id);
      if (cameraHeightLabel == null) {
        break missingId;
      }

      id = R.id.cameraHistoryBulkBar;
      LinearLayout cameraHistoryBulkBar = ViewBindings.findChildViewById(rootView, id);
      if (cameraHistoryBulkBar == null) {
        break missingId;
      }

      id = R.id.cameraHistoryRecyclerView;
      RecyclerView cameraHistoryRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (cameraHistoryRecyclerView == null) {
        break missingId;
      }

      id = R.id.cameraModeToggle;
      Button cameraModeToggle = ViewBindings.findChildViewById(rootView, id);
      if (cameraModeToggle == null) {
        break missingId;
      }

      id = R.id.cameraScrollContainer;
      NestedScrollView cameraScrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (cameraScrollContainer == null) {
        break missingId;
      }

      id = R.id.cameraSelectAllBtn;
      Button cameraSelectAllBtn = ViewBindings.findChildViewById(rootView, id);
      if (cameraSelectAllBtn == null) {
        break missingId;
      }

      // The root's own id is not looked up, because child searches never match the root; the root
      // is cast instead. A layout whose root is not a ScrollView fails here with
      // ClassCastException rather than with the missing-id exception.
      ScrollView cameraTabContent = (ScrollView) rootView;

      id = R.id.openPhoneCameraBtn;
      Button openPhoneCameraBtn = ViewBindings.findChildViewById(rootView, id);
      if (openPhoneCameraBtn == null) {
        break missingId;
      }

      // This line is reached only after all seventeen lookups succeed. The same rootView object
      // goes in both as the root and as cameraTabContent.
      return new TabCameraPhoneBinding((ScrollView) rootView, cameraAgentComsRow,
          cameraBulkAgentComsBtn, cameraBulkCancelBtn, cameraBulkDeleteBtn, cameraBulkShareBtn,
          cameraBulkWebhookBtn, cameraBulkZipBtn, cameraHeightControls, cameraHeightDec,
          cameraHeightInc, cameraHeightLabel, cameraHistoryBulkBar, cameraHistoryRecyclerView,
          cameraModeToggle, cameraScrollContainer, cameraSelectAllBtn, cameraTabContent,
          openPhoneCameraBtn);
    }
    // getResourceName gives the full package:type/entry name. For example, a layout lacking
    // cameraBulkZipBtn yields a message ending in id/cameraBulkZipBtn.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means a caller never receives a binding with some views unset.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
