/*
 * Binds the item_milestone layout, a LinearLayout row with a name text, a time text, and edit and
 * delete buttons. Callers use inflate to create a new row or bind to wrap an existing one; both
 * paths go through bind's ordered lookups before the private constructor. The four fields are
 * final and set once, so the binding reflects the view tree as it was found when bind ran.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class ItemMilestoneBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton milestoneItemDeleteBtn;

  @NonNull
  public final ImageButton milestoneItemEditBtn;

  @NonNull
  public final TextView milestoneItemName;

  @NonNull
  public final TextView milestoneItemTime;

  /**
   * Only bind calls this, after every argument has been checked for null, which is what makes the
   * NonNull annotations hold.
   */
  private ItemMilestoneBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton milestoneItemDeleteBtn, @NonNull ImageButton milestoneItemEditBtn,
      @NonNull TextView milestoneItemName, @NonNull TextView milestoneItemTime) {
    this.rootView = rootView;
    this.milestoneItemDeleteBtn = milestoneItemDeleteBtn;
    this.milestoneItemEditBtn = milestoneItemEditBtn;
    this.milestoneItemName = milestoneItemName;
    this.milestoneItemTime = milestoneItemTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMilestoneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMilestoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeps the inflated row unattached so that bind receives the row itself; the optional addView
    // afterwards attaches it to the parent.
    View root = inflater.inflate(R.layout.item_milestone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMilestoneBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its ID.
    int id;
    // The checks run in the order delete button, edit button, name, time, and each one can jump
    // out of this block to the shared error handling.
    missingId: {
      id = R.id.milestoneItemDeleteBtn;
      ImageButton milestoneItemDeleteBtn = ViewBindings.findChildViewById(rootView, id);
      if (milestoneItemDeleteBtn == null) {
        break missingId;
      }

      id = R.id.milestoneItemEditBtn;
      ImageButton milestoneItemEditBtn = ViewBindings.findChildViewById(rootView, id);
      if (milestoneItemEditBtn == null) {
        break missingId;
      }

      id = R.id.milestoneItemName;
      TextView milestoneItemName = ViewBindings.findChildViewById(rootView, id);
      if (milestoneItemName == null) {
        break missingId;
      }

      id = R.id.milestoneItemTime;
      TextView milestoneItemTime = ViewBindings.findChildViewById(rootView, id);
      if (milestoneItemTime == null) {
        break missingId;
      }

      // Throws ClassCastException if the row's root is some view other than a LinearLayout.
      return new ItemMilestoneBinding((LinearLayout) rootView, milestoneItemDeleteBtn,
          milestoneItemEditBtn, milestoneItemName, milestoneItemTime);
    }
    // If both buttons are missing, the message names milestoneItemDeleteBtn alone, since the
    // search stops at the first failure.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
