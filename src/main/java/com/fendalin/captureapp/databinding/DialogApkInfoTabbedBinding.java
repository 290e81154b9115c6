/*
 * Binds the dialog_apk_info_tabbed layout: a LinearLayout root holding two FrameLayout containers
 * and a Material TabLayout. inflate hands the new tree to bind, which finds the three views in
 * field order and constructs the binding only after all are present. Otherwise it throws a
 * NullPointerException that names the first missing id.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.fendalin.captureapp.R;

/**
 * Binding class for the dialog_apk_info_tabbed layout file.
 */
public final class DialogApkInfoTabbedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This field is final and non-null, as are the other two views, because bind rejects any null
   * before constructing.
   */
  @NonNull
  public final FrameLayout apkDialogInfoTabContainer;

  @NonNull
  public final FrameLayout apkDialogServerTabContainer;

  @NonNull
  public final TabLayout apkDialogTabLayout;

  private DialogApkInfoTabbedBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout apkDialogInfoTabContainer,
      @NonNull FrameLayout apkDialogServerTabContainer, @NonNull TabLayout apkDialogTabLayout) {
    this.rootView = rootView;
    this.apkDialogInfoTabContainer = apkDialogInfoTabContainer;
    this.apkDialogServerTabContainer = apkDialogServerTabContainer;
    this.apkDialogTabLayout = apkDialogTabLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogApkInfoTabbedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogApkInfoTabbedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself. With attachToParent true, parent must be
    // non-null, because addView is then called on it.
    View root = inflater.inflate(R.layout.dialog_apk_info_tabbed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogApkInfoTabbedBinding bind(@NonNull View rootView) {
    int id;
    // With three lookups in sequence, a missing apkDialogServerTabContainer is reported only if
    // apkDialogInfoTabContainer was found, since the first failure breaks out.
    missingId: {
      id = R.id.apkDialogInfoTabContainer;
      FrameLayout apkDialogInfoTabContainer = ViewBindings.findChildViewById(rootView, id);
      if (apkDialogInfoTabContainer == null) {
        break missingId;
      }

      id = R.id.apkDialogServerTabContainer;
      FrameLayout apkDialogServerTabContainer = ViewBindings.findChildViewById(rootView, id);
      if (apkDialogServerTabContainer == null) {
        break missingId;
      }

      id = R.id.apkDialogTabLayout;
      TabLayout apkDialogTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (apkDialogTabLayout == null) {
        break missingId;
      }

      // The cast here assumes the layout root is a LinearLayout.
      return new DialogApkInfoTabbedBinding((LinearLayout) rootView, apkDialogInfoTabContainer,
          apkDialogServerTabContainer, apkDialogTabLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
