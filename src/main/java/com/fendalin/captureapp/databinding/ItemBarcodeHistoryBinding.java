/*
 * Binds item_barcode_history, a CardView row that shows a scanned value with its format and
 * timestamp, beside a delete image button and three buttons labelled by their IDs as make QR, open
 * link and share. Both inflate methods build the card and pass its root to bind. bind looks up all
 * seven children by ID in a fixed order and throws on the first that is missing. On success it
 * keeps each child in a final field, so code that fills the row and wires its buttons can reach
 * them without searching again.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class ItemBarcodeHistoryBinding implements ViewBinding {
  /**
   * Private, and returned by getRoot narrowed to CardView so callers need no cast.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageButton itemBarcodeHistoryDelete;

  @NonNull
  public final TextView itemBarcodeHistoryFormat;

  @NonNull
  public final Button itemBarcodeHistoryMakeQr;

  @NonNull
  public final Button itemBarcodeHistoryOpenLink;

  @NonNull
  public final Button itemBarcodeHistoryShare;

  @NonNull
  public final TextView itemBarcodeHistoryTimestamp;

  @NonNull
  public final TextView itemBarcodeHistoryValue;

  /**
   * Private so that instances come only from bind, which passes the constructor seven views it has
   * already checked for null.
   */
  private ItemBarcodeHistoryBinding(@NonNull CardView rootView,
      @NonNull ImageButton itemBarcodeHistoryDelete, @NonNull TextView itemBarcodeHistoryFormat,
      @NonNull Button itemBarcodeHistoryMakeQr, @NonNull Button itemBarcodeHistoryOpenLink,
      @NonNull Button itemBarcodeHistoryShare, @NonNull TextView itemBarcodeHistoryTimestamp,
      @NonNull TextView itemBarcodeHistoryValue) {
    this.rootView = rootView;
    this.itemBarcodeHistoryDelete = itemBarcodeHistoryDelete;
    this.itemBarcodeHistoryFormat = itemBarcodeHistoryFormat;
    this.itemBarcodeHistoryMakeQr = itemBarcodeHistoryMakeQr;
    this.itemBarcodeHistoryOpenLink = itemBarcodeHistoryOpenLink;
    this.itemBarcodeHistoryShare = itemBarcodeHistoryShare;
    this.itemBarcodeHistoryTimestamp = itemBarcodeHistoryTimestamp;
    this.itemBarcodeHistoryValue = itemBarcodeHistoryValue;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBarcodeHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the card's own layout_* attributes are not applied, because there is
    // no container to resolve them against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBarcodeHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false gives the root layout parameters suited to parent,
    // while leaving the attaching itself to the optional step below.
    View root = inflater.inflate(R.layout.item_barcode_history, parent, false);
    // If attachToParent is true and parent is null, addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing view can still throw after the card was already
    // added to parent.
    return bind(root);
  }

  @NonNull
  public static ItemBarcodeHistoryBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    // The seven lookups follow the field order, from delete, format, make QR, open link and share
    // to timestamp and value, and id is reassigned before each. A card missing both the share
    // button and the value text therefore reports only the share button.
    missingId: {
      id = R.id.itemBarcodeHistoryDelete;
      ImageButton itemBarcodeHistoryDelete = ViewBindings.findChildViewById(rootView, id);
      if (itemBarcodeHistoryDelete == null) {
        break missingId;
      }

      id = R.id.itemBarcodeHistoryFormat;
      TextView itemBarcodeHistoryFormat = ViewBindings.findChildViewById(rootView, id);
      if (itemBarcodeHistoryFormat == null) {
        break missingId;
      }

      id = R.id.itemBarcodeHistoryMakeQr;
      Button itemBarcodeHistoryMakeQr = ViewBindings.findChildViewById(rootView, id);
      if (itemBarcodeHistoryMakeQr == null) {
        break missingId;
      }

      id = R.id.itemBarcodeHistoryOpenLink;
      Button itemBarcodeHistoryOpenLink = ViewBindings.findChildViewById(rootView, id);
      if (itemBarcodeHistoryOpenLink == null) {
        break missingId;
      }

      id = R.id.itemBarcodeHistoryShare;
      Button itemBarcodeHistoryShare = ViewBindings.findChildViewById(rootView, id);
      if (itemBarcodeHistoryShare == null) {
        break missingId;
      }

      id = R.id.itemBarcodeHistoryTimestamp;
      TextView itemBarcodeHistoryTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (itemBarcodeHistoryTimestamp == null) {
        break missingId;
      }

      id = R.id.itemBarcodeHistoryValue;
      TextView itemBarcodeHistoryValue = ViewBindings.findChildViewById(rootView, id);
      if (itemBarcodeHistoryValue == null) {
        break missingId;
      }

      // The cast requires the layout root to be a CardView; binding any other view type throws
      // ClassCastException.
      return new ItemBarcodeHistoryBinding((CardView) rootView, itemBarcodeHistoryDelete,
          itemBarcodeHistoryFormat, itemBarcodeHistoryMakeQr, itemBarcodeHistoryOpenLink,
          itemBarcodeHistoryShare, itemBarcodeHistoryTimestamp, itemBarcodeHistoryValue);
    }
    // getResourceName maps the numeric ID back to its full resource name, so a missing timestamp
    // view gives a message ending in :id/itemBarcodeHistoryTimestamp.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
