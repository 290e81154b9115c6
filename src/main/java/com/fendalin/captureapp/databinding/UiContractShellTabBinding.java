/*
 * Gives typed access to the ui_contract_shell_tab layout, a NestedScrollView containing a header
 * card, a toolbar and two action buttons. inflate builds the tree and passes its root to bind.
 * bind checks each child in order and throws, naming the first one it cannot find; otherwise it
 * returns a binding whose fields are all non-null.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.fendalin.captureapp.R;

public final class UiContractShellTabBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Found under R.id.headerCard, whose camel-case spelling differs from the underscore-separated
   * IDs used for the other fields.
   */
  @NonNull
  public final CardView headerCard;

  @NonNull
  public final MaterialButton uiContractShellActionPrimary;

  @NonNull
  public final MaterialButton uiContractShellActionSecondary;

  /**
   * Held as a plain field; this class does not install it as an action bar, so any menu or
   * navigation setup is left to the caller.
   */
  @NonNull
  public final MaterialToolbar uiContractShellToolbar;

  private UiContractShellTabBinding(@NonNull NestedScrollView rootView,
      @NonNull CardView headerCard, @NonNull MaterialButton uiContractShellActionPrimary,
      @NonNull MaterialButton uiContractShellActionSecondary,
      @NonNull MaterialToolbar uiContractShellToolbar) {
    this.rootView = rootView;
    this.headerCard = headerCard;
    this.uiContractShellActionPrimary = uiContractShellActionPrimary;
    this.uiContractShellActionSecondary = uiContractShellActionSecondary;
    this.uiContractShellToolbar = uiContractShellToolbar;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static UiContractShellTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiContractShellTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches by hand, so the returned root is always this layout's
    // NestedScrollView, never the parent.
    View root = inflater.inflate(R.layout.ui_contract_shell_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiContractShellTabBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    missingId: {
      // The header card is checked first, so a layout lacking several views reports headerCard
      // whenever it is among them.
      id = R.id.headerCard;
      CardView headerCard = ViewBindings.findChildViewById(rootView, id);
      if (headerCard == null) {
        break missingId;
      }

      id = R.id.ui_contract_shell_action_primary;
      MaterialButton uiContractShellActionPrimary = ViewBindings.findChildViewById(rootView, id);
      if (uiContractShellActionPrimary == null) {
        break missingId;
      }

      id = R.id.ui_contract_shell_action_secondary;
      MaterialButton uiContractShellActionSecondary = ViewBindings.findChildViewById(rootView, id);
      if (uiContractShellActionSecondary == null) {
        break missingId;
      }

      id = R.id.ui_contract_shell_toolbar;
      MaterialToolbar uiContractShellToolbar = ViewBindings.findChildViewById(rootView, id);
      if (uiContractShellToolbar == null) {
        break missingId;
      }

      // The root cast happens only after all lookups succeed, so a missing child is reported
      // before a wrong root type.
      return new UiContractShellTabBinding((NestedScrollView) rootView, headerCard,
          uiContractShellActionPrimary, uiContractShellActionSecondary, uiContractShellToolbar);
    }
    // A failed lookup leaves no partial binding: the caller gets the NullPointerException and no
    // object.
    String missingIdName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
  }
}
