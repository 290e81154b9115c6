/*
 * Ties the loading overlay frame and its circular progress indicator to typed final fields. The
 * inflate methods build the layout and pass the root to bind, which casts the frame and looks up
 * the one indicator. It throws with the indicator's id if that view is absent.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.fendalin.captureapp.R;

public final class ComponentLoadingOverlayBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Same object as rootView, both set from the one root passed to bind.
   */
  @NonNull
  public final FrameLayout loadingOverlay;

  @NonNull
  public final CircularProgressIndicator progressBar;

  private ComponentLoadingOverlayBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout loadingOverlay, @NonNull CircularProgressIndicator progressBar) {
    this.rootView = rootView;
    this.loadingOverlay = loadingOverlay;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentLoadingOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentLoadingOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.component_loading_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentLoadingOverlayBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing required view, keeping its id for the error.
    int id;
    missingId: {
      // The overlay is the root, taken by cast with no lookup; a root that is not a FrameLayout
      // throws ClassCastException.
      FrameLayout loadingOverlay = (FrameLayout) rootView;

      id = R.id.progressBar;
      // The indicator must be a descendant of the root, since this lookup skips the root itself.
      CircularProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      return new ComponentLoadingOverlayBinding((FrameLayout) rootView, loadingOverlay,
          progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Only progressBar can be missing here, so the message always names R.id.progressBar.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
