/*
 * Binds the dialog_create_task layout, a LinearLayout root holding an AppCompat switch, two
 * buttons and two EditText fields. Both inflate overloads lead into bind, which resolves the five
 * ids in field order and constructs the binding only when every one is found. Otherwise it throws
 * a NullPointerException that names the first missing id.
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

/**
 * Binding class for the dialog_create_task layout file.
 */
public final class DialogCreateTaskBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as SwitchCompat, so the view with this id must be one; any other type fails the cast
   * when bind assigns the lookup result.
   */
  @NonNull
  public final SwitchCompat createTaskAsSubtaskToggle;

  @NonNull
  public final Button createTaskCancelBtn;

  @NonNull
  public final Button createTaskCreateBtn;

  @NonNull
  public final EditText createTaskDescInput;

  @NonNull
  public final EditText createTaskNameInput;

  /**
   * Reachable only from bind, which guarantees that all five view arguments are non-null.
   */
  private DialogCreateTaskBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchCompat createTaskAsSubtaskToggle, @NonNull Button createTaskCancelBtn,
      @NonNull Button createTaskCreateBtn, @NonNull EditText createTaskDescInput,
      @NonNull EditText createTaskNameInput) {
    this.rootView = rootView;
    this.createTaskAsSubtaskToggle = createTaskAsSubtaskToggle;
    this.createTaskCancelBtn = createTaskCancelBtn;
    this.createTaskCreateBtn = createTaskCreateBtn;
    this.createTaskDescInput = createTaskDescInput;
    this.createTaskNameInput = createTaskNameInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCreateTaskBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCreateTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view; addView below does so when asked, and throws if parent
    // is null.
    View root = inflater.inflate(R.layout.dialog_create_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCreateTaskBinding bind(@NonNull View rootView) {
    // When a break leaves the block, id still holds the failing id, and the error path reads it.
    int id;
    missingId: {
      id = R.id.createTaskAsSubtaskToggle;
      SwitchCompat createTaskAsSubtaskToggle = ViewBindings.findChildViewById(rootView, id);
      if (createTaskAsSubtaskToggle == null) {
        break missingId;
      }

      id = R.id.createTaskCancelBtn;
      Button createTaskCancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (createTaskCancelBtn == null) {
        break missingId;
      }

      id = R.id.createTaskCreateBtn;
      Button createTaskCreateBtn = ViewBindings.findChildViewById(rootView, id);
      if (createTaskCreateBtn == null) {
        break missingId;
      }

      id = R.id.createTaskDescInput;
      EditText createTaskDescInput = ViewBindings.findChildViewById(rootView, id);
      if (createTaskDescInput == null) {
        break missingId;
      }

      id = R.id.createTaskNameInput;
      EditText createTaskNameInput = ViewBindings.findChildViewById(rootView, id);
      if (createTaskNameInput == null) {
        break missingId;
      }

      return new DialogCreateTaskBinding((LinearLayout) rootView, createTaskAsSubtaskToggle,
          createTaskCancelBtn, createTaskCreateBtn, createTaskDescInput, createTaskNameInput);
    }
    // This is reached only by a break. getResourceName formats the id as package:type/entry for
    // the message, and the throw ends bind without returning a binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
