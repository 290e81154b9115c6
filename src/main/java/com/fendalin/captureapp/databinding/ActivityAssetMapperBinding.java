/*
 * Binds the activity_asset_mapper layout into one holder of final references: fifteen views found
 * by id, plus the LinearLayout root. inflate creates the view tree and hands its root to bind.
 * bind searches for each id in the same order as the fields are declared, and either returns a
 * complete holder or throws, naming the first id it could not find. Callers then reach each view
 * through the public fields and the root through getRoot.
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
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.fendalin.captureapp.R;

public final class ActivityAssetMapperBinding implements ViewBinding {
  /**
   * This is the root given to bind and cast to LinearLayout. It is the view under which all
   * fifteen lookups search, not a result of any of them.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView assetEmptyText;

  @NonNull
  public final Button assetExportBtn;

  /**
   * Like the buttons, this container is only checked for presence. bind searches the whole tree
   * under the root, so it does not confirm that the height buttons and label sit inside this
   * container.
   */
  @NonNull
  public final LinearLayout assetListHeightControls;

  @NonNull
  public final Button assetListHeightDec;

  @NonNull
  public final Button assetListHeightInc;

  @NonNull
  public final TextView assetListHeightLabel;

  @NonNull
  public final Button assetListModeToggle;

  @NonNull
  public final NestedScrollView assetListScrollContainer;

  @NonNull
  public final Toolbar assetMapperToolbar;

  @NonNull
  public final Button assetNewBtn;

  @NonNull
  public final RecyclerView assetRecycler;

  @NonNull
  public final Button assetScanBtn;

  @NonNull
  public final TextInputEditText assetSearch;

  @NonNull
  public final CardView headerCard;

  @NonNull
  public final FloatingActionButton quickAddFab;

  private ActivityAssetMapperBinding(@NonNull LinearLayout rootView,
      @NonNull TextView assetEmptyText, @NonNull Button assetExportBtn,
      @NonNull LinearLayout assetListHeightControls, @NonNull Button assetListHeightDec,
      @NonNull Button assetListHeightInc, @NonNull TextView assetListHeightLabel,
      @NonNull Button assetListModeToggle, @NonNull NestedScrollView assetListScrollContainer,
      @NonNull Toolbar assetMapperToolbar, @NonNull Button assetNewBtn,
      @NonNull RecyclerView assetRecycler, @NonNull Button assetScanBtn,
      @NonNull TextInputEditText assetSearch, @NonNull CardView headerCard,
      @NonNull FloatingActionButton quickAddFab) {
    this.rootView = rootView;
    this.assetEmptyText = assetEmptyText;
    this.assetExportBtn = assetExportBtn;
    this.assetListHeightControls = assetListHeightControls;
    this.assetListHeightDec = assetListHeightDec;
    this.assetListHeightInc = assetListHeightInc;
    this.assetListHeightLabel = assetListHeightLabel;
    this.assetListModeToggle = assetListModeToggle;
    this.assetListScrollContainer = assetListScrollContainer;
    this.assetMapperToolbar = assetMapperToolbar;
    this.assetNewBtn = assetNewBtn;
    this.assetRecycler = assetRecycler;
    this.assetScanBtn = assetScanBtn;
    this.assetSearch = assetSearch;
    this.headerCard = headerCard;
    this.quickAddFab = quickAddFab;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAssetMapperBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload has no parent, so no container supplies layout params and the root is returned
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAssetMapperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the call return the layout root, which is what bind
    // must receive. The parent still shapes the root's layout params. Attaching happens only on
    // request, and it requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_asset_mapper, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAssetMapperBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Assigning id before each lookup lets a break leave the block with the id of the first view
    // not found. For example, if the first twelve lookups succeed but assetSearch is absent, id is
    // R.id.assetSearch at the break, and the headerCard and quickAddFab lookups never run.
    missingId: {
      id = R.id.assetEmptyText;
      TextView assetEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (assetEmptyText == null) {
        break missingId;
      }

      id = R.id.assetExportBtn;
      Button assetExportBtn = ViewBindings.findChildViewById(rootView, id);
      if (assetExportBtn == null) {
        break missingId;
      }

      id = R.id.assetListHeightControls;
      LinearLayout assetListHeightControls = ViewBindings.findChildViewById(rootView, id);
      if (assetListHeightControls == null) {
        break missingId;
      }

      id = R.id.assetListHeightDec;
      Button assetListHeightDec = ViewBindings.findChildViewById(rootView, id);
      if (assetListHeightDec == null) {
        break missingId;
      }

      id = R.id.assetListHeightInc;
      Button assetListHeightInc = ViewBindings.findChildViewById(rootView, id);
      if (assetListHeightInc == null) {
        break missingId;
      }

      id = R.id.assetListHeightLabel;
      TextView assetListHeightLabel = ViewBindings.findChildViewById(rootView, id);
      if (assetListHeightLabel == null) {
        break missingId;
      }

      id = R.id.assetListModeToggle;
      Button assetListModeToggle = ViewBindings.findChildViewById(rootView, id);
      if (assetListModeToggle == null) {
        break missingId;
      }

      id = R.id.assetListScrollContainer;
      // The lookup is typed by the variable, so a view with this id that is not a NestedScrollView
      // fails with a ClassCastException here rather than with the missing-view exception.
      NestedScrollView assetListScrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (assetListScrollContainer == null) {
        break missingId;
      }

      id = R.id.assetMapperToolbar;
      Toolbar assetMapperToolbar = ViewBindings.findChildViewById(rootView, id);
      if (assetMapperToolbar == null) {
        break missingId;
      }

      id = R.id.assetNewBtn;
      Button assetNewBtn = ViewBindings.findChildViewById(rootView, id);
      if (assetNewBtn == null) {
        break missingId;
      }

      id = R.id.assetRecycler;
      RecyclerView assetRecycler = ViewBindings.findChildViewById(rootView, id);
      if (assetRecycler == null) {
        break missingId;
      }

      id = R.id.assetScanBtn;
      Button assetScanBtn = ViewBindings.findChildViewById(rootView, id);
      if (assetScanBtn == null) {
        break missingId;
      }

      id = R.id.assetSearch;
      TextInputEditText assetSearch = ViewBindings.findChildViewById(rootView, id);
      if (assetSearch == null) {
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

      // This is reached only when all fifteen lookups returned non-null. The root cast throws
      // ClassCastException if bind was given anything other than a LinearLayout.
      return new ActivityAssetMapperBinding((LinearLayout) rootView, assetEmptyText, assetExportBtn,
          assetListHeightControls, assetListHeightDec, assetListHeightInc, assetListHeightLabel,
          assetListModeToggle, assetListScrollContainer, assetMapperToolbar, assetNewBtn,
          assetRecycler, assetScanBtn, assetSearch, headerCard, quickAddFab);
    }
    // The stored int id is converted to its resource name so the message identifies which view was
    // absent. Only the first absent id is reported, even when several are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
