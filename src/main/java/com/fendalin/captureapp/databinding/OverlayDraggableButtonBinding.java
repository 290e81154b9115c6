/*
 * Wraps the overlay_draggable_button layout, a FrameLayout root holding one ImageButton, and
 * offers the same inflate-then-bind path as the other binding classes.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class OverlayDraggableButtonBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton overlayDraggableBtn;

  private OverlayDraggableButtonBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton overlayDraggableBtn) {
    this.rootView = rootView;
    this.overlayDraggableBtn = overlayDraggableBtn;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OverlayDraggableButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OverlayDraggableButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can build LayoutParams; attachment, when asked for,
    // happens next and needs a non-null parent.
    View root = inflater.inflate(R.layout.overlay_draggable_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverlayDraggableButtonBinding bind(@NonNull View rootView) {
    // With only one lookup there is no labeled block; a null result throws at once, naming the ID
    // by its resource name.
    int id = R.id.overlayDraggableBtn;
    ImageButton overlayDraggableBtn = ViewBindings.findChildViewById(rootView, id);
    if (overlayDraggableBtn == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast to FrameLayout throws ClassCastException for a root of any other class, even after
    // the button lookup succeeded.
    return new OverlayDraggableButtonBinding((FrameLayout) rootView, overlayDraggableBtn);
  }
}
