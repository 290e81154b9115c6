/*
 * Gives typed access to the item_http_history layout, whose CardView root contains five text views
 * for duration, method badge, status, timestamp and URL. inflate creates the hierarchy from the
 * layout resource and passes the root to bind. bind resolves each text view by its ID in a fixed
 * sequence and builds the instance only when all five are present. Otherwise it raises an
 * exception naming the first missing view, so callers can treat every field as non-null.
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

public final class ItemHttpHistoryBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Like the other four fields below, this is assigned once in the constructor and never changed.
   */
  @NonNull
  public final TextView historyDuration;

  @NonNull
  public final TextView historyMethodBadge;

  @NonNull
  public final TextView historyStatus;

  @NonNull
  public final TextView historyTimestamp;

  @NonNull
  public final TextView historyUrl;

  private ItemHttpHistoryBinding(@NonNull CardView rootView, @NonNull TextView historyDuration,
      @NonNull TextView historyMethodBadge, @NonNull TextView historyStatus,
      @NonNull TextView historyTimestamp, @NonNull TextView historyUrl) {
    this.rootView = rootView;
    this.historyDuration = historyDuration;
    this.historyMethodBadge = historyMethodBadge;
    this.historyStatus = historyStatus;
    this.historyTimestamp = historyTimestamp;
    this.historyUrl = historyUrl;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHttpHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHttpHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater hands back the card itself; passing true would return
    // the parent instead, and bind would then search the wrong view.
    View root = inflater.inflate(R.layout.item_http_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHttpHistoryBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its ID.
    int id;
    // The sequence is duration, method badge, status, timestamp, URL. id is updated before each
    // lookup, so after a break it identifies exactly the view that was missing.
    missingId: {
      id = R.id.history_duration;
      TextView historyDuration = ViewBindings.findChildViewById(rootView, id);
      if (historyDuration == null) {
        break missingId;
      }

      id = R.id.history_method_badge;
      TextView historyMethodBadge = ViewBindings.findChildViewById(rootView, id);
      if (historyMethodBadge == null) {
        break missingId;
      }

      id = R.id.history_status;
      TextView historyStatus = ViewBindings.findChildViewById(rootView, id);
      if (historyStatus == null) {
        break missingId;
      }

      id = R.id.history_timestamp;
      TextView historyTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (historyTimestamp == null) {
        break missingId;
      }

      id = R.id.history_url;
      TextView historyUrl = ViewBindings.findChildViewById(rootView, id);
      if (historyUrl == null) {
        break missingId;
      }

      // Reached only when all five lookups are non-null; the cast requires the bound view to be a
      // CardView and otherwise throws ClassCastException.
      return new ItemHttpHistoryBinding((CardView) rootView, historyDuration, historyMethodBadge,
          historyStatus, historyTimestamp, historyUrl);
    }
    // getResourceName turns the integer into a readable name, so a layout lacking history_status,
    // for instance, is reported by that entry name rather than by a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
