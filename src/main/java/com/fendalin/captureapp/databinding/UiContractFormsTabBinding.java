/*
 * Connects the ui_contract_forms_tab layout, whose top view is a NestedScrollView, to typed fields
 * for its inputs, buttons, spinner, switch and text lines. inflate builds the tree and bind finds
 * each required child in order, throwing on the first one missing. The private constructor only
 * stores what bind found, so a returned binding never carries a null field.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fendalin.captureapp.R;

/**
 * Because the constructor is private, a caller can only obtain this through inflate or bind.
 */
public final class UiContractFormsTabBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final LinearLayout uiContractFormsAccordionBody;

  @NonNull
  public final TextView uiContractFormsAccordionHeader;

  @NonNull
  public final TextView uiContractFormsErrorLine;

  /**
   * The editable field and its TextInputLayout wrapper are found by separate IDs and held
   * separately. Text is read from this one, while wrapper-level settings go through
   * uiContractFormsInputLayout.
   */
  @NonNull
  public final TextInputEditText uiContractFormsInput;

  @NonNull
  public final TextInputLayout uiContractFormsInputLayout;

  @NonNull
  public final MaterialButton uiContractFormsMasterA;

  @NonNull
  public final MaterialButton uiContractFormsMasterB;

  @NonNull
  public final Spinner uiContractFormsSpinner;

  @NonNull
  public final MaterialButton uiContractFormsStep1;

  @NonNull
  public final MaterialButton uiContractFormsStep2;

  @NonNull
  public final MaterialButton uiContractFormsStep3;

  @NonNull
  public final SwitchMaterial uiContractFormsSwitch;

  /**
   * Stores each argument unchecked; bind has already rejected nulls before calling.
   */
  private UiContractFormsTabBinding(@NonNull NestedScrollView rootView,
      @NonNull LinearLayout uiContractFormsAccordionBody,
      @NonNull TextView uiContractFormsAccordionHeader, @NonNull TextView uiContractFormsErrorLine,
      @NonNull TextInputEditText uiContractFormsInput,
      @NonNull TextInputLayout uiContractFormsInputLayout,
      @NonNull MaterialButton uiContractFormsMasterA,
      @NonNull MaterialButton uiContractFormsMasterB, @NonNull Spinner uiContractFormsSpinner,
      @NonNull MaterialButton uiContractFormsStep1, @NonNull MaterialButton uiContractFormsStep2,
      @NonNull MaterialButton uiContractFormsStep3,
      @NonNull SwitchMaterial uiContractFormsSwitch) {
    this.rootView = rootView;
    this.uiContractFormsAccordionBody = uiContractFormsAccordionBody;
    this.uiContractFormsAccordionHeader = uiContractFormsAccordionHeader;
    this.uiContractFormsErrorLine = uiContractFormsErrorLine;
    this.uiContractFormsInput = uiContractFormsInput;
    this.uiContractFormsInputLayout = uiContractFormsInputLayout;
    this.uiContractFormsMasterA = uiContractFormsMasterA;
    this.uiContractFormsMasterB = uiContractFormsMasterB;
    this.uiContractFormsSpinner = uiContractFormsSpinner;
    this.uiContractFormsStep1 = uiContractFormsStep1;
    this.uiContractFormsStep2 = uiContractFormsStep2;
    this.uiContractFormsStep3 = uiContractFormsStep3;
    this.uiContractFormsSwitch = uiContractFormsSwitch;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): the tree stays detached and its root has no layout
   * parameters from a parent.
   */
  @NonNull
  public static UiContractFormsTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiContractFormsTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so the inflater returns this layout's own root rather than the parent;
    // attaching, if requested, is done by hand next.
    View root = inflater.inflate(R.layout.ui_contract_forms_tab, parent, false);
    // A true flag with a null parent fails here with NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Either returns a complete binding or throws. Nothing is cached, so calling it twice on the
   * same view gives two bindings over the same widgets.
   */
  @NonNull
  public static UiContractFormsTabBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    // Breaking out of this block is the only way to reach the throw below; a block that completes
    // always returns.
    missingId: {
      id = R.id.ui_contract_forms_accordion_body;
      // Lookups run in a fixed order and stop at the first null. For example, with both the
      // accordion body and the switch absent, only ui_contract_forms_accordion_body is reported.
      LinearLayout uiContractFormsAccordionBody = ViewBindings.findChildViewById(rootView, id);
      if (uiContractFormsAccordionBody == null) {
        break missingId;
      }

      id = R.id.ui_contract_forms_accordion_header;
      TextView uiContractFormsAccordionHeader = ViewBindings.findChildViewById(rootView, id);
      if (uiContractFormsAccordionHeader == null) {
        break missingId;
      }

      id = R.id.ui_contract_forms_error_line;
      TextView uiContractFormsErrorLine = ViewBindings.findChildViewById(rootView, id);
      if (uiContractFormsErrorLine == null) {
        break missingId;
      }

      id = R.id.ui_contract_forms_input;
      TextInputEditText uiContractFormsInput = ViewBindings.findChildViewById(rootView, id);
      if (uiContractFormsInput == null) {
        break missingId;
      }

      id = R.id.ui_contract_forms_input_layout;
      TextInputLayout uiContractFormsInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (uiContractFormsInputLayout == null) {
        break missingId;
      }

      id = R.id.ui_contract_forms_master_a;
      MaterialButton uiContractFormsMasterA = ViewBindings.findChildViewById(rootView, id);
      if (uiContractFormsMasterA == null) {
        break missingId;
      }

      id = R.id.ui_contract_forms_master_b;
      MaterialButton uiContractFormsMasterB = ViewBindings.findChildViewById(rootView, id);
      if (uiContractFormsMasterB == null) {
        break missingId;
      }

      id = R.id.ui_contract_forms_spinner;
      Spinner uiContractFormsSpinner = ViewBindings.findChildViewById(rootView, id);
      if (uiContractFormsSpinner == null) {
        break missingId;
      }

      id = R.id.ui_contract_forms_step1;
      MaterialButton uiContractFormsStep1 = ViewBindings.findChildViewById(rootView, id);
      if (uiContractFormsStep1 == null) {
        break missingId;
      }

      id = R.id.ui_contract_forms_step2;
      MaterialButton uiContractFormsStep2 = ViewBindings.findChildViewById(rootView, id);
      if (uiContractFormsStep2 == null) {
        break missingId;
      }

      id = R.id.ui_contract_forms_step3;
      MaterialButton uiContractFormsStep3 = ViewBindings.findChildViewById(rootView, id);
      if (uiContractFormsStep3 == null) {
        break missingId;
      }

      id = R.id.ui_contract_forms_switch;
      SwitchMaterial uiContractFormsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (uiContractFormsSwitch == null) {
        break missingId;
      }

      // The root cast happens after all child lookups, so a missing child is reported before a
      // wrong root type.
      return new UiContractFormsTabBinding((NestedScrollView) rootView, uiContractFormsAccordionBody,
          uiContractFormsAccordionHeader, uiContractFormsErrorLine, uiContractFormsInput,
          uiContractFormsInputLayout, uiContractFormsMasterA, uiContractFormsMasterB,
          uiContractFormsSpinner, uiContractFormsStep1, uiContractFormsStep2, uiContractFormsStep3,
          uiContractFormsSwitch);
    }
    // The name includes package, type and entry; a missing spinner, for instance, is reported by a
    // full name ending in id/ui_contract_forms_spinner.
    String missingIdName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
  }
}
