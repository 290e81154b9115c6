/*
 * Binds the item_qr_history layout, a CardView with text views for a history entry's content,
 * timestamp and type badge. The inflate overloads build the tree from that layout and call bind.
 * bind finds the three children by id in that order and constructs the binding, or throws naming
 * the first id not found. Fields are final and set once in the private constructor.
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

public final class ItemQrHistoryBinding implements ViewBinding {
  /**
   * Root of the bound tree; bind casts the given view to CardView to fill it.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView qrHistoryContent;

  @NonNull
  public final TextView qrHistoryTimestamp;

  @NonNull
  public final TextView qrHistoryTypeBadge;

  private ItemQrHistoryBinding(@NonNull CardView rootView, @NonNull TextView qrHistoryContent,
      @NonNull TextView qrHistoryTimestamp, @NonNull TextView qrHistoryTypeBadge) {
    this.rootView = rootView;
    this.qrHistoryContent = qrHistoryContent;
    this.qrHistoryTimestamp = qrHistoryTimestamp;
    this.qrHistoryTypeBadge = qrHistoryTypeBadge;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemQrHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemQrHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag keeps the inflater from attaching and makes it return the layout root. If
    // attachToParent is true, parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.item_qr_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemQrHistoryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each null lookup breaks out with id left at the failing id. Example: if the content view is
    // found but the timestamp is missing, id is R.id.qr_history_timestamp and the badge is never
    // looked up.
    missingId: {
      id = R.id.qr_history_content;
      TextView qrHistoryContent = ViewBindings.findChildViewById(rootView, id);
      if (qrHistoryContent == null) {
        break missingId;
      }

      id = R.id.qr_history_timestamp;
      TextView qrHistoryTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (qrHistoryTimestamp == null) {
        break missingId;
      }

      id = R.id.qr_history_type_badge;
      TextView qrHistoryTypeBadge = ViewBindings.findChildViewById(rootView, id);
      if (qrHistoryTypeBadge == null) {
        break missingId;
      }

      return new ItemQrHistoryBinding((CardView) rootView, qrHistoryContent, qrHistoryTimestamp,
          qrHistoryTypeBadge);
    }
    // Converts that id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
