/*
 * Binds the tab_mobile_viewer layout to typed references. inflate creates the view tree from that
 * resource and passes the root to bind. bind finds sixteen views by ID in a fixed order and gives
 * up at the first missing one. None of the stored views is the root itself, so every field except
 * rootView comes from a lookup, and the root is only cast to ScrollView when the holder is built.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class TabMobileViewerBinding implements ViewBinding {
  /**
   * Root of the inflated layout, kept private and exposed only through getRoot.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnRequestThumbnail;

  @NonNull
  public final Button btnSendCommand;

  @NonNull
  public final Button btnSnapshot;

  @NonNull
  public final ImageView desktopThumbImage;

  @NonNull
  public final WebView desktopWebView;

  @NonNull
  public final TextView mvBridgeStatusText;

  @NonNull
  public final Button mvBtnBridgeStatus;

  @NonNull
  public final Button mvBtnStart;

  @NonNull
  public final Button mvBtnStop;

  @NonNull
  public final TextView mvFpsLabel;

  @NonNull
  public final TextView mvFrameCounter;

  @NonNull
  public final EditText mvServerUrlInput;

  /**
   * Declared as plain View, so whatever widget class carries this ID in the layout is accepted
   * without a type check.
   */
  @NonNull
  public final View mvStatusDot;

  @NonNull
  public final LinearLayout mvStatusRow;

  @NonNull
  public final TextView mvStatusText;

  @NonNull
  public final EditText mvTokenInput;

  /**
   * Only bind calls this, after all sixteen lookups succeed. Several parameters share the Button,
   * TextView and EditText types, so the argument order in bind is what keeps each field pointing
   * at the right view.
   */
  private TabMobileViewerBinding(@NonNull ScrollView rootView, @NonNull Button btnRequestThumbnail,
      @NonNull Button btnSendCommand, @NonNull Button btnSnapshot,
      @NonNull ImageView desktopThumbImage, @NonNull WebView desktopWebView,
      @NonNull TextView mvBridgeStatusText, @NonNull Button mvBtnBridgeStatus,
      @NonNull Button mvBtnStart, @NonNull Button mvBtnStop, @NonNull TextView mvFpsLabel,
      @NonNull TextView mvFrameCounter, @NonNull EditText mvServerUrlInput, @NonNull View mvStatusDot,
      @NonNull LinearLayout mvStatusRow, @NonNull TextView mvStatusText,
      @NonNull EditText mvTokenInput) {
    this.rootView = rootView;
    this.btnRequestThumbnail = btnRequestThumbnail;
    this.btnSendCommand = btnSendCommand;
    this.btnSnapshot = btnSnapshot;
    this.desktopThumbImage = desktopThumbImage;
    this.desktopWebView = desktopWebView;
    this.mvBridgeStatusText = mvBridgeStatusText;
    this.mvBtnBridgeStatus = mvBtnBridgeStatus;
    this.mvBtnStart = mvBtnStart;
    this.mvBtnStop = mvBtnStop;
    this.mvFpsLabel = mvFpsLabel;
    this.mvFrameCounter = mvFrameCounter;
    this.mvServerUrlInput = mvServerUrlInput;
    this.mvStatusDot = mvStatusDot;
    this.mvStatusRow = mvStatusRow;
    this.mvStatusText = mvStatusText;
    this.mvTokenInput = mvTokenInput;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static TabMobileViewerBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and does not attach, so the caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabMobileViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params. attachToRoot stays false so the view is added
    // once, by the addView below, and only when attachToParent is true, which then needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.tab_mobile_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Can be used on a root inflated elsewhere, provided it is a ScrollView and contains every ID
   * below; otherwise it throws instead of returning a partial binding.
   */
  @NonNull
  public static TabMobileViewerBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block so its ID can be reported.
    int id;
    missingId: {
      id = R.id.btnRequestThumbnail;
      // The generic result is cast to the declared type when it is assigned, so a view with this
      // ID but a different class throws ClassCastException before the null check.
      Button btnRequestThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (btnRequestThumbnail == null) {
        break missingId;
      }

      id = R.id.btnSendCommand;
      Button btnSendCommand = ViewBindings.findChildViewById(rootView, id);
      if (btnSendCommand == null) {
        break missingId;
      }

      id = R.id.btnSnapshot;
      Button btnSnapshot = ViewBindings.findChildViewById(rootView, id);
      if (btnSnapshot == null) {
        break missingId;
      }

      id = R.id.desktopThumbImage;
      ImageView desktopThumbImage = ViewBindings.findChildViewById(rootView, id);
      if (desktopThumbImage == null) {
        break missingId;
      }

      id = R.id.desktopWebView;
      WebView desktopWebView = ViewBindings.findChildViewById(rootView, id);
      if (desktopWebView == null) {
        break missingId;
      }

      id = R.id.mvBridgeStatusText;
      TextView mvBridgeStatusText = ViewBindings.findChildViewById(rootView, id);
      if (mvBridgeStatusText == null) {
        break missingId;
      }

      id = R.id.mvBtnBridgeStatus;
      Button mvBtnBridgeStatus = ViewBindings.findChildViewById(rootView, id);
      if (mvBtnBridgeStatus == null) {
        break missingId;
      }

      id = R.id.mvBtnStart;
      Button mvBtnStart = ViewBindings.findChildViewById(rootView, id);
      if (mvBtnStart == null) {
        break missingId;
      }

      id = R.id.mvBtnStop;
      Button mvBtnStop = ViewBindings.findChildViewById(rootView, id);
      if (mvBtnStop == null) {
        break missingId;
      }

      id = R.id.mvFpsLabel;
      TextView mvFpsLabel = ViewBindings.findChildViewById(rootView, id);
      if (mvFpsLabel == null) {
        break missingId;
      }

      id = R.id.mvFrameCounter;
      TextView mvFrameCounter = ViewBindings.findChildViewById(rootView, id);
      if (mvFrameCounter == null) {
        break missingId;
      }

      id = R.id.mvServerUrlInput;
      // Both text inputs are declared EditText, so a plain TextView under either ID fails the
      // inserted cast.
      EditText mvServerUrlInput = ViewBindings.findChildViewById(rootView, id);
      if (mvServerUrlInput == null) {
        break missingId;
      }

      id = R.id.mvStatusDot;
      View mvStatusDot = ViewBindings.findChildViewById(rootView, id);
      if (mvStatusDot == null) {
        break missingId;
      }

      id = R.id.mvStatusRow;
      LinearLayout mvStatusRow = ViewBindings.findChildViewById(rootView, id);
      if (mvStatusRow == null) {
        break missingId;
      }

      id = R.id.mvStatusText;
      TextView mvStatusText = ViewBindings.findChildViewById(rootView, id);
      if (mvStatusText == null) {
        break missingId;
      }

      id = R.id.mvTokenInput;
      EditText mvTokenInput = ViewBindings.findChildViewById(rootView, id);
      if (mvTokenInput == null) {
        break missingId;
      }

      // The root is cast only here, after every lookup has passed. A root that is not a ScrollView
      // therefore fails with ClassCastException rather than the missing-view message.
      return new TabMobileViewerBinding((ScrollView) rootView, btnRequestThumbnail, btnSendCommand,
          btnSnapshot, desktopThumbImage, desktopWebView, mvBridgeStatusText, mvBtnBridgeStatus,
          mvBtnStart, mvBtnStop, mvFpsLabel, mvFrameCounter, mvServerUrlInput, mvStatusDot,
          mvStatusRow, mvStatusText, mvTokenInput);
    }
    // id still holds the ID of the lookup that broke out of the block, so the message names the
    // first missing view in the order above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
