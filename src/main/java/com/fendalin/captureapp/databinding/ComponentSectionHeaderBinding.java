/*
 * Ties the section header's single text view to a typed final field. The inflate methods build the
 * layout and pass the root to bind, which looks up the text view and either returns a binding or
 * throws naming its id.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class ComponentSectionHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView sectionHeaderText;

  private ComponentSectionHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView sectionHeaderText) {
    this.rootView = rootView;
    this.sectionHeaderText = sectionHeaderText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentSectionHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentSectionHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the inflater build the root's layout params
    // from it; addView then attaches only when asked.
    View root = inflater.inflate(R.layout.component_section_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentSectionHeaderBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing required view, keeping its id for the error.
    int id;
    missingId: {
      id = R.id.sectionHeaderText;
      TextView sectionHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (sectionHeaderText == null) {
        break missingId;
      }

      // The root must be a LinearLayout, so another root type throws ClassCastException here
      // rather than the missing-view error.
      return new ComponentSectionHeaderBinding((LinearLayout) rootView, sectionHeaderText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // With one required view, this message can only name sectionHeaderText.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
