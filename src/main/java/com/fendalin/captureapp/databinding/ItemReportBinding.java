/*
 * Holds ready references to the five text views of the item_report layout and its LinearLayout
 * root, so a caller can fill them without searching the view tree again. Both inflate overloads
 * end in bind, which finds each view by id in a fixed order and passes them to the private
 * constructor. If any view is absent, bind throws instead of returning a partial object.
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

public final class ItemReportBinding implements ViewBinding {
  /**
   * Returned by getRoot each time; typed LinearLayout because bind casts the inflated root to that
   * class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemReportDescription;

  @NonNull
  public final TextView itemReportMeta;

  @NonNull
  public final TextView itemReportResponse;

  @NonNull
  public final TextView itemReportResponseLabel;

  @NonNull
  public final TextView itemReportTitle;

  private ItemReportBinding(@NonNull LinearLayout rootView,
      @NonNull TextView itemReportDescription, @NonNull TextView itemReportMeta,
      @NonNull TextView itemReportResponse, @NonNull TextView itemReportResponseLabel,
      @NonNull TextView itemReportTitle) {
    this.rootView = rootView;
    this.itemReportDescription = itemReportDescription;
    this.itemReportMeta = itemReportMeta;
    this.itemReportResponse = itemReportResponse;
    this.itemReportResponseLabel = itemReportResponseLabel;
    this.itemReportTitle = itemReportTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemReportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach false so that it supplies layout params for the root, while
    // adding the root stays a separate step; when attachToParent is true the parent must be
    // non-null, since addView is then called on it.
    View root = inflater.inflate(R.layout.item_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemReportBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.itemReportDescription;
      TextView itemReportDescription = ViewBindings.findChildViewById(rootView, id);
      if (itemReportDescription == null) {
        break missingId;
      }

      id = R.id.itemReportMeta;
      TextView itemReportMeta = ViewBindings.findChildViewById(rootView, id);
      if (itemReportMeta == null) {
        break missingId;
      }

      id = R.id.itemReportResponse;
      TextView itemReportResponse = ViewBindings.findChildViewById(rootView, id);
      if (itemReportResponse == null) {
        break missingId;
      }

      id = R.id.itemReportResponseLabel;
      TextView itemReportResponseLabel = ViewBindings.findChildViewById(rootView, id);
      if (itemReportResponseLabel == null) {
        break missingId;
      }

      id = R.id.itemReportTitle;
      TextView itemReportTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemReportTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a LinearLayout, even after all
      // five lookups succeeded.
      return new ItemReportBinding((LinearLayout) rootView, itemReportDescription, itemReportMeta,
          itemReportResponse, itemReportResponseLabel, itemReportTitle);
    }
    // The numeric id becomes its resource name for the message; if only the title is absent, the
    // text ends in id/itemReportTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
