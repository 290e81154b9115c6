/*
 * Binds item_app_news, a CardView holding five text views for a title, a date, a short snippet, a
 * full body and an expand hint. Either inflate path builds the card and passes its root to bind.
 * bind resolves each text view by ID in the order full body, snippet, date, hint, title, and
 * throws naming the first one it cannot find. On success the binding keeps all five views, so
 * callers can fill them without further lookups.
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

public final class ItemAppNewsBinding implements ViewBinding {
  /**
   * Private and returned by getRoot typed as CardView, so callers get card methods without
   * casting.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView itemAppNewsBodyFull;

  @NonNull
  public final TextView itemAppNewsBodySnippet;

  @NonNull
  public final TextView itemAppNewsDate;

  @NonNull
  public final TextView itemAppNewsExpandHint;

  @NonNull
  public final TextView itemAppNewsTitle;

  /**
   * Reached only from bind after all five lookups succeed, which is what makes every field safe to
   * mark non-null.
   */
  private ItemAppNewsBinding(@NonNull CardView rootView, @NonNull TextView itemAppNewsBodyFull,
      @NonNull TextView itemAppNewsBodySnippet, @NonNull TextView itemAppNewsDate,
      @NonNull TextView itemAppNewsExpandHint, @NonNull TextView itemAppNewsTitle) {
    this.rootView = rootView;
    this.itemAppNewsBodyFull = itemAppNewsBodyFull;
    this.itemAppNewsBodySnippet = itemAppNewsBodySnippet;
    this.itemAppNewsDate = itemAppNewsDate;
    this.itemAppNewsExpandHint = itemAppNewsExpandHint;
    this.itemAppNewsTitle = itemAppNewsTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAppNewsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_* attributes are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAppNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is passed as false so that only parent's layout parameters are applied; the real
    // attach is the optional step below.
    View root = inflater.inflate(R.layout.item_app_news, parent, false);
    // Setting attachToParent to true with a null parent makes addView throw a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAppNewsBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    // id is set before each search, so after a break it still names the view that failed; a card
    // missing both snippet and title reports only the snippet.
    missingId: {
      id = R.id.itemAppNewsBodyFull;
      TextView itemAppNewsBodyFull = ViewBindings.findChildViewById(rootView, id);
      if (itemAppNewsBodyFull == null) {
        break missingId;
      }

      id = R.id.itemAppNewsBodySnippet;
      TextView itemAppNewsBodySnippet = ViewBindings.findChildViewById(rootView, id);
      if (itemAppNewsBodySnippet == null) {
        break missingId;
      }

      id = R.id.itemAppNewsDate;
      TextView itemAppNewsDate = ViewBindings.findChildViewById(rootView, id);
      if (itemAppNewsDate == null) {
        break missingId;
      }

      id = R.id.itemAppNewsExpandHint;
      TextView itemAppNewsExpandHint = ViewBindings.findChildViewById(rootView, id);
      if (itemAppNewsExpandHint == null) {
        break missingId;
      }

      id = R.id.itemAppNewsTitle;
      TextView itemAppNewsTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemAppNewsTitle == null) {
        break missingId;
      }

      // The cast requires the layout root to be a CardView; any other root type throws
      // ClassCastException here.
      return new ItemAppNewsBinding((CardView) rootView, itemAppNewsBodyFull,
          itemAppNewsBodySnippet, itemAppNewsDate, itemAppNewsExpandHint, itemAppNewsTitle);
    }
    // For a missing hint view, the message ends in :id/itemAppNewsExpandHint.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
