/*
 * Binds include_tab_header_card, whose views are inflated straight into a supplied parent rather
 * than under a root of their own. inflate adds the layout's children to that parent and then binds
 * the parent itself, so the parent becomes the binding's root. bind finds the action button, the
 * card and two text views by ID and throws on the first that is absent.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.fendalin.captureapp.R;

public final class IncludeTabHeaderCardBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageButton tabHeaderActionBtn;

  @NonNull
  public final MaterialCardView tabHeaderCard;

  @NonNull
  public final TextView tabHeaderSubtitle;

  @NonNull
  public final TextView tabHeaderTitle;

  private IncludeTabHeaderCardBinding(@NonNull View rootView,
      @NonNull ImageButton tabHeaderActionBtn, @NonNull MaterialCardView tabHeaderCard,
      @NonNull TextView tabHeaderSubtitle, @NonNull TextView tabHeaderTitle) {
    this.rootView = rootView;
    this.tabHeaderActionBtn = tabHeaderActionBtn;
    this.tabHeaderCard = tabHeaderCard;
    this.tabHeaderSubtitle = tabHeaderSubtitle;
    this.tabHeaderTitle = tabHeaderTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeTabHeaderCardBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The layout can only be added to an existing container, so a null parent is rejected before
    // any inflation, with the message parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // This two-argument form attaches the inflated views to parent, so its return value is not
    // needed and bind searches parent directly.
    inflater.inflate(R.layout.include_tab_header_card, parent);
    return bind(parent);
  }

  @NonNull
  public static IncludeTabHeaderCardBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    // The search order is action button, card, subtitle, title; a break reports whichever of these
    // is found missing first.
    missingId: {
      id = R.id.tabHeaderActionBtn;
      ImageButton tabHeaderActionBtn = ViewBindings.findChildViewById(rootView, id);
      if (tabHeaderActionBtn == null) {
        break missingId;
      }

      id = R.id.tabHeaderCard;
      MaterialCardView tabHeaderCard = ViewBindings.findChildViewById(rootView, id);
      if (tabHeaderCard == null) {
        break missingId;
      }

      id = R.id.tabHeaderSubtitle;
      TextView tabHeaderSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tabHeaderSubtitle == null) {
        break missingId;
      }

      id = R.id.tabHeaderTitle;
      TextView tabHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (tabHeaderTitle == null) {
        break missingId;
      }

      return new IncludeTabHeaderCardBinding(rootView, tabHeaderActionBtn, tabHeaderCard,
          tabHeaderSubtitle, tabHeaderTitle);
    }
    // A parent lacking the title view, for instance, yields a message ending in
    // :id/tabHeaderTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
