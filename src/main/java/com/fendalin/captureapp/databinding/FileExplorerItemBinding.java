/*
 * Wraps the file_explorer_item layout, a LinearLayout row with a checkbox, a button and four text
 * views for icon, name, date and size. Both inflate methods build the view tree and pass its root
 * to bind. bind looks up each required child by ID in a fixed order and fails fast on the first
 * one that is absent. On success it stores every child in a final field, so callers reach the
 * row's views without repeated lookups.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class FileExplorerItemBinding implements ViewBinding {
  /**
   * Stays private and is exposed through getRoot, which narrows the ViewBinding return type to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox fileItemCheckbox;

  @NonNull
  public final TextView fileItemDate;

  @NonNull
  public final TextView fileItemIcon;

  @NonNull
  public final Button fileItemMoreBtn;

  @NonNull
  public final TextView fileItemName;

  @NonNull
  public final TextView fileItemSize;

  /**
   * Only bind calls this, and only after every lookup succeeded, so no field of a binding is ever
   * null.
   */
  private FileExplorerItemBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox fileItemCheckbox, @NonNull TextView fileItemDate,
      @NonNull TextView fileItemIcon, @NonNull Button fileItemMoreBtn,
      @NonNull TextView fileItemName, @NonNull TextView fileItemSize) {
    this.rootView = rootView;
    this.fileItemCheckbox = fileItemCheckbox;
    this.fileItemDate = fileItemDate;
    this.fileItemIcon = fileItemIcon;
    this.fileItemMoreBtn = fileItemMoreBtn;
    this.fileItemName = fileItemName;
    this.fileItemSize = fileItemSize;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FileExplorerItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, LayoutInflater has no container to resolve the root's layout_*
    // attributes against, so those are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FileExplorerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets LayoutInflater build the root's layout
    // parameters from parent, while the actual attaching is left to the step below.
    View root = inflater.inflate(R.layout.file_explorer_item, parent, false);
    // attachToParent set to true needs a non-null parent, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FileExplorerItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first missing view.
    int id;
    // Each lookup sets id before searching, so at a break id still holds the view that was not
    // found. Because checks run checkbox, date, icon, button, name, size, only the earliest
    // missing one is reported when several are absent.
    missingId: {
      id = R.id.fileItemCheckbox;
      CheckBox fileItemCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (fileItemCheckbox == null) {
        break missingId;
      }

      id = R.id.fileItemDate;
      TextView fileItemDate = ViewBindings.findChildViewById(rootView, id);
      if (fileItemDate == null) {
        break missingId;
      }

      id = R.id.fileItemIcon;
      TextView fileItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (fileItemIcon == null) {
        break missingId;
      }

      id = R.id.fileItemMoreBtn;
      Button fileItemMoreBtn = ViewBindings.findChildViewById(rootView, id);
      if (fileItemMoreBtn == null) {
        break missingId;
      }

      id = R.id.fileItemName;
      TextView fileItemName = ViewBindings.findChildViewById(rootView, id);
      if (fileItemName == null) {
        break missingId;
      }

      id = R.id.fileItemSize;
      TextView fileItemSize = ViewBindings.findChildViewById(rootView, id);
      if (fileItemSize == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; binding any other view type throws
      // ClassCastException here.
      return new FileExplorerItemBinding((LinearLayout) rootView, fileItemCheckbox, fileItemDate,
          fileItemIcon, fileItemMoreBtn, fileItemName, fileItemSize);
    }
    // getResourceName turns the numeric ID into its full name, so a row lacking the date view
    // gives a message ending in :id/fileItemDate.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
