/*
 * Inflates the item_vault_field_row layout and binds an EditText, a TextView and an ImageButton
 * under a LinearLayout root. Both inflate overloads pass their root to bind. bind finds all three
 * children in order before calling the private constructor, and it throws on the first one
 * missing, so no instance has a missing view.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

/**
 * bind is the only caller of the private constructor. Every public field therefore refers to a
 * view that was found under the root.
 */
public final class ItemVaultFieldRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText vaultFieldRowInput;

  @NonNull
  public final TextView vaultFieldRowLabel;

  @NonNull
  public final ImageButton vaultFieldRowToggle;

  private ItemVaultFieldRowBinding(@NonNull LinearLayout rootView,
      @NonNull EditText vaultFieldRowInput, @NonNull TextView vaultFieldRowLabel,
      @NonNull ImageButton vaultFieldRowToggle) {
    this.rootView = rootView;
    this.vaultFieldRowInput = vaultFieldRowInput;
    this.vaultFieldRowLabel = vaultFieldRowLabel;
    this.vaultFieldRowToggle = vaultFieldRowToggle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVaultFieldRowBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false gives a detached root that has no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVaultFieldRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches. The addView below does, and it needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_vault_field_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVaultFieldRowBinding bind(@NonNull View rootView) {
    // Breaks out at the first missing view so its ID can be reported.
    int id;
    // Order is input, label, toggle. If the label and toggle views are both missing, the break at
    // the label leaves id as R.id.vaultFieldRowLabel, so only that name is reported.
    missingId: {
      id = R.id.vaultFieldRowInput;
      // The input lookup is assigned to EditText. A view of another class under this ID fails at
      // the assignment instead of at the null check.
      EditText vaultFieldRowInput = ViewBindings.findChildViewById(rootView, id);
      if (vaultFieldRowInput == null) {
        break missingId;
      }

      id = R.id.vaultFieldRowLabel;
      TextView vaultFieldRowLabel = ViewBindings.findChildViewById(rootView, id);
      if (vaultFieldRowLabel == null) {
        break missingId;
      }

      id = R.id.vaultFieldRowToggle;
      ImageButton vaultFieldRowToggle = ViewBindings.findChildViewById(rootView, id);
      if (vaultFieldRowToggle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the inflated root is not a LinearLayout.
      return new ItemVaultFieldRowBinding((LinearLayout) rootView, vaultFieldRowInput,
          vaultFieldRowLabel, vaultFieldRowToggle);
    }
    // getResourceName converts the failing ID into its package:id/entry name for the thrown
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
