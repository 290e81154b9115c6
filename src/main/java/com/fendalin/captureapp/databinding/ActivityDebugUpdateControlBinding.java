/*
 * Binds the debug update-control layout, a ScrollView with three buttons, a state text view and a
 * switch. Both inflate methods create the tree and call bind. bind resolves all five children
 * before constructing the instance and throws a NullPointerException naming the first id it cannot
 * find. Holders of the binding can therefore use every field without null checks.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

/**
 * The private constructor leaves bind as the single factory, so every field is set and non-null in
 * any instance.
 */
public final class ActivityDebugUpdateControlBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button debugUpdateBtnClear;

  @NonNull
  public final Button debugUpdateBtnPoll;

  @NonNull
  public final Button debugUpdateBtnResume;

  @NonNull
  public final TextView debugUpdateStateText;

  @NonNull
  public final Switch debugUpdateSwitchLoop;

  private ActivityDebugUpdateControlBinding(@NonNull ScrollView rootView,
      @NonNull Button debugUpdateBtnClear, @NonNull Button debugUpdateBtnPoll,
      @NonNull Button debugUpdateBtnResume, @NonNull TextView debugUpdateStateText,
      @NonNull Switch debugUpdateSwitchLoop) {
    this.rootView = rootView;
    this.debugUpdateBtnClear = debugUpdateBtnClear;
    this.debugUpdateBtnPoll = debugUpdateBtnPoll;
    this.debugUpdateBtnResume = debugUpdateBtnResume;
    this.debugUpdateStateText = debugUpdateStateText;
    this.debugUpdateSwitchLoop = debugUpdateSwitchLoop;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDebugUpdateControlBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so no container layout params are applied and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDebugUpdateControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so that the inflated root, not parent, comes back for bind; parent is still
    // used for layout params when given.
    View root = inflater.inflate(R.layout.activity_debug_update_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDebugUpdateControlBinding bind(@NonNull View rootView) {
    // Each lookup that fails leaves the block with its id for the error message.
    int id;
    missingId: {
      id = R.id.debug_update_btn_clear;
      Button debugUpdateBtnClear = ViewBindings.findChildViewById(rootView, id);
      if (debugUpdateBtnClear == null) {
        break missingId;
      }

      id = R.id.debug_update_btn_poll;
      Button debugUpdateBtnPoll = ViewBindings.findChildViewById(rootView, id);
      if (debugUpdateBtnPoll == null) {
        break missingId;
      }

      id = R.id.debug_update_btn_resume;
      Button debugUpdateBtnResume = ViewBindings.findChildViewById(rootView, id);
      if (debugUpdateBtnResume == null) {
        break missingId;
      }

      id = R.id.debug_update_state_text;
      TextView debugUpdateStateText = ViewBindings.findChildViewById(rootView, id);
      if (debugUpdateStateText == null) {
        break missingId;
      }

      id = R.id.debug_update_switch_loop;
      // The search covers rootView's descendants only; a view with this id that is not a Switch
      // fails with ClassCastException at this assignment.
      Switch debugUpdateSwitchLoop = ViewBindings.findChildViewById(rootView, id);
      if (debugUpdateSwitchLoop == null) {
        break missingId;
      }

      // Reached when all five lookups succeeded; a top view that is not a ScrollView throws
      // ClassCastException at this cast.
      return new ActivityDebugUpdateControlBinding((ScrollView) rootView, debugUpdateBtnClear,
          debugUpdateBtnPoll, debugUpdateBtnResume, debugUpdateStateText, debugUpdateSwitchLoop);
    }
    // Reached only by a break, with id holding the failed lookup, which getResourceName expands
    // into its full package:type/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
