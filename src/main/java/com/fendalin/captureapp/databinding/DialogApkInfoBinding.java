/*
 * Gives typed access to the views of the dialog_apk_info layout, whose root is a ScrollView,
 * through an inflate-then-bind path. inflate builds the tree and passes its root to bind. bind
 * resolves every required id in order and constructs the object only if all are found; otherwise
 * it throws with the resource name of the first id that was missing. The resulting object holds
 * only these view references and the root.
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
 * Constructed only by bind through the private constructor, so every field is a resolved view and
 * never null.
 */
public final class DialogApkInfoBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * The only LinearLayout among these fields. bind fails with ClassCastException if the view under
   * this id is not a LinearLayout.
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

  /**
   * Bound as a ProgressBar, so callers can set progress directly. A view of another class under
   * this id fails binding with ClassCastException.
   */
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

  private DialogApkInfoBinding(@NonNull ScrollView rootView,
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
  public static DialogApkInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent, so the root's layout_ attributes have no
    // container to resolve against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogApkInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets its layout params apply while still returning
    // the layout root, which bind requires. Attachment happens below instead.
    View root = inflater.inflate(R.layout.dialog_apk_info, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it without
    // a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogApkInfoBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id still in 'id'.
    int id;
    missingId: {
      // Checked in alphabetical order of id names, so when several views are missing the error
      // names the earliest one, e.g. apkDialogBuildHistory before apkDialogStatusBadge.
      id = R.id.apkDialogBuildHistory;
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

      // Only reached when every lookup succeeded. The ScrollView cast on the root is the last
      // check made.
      return new DialogApkInfoBinding((ScrollView) rootView, apkDialogBuildHistory,
          apkDialogChangelog, apkDialogHistoryHeader, apkDialogInstalledCode,
          apkDialogInstalledVersion, apkDialogProgressBar, apkDialogProgressLabel,
          apkDialogServerDate, apkDialogServerFilename, apkDialogServerSize, apkDialogServerVersion,
          apkDialogStatusBadge);
    }
    // id still holds the value of the failed lookup. getResourceName turns it into a readable
    // package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
