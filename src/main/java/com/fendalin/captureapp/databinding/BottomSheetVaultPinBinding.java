/*
 * Binds the views of the bottom_sheet_vault_pin layout into one object of seventeen typed,
 * non-null fields plus the root. The inflate overloads inflate the layout and pass its root to
 * bind; bind can also be called on a root that already exists. bind checks each required id in a
 * fixed order and throws on the first one missing, so a binding is built only when the layout
 * holds every view. The root must be a LinearLayout, and getRoot returns it unchanged.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class BottomSheetVaultPinBinding implements ViewBinding {
  /**
   * The view bind received, cast to LinearLayout; a root of another type fails in bind with
   * ClassCastException before any binding exists.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button vaultPinActionBtn;

  @NonNull
  public final LinearLayout vaultPinButtonRow;

  @NonNull
  public final Button vaultPinCancelBtn;

  @NonNull
  public final Button vaultPinChangePinBtn;

  @NonNull
  public final EditText vaultPinConfirmInput;

  @NonNull
  public final TextView vaultPinErrorText;

  @NonNull
  public final LinearLayout vaultPinFirstTimeSection;

  @NonNull
  public final LinearLayout vaultPinManageSection;

  @NonNull
  public final EditText vaultPinNewInput;

  @NonNull
  public final Button vaultPinRemovePinBtn;

  @NonNull
  public final Button vaultPinSetNowBtn;

  @NonNull
  public final LinearLayout vaultPinSetSection;

  @NonNull
  public final Button vaultPinSkipBtn;

  @NonNull
  public final TextView vaultPinSubtitle;

  @NonNull
  public final TextView vaultPinTitle;

  @NonNull
  public final EditText vaultPinUnlockInput;

  @NonNull
  public final LinearLayout vaultPinUnlockSection;

  private BottomSheetVaultPinBinding(@NonNull LinearLayout rootView,
      @NonNull Button vaultPinActionBtn, @NonNull LinearLayout vaultPinButtonRow,
      @NonNull Button vaultPinCancelBtn, @NonNull Button vaultPinChangePinBtn,
      @NonNull EditText vaultPinConfirmInput, @NonNull TextView vaultPinErrorText,
      @NonNull LinearLayout vaultPinFirstTimeSection, @NonNull LinearLayout vaultPinManageSection,
      @NonNull EditText vaultPinNewInput, @NonNull Button vaultPinRemovePinBtn,
      @NonNull Button vaultPinSetNowBtn, @NonNull LinearLayout vaultPinSetSection,
      @NonNull Button vaultPinSkipBtn, @NonNull TextView vaultPinSubtitle,
      @NonNull TextView vaultPinTitle, @NonNull EditText vaultPinUnlockInput,
      @NonNull LinearLayout vaultPinUnlockSection) {
    this.rootView = rootView;
    this.vaultPinActionBtn = vaultPinActionBtn;
    this.vaultPinButtonRow = vaultPinButtonRow;
    this.vaultPinCancelBtn = vaultPinCancelBtn;
    this.vaultPinChangePinBtn = vaultPinChangePinBtn;
    this.vaultPinConfirmInput = vaultPinConfirmInput;
    this.vaultPinErrorText = vaultPinErrorText;
    this.vaultPinFirstTimeSection = vaultPinFirstTimeSection;
    this.vaultPinManageSection = vaultPinManageSection;
    this.vaultPinNewInput = vaultPinNewInput;
    this.vaultPinRemovePinBtn = vaultPinRemovePinBtn;
    this.vaultPinSetNowBtn = vaultPinSetNowBtn;
    this.vaultPinSetSection = vaultPinSetSection;
    this.vaultPinSkipBtn = vaultPinSkipBtn;
    this.vaultPinSubtitle = vaultPinSubtitle;
    this.vaultPinTitle = vaultPinTitle;
    this.vaultPinUnlockInput = vaultPinUnlockInput;
    this.vaultPinUnlockSection = vaultPinUnlockSection;
  }

  /**
   * Returns the exact root bind was given, so the caller and this binding share that one view
   * tree.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the inflater has no ViewGroup to build layout params from and
   * layout_ attributes on the layout's root element are not applied.
   */
  @NonNull
  public static BottomSheetVaultPinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetVaultPinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when the caller wants attaching: parent still supplies layout
    // params for the root, and the inflater then returns the layout's own root instead of parent,
    // which is the view bind must receive.
    View root = inflater.inflate(R.layout.bottom_sheet_vault_pin, parent, false);
    // When this is true, parent must be non-null, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each required view under rootView and returns a binding holding them, or throws
   * NullPointerException naming the first required id that has no view.
   */
  @NonNull
  public static BottomSheetVaultPinBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Any null lookup breaks out of this labeled block to the throw after it; only the return
    // inside the block skips that throw.
    missingId: {
      // id is updated before each lookup, so after a break it names the view that could not be
      // found, and the order of these checks decides which id is reported when several are
      // missing.
      id = R.id.vaultPinActionBtn;
      Button vaultPinActionBtn = ViewBindings.findChildViewById(rootView, id);
      if (vaultPinActionBtn == null) {
        break missingId;
      }

      id = R.id.vaultPinButtonRow;
      LinearLayout vaultPinButtonRow = ViewBindings.findChildViewById(rootView, id);
      if (vaultPinButtonRow == null) {
        break missingId;
      }

      id = R.id.vaultPinCancelBtn;
      Button vaultPinCancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (vaultPinCancelBtn == null) {
        break missingId;
      }

      id = R.id.vaultPinChangePinBtn;
      Button vaultPinChangePinBtn = ViewBindings.findChildViewById(rootView, id);
      if (vaultPinChangePinBtn == null) {
        break missingId;
      }

      id = R.id.vaultPinConfirmInput;
      EditText vaultPinConfirmInput = ViewBindings.findChildViewById(rootView, id);
      if (vaultPinConfirmInput == null) {
        break missingId;
      }

      id = R.id.vaultPinErrorText;
      TextView vaultPinErrorText = ViewBindings.findChildViewById(rootView, id);
      if (vaultPinErrorText == null) {
        break missingId;
      }

      id = R.id.vaultPinFirstTimeSection;
      LinearLayout vaultPinFirstTimeSection = ViewBindings.findChildViewById(rootView, id);
      if (vaultPinFirstTimeSection == null) {
        break missingId;
      }

      id = R.id.vaultPinManageSection;
      LinearLayout vaultPinManageSection = ViewBindings.findChildViewById(rootView, id);
      if (vaultPinManageSection == null) {
        break missingId;
      }

      id = R.id.vaultPinNewInput;
      EditText vaultPinNewInput = ViewBindings.findChildViewById(rootView, id);
      if (vaultPinNewInput == null) {
        break missingId;
      }

      id = R.id.vaultPinRemovePinBtn;
      Button vaultPinRemovePinBtn = ViewBindings.findChildViewById(rootView, id);
      if (vaultPinRemovePinBtn == null) {
        break missingId;
      }

      id = R.id.vaultPinSetNowBtn;
      Button vaultPinSetNowBtn = ViewBindings.findChildViewById(rootView, id);
      if (vaultPinSetNowBtn == null) {
        break missingId;
      }

      id = R.id.vaultPinSetSection;
      LinearLayout vaultPinSetSection = ViewBindings.findChildViewById(rootView, id);
      if (vaultPinSetSection == null) {
        break missingId;
      }

      id = R.id.vaultPinSkipBtn;
      Button vaultPinSkipBtn = ViewBindings.findChildViewById(rootView, id);
      if (vaultPinSkipBtn == null) {
        break missingId;
      }

      id = R.id.vaultPinSubtitle;
      TextView vaultPinSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (vaultPinSubtitle == null) {
        break missingId;
      }

      id = R.id.vaultPinTitle;
      TextView vaultPinTitle = ViewBindings.findChildViewById(rootView, id);
      if (vaultPinTitle == null) {
        break missingId;
      }

      id = R.id.vaultPinUnlockInput;
      EditText vaultPinUnlockInput = ViewBindings.findChildViewById(rootView, id);
      if (vaultPinUnlockInput == null) {
        break missingId;
      }

      id = R.id.vaultPinUnlockSection;
      LinearLayout vaultPinUnlockSection = ViewBindings.findChildViewById(rootView, id);
      if (vaultPinUnlockSection == null) {
        break missingId;
      }

      // Reached only after every lookup succeeded; the argument order here must match the
      // constructor's parameter order.
      return new BottomSheetVaultPinBinding((LinearLayout) rootView, vaultPinActionBtn,
          vaultPinButtonRow, vaultPinCancelBtn, vaultPinChangePinBtn, vaultPinConfirmInput,
          vaultPinErrorText, vaultPinFirstTimeSection, vaultPinManageSection, vaultPinNewInput,
          vaultPinRemovePinBtn, vaultPinSetNowBtn, vaultPinSetSection, vaultPinSkipBtn,
          vaultPinSubtitle, vaultPinTitle, vaultPinUnlockInput, vaultPinUnlockSection);
    }
    // For example, if vaultPinActionBtn through vaultPinSetSection are all found but
    // vaultPinSkipBtn is absent, id holds R.id.vaultPinSkipBtn when the break happens, and the
    // message becomes the fixed text joined to that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
