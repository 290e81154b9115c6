/*
 * Binds the worker status row layout, a LinearLayout root holding a plain View and two TextViews,
 * to typed fields. Both inflate overloads end in bind, which looks up each child in order and
 * either builds the binding or throws naming the first missing ID.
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

public final class ItemWorkerStatusBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed only as View, so any view class in the layout satisfies the lookup; callers need a cast
   * to use widget-specific methods.
   */
  @NonNull
  public final View workerItemDot;

  @NonNull
  public final TextView workerItemName;

  @NonNull
  public final TextView workerItemStatus;

  private ItemWorkerStatusBinding(@NonNull LinearLayout rootView, @NonNull View workerItemDot,
      @NonNull TextView workerItemName, @NonNull TextView workerItemStatus) {
    this.rootView = rootView;
    this.workerItemDot = workerItemDot;
    this.workerItemName = workerItemName;
    this.workerItemStatus = workerItemStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWorkerStatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent only shapes the layout params during inflation; addView attaches the root when
   * attachToParent is true, which requires a non-null parent.
   */
  @NonNull
  public static ItemWorkerStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_worker_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWorkerStatusBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.workerItemDot;
      View workerItemDot = ViewBindings.findChildViewById(rootView, id);
      if (workerItemDot == null) {
        break missingId;
      }

      id = R.id.workerItemName;
      TextView workerItemName = ViewBindings.findChildViewById(rootView, id);
      if (workerItemName == null) {
        break missingId;
      }

      id = R.id.workerItemStatus;
      TextView workerItemStatus = ViewBindings.findChildViewById(rootView, id);
      if (workerItemStatus == null) {
        break missingId;
      }

      return new ItemWorkerStatusBinding((LinearLayout) rootView, workerItemDot, workerItemName,
          workerItemStatus);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
