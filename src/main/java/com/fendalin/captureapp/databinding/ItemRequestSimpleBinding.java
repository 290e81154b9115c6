/*
 * Binds the item_request_simple layout, a CardView root holding two text views, into one object.
 * The inflate overloads build the view tree and hand it to bind. bind looks up request_status and
 * then request_title, throws at the first one absent, and otherwise wraps both with the root.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class ItemRequestSimpleBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView requestStatus;

  @NonNull
  public final TextView requestTitle;

  private ItemRequestSimpleBinding(@NonNull CardView rootView, @NonNull TextView requestStatus,
      @NonNull TextView requestTitle) {
    this.rootView = rootView;
    this.requestStatus = requestStatus;
    this.requestTitle = requestTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRequestSimpleBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no layout params from a container until the caller adds
    // it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRequestSimpleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_request_simple, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRequestSimpleBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.request_status;
      TextView requestStatus = ViewBindings.findChildViewById(rootView, id);
      if (requestStatus == null) {
        break missingId;
      }

      id = R.id.request_title;
      TextView requestTitle = ViewBindings.findChildViewById(rootView, id);
      if (requestTitle == null) {
        break missingId;
      }

      return new ItemRequestSimpleBinding((CardView) rootView, requestStatus, requestTitle);
    }
    // The message carries the resource name, for example ending in id/request_title, not the field
    // name requestTitle, so search the layouts by that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
