/*
 * Binds the item_project_simple layout, a CardView with two text views for a project's id and
 * name. inflate creates the tree, and bind looks up project_id, then project_name. bind builds the
 * binding only when both exist; otherwise it throws with the first missing id's resource name.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class ItemProjectSimpleBinding implements ViewBinding {
  /**
   * CardView root, set by bind's cast and returned by getRoot.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView projectId;

  @NonNull
  public final TextView projectName;

  private ItemProjectSimpleBinding(@NonNull CardView rootView, @NonNull TextView projectId,
      @NonNull TextView projectName) {
    this.rootView = rootView;
    this.projectId = projectId;
    this.projectName = projectName;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProjectSimpleBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent, so no container layout params are applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProjectSimpleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the layout root because attachToRoot is false. A non-null parent is needed when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_project_simple, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProjectSimpleBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // If project_id is absent, the block exits with id equal to R.id.project_id and project_name
    // is not searched. If only project_name is absent, id equals R.id.project_name.
    missingId: {
      id = R.id.project_id;
      TextView projectId = ViewBindings.findChildViewById(rootView, id);
      if (projectId == null) {
        break missingId;
      }

      id = R.id.project_name;
      TextView projectName = ViewBindings.findChildViewById(rootView, id);
      if (projectName == null) {
        break missingId;
      }

      return new ItemProjectSimpleBinding((CardView) rootView, projectId, projectName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
