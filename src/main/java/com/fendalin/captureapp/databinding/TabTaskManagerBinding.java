/*
 * Binds the tab_task_manager layout, a ScrollView root with one required TextView, to typed
 * fields. Both inflate overloads inflate the layout and delegate to bind. bind looks up the
 * TextView and throws a NullPointerException naming the id if it is absent, so a returned binding
 * always has non-null fields.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class TabTaskManagerBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView taskManagerPlaceholder;

  private TabTaskManagerBinding(@NonNull ScrollView rootView,
      @NonNull TextView taskManagerPlaceholder) {
    this.rootView = rootView;
    this.taskManagerPlaceholder = taskManagerPlaceholder;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static TabTaskManagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabTaskManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only supplies layout params here; attachment, when requested, happens next and needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.tab_task_manager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabTaskManagerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.taskManagerPlaceholder;
      TextView taskManagerPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (taskManagerPlaceholder == null) {
        break missingId;
      }

      // The root must be a ScrollView, or this cast throws ClassCastException.
      return new TabTaskManagerBinding((ScrollView) rootView, taskManagerPlaceholder);
    }
    // Reached only through the break above, so id here is always R.id.taskManagerPlaceholder.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
