/*
 * Gives typed access to the eleven child views of the activity_asset_detail layout and to its
 * FrameLayout root, bundled in one holder. inflate turns the layout into a view tree and passes
 * the root to bind. bind looks up each id in a fixed order and builds the holder only once every
 * lookup has succeeded. All fields are final and set once by the private constructor, so a holder
 * never refers to a partly bound layout.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fendalin.captureapp.R;

public final class ActivityAssetDetailBinding implements ViewBinding {
  /**
   * This is the view bind searched beneath, and getRoot returns it. It is not one of the eleven id
   * lookups, and it reaches this field only through the FrameLayout cast in bind.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView assetDetailBarcode;

  @NonNull
  public final EditText assetDetailCategory;

  @NonNull
  public final EditText assetDetailLocation;

  @NonNull
  public final EditText assetDetailModel;

  @NonNull
  public final EditText assetDetailName;

  @NonNull
  public final EditText assetDetailNotes;

  @NonNull
  public final Button assetDetailSave;

  @NonNull
  public final EditText assetDetailSerial;

  @NonNull
  public final Toolbar assetDetailToolbar;

  @NonNull
  public final CardView headerCard;

  @NonNull
  public final FloatingActionButton quickAddFab;

  private ActivityAssetDetailBinding(@NonNull FrameLayout rootView,
      @NonNull TextView assetDetailBarcode, @NonNull EditText assetDetailCategory,
      @NonNull EditText assetDetailLocation, @NonNull EditText assetDetailModel,
      @NonNull EditText assetDetailName, @NonNull EditText assetDetailNotes,
      @NonNull Button assetDetailSave, @NonNull EditText assetDetailSerial,
      @NonNull Toolbar assetDetailToolbar, @NonNull CardView headerCard,
      @NonNull FloatingActionButton quickAddFab) {
    this.rootView = rootView;
    this.assetDetailBarcode = assetDetailBarcode;
    this.assetDetailCategory = assetDetailCategory;
    this.assetDetailLocation = assetDetailLocation;
    this.assetDetailModel = assetDetailModel;
    this.assetDetailName = assetDetailName;
    this.assetDetailNotes = assetDetailNotes;
    this.assetDetailSave = assetDetailSave;
    this.assetDetailSerial = assetDetailSerial;
    this.assetDetailToolbar = assetDetailToolbar;
    this.headerCard = headerCard;
    this.quickAddFab = quickAddFab;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAssetDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload passes no parent, so no container supplies layout params for the root and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAssetDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the returned View is the layout root itself and not
    // the parent. Attaching is then done by hand, only when the caller asks, and it needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_asset_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAssetDetailBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // id is reassigned just before each lookup, so breaking out of this labeled block carries the
    // id of the first absent view to the throw below. For example, if the first nine lookups
    // succeed and headerCard is absent, id is R.id.headerCard at the break, and quickAddFab is
    // never searched.
    missingId: {
      id = R.id.assetDetailBarcode;
      TextView assetDetailBarcode = ViewBindings.findChildViewById(rootView, id);
      if (assetDetailBarcode == null) {
        break missingId;
      }

      id = R.id.assetDetailCategory;
      EditText assetDetailCategory = ViewBindings.findChildViewById(rootView, id);
      if (assetDetailCategory == null) {
        break missingId;
      }

      id = R.id.assetDetailLocation;
      EditText assetDetailLocation = ViewBindings.findChildViewById(rootView, id);
      if (assetDetailLocation == null) {
        break missingId;
      }

      id = R.id.assetDetailModel;
      EditText assetDetailModel = ViewBindings.findChildViewById(rootView, id);
      if (assetDetailModel == null) {
        break missingId;
      }

      id = R.id.assetDetailName;
      EditText assetDetailName = ViewBindings.findChildViewById(rootView, id);
      if (assetDetailName == null) {
        break missingId;
      }

      id = R.id.assetDetailNotes;
      EditText assetDetailNotes = ViewBindings.findChildViewById(rootView, id);
      if (assetDetailNotes == null) {
        break missingId;
      }

      id = R.id.assetDetailSave;
      Button assetDetailSave = ViewBindings.findChildViewById(rootView, id);
      if (assetDetailSave == null) {
        break missingId;
      }

      id = R.id.assetDetailSerial;
      EditText assetDetailSerial = ViewBindings.findChildViewById(rootView, id);
      if (assetDetailSerial == null) {
        break missingId;
      }

      id = R.id.assetDetailToolbar;
      Toolbar assetDetailToolbar = ViewBindings.findChildViewById(rootView, id);
      if (assetDetailToolbar == null) {
        break missingId;
      }

      id = R.id.headerCard;
      CardView headerCard = ViewBindings.findChildViewById(rootView, id);
      if (headerCard == null) {
        break missingId;
      }

      id = R.id.quickAddFab;
      FloatingActionButton quickAddFab = ViewBindings.findChildViewById(rootView, id);
      if (quickAddFab == null) {
        break missingId;
      }

      // This is reached only when all eleven lookups returned non-null. The cast throws
      // ClassCastException if the view given to bind is not a FrameLayout.
      return new ActivityAssetDetailBinding((FrameLayout) rootView, assetDetailBarcode,
          assetDetailCategory, assetDetailLocation, assetDetailModel, assetDetailName,
          assetDetailNotes, assetDetailSave, assetDetailSerial, assetDetailToolbar, headerCard,
          quickAddFab);
    }
    // Only the first absent id is reported, even when several views are absent. concat appends the
    // resource name to the fixed prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
