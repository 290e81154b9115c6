/*
 * Binds the views of the webhook history list item layout to typed final fields, so callers can
 * reach each child without repeated lookups. Callers either inflate the layout through one of the
 * inflate overloads, which both end in bind, or pass an already inflated root straight to bind.
 * bind looks up each required child under the root in a fixed order. It then either builds the
 * binding or throws an exception naming the first missing ID. A built binding holds no other
 * state, and every field points into the one view tree returned by getRoot.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.fendalin.captureapp.R;

public final class ItemWebhookHistoryBinding implements ViewBinding {
  /**
   * Root of the item tree; bind casts the root view to MaterialCardView, so a layout with any
   * other root type fails there with ClassCastException.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView historyBodyLabel;

  @NonNull
  public final TextView historyBodyValue;

  /**
   * Not a child lookup: bind assigns the root view itself here, so historyCard and getRoot()
   * return the same MaterialCardView.
   */
  @NonNull
  public final MaterialCardView historyCard;

  @NonNull
  public final CheckBox historyCheckbox;

  @NonNull
  public final TextView historyDirectionBadge;

  @NonNull
  public final LinearLayout historyExpandArea;

  @NonNull
  public final View historyExpandDivider;

  @NonNull
  public final ImageView historyExpandIcon;

  @NonNull
  public final TextView historyFullUrlLabel;

  @NonNull
  public final TextView historyFullUrlValue;

  @NonNull
  public final LinearLayout historyHeaderRow;

  @NonNull
  public final TextView historyHeadersLabel;

  @NonNull
  public final TextView historyHeadersValue;

  @NonNull
  public final TextView historyMethodBadge;

  @NonNull
  public final TextView historyStatusBadge;

  @NonNull
  public final TextView historyTimestampText;

  @NonNull
  public final TextView historyUrlText;

  /**
   * Reachable only through bind, which passes a non-null view for every parameter after all
   * lookups succeed.
   */
  private ItemWebhookHistoryBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView historyBodyLabel, @NonNull TextView historyBodyValue,
      @NonNull MaterialCardView historyCard, @NonNull CheckBox historyCheckbox,
      @NonNull TextView historyDirectionBadge, @NonNull LinearLayout historyExpandArea,
      @NonNull View historyExpandDivider, @NonNull ImageView historyExpandIcon,
      @NonNull TextView historyFullUrlLabel, @NonNull TextView historyFullUrlValue,
      @NonNull LinearLayout historyHeaderRow, @NonNull TextView historyHeadersLabel,
      @NonNull TextView historyHeadersValue, @NonNull TextView historyMethodBadge,
      @NonNull TextView historyStatusBadge, @NonNull TextView historyTimestampText,
      @NonNull TextView historyUrlText) {
    this.rootView = rootView;
    this.historyBodyLabel = historyBodyLabel;
    this.historyBodyValue = historyBodyValue;
    this.historyCard = historyCard;
    this.historyCheckbox = historyCheckbox;
    this.historyDirectionBadge = historyDirectionBadge;
    this.historyExpandArea = historyExpandArea;
    this.historyExpandDivider = historyExpandDivider;
    this.historyExpandIcon = historyExpandIcon;
    this.historyFullUrlLabel = historyFullUrlLabel;
    this.historyFullUrlValue = historyFullUrlValue;
    this.historyHeaderRow = historyHeaderRow;
    this.historyHeadersLabel = historyHeadersLabel;
    this.historyHeadersValue = historyHeadersValue;
    this.historyMethodBadge = historyMethodBadge;
    this.historyStatusBadge = historyStatusBadge;
    this.historyTimestampText = historyTimestampText;
    this.historyUrlText = historyUrlText;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root's layout params are not resolved
   * against any container.
   */
  @NonNull
  public static ItemWebhookHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is given to the inflater only so the root's layout params are resolved against it.
   * The inflater never attaches; attaching happens by addView below and only when attachToParent
   * is true, which then requires a non-null parent.
   */
  @NonNull
  public static ItemWebhookHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_webhook_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on both paths, so a missing child throws even after the root has already been
    // added to the parent.
    return bind(root);
  }

  @NonNull
  public static ItemWebhookHistoryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.historyBodyLabel;
      TextView historyBodyLabel = ViewBindings.findChildViewById(rootView, id);
      if (historyBodyLabel == null) {
        break missingId;
      }

      id = R.id.historyBodyValue;
      TextView historyBodyValue = ViewBindings.findChildViewById(rootView, id);
      if (historyBodyValue == null) {
        break missingId;
      }

      // Casting here throws ClassCastException before the later lookups run if the root isn't a
      // MaterialCardView.
      MaterialCardView historyCard = (MaterialCardView) rootView;

      id = R.id.historyCheckbox;
      CheckBox historyCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (historyCheckbox == null) {
        break missingId;
      }

      id = R.id.historyDirectionBadge;
      TextView historyDirectionBadge = ViewBindings.findChildViewById(rootView, id);
      if (historyDirectionBadge == null) {
        break missingId;
      }

      id = R.id.historyExpandArea;
      LinearLayout historyExpandArea = ViewBindings.findChildViewById(rootView, id);
      if (historyExpandArea == null) {
        break missingId;
      }

      id = R.id.historyExpandDivider;
      View historyExpandDivider = ViewBindings.findChildViewById(rootView, id);
      if (historyExpandDivider == null) {
        break missingId;
      }

      id = R.id.historyExpandIcon;
      ImageView historyExpandIcon = ViewBindings.findChildViewById(rootView, id);
      if (historyExpandIcon == null) {
        break missingId;
      }

      id = R.id.historyFullUrlLabel;
      TextView historyFullUrlLabel = ViewBindings.findChildViewById(rootView, id);
      if (historyFullUrlLabel == null) {
        break missingId;
      }

      id = R.id.historyFullUrlValue;
      TextView historyFullUrlValue = ViewBindings.findChildViewById(rootView, id);
      if (historyFullUrlValue == null) {
        break missingId;
      }

      id = R.id.historyHeaderRow;
      LinearLayout historyHeaderRow = ViewBindings.findChildViewById(rootView, id);
      if (historyHeaderRow == null) {
        break missingId;
      }

      id = R.id.historyHeadersLabel;
      TextView historyHeadersLabel = ViewBindings.findChildViewById(rootView, id);
      if (historyHeadersLabel == null) {
        break missingId;
      }

      id = R.id.historyHeadersValue;
      TextView historyHeadersValue = ViewBindings.findChildViewById(rootView, id);
      if (historyHeadersValue == null) {
        break missingId;
      }

      id = R.id.historyMethodBadge;
      TextView historyMethodBadge = ViewBindings.findChildViewById(rootView, id);
      if (historyMethodBadge == null) {
        break missingId;
      }

      id = R.id.historyStatusBadge;
      TextView historyStatusBadge = ViewBindings.findChildViewById(rootView, id);
      if (historyStatusBadge == null) {
        break missingId;
      }

      id = R.id.historyTimestampText;
      TextView historyTimestampText = ViewBindings.findChildViewById(rootView, id);
      if (historyTimestampText == null) {
        break missingId;
      }

      id = R.id.historyUrlText;
      TextView historyUrlText = ViewBindings.findChildViewById(rootView, id);
      if (historyUrlText == null) {
        break missingId;
      }

      // Reached only when all sixteen child lookups succeeded; the root is cast again and passed
      // as both rootView and historyCard.
      return new ItemWebhookHistoryBinding((MaterialCardView) rootView, historyBodyLabel,
          historyBodyValue, historyCard, historyCheckbox, historyDirectionBadge, historyExpandArea,
          historyExpandDivider, historyExpandIcon, historyFullUrlLabel, historyFullUrlValue,
          historyHeaderRow, historyHeadersLabel, historyHeadersValue, historyMethodBadge,
          historyStatusBadge, historyTimestampText, historyUrlText);
    }
    // Only the first missing view in lookup order is reported. For example, a layout lacking both
    // historyCheckbox and historyUrlText names only historyCheckbox, because it is checked
    // earlier.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
