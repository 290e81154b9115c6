/*
 * Binds item_asset, a CardView with text views for barcode, info and name plus a delete image
 * button. The inflate methods create the card and pass its root to bind. bind looks up the four
 * children by ID in a fixed order, throws on the first one missing, and otherwise stores them in
 * final fields for direct access.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class ItemAssetBinding implements ViewBinding {
  /**
   * Returned by getRoot as a CardView, narrowing the ViewBinding return type.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView assetItemBarcode;

  @NonNull
  public final ImageButton assetItemDelete;

  @NonNull
  public final TextView assetItemInfo;

  @NonNull
  public final TextView assetItemName;

  /**
   * Called only by bind once every child is found, so no field is null.
   */
  private ItemAssetBinding(@NonNull CardView rootView, @NonNull TextView assetItemBarcode,
      @NonNull ImageButton assetItemDelete, @NonNull TextView assetItemInfo,
      @NonNull TextView assetItemName) {
    this.rootView = rootView;
    this.assetItemBarcode = assetItemBarcode;
    this.assetItemDelete = assetItemDelete;
    this.assetItemInfo = assetItemInfo;
    this.assetItemName = assetItemName;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAssetBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout parameters from the XML are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAssetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters here, because attach is false; attaching is the
    // separate step below.
    View root = inflater.inflate(R.layout.item_asset, parent, false);
    // A true attachToParent requires a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAssetBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    // The order barcode, delete, info, name decides which ID is reported when more than one is
    // missing; id is updated just before each search.
    missingId: {
      id = R.id.assetItemBarcode;
      TextView assetItemBarcode = ViewBindings.findChildViewById(rootView, id);
      if (assetItemBarcode == null) {
        break missingId;
      }

      id = R.id.assetItemDelete;
      ImageButton assetItemDelete = ViewBindings.findChildViewById(rootView, id);
      if (assetItemDelete == null) {
        break missingId;
      }

      id = R.id.assetItemInfo;
      TextView assetItemInfo = ViewBindings.findChildViewById(rootView, id);
      if (assetItemInfo == null) {
        break missingId;
      }

      id = R.id.assetItemName;
      TextView assetItemName = ViewBindings.findChildViewById(rootView, id);
      if (assetItemName == null) {
        break missingId;
      }

      // The root must be a CardView, or this cast throws ClassCastException.
      return new ItemAssetBinding((CardView) rootView, assetItemBarcode, assetItemDelete,
          assetItemInfo, assetItemName);
    }
    // A card without the name view, for example, gives a message ending in :id/assetItemName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
