/*
 * Collects the views of one item_saved_site card: a CardView root, eight text views, four buttons
 * and a checkbox. Inflation runs through the two inflate overloads into bind, which resolves all
 * thirteen children by id in a fixed order. bind passes them, in that same order, to the private
 * constructor. A layout that lacks any of them, or gives one of these ids to a view of another
 * class, makes bind throw rather than return a binding with gaps.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class ItemSavedSiteBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot; typed CardView because bind casts the inflated
   * root to that class.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView itemSavedSiteAddress;

  @NonNull
  public final TextView itemSavedSiteBusiness;

  @NonNull
  public final TextView itemSavedSiteCategoryRank;

  @NonNull
  public final TextView itemSavedSiteContact;

  @NonNull
  public final TextView itemSavedSiteCoords;

  @NonNull
  public final Button itemSavedSiteDelete;

  @NonNull
  public final Button itemSavedSiteEdit;

  @NonNull
  public final TextView itemSavedSiteName;

  @NonNull
  public final TextView itemSavedSiteNotes;

  @NonNull
  public final Button itemSavedSiteOpenMaps;

  @NonNull
  public final CheckBox itemSavedSiteSelectCheckbox;

  @NonNull
  public final Button itemSavedSiteShare;

  @NonNull
  public final TextView itemSavedSiteTime;

  /**
   * Only bind calls this, and only after every lookup returned non-null, so each public field is
   * set once and never holds null.
   */
  private ItemSavedSiteBinding(@NonNull CardView rootView, @NonNull TextView itemSavedSiteAddress,
      @NonNull TextView itemSavedSiteBusiness, @NonNull TextView itemSavedSiteCategoryRank,
      @NonNull TextView itemSavedSiteContact, @NonNull TextView itemSavedSiteCoords,
      @NonNull Button itemSavedSiteDelete, @NonNull Button itemSavedSiteEdit,
      @NonNull TextView itemSavedSiteName, @NonNull TextView itemSavedSiteNotes,
      @NonNull Button itemSavedSiteOpenMaps, @NonNull CheckBox itemSavedSiteSelectCheckbox,
      @NonNull Button itemSavedSiteShare, @NonNull TextView itemSavedSiteTime) {
    this.rootView = rootView;
    this.itemSavedSiteAddress = itemSavedSiteAddress;
    this.itemSavedSiteBusiness = itemSavedSiteBusiness;
    this.itemSavedSiteCategoryRank = itemSavedSiteCategoryRank;
    this.itemSavedSiteContact = itemSavedSiteContact;
    this.itemSavedSiteCoords = itemSavedSiteCoords;
    this.itemSavedSiteDelete = itemSavedSiteDelete;
    this.itemSavedSiteEdit = itemSavedSiteEdit;
    this.itemSavedSiteName = itemSavedSiteName;
    this.itemSavedSiteNotes = itemSavedSiteNotes;
    this.itemSavedSiteOpenMaps = itemSavedSiteOpenMaps;
    this.itemSavedSiteSelectCheckbox = itemSavedSiteSelectCheckbox;
    this.itemSavedSiteShare = itemSavedSiteShare;
    this.itemSavedSiteTime = itemSavedSiteTime;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSavedSiteBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating without a parent; the root then gets no container layout params
    // until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSavedSiteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so it can supply layout params for the root. Attach stays false
    // here and the addView below does the attaching, which needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_saved_site, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSavedSiteBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.itemSavedSiteAddress;
      TextView itemSavedSiteAddress = ViewBindings.findChildViewById(rootView, id);
      if (itemSavedSiteAddress == null) {
        break missingId;
      }

      id = R.id.itemSavedSiteBusiness;
      TextView itemSavedSiteBusiness = ViewBindings.findChildViewById(rootView, id);
      if (itemSavedSiteBusiness == null) {
        break missingId;
      }

      id = R.id.itemSavedSiteCategoryRank;
      TextView itemSavedSiteCategoryRank = ViewBindings.findChildViewById(rootView, id);
      if (itemSavedSiteCategoryRank == null) {
        break missingId;
      }

      id = R.id.itemSavedSiteContact;
      TextView itemSavedSiteContact = ViewBindings.findChildViewById(rootView, id);
      if (itemSavedSiteContact == null) {
        break missingId;
      }

      id = R.id.itemSavedSiteCoords;
      TextView itemSavedSiteCoords = ViewBindings.findChildViewById(rootView, id);
      if (itemSavedSiteCoords == null) {
        break missingId;
      }

      id = R.id.itemSavedSiteDelete;
      // findChildViewById is generic, so the type check happens at this assignment: a view with
      // this id that is not a Button raises ClassCastException here rather than the missing-view
      // exception.
      Button itemSavedSiteDelete = ViewBindings.findChildViewById(rootView, id);
      if (itemSavedSiteDelete == null) {
        break missingId;
      }

      id = R.id.itemSavedSiteEdit;
      Button itemSavedSiteEdit = ViewBindings.findChildViewById(rootView, id);
      if (itemSavedSiteEdit == null) {
        break missingId;
      }

      id = R.id.itemSavedSiteName;
      TextView itemSavedSiteName = ViewBindings.findChildViewById(rootView, id);
      if (itemSavedSiteName == null) {
        break missingId;
      }

      id = R.id.itemSavedSiteNotes;
      TextView itemSavedSiteNotes = ViewBindings.findChildViewById(rootView, id);
      if (itemSavedSiteNotes == null) {
        break missingId;
      }

      id = R.id.itemSavedSiteOpenMaps;
      Button itemSavedSiteOpenMaps = ViewBindings.findChildViewById(rootView, id);
      if (itemSavedSiteOpenMaps == null) {
        break missingId;
      }

      id = R.id.itemSavedSiteSelectCheckbox;
      // Same typed assignment: the id must belong to a CheckBox, or this line throws
      // ClassCastException.
      CheckBox itemSavedSiteSelectCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (itemSavedSiteSelectCheckbox == null) {
        break missingId;
      }

      id = R.id.itemSavedSiteShare;
      Button itemSavedSiteShare = ViewBindings.findChildViewById(rootView, id);
      if (itemSavedSiteShare == null) {
        break missingId;
      }

      id = R.id.itemSavedSiteTime;
      TextView itemSavedSiteTime = ViewBindings.findChildViewById(rootView, id);
      if (itemSavedSiteTime == null) {
        break missingId;
      }

      // Argument order follows the constructor's parameter list, which matches the lookup order;
      // swapping two arguments of the same type would still compile but bind the wrong views.
      return new ItemSavedSiteBinding((CardView) rootView, itemSavedSiteAddress,
          itemSavedSiteBusiness, itemSavedSiteCategoryRank, itemSavedSiteContact,
          itemSavedSiteCoords, itemSavedSiteDelete, itemSavedSiteEdit, itemSavedSiteName,
          itemSavedSiteNotes, itemSavedSiteOpenMaps, itemSavedSiteSelectCheckbox,
          itemSavedSiteShare, itemSavedSiteTime);
    }
    // Only the first absent id reaches the message. If both the notes and time views were absent,
    // the text would end in id/itemSavedSiteNotes, and the later one would show only after that
    // one is present.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
