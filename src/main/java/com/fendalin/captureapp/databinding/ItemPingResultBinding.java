/*
 * Gives typed access to the seven text views of the item_ping_result layout, a CardView showing a
 * result's icon, target, sequence label and number, size, TTL and round-trip time. inflate creates
 * the tree, and bind fetches every child by id in field order. bind stops at the first absent view
 * and throws with its resource name, so only a complete set reaches the private constructor.
 * Fields are final and set once.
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

public final class ItemPingResultBinding implements ViewBinding {
  /**
   * The CardView root given to bind; getRoot returns this same instance.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView pingResultIcon;

  @NonNull
  public final TextView pingResultRtt;

  /**
   * pingResultSeq and pingResultSeqNum are separate views with separate ids, so bind requires both
   * to exist in the layout.
   */
  @NonNull
  public final TextView pingResultSeq;

  @NonNull
  public final TextView pingResultSeqNum;

  @NonNull
  public final TextView pingResultSize;

  @NonNull
  public final TextView pingResultTarget;

  @NonNull
  public final TextView pingResultTtl;

  private ItemPingResultBinding(@NonNull CardView rootView, @NonNull TextView pingResultIcon,
      @NonNull TextView pingResultRtt, @NonNull TextView pingResultSeq,
      @NonNull TextView pingResultSeqNum, @NonNull TextView pingResultSize,
      @NonNull TextView pingResultTarget, @NonNull TextView pingResultTtl) {
    this.rootView = rootView;
    this.pingResultIcon = pingResultIcon;
    this.pingResultRtt = pingResultRtt;
    this.pingResultSeq = pingResultSeq;
    this.pingResultSeqNum = pingResultSeqNum;
    this.pingResultSize = pingResultSize;
    this.pingResultTarget = pingResultTarget;
    this.pingResultTtl = pingResultTtl;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and attachToParent false, so no addView happens and no parent is
   * needed.
   */
  @NonNull
  public static ItemPingResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPingResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the root itself, while a non-null parent still
    // supplies layout params for it.
    View root = inflater.inflate(R.layout.item_ping_result, parent, false);
    if (attachToParent) {
      // Requires parent to be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPingResultBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Labeled block: each failed lookup breaks out with id still set to the id it searched for.
    // Example: with pingResultRtt absent, pingResultIcon is found, then id becomes
    // R.id.pingResultRtt, the lookup returns null, and control jumps past the return to the throw.
    missingId: {
      id = R.id.pingResultIcon;
      TextView pingResultIcon = ViewBindings.findChildViewById(rootView, id);
      if (pingResultIcon == null) {
        break missingId;
      }

      id = R.id.pingResultRtt;
      TextView pingResultRtt = ViewBindings.findChildViewById(rootView, id);
      if (pingResultRtt == null) {
        break missingId;
      }

      id = R.id.pingResultSeq;
      TextView pingResultSeq = ViewBindings.findChildViewById(rootView, id);
      if (pingResultSeq == null) {
        break missingId;
      }

      id = R.id.pingResultSeqNum;
      TextView pingResultSeqNum = ViewBindings.findChildViewById(rootView, id);
      if (pingResultSeqNum == null) {
        break missingId;
      }

      id = R.id.pingResultSize;
      TextView pingResultSize = ViewBindings.findChildViewById(rootView, id);
      if (pingResultSize == null) {
        break missingId;
      }

      id = R.id.pingResultTarget;
      TextView pingResultTarget = ViewBindings.findChildViewById(rootView, id);
      if (pingResultTarget == null) {
        break missingId;
      }

      id = R.id.pingResultTtl;
      TextView pingResultTtl = ViewBindings.findChildViewById(rootView, id);
      if (pingResultTtl == null) {
        break missingId;
      }

      // The cast succeeds only if the layout root is a CardView; otherwise a ClassCastException is
      // thrown instead of the missing-view error.
      return new ItemPingResultBinding((CardView) rootView, pingResultIcon, pingResultRtt,
          pingResultSeq, pingResultSeqNum, pingResultSize, pingResultTarget, pingResultTtl);
    }
    // getResourceName maps the numeric id back to a readable name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
