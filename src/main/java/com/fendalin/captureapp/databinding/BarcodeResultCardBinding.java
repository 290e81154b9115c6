/*
 * Binds the views of the barcode_result_card layout, whose root is a CardView, to typed final
 * fields. inflate builds the tree from R.layout.barcode_result_card and passes its root to bind.
 * bind looks up each required child by id and stores the root itself as barcodeResultCard. It then
 * either constructs the binding or throws a NullPointerException naming the first id that is
 * absent, and getRoot returns the same CardView as barcodeResultCard.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class BarcodeResultCardBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button barcodeResultAddToNoteBtn;

  /**
   * Holds the root CardView itself, not a child, so it is the same object getRoot returns.
   */
  @NonNull
  public final CardView barcodeResultCard;

  @NonNull
  public final LinearLayout barcodeResultContent;

  @NonNull
  public final TextView barcodeResultEmpty;

  @NonNull
  public final TextView barcodeResultExtra;

  @NonNull
  public final TextView barcodeResultFormat;

  @NonNull
  public final Button barcodeResultOpenLinkBtn;

  @NonNull
  public final TextView barcodeResultTitle;

  @NonNull
  public final TextView barcodeResultType;

  @NonNull
  public final TextView barcodeResultValue;

  private BarcodeResultCardBinding(@NonNull CardView rootView,
      @NonNull Button barcodeResultAddToNoteBtn, @NonNull CardView barcodeResultCard,
      @NonNull LinearLayout barcodeResultContent, @NonNull TextView barcodeResultEmpty,
      @NonNull TextView barcodeResultExtra, @NonNull TextView barcodeResultFormat,
      @NonNull Button barcodeResultOpenLinkBtn, @NonNull TextView barcodeResultTitle,
      @NonNull TextView barcodeResultType, @NonNull TextView barcodeResultValue) {
    this.rootView = rootView;
    this.barcodeResultAddToNoteBtn = barcodeResultAddToNoteBtn;
    this.barcodeResultCard = barcodeResultCard;
    this.barcodeResultContent = barcodeResultContent;
    this.barcodeResultEmpty = barcodeResultEmpty;
    this.barcodeResultExtra = barcodeResultExtra;
    this.barcodeResultFormat = barcodeResultFormat;
    this.barcodeResultOpenLinkBtn = barcodeResultOpenLinkBtn;
    this.barcodeResultTitle = barcodeResultTitle;
    this.barcodeResultType = barcodeResultType;
    this.barcodeResultValue = barcodeResultValue;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static BarcodeResultCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BarcodeResultCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is false even when attachToParent is true, so the card's own root comes back with
    // LayoutParams built from parent, and attachment happens below.
    View root = inflater.inflate(R.layout.barcode_result_card, parent, false);
    if (attachToParent) {
      // parent is dereferenced here, so it must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BarcodeResultCardBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Checked first because lookups follow field-name order; if this button and
      // barcodeResultValue are both absent, the message names barcodeResultAddToNoteBtn.
      id = R.id.barcodeResultAddToNoteBtn;
      Button barcodeResultAddToNoteBtn = ViewBindings.findChildViewById(rootView, id);
      if (barcodeResultAddToNoteBtn == null) {
        break missingId;
      }

      // The card is the root, taken by cast without a lookup, so id still holds
      // R.id.barcodeResultAddToNoteBtn. Because this cast comes second, a root that is not a
      // CardView throws ClassCastException here, before the remaining lookups run.
      CardView barcodeResultCard = (CardView) rootView;

      id = R.id.barcodeResultContent;
      LinearLayout barcodeResultContent = ViewBindings.findChildViewById(rootView, id);
      if (barcodeResultContent == null) {
        break missingId;
      }

      id = R.id.barcodeResultEmpty;
      TextView barcodeResultEmpty = ViewBindings.findChildViewById(rootView, id);
      if (barcodeResultEmpty == null) {
        break missingId;
      }

      id = R.id.barcodeResultExtra;
      TextView barcodeResultExtra = ViewBindings.findChildViewById(rootView, id);
      if (barcodeResultExtra == null) {
        break missingId;
      }

      id = R.id.barcodeResultFormat;
      TextView barcodeResultFormat = ViewBindings.findChildViewById(rootView, id);
      if (barcodeResultFormat == null) {
        break missingId;
      }

      id = R.id.barcodeResultOpenLinkBtn;
      Button barcodeResultOpenLinkBtn = ViewBindings.findChildViewById(rootView, id);
      if (barcodeResultOpenLinkBtn == null) {
        break missingId;
      }

      id = R.id.barcodeResultTitle;
      TextView barcodeResultTitle = ViewBindings.findChildViewById(rootView, id);
      if (barcodeResultTitle == null) {
        break missingId;
      }

      id = R.id.barcodeResultType;
      TextView barcodeResultType = ViewBindings.findChildViewById(rootView, id);
      if (barcodeResultType == null) {
        break missingId;
      }

      id = R.id.barcodeResultValue;
      TextView barcodeResultValue = ViewBindings.findChildViewById(rootView, id);
      if (barcodeResultValue == null) {
        break missingId;
      }

      // The root is cast again for the constructor. Both casts give the same object, so getRoot
      // and barcodeResultCard stay identical.
      return new BarcodeResultCardBinding((CardView) rootView, barcodeResultAddToNoteBtn,
          barcodeResultCard, barcodeResultContent, barcodeResultEmpty, barcodeResultExtra,
          barcodeResultFormat, barcodeResultOpenLinkBtn, barcodeResultTitle, barcodeResultType,
          barcodeResultValue);
    }
    // Reached only through a break. The message uses the resource name of id, not the field name,
    // so a missing barcodeResultValue is reported by its name from the app's resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
