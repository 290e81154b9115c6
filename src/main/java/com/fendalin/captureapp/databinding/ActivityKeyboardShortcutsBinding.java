/*
 * Binds the activity_keyboard_shortcuts layout, whose root must be a LinearLayout, and exposes its
 * single required RecyclerView. inflate inflates the layout unattached, optionally appends it to a
 * parent, and passes the root to bind, which throws a NullPointerException naming the id if
 * shortcutsRecyclerView is absent.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class ActivityKeyboardShortcutsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView shortcutsRecyclerView;

  private ActivityKeyboardShortcutsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView shortcutsRecyclerView) {
    this.rootView = rootView;
    this.shortcutsRecyclerView = shortcutsRecyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityKeyboardShortcutsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityKeyboardShortcutsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflated root, not the parent, reaches bind; attachToParent
    // true needs a non-null parent because addView is called on it.
    View root = inflater.inflate(R.layout.activity_keyboard_shortcuts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityKeyboardShortcutsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // With one lookup the label only gives the failure path a single exit, and id always holds
    // R.id.shortcutsRecyclerView when the error below runs.
    missingId: {
      id = R.id.shortcutsRecyclerView;
      RecyclerView shortcutsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (shortcutsRecyclerView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a LinearLayout.
      return new ActivityKeyboardShortcutsBinding((LinearLayout) rootView, shortcutsRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
