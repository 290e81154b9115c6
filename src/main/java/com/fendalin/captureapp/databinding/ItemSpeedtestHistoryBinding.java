/*
 * Holds the two text views of an item_speedtest_history row together with its LinearLayout root.
 * Both inflate overloads end in bind, which looks up speedtest_history_line and then
 * speedtest_history_time. bind either wraps both views with the root or throws, naming the first
 * one absent.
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

public final class ItemSpeedtestHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView speedtestHistoryLine;

  @NonNull
  public final TextView speedtestHistoryTime;

  private ItemSpeedtestHistoryBinding(@NonNull LinearLayout rootView,
      @NonNull TextView speedtestHistoryLine, @NonNull TextView speedtestHistoryTime) {
    this.rootView = rootView;
    this.speedtestHistoryLine = speedtestHistoryLine;
    this.speedtestHistoryTime = speedtestHistoryTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSpeedtestHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSpeedtestHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach false so that it supplies layout params, while attaching
    // happens through addView below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_speedtest_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSpeedtestHistoryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.speedtest_history_line;
      TextView speedtestHistoryLine = ViewBindings.findChildViewById(rootView, id);
      if (speedtestHistoryLine == null) {
        break missingId;
      }

      id = R.id.speedtest_history_time;
      TextView speedtestHistoryTime = ViewBindings.findChildViewById(rootView, id);
      if (speedtestHistoryTime == null) {
        break missingId;
      }

      return new ItemSpeedtestHistoryBinding((LinearLayout) rootView, speedtestHistoryLine,
          speedtestHistoryTime);
    }
    // The resource name comes from the layout id, so a missing time view is reported as ending in
    // id/speedtest_history_time, not as speedtestHistoryTime.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
