/*
 * Wraps one item_site_checklist row: a LinearLayout root with a checkbox, two image buttons and
 * four text views. Callers go through an inflate overload, or call bind on an existing tree. bind
 * resolves the seven children by id in a fixed order and hands them to the private constructor in
 * that order. If any view is absent, it throws with the first absent id instead of returning a
 * partial binding.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class ItemSiteChecklistBinding implements ViewBinding {
  /**
   * Returned unchanged by getRoot; typed LinearLayout because bind casts the root to that class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView siteChecklistItemCategory;

  @NonNull
  public final CheckBox siteChecklistItemCheck;

  @NonNull
  public final TextView siteChecklistItemCompletedAt;

  @NonNull
  public final ImageButton siteChecklistItemDeleteBtn;

  @NonNull
  public final ImageButton siteChecklistItemEditBtn;

  @NonNull
  public final TextView siteChecklistItemLabel;

  @NonNull
  public final TextView siteChecklistItemRequired;

  /**
   * Private, so bind is the only path to an instance, and each field is filled with a non-null
   * view found there.
   */
  private ItemSiteChecklistBinding(@NonNull LinearLayout rootView,
      @NonNull TextView siteChecklistItemCategory, @NonNull CheckBox siteChecklistItemCheck,
      @NonNull TextView siteChecklistItemCompletedAt,
      @NonNull ImageButton siteChecklistItemDeleteBtn,
      @NonNull ImageButton siteChecklistItemEditBtn, @NonNull TextView siteChecklistItemLabel,
      @NonNull TextView siteChecklistItemRequired) {
    this.rootView = rootView;
    this.siteChecklistItemCategory = siteChecklistItemCategory;
    this.siteChecklistItemCheck = siteChecklistItemCheck;
    this.siteChecklistItemCompletedAt = siteChecklistItemCompletedAt;
    this.siteChecklistItemDeleteBtn = siteChecklistItemDeleteBtn;
    this.siteChecklistItemEditBtn = siteChecklistItemEditBtn;
    this.siteChecklistItemLabel = siteChecklistItemLabel;
    this.siteChecklistItemRequired = siteChecklistItemRequired;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSiteChecklistBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and does not attach, leaving the root without container layout params until
    // the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSiteChecklistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is left to addView below, which
    // requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_site_checklist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSiteChecklistBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.siteChecklistItemCategory;
      TextView siteChecklistItemCategory = ViewBindings.findChildViewById(rootView, id);
      if (siteChecklistItemCategory == null) {
        break missingId;
      }

      id = R.id.siteChecklistItemCheck;
      // The typed assignment checks the class: a view with this id that is not a CheckBox throws
      // ClassCastException here, before any later lookup runs.
      CheckBox siteChecklistItemCheck = ViewBindings.findChildViewById(rootView, id);
      if (siteChecklistItemCheck == null) {
        break missingId;
      }

      id = R.id.siteChecklistItemCompletedAt;
      TextView siteChecklistItemCompletedAt = ViewBindings.findChildViewById(rootView, id);
      if (siteChecklistItemCompletedAt == null) {
        break missingId;
      }

      id = R.id.siteChecklistItemDeleteBtn;
      ImageButton siteChecklistItemDeleteBtn = ViewBindings.findChildViewById(rootView, id);
      if (siteChecklistItemDeleteBtn == null) {
        break missingId;
      }

      id = R.id.siteChecklistItemEditBtn;
      ImageButton siteChecklistItemEditBtn = ViewBindings.findChildViewById(rootView, id);
      if (siteChecklistItemEditBtn == null) {
        break missingId;
      }

      id = R.id.siteChecklistItemLabel;
      TextView siteChecklistItemLabel = ViewBindings.findChildViewById(rootView, id);
      if (siteChecklistItemLabel == null) {
        break missingId;
      }

      id = R.id.siteChecklistItemRequired;
      TextView siteChecklistItemRequired = ViewBindings.findChildViewById(rootView, id);
      if (siteChecklistItemRequired == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if bind received a tree whose root is not a
      // LinearLayout.
      return new ItemSiteChecklistBinding((LinearLayout) rootView, siteChecklistItemCategory,
          siteChecklistItemCheck, siteChecklistItemCompletedAt, siteChecklistItemDeleteBtn,
          siteChecklistItemEditBtn, siteChecklistItemLabel, siteChecklistItemRequired);
    }
    // Only the first absent view is named; if the label and required views are both absent, the
    // message ends in id/siteChecklistItemLabel.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
