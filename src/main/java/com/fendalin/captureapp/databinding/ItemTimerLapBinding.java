/*
 * Inflates the item_timer_lap layout and binds three TextViews under a LinearLayout root to final
 * fields. Both inflate overloads delegate to bind. bind reaches the private constructor only when
 * all three lookups succeed.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

/**
 * Fields are set only through the private constructor, which bind calls after checking each view.
 * Every public field therefore refers to a view found under the root.
 */
public final class ItemTimerLapBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemLapDesc;

  @NonNull
  public final TextView itemLapEdited;

  @NonNull
  public final TextView itemLapTime;

  private ItemTimerLapBinding(@NonNull LinearLayout rootView, @NonNull TextView itemLapDesc,
      @NonNull TextView itemLapEdited, @NonNull TextView itemLapTime) {
    this.rootView = rootView;
    this.itemLapDesc = itemLapDesc;
    this.itemLapEdited = itemLapEdited;
    this.itemLapTime = itemLapTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTimerLapBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is supplied and nothing is attached. The caller places getRoot into a container
    // afterwards.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTimerLapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag keeps the inflater from attaching. The explicit addView below does that
    // instead, and it throws if attachToParent is true while parent is null.
    View root = inflater.inflate(R.layout.item_timer_lap, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTimerLapBinding bind(@NonNull View rootView) {
    // Breaks out at the first missing view so its ID can be reported.
    int id;
    // Checks run in the order desc, edited, time. If edited and time are both missing, id stays
    // R.id.itemLapEdited when the break happens, and only that name is reported.
    missingId: {
      id = R.id.itemLapDesc;
      TextView itemLapDesc = ViewBindings.findChildViewById(rootView, id);
      if (itemLapDesc == null) {
        break missingId;
      }

      id = R.id.itemLapEdited;
      TextView itemLapEdited = ViewBindings.findChildViewById(rootView, id);
      if (itemLapEdited == null) {
        break missingId;
      }

      id = R.id.itemLapTime;
      TextView itemLapTime = ViewBindings.findChildViewById(rootView, id);
      if (itemLapTime == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root view is not a LinearLayout.
      return new ItemTimerLapBinding((LinearLayout) rootView, itemLapDesc, itemLapEdited,
          itemLapTime);
    }
    // getResourceName converts the failing numeric ID into its package:id/entry name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
