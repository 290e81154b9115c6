/*
 * Binds the dialog_file_explorer_authorization layout to typed view references. inflate creates
 * the view tree and passes its root to bind, which requires five children, two Buttons, a CheckBox
 * and two TextViews, and the private constructor then stores them with the LinearLayout root in
 * final fields. A missing child ends bind with a NullPointerException naming its id; a root of
 * another class ends it with a ClassCastException.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class DialogFileExplorerAuthorizationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button authAcceptBtn;

  /**
   * The binding attaches nothing to this CheckBox or the buttons, so any rule tying acceptance to
   * the checkbox state lies with the caller.
   */
  @NonNull
  public final CheckBox authAcceptCheckbox;

  @NonNull
  public final Button authDenyBtn;

  @NonNull
  public final TextView authDialogMessage;

  @NonNull
  public final TextView authDialogTitle;

  private DialogFileExplorerAuthorizationBinding(@NonNull LinearLayout rootView,
      @NonNull Button authAcceptBtn, @NonNull CheckBox authAcceptCheckbox,
      @NonNull Button authDenyBtn, @NonNull TextView authDialogMessage,
      @NonNull TextView authDialogTitle) {
    this.rootView = rootView;
    this.authAcceptBtn = authAcceptBtn;
    this.authAcceptCheckbox = authAcceptCheckbox;
    this.authDenyBtn = authDenyBtn;
    this.authDialogMessage = authDialogMessage;
    this.authDialogTitle = authDialogTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFileExplorerAuthorizationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * inflate is called with attachToRoot false so it returns the layout root for bind; attaching
   * happens afterwards through addView, which needs a non-null parent.
   */
  @NonNull
  public static DialogFileExplorerAuthorizationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_file_explorer_authorization, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFileExplorerAuthorizationBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Children are checked in alphabetical id order, authAcceptBtn first and authDialogTitle last,
    // and each check stores the id before searching so a break leaves the missing one in id.
    missingId: {
      id = R.id.authAcceptBtn;
      Button authAcceptBtn = ViewBindings.findChildViewById(rootView, id);
      if (authAcceptBtn == null) {
        break missingId;
      }

      id = R.id.authAcceptCheckbox;
      CheckBox authAcceptCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (authAcceptCheckbox == null) {
        break missingId;
      }

      id = R.id.authDenyBtn;
      Button authDenyBtn = ViewBindings.findChildViewById(rootView, id);
      if (authDenyBtn == null) {
        break missingId;
      }

      id = R.id.authDialogMessage;
      TextView authDialogMessage = ViewBindings.findChildViewById(rootView, id);
      if (authDialogMessage == null) {
        break missingId;
      }

      id = R.id.authDialogTitle;
      TextView authDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (authDialogTitle == null) {
        break missingId;
      }

      return new DialogFileExplorerAuthorizationBinding((LinearLayout) rootView, authAcceptBtn,
          authAcceptCheckbox, authDenyBtn, authDialogMessage, authDialogTitle);
    }
    // If authDenyBtn were absent, id would still hold R.id.authDenyBtn here and the message would
    // end in id/authDenyBtn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
