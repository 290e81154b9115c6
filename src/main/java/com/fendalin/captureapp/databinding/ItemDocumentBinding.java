/*
 * Holds typed references to the views of the item_document layout: a CardView root with a
 * thumbnail, a name text, a meta text, and open, share and delete buttons. Callers get an instance
 * from inflate, which builds the layout and passes its root to bind, or by calling bind directly
 * on a view that already exists. bind looks up all six children by resource ID before the private
 * constructor runs. A returned instance therefore has every reference set, and a layout that lacks
 * one fails at bind time with an exception.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class ItemDocumentBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot, whose return type is narrowed to CardView so
   * callers need no cast.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageButton itemDocumentDeleteBtn;

  @NonNull
  public final TextView itemDocumentMeta;

  @NonNull
  public final TextView itemDocumentName;

  @NonNull
  public final Button itemDocumentOpenBtn;

  @NonNull
  public final Button itemDocumentShareBtn;

  @NonNull
  public final ImageView itemDocumentThumbnail;

  private ItemDocumentBinding(@NonNull CardView rootView,
      @NonNull ImageButton itemDocumentDeleteBtn, @NonNull TextView itemDocumentMeta,
      @NonNull TextView itemDocumentName, @NonNull Button itemDocumentOpenBtn,
      @NonNull Button itemDocumentShareBtn, @NonNull ImageView itemDocumentThumbnail) {
    this.rootView = rootView;
    this.itemDocumentDeleteBtn = itemDocumentDeleteBtn;
    this.itemDocumentMeta = itemDocumentMeta;
    this.itemDocumentName = itemDocumentName;
    this.itemDocumentOpenBtn = itemDocumentOpenBtn;
    this.itemDocumentShareBtn = itemDocumentShareBtn;
    this.itemDocumentThumbnail = itemDocumentThumbnail;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDocumentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root comes back detached, and no parent layout params are generated for
    // it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDocumentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false for attachToRoot makes the call return the layout's own root instead of the
    // parent, which is the view bind must receive; when attachToParent is set, the root is added
    // to the parent by hand below.
    View root = inflater.inflate(R.layout.item_document, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDocumentBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its ID.
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding the ID that was
    // not found. When every lookup succeeds, the return inside the block means the error code
    // after it is never reached.
    missingId: {
      id = R.id.itemDocumentDeleteBtn;
      ImageButton itemDocumentDeleteBtn = ViewBindings.findChildViewById(rootView, id);
      if (itemDocumentDeleteBtn == null) {
        break missingId;
      }

      id = R.id.itemDocumentMeta;
      TextView itemDocumentMeta = ViewBindings.findChildViewById(rootView, id);
      if (itemDocumentMeta == null) {
        break missingId;
      }

      id = R.id.itemDocumentName;
      TextView itemDocumentName = ViewBindings.findChildViewById(rootView, id);
      if (itemDocumentName == null) {
        break missingId;
      }

      id = R.id.itemDocumentOpenBtn;
      Button itemDocumentOpenBtn = ViewBindings.findChildViewById(rootView, id);
      if (itemDocumentOpenBtn == null) {
        break missingId;
      }

      id = R.id.itemDocumentShareBtn;
      Button itemDocumentShareBtn = ViewBindings.findChildViewById(rootView, id);
      if (itemDocumentShareBtn == null) {
        break missingId;
      }

      id = R.id.itemDocumentThumbnail;
      ImageView itemDocumentThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (itemDocumentThumbnail == null) {
        break missingId;
      }

      // Throws ClassCastException if the view handed to bind is not a CardView.
      return new ItemDocumentBinding((CardView) rootView, itemDocumentDeleteBtn, itemDocumentMeta,
          itemDocumentName, itemDocumentOpenBtn, itemDocumentShareBtn, itemDocumentThumbnail);
    }
    // Converts the numeric ID into its resource name for the message. If both the meta and name
    // texts are absent, only itemDocumentMeta is reported, because it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
