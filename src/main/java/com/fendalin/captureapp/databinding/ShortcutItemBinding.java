/*
 * Binds the three text views of the shortcut_item layout, whose root is a Material card, so the
 * action, description and keys texts can be set without ID lookups. Inflate builds the tree and
 * bind checks each ID in turn before building the holder.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.fendalin.captureapp.R;

public final class ShortcutItemBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView shortcutAction;

  @NonNull
  public final TextView shortcutDescription;

  @NonNull
  public final TextView shortcutKeys;

  /**
   * Private, so only bind creates instances, after all three views were found.
   */
  private ShortcutItemBinding(@NonNull MaterialCardView rootView, @NonNull TextView shortcutAction,
      @NonNull TextView shortcutDescription, @NonNull TextView shortcutKeys) {
    this.rootView = rootView;
    this.shortcutAction = shortcutAction;
    this.shortcutDescription = shortcutDescription;
    this.shortcutKeys = shortcutKeys;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ShortcutItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShortcutItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for LayoutParams here; attaching to it happens afterwards and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.shortcut_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up shortcutAction, shortcutDescription and shortcutKeys in that order. If both the
   * description and keys views are absent, only shortcutDescription is named, because the first
   * failure ends the search.
   */
  @NonNull
  public static ShortcutItemBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.shortcutAction;
      TextView shortcutAction = ViewBindings.findChildViewById(rootView, id);
      if (shortcutAction == null) {
        break missingId;
      }

      id = R.id.shortcutDescription;
      TextView shortcutDescription = ViewBindings.findChildViewById(rootView, id);
      if (shortcutDescription == null) {
        break missingId;
      }

      id = R.id.shortcutKeys;
      TextView shortcutKeys = ViewBindings.findChildViewById(rootView, id);
      if (shortcutKeys == null) {
        break missingId;
      }

      // Reached only after all three lookups succeed; the cast throws ClassCastException if the
      // root is not a MaterialCardView.
      return new ShortcutItemBinding((MaterialCardView) rootView, shortcutAction,
          shortcutDescription, shortcutKeys);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
