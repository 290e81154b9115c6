/*
 * Wraps one inflated cable-test result row, a LinearLayout root holding four TextViews, so callers
 * can reach each view through a typed field instead of repeated id lookups. Both inflate overloads
 * read the item_cable_test_result layout and pass the root to bind. bind finds every child by id,
 * fails fast if any is absent, and otherwise builds the binding that callers fill in and attach
 * through getRoot.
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

public final class ItemCableTestResultBinding implements ViewBinding {
  /**
   * Kept private; getRoot exposes it, typed as LinearLayout rather than plain View.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemCableTestMode;

  @NonNull
  public final TextView itemCableTestPassed;

  @NonNull
  public final TextView itemCableTestSummary;

  @NonNull
  public final TextView itemCableTestTimestamp;

  private ItemCableTestResultBinding(@NonNull LinearLayout rootView,
      @NonNull TextView itemCableTestMode, @NonNull TextView itemCableTestPassed,
      @NonNull TextView itemCableTestSummary, @NonNull TextView itemCableTestTimestamp) {
    this.rootView = rootView;
    this.itemCableTestMode = itemCableTestMode;
    this.itemCableTestPassed = itemCableTestPassed;
    this.itemCableTestSummary = itemCableTestSummary;
    this.itemCableTestTimestamp = itemCableTestTimestamp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCableTestResultBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCableTestResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params suited to that parent but
    // leaves attaching to the next step, so the root is added at most once.
    View root = inflater.inflate(R.layout.item_cable_test_result, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCableTestResultBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id holds the id of the latest lookup, so breaking out leaves it naming the first absent view
    // in the order Mode, Passed, Summary, Timestamp.
    missingId: {
      id = R.id.itemCableTestMode;
      TextView itemCableTestMode = ViewBindings.findChildViewById(rootView, id);
      if (itemCableTestMode == null) {
        break missingId;
      }

      id = R.id.itemCableTestPassed;
      TextView itemCableTestPassed = ViewBindings.findChildViewById(rootView, id);
      if (itemCableTestPassed == null) {
        break missingId;
      }

      id = R.id.itemCableTestSummary;
      TextView itemCableTestSummary = ViewBindings.findChildViewById(rootView, id);
      if (itemCableTestSummary == null) {
        break missingId;
      }

      id = R.id.itemCableTestTimestamp;
      TextView itemCableTestTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (itemCableTestTimestamp == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout, and it runs only
      // after all four children have been found.
      return new ItemCableTestResultBinding((LinearLayout) rootView, itemCableTestMode,
          itemCableTestPassed, itemCableTestSummary, itemCableTestTimestamp);
    }
    // The resource name has the form package:type/entry, for example
    // "com.fendalin.captureapp:id/itemCableTestMode".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
