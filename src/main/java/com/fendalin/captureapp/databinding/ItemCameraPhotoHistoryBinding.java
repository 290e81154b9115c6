/*
 * Wraps one photo history row, a LinearLayout root with three TextViews, a thumbnail ImageView and
 * a selection CheckBox. Both inflate overloads read the item_camera_photo_history layout and pass
 * the root to bind. bind finds each child by id and returns a binding only when all five are
 * present. If one is missing, it throws a NullPointerException that names the first one not found.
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

import com.fendalin.captureapp.R;

public final class ItemCameraPhotoHistoryBinding implements ViewBinding {
  /**
   * Private root, exposed through getRoot typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView photoMetadata;

  @NonNull
  public final TextView photoSource;

  @NonNull
  public final ImageView photoThumbnail;

  @NonNull
  public final TextView photoTimestamp;

  @NonNull
  public final CheckBox selectionCheckbox;

  private ItemCameraPhotoHistoryBinding(@NonNull LinearLayout rootView,
      @NonNull TextView photoMetadata, @NonNull TextView photoSource,
      @NonNull ImageView photoThumbnail, @NonNull TextView photoTimestamp,
      @NonNull CheckBox selectionCheckbox) {
    this.rootView = rootView;
    this.photoMetadata = photoMetadata;
    this.photoSource = photoSource;
    this.photoThumbnail = photoThumbnail;
    this.photoTimestamp = photoTimestamp;
    this.selectionCheckbox = selectionCheckbox;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCameraPhotoHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the row has no container layout params and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCameraPhotoHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build matching layout params; the false flag leaves attaching to
    // the check below, so the row is added at most once.
    View root = inflater.inflate(R.layout.item_camera_photo_history, parent, false);
    // A null parent together with attachToParent true makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCameraPhotoHistoryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before each lookup, so a break leaves it set to the first absent view in the
    // order metadata, source, thumbnail, timestamp, checkbox.
    missingId: {
      id = R.id.photoMetadata;
      TextView photoMetadata = ViewBindings.findChildViewById(rootView, id);
      if (photoMetadata == null) {
        break missingId;
      }

      id = R.id.photoSource;
      TextView photoSource = ViewBindings.findChildViewById(rootView, id);
      if (photoSource == null) {
        break missingId;
      }

      id = R.id.photoThumbnail;
      ImageView photoThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (photoThumbnail == null) {
        break missingId;
      }

      id = R.id.photoTimestamp;
      TextView photoTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (photoTimestamp == null) {
        break missingId;
      }

      id = R.id.selectionCheckbox;
      CheckBox selectionCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (selectionCheckbox == null) {
        break missingId;
      }

      // Reached only when all five children exist; the cast still throws ClassCastException if the
      // root is not a LinearLayout.
      return new ItemCameraPhotoHistoryBinding((LinearLayout) rootView, photoMetadata, photoSource,
          photoThumbnail, photoTimestamp, selectionCheckbox);
    }
    // This produces, for example, "Missing required view with ID:
    // com.fendalin.captureapp:id/photoSource".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
