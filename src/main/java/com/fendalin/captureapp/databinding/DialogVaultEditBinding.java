/*
 * Binds the dialog_vault_edit layout, whose root is a ScrollView, to the two Spinner views, the
 * LinearLayout and the EditText found beneath that root. Both inflate methods end in bind, which
 * looks up the four ids in a fixed order and either builds the binding or throws a
 * NullPointerException naming the first id it could not find.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class DialogVaultEditBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Spinner vaultEditCategory;

  @NonNull
  public final Spinner vaultEditCredentialType;

  @NonNull
  public final LinearLayout vaultEditFieldsContainer;

  @NonNull
  public final EditText vaultEditLabel;

  /**
   * Private and positional: the two Spinner arguments share a type, so swapping them in bind would
   * compile but would cross the category and credential type fields.
   */
  private DialogVaultEditBinding(@NonNull ScrollView rootView,
      @NonNull Spinner vaultEditCategory, @NonNull Spinner vaultEditCredentialType,
      @NonNull LinearLayout vaultEditFieldsContainer, @NonNull EditText vaultEditLabel) {
    this.rootView = rootView;
    this.vaultEditCategory = vaultEditCategory;
    this.vaultEditCredentialType = vaultEditCredentialType;
    this.vaultEditFieldsContainer = vaultEditFieldsContainer;
    this.vaultEditLabel = vaultEditLabel;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVaultEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVaultEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always false here, so the returned view is the layout root that bind expects
    // rather than the parent.
    View root = inflater.inflate(R.layout.dialog_vault_edit, parent, false);
    // Precondition: parent must be non-null whenever attachToParent is true, otherwise addView
    // throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVaultEditBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Any null lookup jumps past the return to the throw. For example, if vaultEditFieldsContainer
    // is absent, the two Spinner lookups succeed, id is left at R.id.vaultEditFieldsContainer, and
    // that name appears in the message.
    missingId: {
      id = R.id.vaultEditCategory;
      Spinner vaultEditCategory = ViewBindings.findChildViewById(rootView, id);
      if (vaultEditCategory == null) {
        break missingId;
      }

      id = R.id.vaultEditCredentialType;
      Spinner vaultEditCredentialType = ViewBindings.findChildViewById(rootView, id);
      if (vaultEditCredentialType == null) {
        break missingId;
      }

      id = R.id.vaultEditFieldsContainer;
      LinearLayout vaultEditFieldsContainer = ViewBindings.findChildViewById(rootView, id);
      if (vaultEditFieldsContainer == null) {
        break missingId;
      }

      id = R.id.vaultEditLabel;
      EditText vaultEditLabel = ViewBindings.findChildViewById(rootView, id);
      if (vaultEditLabel == null) {
        break missingId;
      }

      // A root that is not a ScrollView fails this cast with a ClassCastException after all four
      // lookups have succeeded.
      return new DialogVaultEditBinding((ScrollView) rootView, vaultEditCategory,
          vaultEditCredentialType, vaultEditFieldsContainer, vaultEditLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
