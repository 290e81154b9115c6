/*
 * Ties the error banner card, its text and its dismiss button to typed final fields. The inflate
 * methods build the layout and pass the root to bind, which casts the card and looks up the two
 * children. It fails with the id of the first one missing.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.fendalin.captureapp.R;

public final class ComponentErrorBannerBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Same object as rootView; bind assigns both from the one root view.
   */
  @NonNull
  public final MaterialCardView errorBannerCard;

  @NonNull
  public final ImageButton errorBannerDismiss;

  @NonNull
  public final TextView errorBannerText;

  private ComponentErrorBannerBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView errorBannerCard, @NonNull ImageButton errorBannerDismiss,
      @NonNull TextView errorBannerText) {
    this.rootView = rootView;
    this.errorBannerCard = errorBannerCard;
    this.errorBannerDismiss = errorBannerDismiss;
    this.errorBannerText = errorBannerText;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentErrorBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentErrorBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params to the inflater; attaching happens afterwards through
    // addView when attachToParent is true.
    View root = inflater.inflate(R.layout.component_error_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentErrorBannerBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing required view, keeping its id for the error.
    int id;
    missingId: {
      // The card is the root, so it is cast rather than searched for; a root of any other type
      // throws ClassCastException before any child is checked.
      MaterialCardView errorBannerCard = (MaterialCardView) rootView;

      // The dismiss button is checked before the text, so when both are absent the message names
      // errorBannerDismiss.
      id = R.id.errorBannerDismiss;
      ImageButton errorBannerDismiss = ViewBindings.findChildViewById(rootView, id);
      if (errorBannerDismiss == null) {
        break missingId;
      }

      id = R.id.errorBannerText;
      TextView errorBannerText = ViewBindings.findChildViewById(rootView, id);
      if (errorBannerText == null) {
        break missingId;
      }

      return new ComponentErrorBannerBinding((MaterialCardView) rootView, errorBannerCard,
          errorBannerDismiss, errorBannerText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
