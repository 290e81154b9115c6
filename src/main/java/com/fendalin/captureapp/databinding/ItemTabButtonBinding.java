/*
 * Inflates the item_tab_button layout and binds five child views under a MaterialCardView root:
 * two TextViews, an ImageButton and two LinearLayouts. Control always runs from inflate to bind to
 * the private constructor, so a returned binding has every field filled. The root is kept private
 * and exposed through getRoot.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.fendalin.captureapp.R;

/**
 * Instances come only from bind, which checks each view before construction. This lets the
 * non-null annotations on the public fields hold.
 */
public final class ItemTabButtonBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView itemTabButton;

  @NonNull
  public final ImageButton itemTabFavoriteStar;

  @NonNull
  public final TextView itemTabIconText;

  @NonNull
  public final LinearLayout itemTabIconZone;

  @NonNull
  public final LinearLayout itemTabStarZone;

  private ItemTabButtonBinding(@NonNull MaterialCardView rootView, @NonNull TextView itemTabButton,
      @NonNull ImageButton itemTabFavoriteStar, @NonNull TextView itemTabIconText,
      @NonNull LinearLayout itemTabIconZone, @NonNull LinearLayout itemTabStarZone) {
    this.rootView = rootView;
    this.itemTabButton = itemTabButton;
    this.itemTabFavoriteStar = itemTabFavoriteStar;
    this.itemTabIconText = itemTabIconText;
    this.itemTabIconZone = itemTabIconZone;
    this.itemTabStarZone = itemTabStarZone;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTabButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form passes no parent and never attaches. The caller must add getRoot to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTabButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater. Attaching is done separately below, and
    // inflating into parent still lets it supply layout params. A true flag with a null parent
    // makes addView throw.
    View root = inflater.inflate(R.layout.item_tab_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each ID is resolved under rootView, and each result is stored in the type declared for it. A
   * view found under an ID but of another class fails at that assignment instead of reaching the
   * null check.
   */
  @NonNull
  public static ItemTabButtonBinding bind(@NonNull View rootView) {
    // Breaks out at the first missing view so its ID can be reported.
    int id;
    missingId: {
      // id is updated before every lookup, so after a break it holds the ID that failed. For
      // example, if only the star zone is absent, the four earlier checks pass and id ends as
      // R.id.itemTabStarZone.
      id = R.id.itemTabButton;
      TextView itemTabButton = ViewBindings.findChildViewById(rootView, id);
      if (itemTabButton == null) {
        break missingId;
      }

      id = R.id.itemTabFavoriteStar;
      ImageButton itemTabFavoriteStar = ViewBindings.findChildViewById(rootView, id);
      if (itemTabFavoriteStar == null) {
        break missingId;
      }

      id = R.id.itemTabIconText;
      TextView itemTabIconText = ViewBindings.findChildViewById(rootView, id);
      if (itemTabIconText == null) {
        break missingId;
      }

      id = R.id.itemTabIconZone;
      LinearLayout itemTabIconZone = ViewBindings.findChildViewById(rootView, id);
      if (itemTabIconZone == null) {
        break missingId;
      }

      id = R.id.itemTabStarZone;
      LinearLayout itemTabStarZone = ViewBindings.findChildViewById(rootView, id);
      if (itemTabStarZone == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a MaterialCardView. Otherwise a
      // ClassCastException is thrown instead of the missing-view exception.
      return new ItemTabButtonBinding((MaterialCardView) rootView, itemTabButton,
          itemTabFavoriteStar, itemTabIconText, itemTabIconZone, itemTabStarZone);
    }
    // Reaching this line means a break occurred. The thrown message names only that first missing
    // ID, even when later ones are also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
