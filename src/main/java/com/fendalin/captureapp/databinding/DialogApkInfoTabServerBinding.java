/*
 * Binds the dialog_apk_info_tab_server layout, rooted in a LinearLayout, to seven child views: a
 * row, three buttons, a text view, a progress bar and a WebView. Both inflate overloads end in
 * bind, which looks up the ids in field order and builds the binding only when none is missing.
 * Otherwise it throws a NullPointerException naming the absent id.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

/**
 * Binding class for the dialog_apk_info_tab_server layout file.
 */
public final class DialogApkInfoTabServerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * All seven public fields are final and non-null, since the constructor is reachable only from
   * bind after its null checks.
   */
  @NonNull
  public final LinearLayout apkServerTabActionsRow;

  @NonNull
  public final Button apkServerTabDownloadBtn;

  @NonNull
  public final TextView apkServerTabError;

  @NonNull
  public final Button apkServerTabOpenBrowserBtn;

  @NonNull
  public final Button apkServerTabOpenDownloadedBtn;

  @NonNull
  public final ProgressBar apkServerTabProgress;

  /**
   * The WebView is looked up last, so its absence is reported only when the six views before it
   * exist.
   */
  @NonNull
  public final WebView apkServerTabWebView;

  private DialogApkInfoTabServerBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout apkServerTabActionsRow, @NonNull Button apkServerTabDownloadBtn,
      @NonNull TextView apkServerTabError, @NonNull Button apkServerTabOpenBrowserBtn,
      @NonNull Button apkServerTabOpenDownloadedBtn, @NonNull ProgressBar apkServerTabProgress,
      @NonNull WebView apkServerTabWebView) {
    this.rootView = rootView;
    this.apkServerTabActionsRow = apkServerTabActionsRow;
    this.apkServerTabDownloadBtn = apkServerTabDownloadBtn;
    this.apkServerTabError = apkServerTabError;
    this.apkServerTabOpenBrowserBtn = apkServerTabOpenBrowserBtn;
    this.apkServerTabOpenDownloadedBtn = apkServerTabOpenDownloadedBtn;
    this.apkServerTabProgress = apkServerTabProgress;
    this.apkServerTabWebView = apkServerTabWebView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogApkInfoTabServerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent layout params and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogApkInfoTabServerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false whatever attachToParent says: a parent, when present, lends layout params, and
    // the view is added by hand below so that root stays the layout's own root.
    View root = inflater.inflate(R.layout.dialog_apk_info_tab_server, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogApkInfoTabServerBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id left at that view's id, and only a walk
    // that finds all seven views reaches the return inside it.
    missingId: {
      id = R.id.apkServerTabActionsRow;
      LinearLayout apkServerTabActionsRow = ViewBindings.findChildViewById(rootView, id);
      if (apkServerTabActionsRow == null) {
        break missingId;
      }

      id = R.id.apkServerTabDownloadBtn;
      Button apkServerTabDownloadBtn = ViewBindings.findChildViewById(rootView, id);
      if (apkServerTabDownloadBtn == null) {
        break missingId;
      }

      id = R.id.apkServerTabError;
      TextView apkServerTabError = ViewBindings.findChildViewById(rootView, id);
      if (apkServerTabError == null) {
        break missingId;
      }

      id = R.id.apkServerTabOpenBrowserBtn;
      Button apkServerTabOpenBrowserBtn = ViewBindings.findChildViewById(rootView, id);
      if (apkServerTabOpenBrowserBtn == null) {
        break missingId;
      }

      id = R.id.apkServerTabOpenDownloadedBtn;
      Button apkServerTabOpenDownloadedBtn = ViewBindings.findChildViewById(rootView, id);
      if (apkServerTabOpenDownloadedBtn == null) {
        break missingId;
      }

      id = R.id.apkServerTabProgress;
      ProgressBar apkServerTabProgress = ViewBindings.findChildViewById(rootView, id);
      if (apkServerTabProgress == null) {
        break missingId;
      }

      id = R.id.apkServerTabWebView;
      WebView apkServerTabWebView = ViewBindings.findChildViewById(rootView, id);
      if (apkServerTabWebView == null) {
        break missingId;
      }

      // Throws ClassCastException if the root passed to bind is not a LinearLayout.
      return new DialogApkInfoTabServerBinding((LinearLayout) rootView, apkServerTabActionsRow,
          apkServerTabDownloadBtn, apkServerTabError, apkServerTabOpenBrowserBtn,
          apkServerTabOpenDownloadedBtn, apkServerTabProgress, apkServerTabWebView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
