/*
 * Gives typed access to the views of the activity_app_disabled layout. inflate builds the view
 * tree and passes its root to bind, which finds the code-input EditText and the unlock Button and
 * wraps them, with the root, in one holder of final references. bind either returns a complete
 * holder or throws, so it never returns one with a view left unset.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class ActivityAppDisabledBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText appDisabledCodeInput;

  @NonNull
  public final Button appDisabledUnlockBtn;

  private ActivityAppDisabledBinding(@NonNull LinearLayout rootView,
      @NonNull EditText appDisabledCodeInput, @NonNull Button appDisabledUnlockBtn) {
    this.rootView = rootView;
    this.appDisabledCodeInput = appDisabledCodeInput;
    this.appDisabledUnlockBtn = appDisabledUnlockBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAppDisabledBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAppDisabledBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout's own root rather than the parent, so
    // bind is given that root. The parent is still passed so layout params can be made for it. A
    // true flag needs a non-null parent, because addView is called on it.
    View root = inflater.inflate(R.layout.activity_app_disabled, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAppDisabledBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step stores id before its lookup, so a break leaves id naming the first view not found.
    // For example, if the input exists but the button does not, id holds the button's id and the
    // constructor is never reached.
    missingId: {
      id = R.id.app_disabled_code_input;
      EditText appDisabledCodeInput = ViewBindings.findChildViewById(rootView, id);
      if (appDisabledCodeInput == null) {
        break missingId;
      }

      id = R.id.app_disabled_unlock_btn;
      Button appDisabledUnlockBtn = ViewBindings.findChildViewById(rootView, id);
      if (appDisabledUnlockBtn == null) {
        break missingId;
      }

      return new ActivityAppDisabledBinding((LinearLayout) rootView, appDisabledCodeInput,
          appDisabledUnlockBtn);
    }
    // getResourceName turns the stored int id into a readable resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
