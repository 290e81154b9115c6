/*
 * Binds the dialog_attached_files layout, a LinearLayout root with three buttons, a count
 * TextView, a nested LinearLayout and a RecyclerView. Callers either inflate a new tree or bind an
 * existing one, and both paths end in bind. bind checks all six ids in field order and either
 * builds the binding with every view present or throws a NullPointerException naming the first one
 * missing.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

/**
 * Binding class for the dialog_attached_files layout file.
 */
public final class DialogAttachedFilesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Public view fields are final and are set only by the private constructor, after bind has
   * checked each one for null.
   */
  @NonNull
  public final Button attachedFilesAddMoreBtn;

  @NonNull
  public final Button attachedFilesClearAllBtn;

  @NonNull
  public final Button attachedFilesCloseBtn;

  @NonNull
  public final TextView attachedFilesCount;

  /**
   * The field is typed LinearLayout, so if a view with this id has another type, the assignment of
   * the lookup result in bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayout attachedFilesEmptyState;

  @NonNull
  public final RecyclerView attachedFilesRecyclerView;

  private DialogAttachedFilesBinding(@NonNull LinearLayout rootView,
      @NonNull Button attachedFilesAddMoreBtn, @NonNull Button attachedFilesClearAllBtn,
      @NonNull Button attachedFilesCloseBtn, @NonNull TextView attachedFilesCount,
      @NonNull LinearLayout attachedFilesEmptyState,
      @NonNull RecyclerView attachedFilesRecyclerView) {
    this.rootView = rootView;
    this.attachedFilesAddMoreBtn = attachedFilesAddMoreBtn;
    this.attachedFilesClearAllBtn = attachedFilesClearAllBtn;
    this.attachedFilesCloseBtn = attachedFilesCloseBtn;
    this.attachedFilesCount = attachedFilesCount;
    this.attachedFilesEmptyState = attachedFilesEmptyState;
    this.attachedFilesRecyclerView = attachedFilesRecyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAttachedFilesBinding inflate(@NonNull LayoutInflater inflater) {
    // In the no-parent form the result is detached and has no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAttachedFilesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so the returned root is the layout's own
    // LinearLayout. Attaching, when asked for, is done by addView below and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.dialog_attached_files, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAttachedFilesBinding bind(@NonNull View rootView) {
    // Tracks the id under lookup so the error path after the labeled block can name the view that
    // failed.
    int id;
    missingId: {
      id = R.id.attachedFilesAddMoreBtn;
      Button attachedFilesAddMoreBtn = ViewBindings.findChildViewById(rootView, id);
      if (attachedFilesAddMoreBtn == null) {
        break missingId;
      }

      id = R.id.attachedFilesClearAllBtn;
      Button attachedFilesClearAllBtn = ViewBindings.findChildViewById(rootView, id);
      if (attachedFilesClearAllBtn == null) {
        break missingId;
      }

      id = R.id.attachedFilesCloseBtn;
      Button attachedFilesCloseBtn = ViewBindings.findChildViewById(rootView, id);
      if (attachedFilesCloseBtn == null) {
        break missingId;
      }

      id = R.id.attachedFilesCount;
      TextView attachedFilesCount = ViewBindings.findChildViewById(rootView, id);
      if (attachedFilesCount == null) {
        break missingId;
      }

      id = R.id.attachedFilesEmptyState;
      LinearLayout attachedFilesEmptyState = ViewBindings.findChildViewById(rootView, id);
      if (attachedFilesEmptyState == null) {
        break missingId;
      }

      id = R.id.attachedFilesRecyclerView;
      // This is the last lookup, so the return below runs only when it and the five before it are
      // non-null.
      RecyclerView attachedFilesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (attachedFilesRecyclerView == null) {
        break missingId;
      }

      return new DialogAttachedFilesBinding((LinearLayout) rootView, attachedFilesAddMoreBtn,
          attachedFilesClearAllBtn, attachedFilesCloseBtn, attachedFilesCount,
          attachedFilesEmptyState, attachedFilesRecyclerView);
    }
    // Reached only through a break, so id is the first id, in the order above, that had no view.
    // getResourceName turns it into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
