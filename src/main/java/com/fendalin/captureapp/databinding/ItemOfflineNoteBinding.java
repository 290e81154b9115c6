/*
 * Holds typed references to the five text views of the item_offline_note layout: a CardView with a
 * title, body, full body, creation and status text. inflate builds the tree from that layout and
 * passes it to bind. bind finds each child by id and constructs the binding only when all are
 * present; otherwise it throws, naming the absent id.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class ItemOfflineNoteBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot; bind casts the given view to CardView to set it.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView itemOfflineNoteBody;

  @NonNull
  public final TextView itemOfflineNoteBodyFull;

  @NonNull
  public final TextView itemOfflineNoteCreated;

  @NonNull
  public final TextView itemOfflineNoteStatus;

  @NonNull
  public final TextView itemOfflineNoteTitle;

  /**
   * Called only from bind, once each lookup has returned non-null.
   */
  private ItemOfflineNoteBinding(@NonNull CardView rootView, @NonNull TextView itemOfflineNoteBody,
      @NonNull TextView itemOfflineNoteBodyFull, @NonNull TextView itemOfflineNoteCreated,
      @NonNull TextView itemOfflineNoteStatus, @NonNull TextView itemOfflineNoteTitle) {
    this.rootView = rootView;
    this.itemOfflineNoteBody = itemOfflineNoteBody;
    this.itemOfflineNoteBodyFull = itemOfflineNoteBodyFull;
    this.itemOfflineNoteCreated = itemOfflineNoteCreated;
    this.itemOfflineNoteStatus = itemOfflineNoteStatus;
    this.itemOfflineNoteTitle = itemOfflineNoteTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with a null parent and no attachment, so the root receives no
   * container layout params.
   */
  @NonNull
  public static ItemOfflineNoteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOfflineNoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the layout root rather than parent; attaching is done
    // separately below. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_offline_note, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOfflineNoteBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup so that, on a break, it still names the view that was not
    // found. For example, if only itemOfflineNoteStatus is absent, the first three lookups succeed
    // and the block exits with id equal to R.id.itemOfflineNoteStatus.
    missingId: {
      id = R.id.itemOfflineNoteBody;
      TextView itemOfflineNoteBody = ViewBindings.findChildViewById(rootView, id);
      if (itemOfflineNoteBody == null) {
        break missingId;
      }

      id = R.id.itemOfflineNoteBodyFull;
      TextView itemOfflineNoteBodyFull = ViewBindings.findChildViewById(rootView, id);
      if (itemOfflineNoteBodyFull == null) {
        break missingId;
      }

      id = R.id.itemOfflineNoteCreated;
      TextView itemOfflineNoteCreated = ViewBindings.findChildViewById(rootView, id);
      if (itemOfflineNoteCreated == null) {
        break missingId;
      }

      id = R.id.itemOfflineNoteStatus;
      TextView itemOfflineNoteStatus = ViewBindings.findChildViewById(rootView, id);
      if (itemOfflineNoteStatus == null) {
        break missingId;
      }

      id = R.id.itemOfflineNoteTitle;
      TextView itemOfflineNoteTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemOfflineNoteTitle == null) {
        break missingId;
      }

      return new ItemOfflineNoteBinding((CardView) rootView, itemOfflineNoteBody,
          itemOfflineNoteBodyFull, itemOfflineNoteCreated, itemOfflineNoteStatus,
          itemOfflineNoteTitle);
    }
    // Only the first absent view, in lookup order, reaches the message, resolved to its resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
