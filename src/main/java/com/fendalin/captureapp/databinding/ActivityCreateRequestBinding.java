/*
 * Binds the request-creation form layout: a ScrollView root holding title and description fields,
 * spinners for project, type and priority, a hint text view, and a cancel and a submit button. The
 * inflate methods build the tree and defer to bind. bind resolves all eight children in a fixed
 * order and only then constructs the binding. A missing child stops it with a NullPointerException
 * naming that child's id.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

/**
 * Only bind can create an instance through the private constructor, so all eight public fields are
 * non-null once built.
 */
public final class ActivityCreateRequestBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button createRequestCancel;

  @NonNull
  public final EditText createRequestDescription;

  @NonNull
  public final TextView createRequestNoProjectsHint;

  @NonNull
  public final Spinner createRequestPriority;

  @NonNull
  public final Spinner createRequestProject;

  @NonNull
  public final Button createRequestSubmit;

  @NonNull
  public final EditText createRequestTitle;

  @NonNull
  public final Spinner createRequestType;

  private ActivityCreateRequestBinding(@NonNull ScrollView rootView,
      @NonNull Button createRequestCancel, @NonNull EditText createRequestDescription,
      @NonNull TextView createRequestNoProjectsHint, @NonNull Spinner createRequestPriority,
      @NonNull Spinner createRequestProject, @NonNull Button createRequestSubmit,
      @NonNull EditText createRequestTitle, @NonNull Spinner createRequestType) {
    this.rootView = rootView;
    this.createRequestCancel = createRequestCancel;
    this.createRequestDescription = createRequestDescription;
    this.createRequestNoProjectsHint = createRequestNoProjectsHint;
    this.createRequestPriority = createRequestPriority;
    this.createRequestProject = createRequestProject;
    this.createRequestSubmit = createRequestSubmit;
    this.createRequestTitle = createRequestTitle;
    this.createRequestType = createRequestType;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCreateRequestBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is inflated without container layout params and left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCreateRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false, because true would return parent instead of the
    // inflated root that bind needs; parent still shapes the layout params.
    View root = inflater.inflate(R.layout.activity_create_request, parent, false);
    // Attaching is done manually; true combined with a null parent throws NullPointerException at
    // addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCreateRequestBinding bind(@NonNull View rootView) {
    // Each lookup that fails leaves the block with its id for the error message.
    int id;
    missingId: {
      id = R.id.create_request_cancel;
      Button createRequestCancel = ViewBindings.findChildViewById(rootView, id);
      if (createRequestCancel == null) {
        break missingId;
      }

      id = R.id.create_request_description;
      EditText createRequestDescription = ViewBindings.findChildViewById(rootView, id);
      if (createRequestDescription == null) {
        break missingId;
      }

      id = R.id.create_request_no_projects_hint;
      TextView createRequestNoProjectsHint = ViewBindings.findChildViewById(rootView, id);
      if (createRequestNoProjectsHint == null) {
        break missingId;
      }

      id = R.id.create_request_priority;
      // The lookup searches below rootView only, and the generic result is cast to Spinner here,
      // so a view with this id of another class throws ClassCastException.
      Spinner createRequestPriority = ViewBindings.findChildViewById(rootView, id);
      if (createRequestPriority == null) {
        break missingId;
      }

      id = R.id.create_request_project;
      Spinner createRequestProject = ViewBindings.findChildViewById(rootView, id);
      if (createRequestProject == null) {
        break missingId;
      }

      id = R.id.create_request_submit;
      Button createRequestSubmit = ViewBindings.findChildViewById(rootView, id);
      if (createRequestSubmit == null) {
        break missingId;
      }

      id = R.id.create_request_title;
      EditText createRequestTitle = ViewBindings.findChildViewById(rootView, id);
      if (createRequestTitle == null) {
        break missingId;
      }

      id = R.id.create_request_type;
      Spinner createRequestType = ViewBindings.findChildViewById(rootView, id);
      if (createRequestType == null) {
        break missingId;
      }

      // Runs only after every lookup succeeded; the cast throws ClassCastException if the top view
      // is not a ScrollView.
      return new ActivityCreateRequestBinding((ScrollView) rootView, createRequestCancel,
          createRequestDescription, createRequestNoProjectsHint, createRequestPriority,
          createRequestProject, createRequestSubmit, createRequestTitle, createRequestType);
    }
    // Only a break reaches here, with id left at the failed lookup, whose full package:type/name
    // the message carries.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
