/*
 * Binds the project-creation form layout, whose root is a ScrollView holding two text fields and a
 * cancel and a submit button. Inflating goes through bind, which finds all four children before
 * building the instance and throws for the first one it cannot find.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

/**
 * The private constructor leaves bind as the only factory, so every field is non-null in a built
 * instance.
 */
public final class ActivityCreateProjectBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button createProjectCancel;

  @NonNull
  public final EditText createProjectDisplayName;

  @NonNull
  public final EditText createProjectId;

  @NonNull
  public final Button createProjectSubmit;

  private ActivityCreateProjectBinding(@NonNull ScrollView rootView,
      @NonNull Button createProjectCancel, @NonNull EditText createProjectDisplayName,
      @NonNull EditText createProjectId, @NonNull Button createProjectSubmit) {
    this.rootView = rootView;
    this.createProjectCancel = createProjectCancel;
    this.createProjectDisplayName = createProjectDisplayName;
    this.createProjectId = createProjectId;
    this.createProjectSubmit = createProjectSubmit;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCreateProjectBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCreateProjectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed even when attaching is wanted, so the call returns the inflated root for
    // bind rather than parent. Attaching with true and a null parent throws NullPointerException
    // at addView.
    View root = inflater.inflate(R.layout.activity_create_project, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCreateProjectBinding bind(@NonNull View rootView) {
    // Each lookup that fails leaves the block with its id for the error message.
    int id;
    missingId: {
      id = R.id.create_project_cancel;
      // Only rootView's descendants are searched; a view with this id but not a Button throws
      // ClassCastException at this assignment.
      Button createProjectCancel = ViewBindings.findChildViewById(rootView, id);
      if (createProjectCancel == null) {
        break missingId;
      }

      id = R.id.create_project_display_name;
      EditText createProjectDisplayName = ViewBindings.findChildViewById(rootView, id);
      if (createProjectDisplayName == null) {
        break missingId;
      }

      id = R.id.create_project_id;
      EditText createProjectId = ViewBindings.findChildViewById(rootView, id);
      if (createProjectId == null) {
        break missingId;
      }

      id = R.id.create_project_submit;
      Button createProjectSubmit = ViewBindings.findChildViewById(rootView, id);
      if (createProjectSubmit == null) {
        break missingId;
      }

      // Reached once all four lookups succeeded; a root that is not a ScrollView throws
      // ClassCastException here.
      return new ActivityCreateProjectBinding((ScrollView) rootView, createProjectCancel,
          createProjectDisplayName, createProjectId, createProjectSubmit);
    }
    // Reached by a break with id set to the failed lookup; getResourceName gives its full name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
