/*
 * Binds the views of the bottom_sheet_vault_tab_locks layout: two radio buttons, their radio
 * group, a container, a title and two buttons, all under a LinearLayout root. The inflate
 * overloads inflate the layout and pass its root to bind, which looks up each id in turn and
 * throws on the first one missing. Only a complete lookup reaches the private constructor, so
 * every field of a built binding is non-null.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class BottomSheetVaultTabLocksBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * bind looks up both radio buttons before vaultTabPinModeGroup, so if a button and the group are
   * both absent, the button's id is the one named in the error.
   */
  @NonNull
  public final RadioButton vaultPinModeEveryAccess;

  @NonNull
  public final RadioButton vaultPinModeUntilBackground;

  @NonNull
  public final Button vaultTabLocksCancelBtn;

  @NonNull
  public final LinearLayout vaultTabLocksContainer;

  @NonNull
  public final Button vaultTabLocksSaveBtn;

  @NonNull
  public final TextView vaultTabLocksTitle;

  @NonNull
  public final RadioGroup vaultTabPinModeGroup;

  /**
   * Only bind calls this, and only after all seven lookups succeeded; the two RadioButton and the
   * two Button parameters sit side by side, so swapping either pair would still compile.
   */
  private BottomSheetVaultTabLocksBinding(@NonNull LinearLayout rootView,
      @NonNull RadioButton vaultPinModeEveryAccess,
      @NonNull RadioButton vaultPinModeUntilBackground, @NonNull Button vaultTabLocksCancelBtn,
      @NonNull LinearLayout vaultTabLocksContainer, @NonNull Button vaultTabLocksSaveBtn,
      @NonNull TextView vaultTabLocksTitle, @NonNull RadioGroup vaultTabPinModeGroup) {
    this.rootView = rootView;
    this.vaultPinModeEveryAccess = vaultPinModeEveryAccess;
    this.vaultPinModeUntilBackground = vaultPinModeUntilBackground;
    this.vaultTabLocksCancelBtn = vaultTabLocksCancelBtn;
    this.vaultTabLocksContainer = vaultTabLocksContainer;
    this.vaultTabLocksSaveBtn = vaultTabLocksSaveBtn;
    this.vaultTabLocksTitle = vaultTabLocksTitle;
    this.vaultTabPinModeGroup = vaultTabPinModeGroup;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetVaultTabLocksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent, when given, is used only for the root's layout params; when attachToParent is true it
   * must be non-null, because the root is then added to it by hand.
   */
  @NonNull
  public static BottomSheetVaultTabLocksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout's own root rather than parent, which is
    // the view bind needs.
    View root = inflater.inflate(R.layout.bottom_sheet_vault_tab_locks, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves each field's view under rootView, or throws NullPointerException naming the first
   * required id that is missing; a found view of the wrong type fails with ClassCastException
   * instead.
   */
  @NonNull
  public static BottomSheetVaultTabLocksBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A null lookup breaks out of this block to the throw after it, and id still holds the id of
    // the view that was not found.
    missingId: {
      id = R.id.vaultPinModeEveryAccess;
      RadioButton vaultPinModeEveryAccess = ViewBindings.findChildViewById(rootView, id);
      if (vaultPinModeEveryAccess == null) {
        break missingId;
      }

      id = R.id.vaultPinModeUntilBackground;
      RadioButton vaultPinModeUntilBackground = ViewBindings.findChildViewById(rootView, id);
      if (vaultPinModeUntilBackground == null) {
        break missingId;
      }

      id = R.id.vaultTabLocksCancelBtn;
      Button vaultTabLocksCancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (vaultTabLocksCancelBtn == null) {
        break missingId;
      }

      id = R.id.vaultTabLocksContainer;
      LinearLayout vaultTabLocksContainer = ViewBindings.findChildViewById(rootView, id);
      if (vaultTabLocksContainer == null) {
        break missingId;
      }

      id = R.id.vaultTabLocksSaveBtn;
      Button vaultTabLocksSaveBtn = ViewBindings.findChildViewById(rootView, id);
      if (vaultTabLocksSaveBtn == null) {
        break missingId;
      }

      id = R.id.vaultTabLocksTitle;
      TextView vaultTabLocksTitle = ViewBindings.findChildViewById(rootView, id);
      if (vaultTabLocksTitle == null) {
        break missingId;
      }

      id = R.id.vaultTabPinModeGroup;
      RadioGroup vaultTabPinModeGroup = ViewBindings.findChildViewById(rootView, id);
      if (vaultTabPinModeGroup == null) {
        break missingId;
      }

      return new BottomSheetVaultTabLocksBinding((LinearLayout) rootView, vaultPinModeEveryAccess,
          vaultPinModeUntilBackground, vaultTabLocksCancelBtn, vaultTabLocksContainer,
          vaultTabLocksSaveBtn, vaultTabLocksTitle, vaultTabPinModeGroup);
    }
    // For example, if both radio buttons and the cancel button are found but
    // vaultTabLocksContainer is absent, id is R.id.vaultTabLocksContainer here, and the message is
    // the fixed text joined to that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
