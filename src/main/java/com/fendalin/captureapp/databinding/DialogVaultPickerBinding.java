/*
 * Binds the dialog_vault_picker layout, whose root is a LinearLayout, to the TextView,
 * RecyclerView and EditText found beneath that root. Both inflate methods end in bind, which looks
 * up the three ids in a fixed order and either builds the binding or throws a NullPointerException
 * naming the first id it could not find.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class DialogVaultPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView vaultPickerEmptyText;

  @NonNull
  public final RecyclerView vaultPickerRecycler;

  @NonNull
  public final EditText vaultPickerSearch;

  private DialogVaultPickerBinding(@NonNull LinearLayout rootView,
      @NonNull TextView vaultPickerEmptyText, @NonNull RecyclerView vaultPickerRecycler,
      @NonNull EditText vaultPickerSearch) {
    this.rootView = rootView;
    this.vaultPickerEmptyText = vaultPickerEmptyText;
    this.vaultPickerRecycler = vaultPickerRecycler;
    this.vaultPickerSearch = vaultPickerSearch;
  }

  /**
   * Returns the root passed to bind, typed as LinearLayout.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVaultPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVaultPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; because attachment is false, the layout root itself
    // comes back for bind to search.
    View root = inflater.inflate(R.layout.dialog_vault_picker, parent, false);
    // Precondition: parent must be non-null whenever attachToParent is true, otherwise addView
    // throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVaultPickerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Each failed lookup jumps to the throw with id still set. For example, a layout lacking
    // vaultPickerSearch passes the first two lookups, and the message then names
    // R.id.vaultPickerSearch.
    missingId: {
      id = R.id.vaultPickerEmptyText;
      TextView vaultPickerEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (vaultPickerEmptyText == null) {
        break missingId;
      }

      id = R.id.vaultPickerRecycler;
      RecyclerView vaultPickerRecycler = ViewBindings.findChildViewById(rootView, id);
      if (vaultPickerRecycler == null) {
        break missingId;
      }

      id = R.id.vaultPickerSearch;
      EditText vaultPickerSearch = ViewBindings.findChildViewById(rootView, id);
      if (vaultPickerSearch == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; any other root type throws a
      // ClassCastException here.
      return new DialogVaultPickerBinding((LinearLayout) rootView, vaultPickerEmptyText,
          vaultPickerRecycler, vaultPickerSearch);
    }
    // getResourceName throws Resources.NotFoundException instead if the id is unknown to the
    // root's resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
