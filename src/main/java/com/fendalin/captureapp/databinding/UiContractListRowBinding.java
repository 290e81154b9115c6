/*
 * Binds one row layout, a MaterialCardView holding a title and a subtitle TextView, through the
 * same inflate-then-bind path as the tab bindings, throwing if either text view is absent.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.fendalin.captureapp.R;

public final class UiContractListRowBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView uiContractRowSubtitle;

  @NonNull
  public final TextView uiContractRowTitle;

  private UiContractListRowBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView uiContractRowSubtitle, @NonNull TextView uiContractRowTitle) {
    this.rootView = rootView;
    this.uiContractRowSubtitle = uiContractRowSubtitle;
    this.uiContractRowTitle = uiContractRowTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static UiContractListRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing a parent with attachToParent false gives the card layout parameters suited to that
   * parent while leaving it unattached.
   */
  @NonNull
  public static UiContractListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ui_contract_list_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiContractListRowBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.ui_contract_row_subtitle;
      // The subtitle is searched before the title, so if both are missing the exception names
      // ui_contract_row_subtitle.
      TextView uiContractRowSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (uiContractRowSubtitle == null) {
        break missingId;
      }

      id = R.id.ui_contract_row_title;
      TextView uiContractRowTitle = ViewBindings.findChildViewById(rootView, id);
      if (uiContractRowTitle == null) {
        break missingId;
      }

      // The card root is not looked up but cast from the given view, so a row whose top view is
      // not a MaterialCardView fails here with ClassCastException.
      return new UiContractListRowBinding((MaterialCardView) rootView, uiContractRowSubtitle,
          uiContractRowTitle);
    }
    String missingIdName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
  }
}
