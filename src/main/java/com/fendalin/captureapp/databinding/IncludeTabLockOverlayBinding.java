/*
 * Binds include_tab_lock_overlay, a FrameLayout root holding a message text view and an upgrade
 * button. Inflation creates the tree and hands its root to bind. bind checks the two children by
 * ID and throws on the first absent one.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class IncludeTabLockOverlayBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView tabLockMessage;

  /**
   * Refers to the same FrameLayout as rootView, since bind fills both from the root, so this field
   * and getRoot return one object.
   */
  @NonNull
  public final FrameLayout tabLockOverlay;

  @NonNull
  public final Button tabLockUpgradeBtn;

  private IncludeTabLockOverlayBinding(@NonNull FrameLayout rootView,
      @NonNull TextView tabLockMessage, @NonNull FrameLayout tabLockOverlay,
      @NonNull Button tabLockUpgradeBtn) {
    this.rootView = rootView;
    this.tabLockMessage = tabLockMessage;
    this.tabLockOverlay = tabLockOverlay;
    this.tabLockUpgradeBtn = tabLockUpgradeBtn;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeTabLockOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeTabLockOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only supplies layout parameters for the root here; attaching happens
    // below.
    View root = inflater.inflate(R.layout.include_tab_lock_overlay, parent, false);
    // Attaching requires a non-null parent, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeTabLockOverlayBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.tabLockMessage;
      TextView tabLockMessage = ViewBindings.findChildViewById(rootView, id);
      if (tabLockMessage == null) {
        break missingId;
      }

      // The overlay is the root itself, so it needs no lookup and no missing-ID check; a root that
      // is not a FrameLayout throws ClassCastException at this cast.
      FrameLayout tabLockOverlay = (FrameLayout) rootView;

      id = R.id.tabLockUpgradeBtn;
      Button tabLockUpgradeBtn = ViewBindings.findChildViewById(rootView, id);
      if (tabLockUpgradeBtn == null) {
        break missingId;
      }

      return new IncludeTabLockOverlayBinding((FrameLayout) rootView, tabLockMessage,
          tabLockOverlay, tabLockUpgradeBtn);
    }
    // If the button is absent, id still holds R.id.tabLockUpgradeBtn, and the message ends in
    // :id/tabLockUpgradeBtn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
