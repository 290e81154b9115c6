/*
 * Holds direct references to the views of the crash screen layout: images, text views for the
 * exception class, message, thread and stack, two linear layouts and five buttons. The root view
 * is also exposed a second time as its own field. Both inflate methods build the tree and pass it
 * to bind, which walks fifteen ids in a fixed order before building the instance. The first id it
 * cannot find aborts the whole binding with a NullPointerException that names that id. So the
 * crash screen either gets every reference or none.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

/**
 * Its constructor is private, so instances come only from bind, and all sixteen public fields are
 * non-null in any instance that exists.
 */
public final class ActivityCrashDisplayBinding implements ViewBinding {
  /**
   * The layout's top view, returned by getRoot; it is the same object that crashRoot holds.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView crashBackgroundImage;

  @NonNull
  public final LinearLayout crashButtonsBar;

  @NonNull
  public final Button crashCloseBtn;

  @NonNull
  public final Button crashCopyBtn;

  @NonNull
  public final TextView crashExceptionClass;

  @NonNull
  public final ImageView crashHeaderImage;

  @NonNull
  public final ImageView crashMaintenanceIcon;

  @NonNull
  public final TextView crashMessage;

  @NonNull
  public final Button crashRestartBtn;

  /**
   * Not looked up by id: bind takes it from the root view it was given, so this field and
   * getRoot() return one and the same FrameLayout.
   */
  @NonNull
  public final FrameLayout crashRoot;

  @NonNull
  public final Button crashSendReportBtn;

  @NonNull
  public final Button crashSendWebhookBtn;

  @NonNull
  public final TextView crashStack;

  @NonNull
  public final LinearLayout crashTechnicalDetails;

  @NonNull
  public final TextView crashThread;

  @NonNull
  public final TextView crashTitleTv;

  private ActivityCrashDisplayBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView crashBackgroundImage, @NonNull LinearLayout crashButtonsBar,
      @NonNull Button crashCloseBtn, @NonNull Button crashCopyBtn,
      @NonNull TextView crashExceptionClass, @NonNull ImageView crashHeaderImage,
      @NonNull ImageView crashMaintenanceIcon, @NonNull TextView crashMessage,
      @NonNull Button crashRestartBtn, @NonNull FrameLayout crashRoot,
      @NonNull Button crashSendReportBtn, @NonNull Button crashSendWebhookBtn,
      @NonNull TextView crashStack, @NonNull LinearLayout crashTechnicalDetails,
      @NonNull TextView crashThread, @NonNull TextView crashTitleTv) {
    this.rootView = rootView;
    this.crashBackgroundImage = crashBackgroundImage;
    this.crashButtonsBar = crashButtonsBar;
    this.crashCloseBtn = crashCloseBtn;
    this.crashCopyBtn = crashCopyBtn;
    this.crashExceptionClass = crashExceptionClass;
    this.crashHeaderImage = crashHeaderImage;
    this.crashMaintenanceIcon = crashMaintenanceIcon;
    this.crashMessage = crashMessage;
    this.crashRestartBtn = crashRestartBtn;
    this.crashRoot = crashRoot;
    this.crashSendReportBtn = crashSendReportBtn;
    this.crashSendWebhookBtn = crashSendWebhookBtn;
    this.crashStack = crashStack;
    this.crashTechnicalDetails = crashTechnicalDetails;
    this.crashThread = crashThread;
    this.crashTitleTv = crashTitleTv;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCrashDisplayBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCrashDisplayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed on purpose. Passing true would return parent instead of the inflated root,
    // and bind needs the root, while parent is still used to build layout params.
    View root = inflater.inflate(R.layout.activity_crash_display, parent, false);
    // Attaching is done here by hand; true with a null parent throws NullPointerException at
    // addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCrashDisplayBinding bind(@NonNull View rootView) {
    // Each lookup that fails leaves the block with its id for the error message.
    int id;
    missingId: {
      id = R.id.crash_background_image;
      // The search covers rootView's descendants only. The generic result is cast to the local's
      // type, so a view with this id but a different class throws ClassCastException rather than
      // reaching the missing-id path.
      ImageView crashBackgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (crashBackgroundImage == null) {
        break missingId;
      }

      id = R.id.crash_buttons_bar;
      LinearLayout crashButtonsBar = ViewBindings.findChildViewById(rootView, id);
      if (crashButtonsBar == null) {
        break missingId;
      }

      id = R.id.crash_close_btn;
      Button crashCloseBtn = ViewBindings.findChildViewById(rootView, id);
      if (crashCloseBtn == null) {
        break missingId;
      }

      id = R.id.crash_copy_btn;
      Button crashCopyBtn = ViewBindings.findChildViewById(rootView, id);
      if (crashCopyBtn == null) {
        break missingId;
      }

      id = R.id.crash_exception_class;
      TextView crashExceptionClass = ViewBindings.findChildViewById(rootView, id);
      if (crashExceptionClass == null) {
        break missingId;
      }

      id = R.id.crash_header_image;
      ImageView crashHeaderImage = ViewBindings.findChildViewById(rootView, id);
      if (crashHeaderImage == null) {
        break missingId;
      }

      id = R.id.crash_maintenance_icon;
      ImageView crashMaintenanceIcon = ViewBindings.findChildViewById(rootView, id);
      if (crashMaintenanceIcon == null) {
        break missingId;
      }

      id = R.id.crash_message;
      TextView crashMessage = ViewBindings.findChildViewById(rootView, id);
      if (crashMessage == null) {
        break missingId;
      }

      id = R.id.crash_restart_btn;
      Button crashRestartBtn = ViewBindings.findChildViewById(rootView, id);
      if (crashRestartBtn == null) {
        break missingId;
      }

      // The cast runs partway through the lookups: a root that is not a FrameLayout throws
      // ClassCastException here, before the later ids are checked, and id is left unchanged
      // because nothing is looked up.
      FrameLayout crashRoot = (FrameLayout) rootView;

      id = R.id.crash_send_report_btn;
      Button crashSendReportBtn = ViewBindings.findChildViewById(rootView, id);
      if (crashSendReportBtn == null) {
        break missingId;
      }

      id = R.id.crash_send_webhook_btn;
      Button crashSendWebhookBtn = ViewBindings.findChildViewById(rootView, id);
      if (crashSendWebhookBtn == null) {
        break missingId;
      }

      id = R.id.crash_stack;
      TextView crashStack = ViewBindings.findChildViewById(rootView, id);
      if (crashStack == null) {
        break missingId;
      }

      id = R.id.crash_technical_details;
      LinearLayout crashTechnicalDetails = ViewBindings.findChildViewById(rootView, id);
      if (crashTechnicalDetails == null) {
        break missingId;
      }

      id = R.id.crash_thread;
      TextView crashThread = ViewBindings.findChildViewById(rootView, id);
      if (crashThread == null) {
        break missingId;
      }

      id = R.id.crash_title_tv;
      TextView crashTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (crashTitleTv == null) {
        break missingId;
      }

      // Runs only after all fifteen lookups passed; rootView and crashRoot go into the constructor
      // as the same object.
      return new ActivityCrashDisplayBinding((FrameLayout) rootView, crashBackgroundImage,
          crashButtonsBar, crashCloseBtn, crashCopyBtn, crashExceptionClass, crashHeaderImage,
          crashMaintenanceIcon, crashMessage, crashRestartBtn, crashRoot, crashSendReportBtn,
          crashSendWebhookBtn, crashStack, crashTechnicalDetails, crashThread, crashTitleTv);
    }
    // Only a break reaches here, and id then holds the lookup that failed; getResourceName gives
    // its full package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
