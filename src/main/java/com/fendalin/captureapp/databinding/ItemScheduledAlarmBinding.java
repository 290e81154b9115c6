/*
 * Binds an item_scheduled_alarm row: a LinearLayout root with two image buttons, a Switch and
 * three text views. The inflate overloads create the tree and hand it to bind. bind checks each of
 * the six ids in a fixed order and throws at the first one absent. Otherwise it wraps all six
 * views with the root in one object whose fields are final.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class ItemScheduledAlarmBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton alarmItemDeleteBtn;

  @NonNull
  public final ImageButton alarmItemEditBtn;

  @NonNull
  public final Switch alarmItemEnabledSwitch;

  @NonNull
  public final TextView alarmItemLabel;

  @NonNull
  public final TextView alarmItemRepeat;

  @NonNull
  public final TextView alarmItemTime;

  /**
   * Reached only from bind once every lookup succeeded, so no field of a returned binding is null.
   */
  private ItemScheduledAlarmBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton alarmItemDeleteBtn, @NonNull ImageButton alarmItemEditBtn,
      @NonNull Switch alarmItemEnabledSwitch, @NonNull TextView alarmItemLabel,
      @NonNull TextView alarmItemRepeat, @NonNull TextView alarmItemTime) {
    this.rootView = rootView;
    this.alarmItemDeleteBtn = alarmItemDeleteBtn;
    this.alarmItemEditBtn = alarmItemEditBtn;
    this.alarmItemEnabledSwitch = alarmItemEnabledSwitch;
    this.alarmItemLabel = alarmItemLabel;
    this.alarmItemRepeat = alarmItemRepeat;
    this.alarmItemTime = alarmItemTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemScheduledAlarmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemScheduledAlarmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false and uses the parent only for layout params; when attachToParent
    // is true, addView below attaches the root and needs the parent to be non-null.
    View root = inflater.inflate(R.layout.item_scheduled_alarm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemScheduledAlarmBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.alarmItemDeleteBtn;
      ImageButton alarmItemDeleteBtn = ViewBindings.findChildViewById(rootView, id);
      if (alarmItemDeleteBtn == null) {
        break missingId;
      }

      id = R.id.alarmItemEditBtn;
      ImageButton alarmItemEditBtn = ViewBindings.findChildViewById(rootView, id);
      if (alarmItemEditBtn == null) {
        break missingId;
      }

      id = R.id.alarmItemEnabledSwitch;
      // The assignment to Switch checks the found view's class: a view with this id of another
      // type throws ClassCastException here instead of the missing-view exception.
      Switch alarmItemEnabledSwitch = ViewBindings.findChildViewById(rootView, id);
      if (alarmItemEnabledSwitch == null) {
        break missingId;
      }

      id = R.id.alarmItemLabel;
      TextView alarmItemLabel = ViewBindings.findChildViewById(rootView, id);
      if (alarmItemLabel == null) {
        break missingId;
      }

      id = R.id.alarmItemRepeat;
      TextView alarmItemRepeat = ViewBindings.findChildViewById(rootView, id);
      if (alarmItemRepeat == null) {
        break missingId;
      }

      id = R.id.alarmItemTime;
      TextView alarmItemTime = ViewBindings.findChildViewById(rootView, id);
      if (alarmItemTime == null) {
        break missingId;
      }

      // Casting the root to LinearLayout throws ClassCastException when bind is given a tree with
      // a different root class.
      return new ItemScheduledAlarmBinding((LinearLayout) rootView, alarmItemDeleteBtn,
          alarmItemEditBtn, alarmItemEnabledSwitch, alarmItemLabel, alarmItemRepeat, alarmItemTime);
    }
    // With every view but alarmItemTime present, the message ends in id/alarmItemTime.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
