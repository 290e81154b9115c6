/*
 * Binds the item_probe_result layout, a LinearLayout root with one text view found under
 * R.id.probe_result_text. inflate builds the tree, and bind either returns the binding or throws
 * naming the absent id.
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

public final class ItemProbeResultBinding implements ViewBinding {
  /**
   * LinearLayout root, unlike the CardView roots of the other item bindings; bind casts the given
   * view to this type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView probeResultText;

  private ItemProbeResultBinding(@NonNull LinearLayout rootView,
      @NonNull TextView probeResultText) {
    this.rootView = rootView;
    this.probeResultText = probeResultText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProbeResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProbeResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view the layout root. parent must be non-null if
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_probe_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProbeResultBinding bind(@NonNull View rootView) {
    int id;
    // A single lookup: if probe_result_text is not under rootView, the break skips the return and
    // the id's resource name goes into the exception.
    missingId: {
      id = R.id.probe_result_text;
      TextView probeResultText = ViewBindings.findChildViewById(rootView, id);
      if (probeResultText == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a LinearLayout.
      return new ItemProbeResultBinding((LinearLayout) rootView, probeResultText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
