/*
 * Exposes the item_http_header layout: two Material TextInputEditText fields for a header key and
 * a header value, plus an ImageButton to remove the row. An instance comes only from bind, either
 * directly or through inflate, because the constructor is private. bind requires all three
 * children to be present under the root and throws otherwise, so each field is non-null from
 * construction onward.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.fendalin.captureapp.R;

public final class ItemHttpHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * TextInputEditText is the Material editing view; it is looked up by header_key_input like any
   * other child.
   */
  @NonNull
  public final TextInputEditText headerKeyInput;

  @NonNull
  public final ImageButton headerRemoveBtn;

  @NonNull
  public final TextInputEditText headerValueInput;

  private ItemHttpHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText headerKeyInput, @NonNull ImageButton headerRemoveBtn,
      @NonNull TextInputEditText headerValueInput) {
    this.rootView = rootView;
    this.headerKeyInput = headerKeyInput;
    this.headerRemoveBtn = headerRemoveBtn;
    this.headerValueInput = headerValueInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHttpHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHttpHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the inflated root itself, not the parent, because attachToRoot is false; the manual
    // addView below gives the same attached result when requested.
    View root = inflater.inflate(R.layout.item_http_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHttpHeaderBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its ID.
    int id;
    // The checks run as key input, remove button, then value input; the first null result breaks
    // out of this block to the error path.
    missingId: {
      id = R.id.header_key_input;
      TextInputEditText headerKeyInput = ViewBindings.findChildViewById(rootView, id);
      if (headerKeyInput == null) {
        break missingId;
      }

      id = R.id.header_remove_btn;
      ImageButton headerRemoveBtn = ViewBindings.findChildViewById(rootView, id);
      if (headerRemoveBtn == null) {
        break missingId;
      }

      id = R.id.header_value_input;
      TextInputEditText headerValueInput = ViewBindings.findChildViewById(rootView, id);
      if (headerValueInput == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException after all the
      // lookups have succeeded.
      return new ItemHttpHeaderBinding((LinearLayout) rootView, headerKeyInput, headerRemoveBtn,
          headerValueInput);
    }
    // Maps the failed numeric ID to its resource name. If the key input and value input are both
    // missing, only header_key_input appears, because it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
