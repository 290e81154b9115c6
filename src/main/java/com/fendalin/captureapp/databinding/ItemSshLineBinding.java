/*
 * Binds an item_ssh_line row: two text views under a LinearLayout root. The inflate overloads
 * build the tree and pass it to bind. bind finds item_ssh_line_text before item_ssh_line_timestamp
 * and throws at the first absent one instead of returning a binding.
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

public final class ItemSshLineBinding implements ViewBinding {
  /**
   * Returned by getRoot; typed LinearLayout because bind casts the root to that class, throwing
   * ClassCastException for any other root.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemSshLineText;

  @NonNull
  public final TextView itemSshLineTimestamp;

  private ItemSshLineBinding(@NonNull LinearLayout rootView, @NonNull TextView itemSshLineText,
      @NonNull TextView itemSshLineTimestamp) {
    this.rootView = rootView;
    this.itemSshLineText = itemSshLineText;
    this.itemSshLineTimestamp = itemSshLineTimestamp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSshLineBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no container layout params until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSshLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_ssh_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSshLineBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.item_ssh_line_text;
      TextView itemSshLineText = ViewBindings.findChildViewById(rootView, id);
      if (itemSshLineText == null) {
        break missingId;
      }

      id = R.id.item_ssh_line_timestamp;
      TextView itemSshLineTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (itemSshLineTimestamp == null) {
        break missingId;
      }

      return new ItemSshLineBinding((LinearLayout) rootView, itemSshLineText,
          itemSshLineTimestamp);
    }
    // The message uses the resource name, so an absent timestamp view is reported as ending in
    // id/item_ssh_line_timestamp, not as itemSshLineTimestamp.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
