/*
 * Binds item_attached_file, a CardView showing a thumbnail image, a file name, a file size and a
 * delete image button. Inflation builds the card and hands its root to bind. bind resolves the
 * four children by ID, reports the first one absent through a NullPointerException carrying its
 * resource name, and otherwise keeps each child in a final field.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class ItemAttachedFileBinding implements ViewBinding {
  /**
   * Exposed through getRoot typed as CardView.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageButton attachedFileDeleteBtn;

  @NonNull
  public final TextView attachedFileName;

  @NonNull
  public final TextView attachedFileSize;

  @NonNull
  public final ImageView attachedFileThumbnail;

  /**
   * Only bind constructs instances, after confirming all four children exist, so the non-null
   * annotations on the fields hold.
   */
  private ItemAttachedFileBinding(@NonNull CardView rootView,
      @NonNull ImageButton attachedFileDeleteBtn, @NonNull TextView attachedFileName,
      @NonNull TextView attachedFileSize, @NonNull ImageView attachedFileThumbnail) {
    this.rootView = rootView;
    this.attachedFileDeleteBtn = attachedFileDeleteBtn;
    this.attachedFileName = attachedFileName;
    this.attachedFileSize = attachedFileSize;
    this.attachedFileThumbnail = attachedFileThumbnail;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAttachedFileBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, LayoutInflater drops the root's layout_* attributes, since there is no
    // container to interpret them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAttachedFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false here even when a parent is given, so parent only shapes layout parameters;
    // adding the root to it is decided by the flag below.
    View root = inflater.inflate(R.layout.item_attached_file, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAttachedFileBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    // Searches run delete button, name, size, thumbnail; because id is set before each one, a
    // break leaves id at the earliest view that is missing.
    missingId: {
      id = R.id.attachedFileDeleteBtn;
      ImageButton attachedFileDeleteBtn = ViewBindings.findChildViewById(rootView, id);
      if (attachedFileDeleteBtn == null) {
        break missingId;
      }

      id = R.id.attachedFileName;
      TextView attachedFileName = ViewBindings.findChildViewById(rootView, id);
      if (attachedFileName == null) {
        break missingId;
      }

      id = R.id.attachedFileSize;
      TextView attachedFileSize = ViewBindings.findChildViewById(rootView, id);
      if (attachedFileSize == null) {
        break missingId;
      }

      id = R.id.attachedFileThumbnail;
      ImageView attachedFileThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (attachedFileThumbnail == null) {
        break missingId;
      }

      // A root that is not a CardView makes this cast throw ClassCastException.
      return new ItemAttachedFileBinding((CardView) rootView, attachedFileDeleteBtn,
          attachedFileName, attachedFileSize, attachedFileThumbnail);
    }
    // For a card lacking the thumbnail, the message ends in :id/attachedFileThumbnail.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
