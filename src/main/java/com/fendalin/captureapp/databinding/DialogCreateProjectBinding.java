/*
 * Binds the dialog_create_project layout, a LinearLayout root with two buttons and two EditText
 * fields. inflate creates the tree and passes it to bind. bind looks up the four ids in field
 * order and calls the private constructor only if all are found; otherwise it throws a
 * NullPointerException carrying the first missing id's resource name.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

/**
 * Binding class for the dialog_create_project layout file.
 */
public final class DialogCreateProjectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Set once and never null after construction, like the other three view fields.
   */
  @NonNull
  public final Button createProjectCancelBtn;

  @NonNull
  public final Button createProjectCreateBtn;

  @NonNull
  public final EditText createProjectDescInput;

  @NonNull
  public final EditText createProjectNameInput;

  private DialogCreateProjectBinding(@NonNull LinearLayout rootView,
      @NonNull Button createProjectCancelBtn, @NonNull Button createProjectCreateBtn,
      @NonNull EditText createProjectDescInput, @NonNull EditText createProjectNameInput) {
    this.rootView = rootView;
    this.createProjectCancelBtn = createProjectCancelBtn;
    this.createProjectCreateBtn = createProjectCreateBtn;
    this.createProjectDescInput = createProjectDescInput;
    this.createProjectNameInput = createProjectNameInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCreateProjectBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the result is detached and has no parent
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCreateProjectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned root is the dialog layout itself. A non-null parent
    // is needed only when attachToParent is true, for addView.
    View root = inflater.inflate(R.layout.dialog_create_project, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCreateProjectBinding bind(@NonNull View rootView) {
    int id;
    // For example, if createProjectDescInput is missing, the first two lookups succeed, the third
    // breaks out with id set to its id, and the name input is never looked up.
    missingId: {
      id = R.id.createProjectCancelBtn;
      Button createProjectCancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (createProjectCancelBtn == null) {
        break missingId;
      }

      id = R.id.createProjectCreateBtn;
      Button createProjectCreateBtn = ViewBindings.findChildViewById(rootView, id);
      if (createProjectCreateBtn == null) {
        break missingId;
      }

      id = R.id.createProjectDescInput;
      EditText createProjectDescInput = ViewBindings.findChildViewById(rootView, id);
      if (createProjectDescInput == null) {
        break missingId;
      }

      id = R.id.createProjectNameInput;
      EditText createProjectNameInput = ViewBindings.findChildViewById(rootView, id);
      if (createProjectNameInput == null) {
        break missingId;
      }

      // The cast requires the bound root to be a LinearLayout.
      return new DialogCreateProjectBinding((LinearLayout) rootView, createProjectCancelBtn,
          createProjectCreateBtn, createProjectDescInput, createProjectNameInput);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
