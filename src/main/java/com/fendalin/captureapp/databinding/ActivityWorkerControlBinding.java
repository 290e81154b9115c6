/*
 * Binds the views of the activity_worker_control layout, whose root is a LinearLayout, to typed
 * final fields. inflate builds the tree from R.layout.activity_worker_control and hands its root
 * to bind. bind finds each of the six required children by id and either builds the binding or
 * throws a NullPointerException naming the first id it cannot find.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class ActivityWorkerControlBinding implements ViewBinding {
  /**
   * No field aliases the root here; the LinearLayout is reachable only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView headerCard;

  @NonNull
  public final TextView workerControlEmptyHint;

  @NonNull
  public final RecyclerView workerControlList;

  @NonNull
  public final TextView workerControlStatusText;

  @NonNull
  public final SwipeRefreshLayout workerControlSwipeRefresh;

  @NonNull
  public final Toolbar workerControlToolbar;

  private ActivityWorkerControlBinding(@NonNull LinearLayout rootView,
      @NonNull CardView headerCard, @NonNull TextView workerControlEmptyHint,
      @NonNull RecyclerView workerControlList, @NonNull TextView workerControlStatusText,
      @NonNull SwipeRefreshLayout workerControlSwipeRefresh, @NonNull Toolbar workerControlToolbar) {
    this.rootView = rootView;
    this.headerCard = headerCard;
    this.workerControlEmptyHint = workerControlEmptyHint;
    this.workerControlList = workerControlList;
    this.workerControlStatusText = workerControlStatusText;
    this.workerControlSwipeRefresh = workerControlSwipeRefresh;
    this.workerControlToolbar = workerControlToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWorkerControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWorkerControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is deferred to addView below, so inflate returns the layout's own root, and
    // parent only supplies its LayoutParams.
    View root = inflater.inflate(R.layout.activity_worker_control, parent, false);
    if (attachToParent) {
      // parent is used directly here, so it must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWorkerControlBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.headerCard;
      CardView headerCard = ViewBindings.findChildViewById(rootView, id);
      if (headerCard == null) {
        break missingId;
      }

      // From here on the ids are snake_case while the fields are camelCase. The message carries
      // the resource name, so a miss at this step reports worker_control_empty_hint, not
      // workerControlEmptyHint.
      id = R.id.worker_control_empty_hint;
      TextView workerControlEmptyHint = ViewBindings.findChildViewById(rootView, id);
      if (workerControlEmptyHint == null) {
        break missingId;
      }

      id = R.id.worker_control_list;
      RecyclerView workerControlList = ViewBindings.findChildViewById(rootView, id);
      if (workerControlList == null) {
        break missingId;
      }

      id = R.id.worker_control_status_text;
      TextView workerControlStatusText = ViewBindings.findChildViewById(rootView, id);
      if (workerControlStatusText == null) {
        break missingId;
      }

      id = R.id.worker_control_swipe_refresh;
      SwipeRefreshLayout workerControlSwipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (workerControlSwipeRefresh == null) {
        break missingId;
      }

      id = R.id.worker_control_toolbar;
      Toolbar workerControlToolbar = ViewBindings.findChildViewById(rootView, id);
      if (workerControlToolbar == null) {
        break missingId;
      }

      // The cast to LinearLayout runs only after all six lookups succeed. So a root of the wrong
      // type throws ClassCastException only when every child is present; otherwise the
      // missing-view error comes first.
      return new ActivityWorkerControlBinding((LinearLayout) rootView, headerCard,
          workerControlEmptyHint, workerControlList, workerControlStatusText,
          workerControlSwipeRefresh, workerControlToolbar);
    }
    // Reached only through a break, with id set to the lookup that failed; if headerCard is
    // absent, the first step breaks and its name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
