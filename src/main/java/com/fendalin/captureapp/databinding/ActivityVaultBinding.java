/*
 * Holds typed references to the views of the activity_vault layout: a FrameLayout root plus eleven
 * children, among them a Toolbar, a CardView, a Spinner, a RecyclerView, a second FrameLayout and
 * several buttons. inflate creates the layout and passes its root to bind, while code holding an
 * inflated root calls bind directly. bind resolves all eleven ids in order and only then calls the
 * private constructor, so any instance has every field set, and each field is final.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fendalin.captureapp.R;

public final class ActivityVaultBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CardView headerCard;

  @NonNull
  public final FloatingActionButton quickAddFab;

  @NonNull
  public final Button vaultAddBtn;

  @NonNull
  public final Spinner vaultCategoryFilter;

  @NonNull
  public final Button vaultClearAllBtn;

  @NonNull
  public final TextView vaultEmptyText;

  @NonNull
  public final FrameLayout vaultLockOverlay;

  @NonNull
  public final Button vaultPinBtn;

  @NonNull
  public final RecyclerView vaultRecycler;

  @NonNull
  public final Button vaultSettingsBtn;

  @NonNull
  public final Toolbar vaultToolbar;

  private ActivityVaultBinding(@NonNull FrameLayout rootView, @NonNull CardView headerCard,
      @NonNull FloatingActionButton quickAddFab, @NonNull Button vaultAddBtn,
      @NonNull Spinner vaultCategoryFilter, @NonNull Button vaultClearAllBtn,
      @NonNull TextView vaultEmptyText, @NonNull FrameLayout vaultLockOverlay,
      @NonNull Button vaultPinBtn, @NonNull RecyclerView vaultRecycler,
      @NonNull Button vaultSettingsBtn, @NonNull Toolbar vaultToolbar) {
    this.rootView = rootView;
    this.headerCard = headerCard;
    this.quickAddFab = quickAddFab;
    this.vaultAddBtn = vaultAddBtn;
    this.vaultCategoryFilter = vaultCategoryFilter;
    this.vaultClearAllBtn = vaultClearAllBtn;
    this.vaultEmptyText = vaultEmptyText;
    this.vaultLockOverlay = vaultLockOverlay;
    this.vaultPinBtn = vaultPinBtn;
    this.vaultRecycler = vaultRecycler;
    this.vaultSettingsBtn = vaultSettingsBtn;
    this.vaultToolbar = vaultToolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Overrides ViewBinding.getRoot with the narrower FrameLayout type, so callers get the root
    // without a cast.
    return rootView;
  }

  @NonNull
  public static ActivityVaultBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is inflated detached and without layout params from any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVaultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is forced false here so the inflater only uses parent to build layout params.
    // The root is attached by addView below instead, and that call needs a non-null parent
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_vault, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVaultBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.headerCard;
      // Each view is required: lookups run from headerCard through vaultToolbar and the first null
      // ends the block, so with vaultPinBtn and vaultToolbar both absent the error names only
      // vaultPinBtn.
      CardView headerCard = ViewBindings.findChildViewById(rootView, id);
      if (headerCard == null) {
        break missingId;
      }

      id = R.id.quickAddFab;
      FloatingActionButton quickAddFab = ViewBindings.findChildViewById(rootView, id);
      if (quickAddFab == null) {
        break missingId;
      }

      id = R.id.vaultAddBtn;
      Button vaultAddBtn = ViewBindings.findChildViewById(rootView, id);
      if (vaultAddBtn == null) {
        break missingId;
      }

      id = R.id.vaultCategoryFilter;
      Spinner vaultCategoryFilter = ViewBindings.findChildViewById(rootView, id);
      if (vaultCategoryFilter == null) {
        break missingId;
      }

      id = R.id.vaultClearAllBtn;
      Button vaultClearAllBtn = ViewBindings.findChildViewById(rootView, id);
      if (vaultClearAllBtn == null) {
        break missingId;
      }

      id = R.id.vaultEmptyText;
      TextView vaultEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (vaultEmptyText == null) {
        break missingId;
      }

      id = R.id.vaultLockOverlay;
      FrameLayout vaultLockOverlay = ViewBindings.findChildViewById(rootView, id);
      if (vaultLockOverlay == null) {
        break missingId;
      }

      id = R.id.vaultPinBtn;
      Button vaultPinBtn = ViewBindings.findChildViewById(rootView, id);
      if (vaultPinBtn == null) {
        break missingId;
      }

      id = R.id.vaultRecycler;
      RecyclerView vaultRecycler = ViewBindings.findChildViewById(rootView, id);
      if (vaultRecycler == null) {
        break missingId;
      }

      id = R.id.vaultSettingsBtn;
      Button vaultSettingsBtn = ViewBindings.findChildViewById(rootView, id);
      if (vaultSettingsBtn == null) {
        break missingId;
      }

      id = R.id.vaultToolbar;
      Toolbar vaultToolbar = ViewBindings.findChildViewById(rootView, id);
      if (vaultToolbar == null) {
        break missingId;
      }

      // Reached only after all eleven lookups succeed; the cast requires the layout root to be a
      // FrameLayout, otherwise ClassCastException is thrown rather than the missing-view error.
      return new ActivityVaultBinding((FrameLayout) rootView, headerCard, quickAddFab, vaultAddBtn,
          vaultCategoryFilter, vaultClearAllBtn, vaultEmptyText, vaultLockOverlay, vaultPinBtn,
          vaultRecycler, vaultSettingsBtn, vaultToolbar);
    }
    // id still holds the value assigned just before the failing lookup, and getResourceName turns
    // it into a package:id/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown rather than returning null, so callers never receive a
    // partly bound instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
