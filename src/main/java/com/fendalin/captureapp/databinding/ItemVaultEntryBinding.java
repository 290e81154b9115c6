/*
 * Inflates the item_vault_entry layout and binds seven children under a CardView root: four
 * TextViews and three ImageButtons. The inflate overloads lead into bind, and bind checks each ID
 * in a fixed order before calling the private constructor. The first absent view stops binding
 * with a NullPointerException naming its resource, so a returned instance holds all seven views.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

/**
 * Fields are final and set only by the private constructor. bind supplies every value after its
 * null check succeeds.
 */
public final class ItemVaultEntryBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView vaultItemCategory;

  @NonNull
  public final ImageButton vaultItemCopy;

  @NonNull
  public final TextView vaultItemCredentialType;

  @NonNull
  public final ImageButton vaultItemDelete;

  @NonNull
  public final ImageButton vaultItemEdit;

  @NonNull
  public final TextView vaultItemLabel;

  @NonNull
  public final TextView vaultItemPreview;

  /**
   * Three parameters share the ImageButton type and four share TextView. The argument order in
   * bind must match this signature, or views of the same type would be swapped without a compile
   * error.
   */
  private ItemVaultEntryBinding(@NonNull CardView rootView, @NonNull TextView vaultItemCategory,
      @NonNull ImageButton vaultItemCopy, @NonNull TextView vaultItemCredentialType,
      @NonNull ImageButton vaultItemDelete, @NonNull ImageButton vaultItemEdit,
      @NonNull TextView vaultItemLabel, @NonNull TextView vaultItemPreview) {
    this.rootView = rootView;
    this.vaultItemCategory = vaultItemCategory;
    this.vaultItemCopy = vaultItemCopy;
    this.vaultItemCredentialType = vaultItemCredentialType;
    this.vaultItemDelete = vaultItemDelete;
    this.vaultItemEdit = vaultItemEdit;
    this.vaultItemLabel = vaultItemLabel;
    this.vaultItemPreview = vaultItemPreview;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVaultEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent given and no attach, the returned root stands alone until the caller adds it
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVaultEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so that the inflater can build layout params. Attachment is done
    // by addView below, which fails with a null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_vault_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * IDs are checked in the order category, copy, credential type, delete, edit, label, preview.
   * That order alone decides which ID is reported when more than one view is absent.
   */
  @NonNull
  public static ItemVaultEntryBinding bind(@NonNull View rootView) {
    // Breaks out at the first missing view so its ID can be reported.
    int id;
    missingId: {
      id = R.id.vaultItemCategory;
      TextView vaultItemCategory = ViewBindings.findChildViewById(rootView, id);
      if (vaultItemCategory == null) {
        break missingId;
      }

      id = R.id.vaultItemCopy;
      ImageButton vaultItemCopy = ViewBindings.findChildViewById(rootView, id);
      if (vaultItemCopy == null) {
        break missingId;
      }

      id = R.id.vaultItemCredentialType;
      TextView vaultItemCredentialType = ViewBindings.findChildViewById(rootView, id);
      if (vaultItemCredentialType == null) {
        break missingId;
      }

      // Example: if the delete, edit and label views are all missing, the first three checks pass
      // and the break happens here. id stays R.id.vaultItemDelete, and that is the name reported.
      id = R.id.vaultItemDelete;
      ImageButton vaultItemDelete = ViewBindings.findChildViewById(rootView, id);
      if (vaultItemDelete == null) {
        break missingId;
      }

      id = R.id.vaultItemEdit;
      ImageButton vaultItemEdit = ViewBindings.findChildViewById(rootView, id);
      if (vaultItemEdit == null) {
        break missingId;
      }

      id = R.id.vaultItemLabel;
      TextView vaultItemLabel = ViewBindings.findChildViewById(rootView, id);
      if (vaultItemLabel == null) {
        break missingId;
      }

      id = R.id.vaultItemPreview;
      TextView vaultItemPreview = ViewBindings.findChildViewById(rootView, id);
      if (vaultItemPreview == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a CardView, regardless of
      // the children found.
      return new ItemVaultEntryBinding((CardView) rootView, vaultItemCategory, vaultItemCopy,
          vaultItemCredentialType, vaultItemDelete, vaultItemEdit, vaultItemLabel, vaultItemPreview);
    }
    // id is the ID left over from the failed lookup. getResourceName turns it into a
    // package:id/entry name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
