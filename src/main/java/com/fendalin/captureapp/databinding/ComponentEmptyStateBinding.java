/*
 * Ties the views of the empty state component (icon, title, subtitle) to typed final fields. The
 * inflate methods build the layout and hand its root to bind, which casts the root and looks up
 * the three children in order. It throws on the first child that is absent.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class ComponentEmptyStateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the same object as rootView, since bind fills both from the one root view.
   */
  @NonNull
  public final LinearLayout emptyStateContainer;

  @NonNull
  public final ImageView emptyStateIcon;

  @NonNull
  public final TextView emptyStateSubtitle;

  @NonNull
  public final TextView emptyStateTitle;

  private ComponentEmptyStateBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout emptyStateContainer, @NonNull ImageView emptyStateIcon,
      @NonNull TextView emptyStateSubtitle, @NonNull TextView emptyStateTitle) {
    this.rootView = rootView;
    this.emptyStateContainer = emptyStateContainer;
    this.emptyStateIcon = emptyStateIcon;
    this.emptyStateSubtitle = emptyStateSubtitle;
    this.emptyStateTitle = emptyStateTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentEmptyStateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentEmptyStateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.component_empty_state, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentEmptyStateBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing required view, keeping its id for the error.
    int id;
    missingId: {
      // The container is the root itself, so it comes from a cast, not a child lookup, and has no
      // null check; a root that is not a LinearLayout throws ClassCastException here.
      LinearLayout emptyStateContainer = (LinearLayout) rootView;

      // Order decides which id is reported: with both icon and subtitle missing, id stays
      // R.id.emptyStateIcon and only that name appears in the message.
      id = R.id.emptyStateIcon;
      ImageView emptyStateIcon = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateIcon == null) {
        break missingId;
      }

      id = R.id.emptyStateSubtitle;
      TextView emptyStateSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateSubtitle == null) {
        break missingId;
      }

      id = R.id.emptyStateTitle;
      TextView emptyStateTitle = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateTitle == null) {
        break missingId;
      }

      return new ComponentEmptyStateBinding((LinearLayout) rootView, emptyStateContainer,
          emptyStateIcon, emptyStateSubtitle, emptyStateTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning, so every field of a returned binding is non-null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
