/*
 * Wraps one captured-media card whose root CardView holds a checkbox, a delete ImageButton, two
 * TextViews, two Buttons and a thumbnail ImageView. Both inflate overloads read the
 * item_camera_captured_media layout and pass the root to bind. bind casts the root to CardView,
 * looks up the seven children by id, and either builds the binding or throws naming the first
 * child it could not find. Callers then read the public fields to set content and listeners, and
 * use getRoot to place the card.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class ItemCameraCapturedMediaBinding implements ViewBinding {
  /**
   * Private root, returned by getRoot as a CardView.
   */
  @NonNull
  private final CardView rootView;

  /**
   * Holds the same object as rootView, because bind takes it from the root itself rather than by
   * lookup, so it can never be the cause of a missing-id failure.
   */
  @NonNull
  public final CardView itemCameraCapturedCard;

  /**
   * The remaining fields are children of the card, each found by its own id in bind.
   */
  @NonNull
  public final CheckBox itemCameraCapturedCheckbox;

  @NonNull
  public final ImageButton itemCameraCapturedDeleteBtn;

  @NonNull
  public final TextView itemCameraCapturedFilename;

  @NonNull
  public final TextView itemCameraCapturedMeta;

  @NonNull
  public final Button itemCameraCapturedPreviewBtn;

  @NonNull
  public final Button itemCameraCapturedSaveToGalleryBtn;

  @NonNull
  public final ImageView itemCameraCapturedThumb;

  private ItemCameraCapturedMediaBinding(@NonNull CardView rootView,
      @NonNull CardView itemCameraCapturedCard, @NonNull CheckBox itemCameraCapturedCheckbox,
      @NonNull ImageButton itemCameraCapturedDeleteBtn,
      @NonNull TextView itemCameraCapturedFilename, @NonNull TextView itemCameraCapturedMeta,
      @NonNull Button itemCameraCapturedPreviewBtn,
      @NonNull Button itemCameraCapturedSaveToGalleryBtn, @NonNull ImageView itemCameraCapturedThumb) {
    this.rootView = rootView;
    this.itemCameraCapturedCard = itemCameraCapturedCard;
    this.itemCameraCapturedCheckbox = itemCameraCapturedCheckbox;
    this.itemCameraCapturedDeleteBtn = itemCameraCapturedDeleteBtn;
    this.itemCameraCapturedFilename = itemCameraCapturedFilename;
    this.itemCameraCapturedMeta = itemCameraCapturedMeta;
    this.itemCameraCapturedPreviewBtn = itemCameraCapturedPreviewBtn;
    this.itemCameraCapturedSaveToGalleryBtn = itemCameraCapturedSaveToGalleryBtn;
    this.itemCameraCapturedThumb = itemCameraCapturedThumb;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCameraCapturedMediaBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the card gets no container layout params and stays detached until a caller
    // adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCameraCapturedMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent but with false gives the card layout params for that parent while
    // deferring attachment to the next lines, so it is never added twice.
    View root = inflater.inflate(R.layout.item_camera_captured_media, parent, false);
    // A true attachToParent with a null parent makes addView throw a NullPointerException, so
    // callers must supply a parent in that case.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCameraCapturedMediaBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup first stores its id here, so after a break id names the first missing child, in
    // the order checkbox, delete button, filename, meta, preview, save-to-gallery, thumbnail.
    missingId: {
      // The cast comes before any lookup, so a root that is not a CardView fails with
      // ClassCastException before any child id is checked.
      CardView itemCameraCapturedCard = (CardView) rootView;

      id = R.id.itemCameraCapturedCheckbox;
      CheckBox itemCameraCapturedCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (itemCameraCapturedCheckbox == null) {
        break missingId;
      }

      id = R.id.itemCameraCapturedDeleteBtn;
      ImageButton itemCameraCapturedDeleteBtn = ViewBindings.findChildViewById(rootView, id);
      if (itemCameraCapturedDeleteBtn == null) {
        break missingId;
      }

      id = R.id.itemCameraCapturedFilename;
      TextView itemCameraCapturedFilename = ViewBindings.findChildViewById(rootView, id);
      if (itemCameraCapturedFilename == null) {
        break missingId;
      }

      id = R.id.itemCameraCapturedMeta;
      TextView itemCameraCapturedMeta = ViewBindings.findChildViewById(rootView, id);
      if (itemCameraCapturedMeta == null) {
        break missingId;
      }

      id = R.id.itemCameraCapturedPreviewBtn;
      Button itemCameraCapturedPreviewBtn = ViewBindings.findChildViewById(rootView, id);
      if (itemCameraCapturedPreviewBtn == null) {
        break missingId;
      }

      id = R.id.itemCameraCapturedSaveToGalleryBtn;
      Button itemCameraCapturedSaveToGalleryBtn = ViewBindings.findChildViewById(rootView, id);
      if (itemCameraCapturedSaveToGalleryBtn == null) {
        break missingId;
      }

      id = R.id.itemCameraCapturedThumb;
      ImageView itemCameraCapturedThumb = ViewBindings.findChildViewById(rootView, id);
      if (itemCameraCapturedThumb == null) {
        break missingId;
      }

      // The first two constructor arguments are the same CardView, cast twice from rootView.
      return new ItemCameraCapturedMediaBinding((CardView) rootView, itemCameraCapturedCard,
          itemCameraCapturedCheckbox, itemCameraCapturedDeleteBtn, itemCameraCapturedFilename,
          itemCameraCapturedMeta, itemCameraCapturedPreviewBtn, itemCameraCapturedSaveToGalleryBtn,
          itemCameraCapturedThumb);
    }
    // If the thumbnail is absent, this yields "com.fendalin.captureapp:id/itemCameraCapturedThumb",
    // and the message becomes "Missing required view with ID: " followed by that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
