/*
 * Binds the workflow list item layout, a CardView root with two TextViews and a Button, to typed
 * fields. Both inflate overloads end in bind, which resolves the three children in order and
 * either builds the binding or throws naming the first missing ID.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class ItemWorkflowItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView workflowItemFile;

  @NonNull
  public final TextView workflowItemName;

  @NonNull
  public final Button workflowItemRun;

  private ItemWorkflowItemBinding(@NonNull CardView rootView, @NonNull TextView workflowItemFile,
      @NonNull TextView workflowItemName, @NonNull Button workflowItemRun) {
    this.rootView = rootView;
    this.workflowItemFile = workflowItemFile;
    this.workflowItemName = workflowItemName;
    this.workflowItemRun = workflowItemRun;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWorkflowItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent supplies layout params only. The root joins it through addView below when
   * attachToParent is true, which then needs a non-null parent.
   */
  @NonNull
  public static ItemWorkflowItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_workflow_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWorkflowItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.workflowItemFile;
      TextView workflowItemFile = ViewBindings.findChildViewById(rootView, id);
      if (workflowItemFile == null) {
        break missingId;
      }

      id = R.id.workflowItemName;
      TextView workflowItemName = ViewBindings.findChildViewById(rootView, id);
      if (workflowItemName == null) {
        break missingId;
      }

      id = R.id.workflowItemRun;
      Button workflowItemRun = ViewBindings.findChildViewById(rootView, id);
      if (workflowItemRun == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded; casting the root to CardView throws
      // ClassCastException for any other root type.
      return new ItemWorkflowItemBinding((CardView) rootView, workflowItemFile, workflowItemName,
          workflowItemRun);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
