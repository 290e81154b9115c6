/*
 * Wraps the views of the tab_file_explorer layout so callers reach them as typed, non-null fields
 * instead of repeated lookups. The one-argument inflate delegates to the three-argument inflate,
 * which inflates the layout, optionally attaches it, and hands the root to bind; bind can also be
 * called on a view inflated elsewhere. bind looks up each required descendant by id in a fixed
 * order and stops at the first one absent, throwing a NullPointerException that names it. Only
 * bind calls the private constructor, so every field of a returned instance holds a view found in
 * the tree.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.fendalin.captureapp.R;

/**
 * All fields are final and set once, so a binding never changes which views it points to; holding
 * a binding keeps its whole view tree reachable.
 */
public final class TabFileExplorerBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot, which the ViewBinding interface requires.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialCardView fileExplorerAuthCard;

  @NonNull
  public final TextView fileExplorerAuthMessage;

  @NonNull
  public final TextView fileExplorerAuthStatus;

  @NonNull
  public final Button fileExplorerAuthorizationBtn;

  @NonNull
  public final Button fileExplorerBackBtn;

  @NonNull
  public final Button fileExplorerClearSelectionBtn;

  @NonNull
  public final Button fileExplorerCopyBtn;

  @NonNull
  public final Button fileExplorerDeleteBtn;

  @NonNull
  public final LinearLayout fileExplorerHeaderLayout;

  @NonNull
  public final LinearLayout fileExplorerInfoCard;

  @NonNull
  public final TextView fileExplorerInfoFileDate;

  @NonNull
  public final TextView fileExplorerInfoFileName;

  @NonNull
  public final TextView fileExplorerInfoFileSize;

  @NonNull
  public final Button fileExplorerMoveBtn;

  @NonNull
  public final Button fileExplorerMultiSelectBtn;

  @NonNull
  public final LinearLayout fileExplorerOptionsLayout;

  @NonNull
  public final TextView fileExplorerPathText;

  @NonNull
  public final RecyclerView fileExplorerRecyclerView;

  @NonNull
  public final Button fileExplorerRefreshBtn;

  @NonNull
  public final Button fileExplorerSettingsBtn;

  @NonNull
  public final Button fileExplorerSingleSelectBtn;

  @NonNull
  public final TextView fileExplorerStatusText;

  /**
   * Refers to the very same FrameLayout object as rootView, because bind fills it by casting the
   * root rather than by a child lookup.
   */
  @NonNull
  public final FrameLayout fileExplorerTabContent;

  @NonNull
  public final Button fileExplorerToggleHiddenBtn;

  @NonNull
  public final Button fileExplorerToggleSystemBtn;

  /**
   * Arguments are positional and twelve of them are Buttons, so two swapped Button arguments in
   * bind's call would still compile and silently put the wrong views in the fields; this order
   * must match the call at the end of bind.
   */
  private TabFileExplorerBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialCardView fileExplorerAuthCard, @NonNull TextView fileExplorerAuthMessage,
      @NonNull TextView fileExplorerAuthStatus, @NonNull Button fileExplorerAuthorizationBtn,
      @NonNull Button fileExplorerBackBtn, @NonNull Button fileExplorerClearSelectionBtn,
      @NonNull Button fileExplorerCopyBtn, @NonNull Button fileExplorerDeleteBtn,
      @NonNull LinearLayout fileExplorerHeaderLayout, @NonNull LinearLayout fileExplorerInfoCard,
      @NonNull TextView fileExplorerInfoFileDate, @NonNull TextView fileExplorerInfoFileName,
      @NonNull TextView fileExplorerInfoFileSize, @NonNull Button fileExplorerMoveBtn,
      @NonNull Button fileExplorerMultiSelectBtn, @NonNull LinearLayout fileExplorerOptionsLayout,
      @NonNull TextView fileExplorerPathText, @NonNull RecyclerView fileExplorerRecyclerView,
      @NonNull Button fileExplorerRefreshBtn, @NonNull Button fileExplorerSettingsBtn,
      @NonNull Button fileExplorerSingleSelectBtn, @NonNull TextView fileExplorerStatusText,
      @NonNull FrameLayout fileExplorerTabContent, @NonNull Button fileExplorerToggleHiddenBtn,
      @NonNull Button fileExplorerToggleSystemBtn) {
    this.rootView = rootView;
    this.fileExplorerAuthCard = fileExplorerAuthCard;
    this.fileExplorerAuthMessage = fileExplorerAuthMessage;
    this.fileExplorerAuthStatus = fileExplorerAuthStatus;
    this.fileExplorerAuthorizationBtn = fileExplorerAuthorizationBtn;
    this.fileExplorerBackBtn = fileExplorerBackBtn;
    this.fileExplorerClearSelectionBtn = fileExplorerClearSelectionBtn;
    this.fileExplorerCopyBtn = fileExplorerCopyBtn;
    this.fileExplorerDeleteBtn = fileExplorerDeleteBtn;
    this.fileExplorerHeaderLayout = fileExplorerHeaderLayout;
    this.fileExplorerInfoCard = fileExplorerInfoCard;
    this.fileExplorerInfoFileDate = fileExplorerInfoFileDate;
    this.fileExplorerInfoFileName = fileExplorerInfoFileName;
    this.fileExplorerInfoFileSize = fileExplorerInfoFileSize;
    this.fileExplorerMoveBtn = fileExplorerMoveBtn;
    this.fileExplorerMultiSelectBtn = fileExplorerMultiSelectBtn;
    this.fileExplorerOptionsLayout = fileExplorerOptionsLayout;
    this.fileExplorerPathText = fileExplorerPathText;
    this.fileExplorerRecyclerView = fileExplorerRecyclerView;
    this.fileExplorerRefreshBtn = fileExplorerRefreshBtn;
    this.fileExplorerSettingsBtn = fileExplorerSettingsBtn;
    this.fileExplorerSingleSelectBtn = fileExplorerSingleSelectBtn;
    this.fileExplorerStatusText = fileExplorerStatusText;
    this.fileExplorerTabContent = fileExplorerTabContent;
    this.fileExplorerToggleHiddenBtn = fileExplorerToggleHiddenBtn;
    this.fileExplorerToggleSystemBtn = fileExplorerToggleSystemBtn;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Narrows the interface's View return type to FrameLayout, which holds because bind casts the
    // root before building the binding.
    return rootView;
  }

  @NonNull
  public static TabFileExplorerBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build layout params from, so the root's own
    // layout_ attributes are not applied and the view is left detached for the caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabFileExplorerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. Passing parent only lets the inflater build layout params
    // for the root; attaching separately keeps inflate returning the layout root rather than the
    // parent, and bind needs the layout root.
    View root = inflater.inflate(R.layout.tab_file_explorer, parent, false);
    // When attachToParent is true, parent must be non-null, otherwise addView throws a
    // NullPointerException before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the view is added, so if bind throws, the inflated view stays attached to
    // parent.
    return bind(root);
  }

  @NonNull
  public static TabFileExplorerBinding bind(@NonNull View rootView) {
    // Set before every lookup so that, when the labeled block is left by break, it still holds the
    // id of the view that was not found.
    int id;
    // A break skips the return inside the block and falls through to the throw below, so code
    // after the block runs only on failure. Lookups run in the listed order, so only the first
    // absent view is reported: if both fileExplorerBackBtn and fileExplorerMoveBtn are missing,
    // the message names fileExplorerBackBtn.
    missingId: {
      id = R.id.fileExplorerAuthCard;
      // The generic result is checked against the declared type on assignment, so an id placed on
      // a view of another type fails with ClassCastException rather than the missing-view message.
      MaterialCardView fileExplorerAuthCard = ViewBindings.findChildViewById(rootView, id);
      if (fileExplorerAuthCard == null) {
        break missingId;
      }

      id = R.id.fileExplorerAuthMessage;
      TextView fileExplorerAuthMessage = ViewBindings.findChildViewById(rootView, id);
      if (fileExplorerAuthMessage == null) {
        break missingId;
      }

      id = R.id.fileExplorerAuthStatus;
      TextView fileExplorerAuthStatus = ViewBindings.findChildViewById(rootView, id);
      if (fileExplorerAuthStatus == null) {
        break missingId;
      }

      id = R.id.fileExplorerAuthorizationBtn;
      Button fileExplorerAuthorizationBtn = ViewBindings.findChildViewById(rootView, id);
      if (fileExplorerAuthorizationBtn == null) {
        break missingId;
      }

      id = R.id.fileExplorerBackBtn;
      Button fileExplorerBackBtn = ViewBindings.findChildViewById(rootView, id);
      if (fileExplorerBackBtn == null) {
        break missingId;
      }

      id = R.id.fileExplorerClearSelectionBtn;
      Button fileExplorerClearSelectionBtn = ViewBindings.findChildViewById(rootView, id);
      if (fileExplorerClearSelectionBtn == null) {
        break missingId;
      }

      id = R.id.fileExplorerCopyBtn;
      Button fileExplorerCopyBtn = ViewBindings.findChildViewById(rootView, id);
      if (fileExplorerCopyBtn == null) {
        break missingId;
      }

      id = R.id.fileExplorerDeleteBtn;
      Button fileExplorerDeleteBtn = ViewBindings.findChildViewById(rootView, id);
      if (fileExplorerDeleteBtn == null) {
        break missingId;
      }

      id = R.id.fileExplorerHeaderLayout;
      LinearLayout fileExplorerHeaderLayout = ViewBindings.findChildViewById(rootView, id);
      if (fileExplorerHeaderLayout == null) {
        break missingId;
      }

      id = R.id.fileExplorerInfoCard;
      LinearLayout fileExplorerInfoCard = ViewBindings.findChildViewById(rootView, id);
      if (fileExplorerInfoCard == null) {
        break missingId;
      }

      id = R.id.fileExplorerInfoFileDate;
      TextView fileExplorerInfoFileDate = ViewBindings.findChildViewById(rootView, id);
      if (fileExplorerInfoFileDate == null) {
        break missingId;
      }

      id = R.id.fileExplorerInfoFileName;
      TextView fileExplorerInfoFileName = ViewBindings.findChildViewById(rootView, id);
      if (fileExplorerInfoFileName == null) {
        break missingId;
      }

      id = R.id.fileExplorerInfoFileSize;
      TextView fileExplorerInfoFileSize = ViewBindings.findChildViewById(rootView, id);
      if (fileExplorerInfoFileSize == null) {
        break missingId;
      }

      id = R.id.fileExplorerMoveBtn;
      Button fileExplorerMoveBtn = ViewBindings.findChildViewById(rootView, id);
      if (fileExplorerMoveBtn == null) {
        break missingId;
      }

      id = R.id.fileExplorerMultiSelectBtn;
      Button fileExplorerMultiSelectBtn = ViewBindings.findChildViewById(rootView, id);
      if (fileExplorerMultiSelectBtn == null) {
        break missingId;
      }

      id = R.id.fileExplorerOptionsLayout;
      LinearLayout fileExplorerOptionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (fileExplorerOptionsLayout == null) {
        break missingId;
      }

      id = R.id.fileExplorerPathText;
      TextView fileExplorerPathText = ViewBindings.findChildViewById(rootView, id);
      if (fileExplorerPathText == null) {
        break missingId;
      }

      id = R.id.fileExplorerRecyclerView;
      RecyclerView fileExplorerRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (fileExplorerRecyclerView == null) {
        break missingId;
      }

      id = R.id.fileExplorerRefreshBtn;
      Button fileExplorerRefreshBtn = ViewBindings.findChildViewById(rootView, id);
      if (fileExplorerRefreshBtn == null) {
        break missingId;
      }

      id = R.id.fileExplorerSettingsBtn;
      Button fileExplorerSettingsBtn = ViewBindings.findChildViewById(rootView, id);
      if (fileExplorerSettingsBtn == null) {
        break missingId;
      }

      id = R.id.fileExplorerSingleSelectBtn;
      Button fileExplorerSingleSelectBtn = ViewBindings.findChildViewById(rootView, id);
      if (fileExplorerSingleSelectBtn == null) {
        break missingId;
      }

      id = R.id.fileExplorerStatusText;
      TextView fileExplorerStatusText = ViewBindings.findChildViewById(rootView, id);
      if (fileExplorerStatusText == null) {
        break missingId;
      }

      // No lookup is made, because this view is the root itself. A root that is not a FrameLayout
      // passes the earlier lookups and then fails here with ClassCastException.
      FrameLayout fileExplorerTabContent = (FrameLayout) rootView;

      id = R.id.fileExplorerToggleHiddenBtn;
      Button fileExplorerToggleHiddenBtn = ViewBindings.findChildViewById(rootView, id);
      if (fileExplorerToggleHiddenBtn == null) {
        break missingId;
      }

      id = R.id.fileExplorerToggleSystemBtn;
      Button fileExplorerToggleSystemBtn = ViewBindings.findChildViewById(rootView, id);
      if (fileExplorerToggleSystemBtn == null) {
        break missingId;
      }

      // The root is cast again for the rootView argument and is the same object passed as
      // fileExplorerTabContent.
      return new TabFileExplorerBinding((FrameLayout) rootView, fileExplorerAuthCard,
          fileExplorerAuthMessage, fileExplorerAuthStatus, fileExplorerAuthorizationBtn,
          fileExplorerBackBtn, fileExplorerClearSelectionBtn, fileExplorerCopyBtn,
          fileExplorerDeleteBtn, fileExplorerHeaderLayout, fileExplorerInfoCard,
          fileExplorerInfoFileDate, fileExplorerInfoFileName, fileExplorerInfoFileSize,
          fileExplorerMoveBtn, fileExplorerMultiSelectBtn, fileExplorerOptionsLayout,
          fileExplorerPathText, fileExplorerRecyclerView, fileExplorerRefreshBtn,
          fileExplorerSettingsBtn, fileExplorerSingleSelectBtn, fileExplorerStatusText,
          fileExplorerTabContent, fileExplorerToggleHiddenBtn, fileExplorerToggleSystemBtn);
    }
    // getResourceName gives the form package:type/entry, for example
    // "com.fendalin.captureapp:id/fileExplorerBackBtn", so the message names the exact view that is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so bind and both inflate methods need no throws clause
    // and callers get the failure at runtime.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
