/*
 * Inflates or wraps the dialog_apk_info_tab_info layout, whose root is a ScrollView, and exposes
 * its twelve child views as final fields. inflate builds the view tree and passes it to bind, and
 * bind can also be called on its own with a tree inflated elsewhere. bind resolves every id in a
 * fixed order and calls the private constructor only after all twelve are found, so a caller never
 * holds a partly filled binding.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

/**
 * Binding class for the dialog_apk_info_tab_info layout file.
 */
public final class DialogApkInfoTabInfoBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Like every public view field here, this is set once in the constructor and is never null,
   * because bind checks each lookup before constructing.
   */
  @NonNull
  public final LinearLayout apkDialogBuildHistory;

  @NonNull
  public final TextView apkDialogChangelog;

  @NonNull
  public final TextView apkDialogHistoryHeader;

  @NonNull
  public final TextView apkDialogInstalledCode;

  @NonNull
  public final TextView apkDialogInstalledVersion;

  @NonNull
  public final ProgressBar apkDialogProgressBar;

  @NonNull
  public final TextView apkDialogProgressLabel;

  @NonNull
  public final TextView apkDialogServerDate;

  @NonNull
  public final TextView apkDialogServerFilename;

  @NonNull
  public final TextView apkDialogServerSize;

  @NonNull
  public final TextView apkDialogServerVersion;

  @NonNull
  public final TextView apkDialogStatusBadge;

  /**
   * The constructor is private, so bind is the only way in. Its arguments follow the field order,
   * so adding a view means changing this signature and the call in bind together.
   */
  private DialogApkInfoTabInfoBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout apkDialogBuildHistory, @NonNull TextView apkDialogChangelog,
      @NonNull TextView apkDialogHistoryHeader, @NonNull TextView apkDialogInstalledCode,
      @NonNull TextView apkDialogInstalledVersion, @NonNull ProgressBar apkDialogProgressBar,
      @NonNull TextView apkDialogProgressLabel, @NonNull TextView apkDialogServerDate,
      @NonNull TextView apkDialogServerFilename, @NonNull TextView apkDialogServerSize,
      @NonNull TextView apkDialogServerVersion, @NonNull TextView apkDialogStatusBadge) {
    this.rootView = rootView;
    this.apkDialogBuildHistory = apkDialogBuildHistory;
    this.apkDialogChangelog = apkDialogChangelog;
    this.apkDialogHistoryHeader = apkDialogHistoryHeader;
    this.apkDialogInstalledCode = apkDialogInstalledCode;
    this.apkDialogInstalledVersion = apkDialogInstalledVersion;
    this.apkDialogProgressBar = apkDialogProgressBar;
    this.apkDialogProgressLabel = apkDialogProgressLabel;
    this.apkDialogServerDate = apkDialogServerDate;
    this.apkDialogServerFilename = apkDialogServerFilename;
    this.apkDialogServerSize = apkDialogServerSize;
    this.apkDialogServerVersion = apkDialogServerVersion;
    this.apkDialogStatusBadge = apkDialogStatusBadge;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogApkInfoTabInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogApkInfoTabInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so a given parent only supplies layout params and attaching
    // happens below. Passing true would make inflate return the parent rather than the layout
    // root, which bind would then cast.
    View root = inflater.inflate(R.layout.dialog_apk_info_tab_info, parent, false);
    // Calling with attachToParent true requires a non-null parent, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogApkInfoTabInfoBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so after a break it still names the view that failed, and the
    // error message after the block reads it.
    int id;
    missingId: {
      id = R.id.apkDialogBuildHistory;
      // findChildViewById returns null instead of throwing when nothing under rootView has the id,
      // and the null checks send every such case to one exception.
      LinearLayout apkDialogBuildHistory = ViewBindings.findChildViewById(rootView, id);
      if (apkDialogBuildHistory == null) {
        break missingId;
      }

      id = R.id.apkDialogChangelog;
      TextView apkDialogChangelog = ViewBindings.findChildViewById(rootView, id);
      if (apkDialogChangelog == null) {
        break missingId;
      }

      id = R.id.apkDialogHistoryHeader;
      TextView apkDialogHistoryHeader = ViewBindings.findChildViewById(rootView, id);
      if (apkDialogHistoryHeader == null) {
        break missingId;
      }

      id = R.id.apkDialogInstalledCode;
      TextView apkDialogInstalledCode = ViewBindings.findChildViewById(rootView, id);
      if (apkDialogInstalledCode == null) {
        break missingId;
      }

      id = R.id.apkDialogInstalledVersion;
      TextView apkDialogInstalledVersion = ViewBindings.findChildViewById(rootView, id);
      if (apkDialogInstalledVersion == null) {
        break missingId;
      }

      id = R.id.apkDialogProgressBar;
      ProgressBar apkDialogProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (apkDialogProgressBar == null) {
        break missingId;
      }

      id = R.id.apkDialogProgressLabel;
      TextView apkDialogProgressLabel = ViewBindings.findChildViewById(rootView, id);
      if (apkDialogProgressLabel == null) {
        break missingId;
      }

      id = R.id.apkDialogServerDate;
      TextView apkDialogServerDate = ViewBindings.findChildViewById(rootView, id);
      if (apkDialogServerDate == null) {
        break missingId;
      }

      id = R.id.apkDialogServerFilename;
      TextView apkDialogServerFilename = ViewBindings.findChildViewById(rootView, id);
      if (apkDialogServerFilename == null) {
        break missingId;
      }

      id = R.id.apkDialogServerSize;
      TextView apkDialogServerSize = ViewBindings.findChildViewById(rootView, id);
      if (apkDialogServerSize == null) {
        break missingId;
      }

      id = R.id.apkDialogServerVersion;
      TextView apkDialogServerVersion = ViewBindings.findChildViewById(rootView, id);
      if (apkDialogServerVersion == null) {
        break missingId;
      }

      id = R.id.apkDialogStatusBadge;
      TextView apkDialogStatusBadge = ViewBindings.findChildViewById(rootView, id);
      if (apkDialogStatusBadge == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ScrollView; any other root type fails here with
      // ClassCastException, not with the missing-view error.
      return new DialogApkInfoTabInfoBinding((ScrollView) rootView, apkDialogBuildHistory,
          apkDialogChangelog, apkDialogHistoryHeader, apkDialogInstalledCode,
          apkDialogInstalledVersion, apkDialogProgressBar, apkDialogProgressLabel,
          apkDialogServerDate, apkDialogServerFilename, apkDialogServerSize, apkDialogServerVersion,
          apkDialogStatusBadge);
    }
    // This is reached only by a break. Because lookups run in a fixed order, the first absent view
    // is the one reported: if the changelog and the status badge are both missing, the changelog's
    // id is named. getResourceName gives the id's package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
