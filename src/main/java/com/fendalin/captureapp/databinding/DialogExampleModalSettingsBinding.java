/*
 * Binds the dialog_example_modal_settings layout to typed view references. The inflate overloads
 * create the view tree from that layout and pass its root to bind, which requires nineteen
 * children: three Buttons, two EditTexts, a SeekBar, three CheckBoxes, a Spinner and three
 * sections of header, content and toggle views. bind aborts with a NullPointerException at the
 * first child it cannot find; otherwise the private constructor stores every view, with the
 * LinearLayout root, in final fields. The binding attaches no listeners and sets no values, so all
 * behaviour of these views is up to the code that holds it.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class DialogExampleModalSettingsBinding implements ViewBinding {
  /**
   * Private root returned by getRoot; typed LinearLayout because bind casts the layout root to
   * that class.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The three buttons come from ids with a dialog_ prefix while every other child id starts with
   * modal_; each field name drops the underscores and capitalises the word after each one, so
   * dialog_cancel_button becomes dialogCancelButton.
   */
  @NonNull
  public final Button dialogCancelButton;

  @NonNull
  public final Button dialogCloseButton;

  @NonNull
  public final Button dialogSaveButton;

  @NonNull
  public final EditText modalApiEndpointInput;

  /**
   * The binding sets no range or progress on the SeekBar; it only hands out the reference.
   */
  @NonNull
  public final SeekBar modalBrightnessSlider;

  /**
   * The three notify CheckBoxes are separate views; nothing in this class links their checked
   * states.
   */
  @NonNull
  public final CheckBox modalNotifyAlertsCheck;

  @NonNull
  public final CheckBox modalNotifySoundsCheck;

  @NonNull
  public final CheckBox modalNotifyVibrateCheck;

  /**
   * Advanced, display and notify sections each give a content LinearLayout, a header LinearLayout
   * and a TextView toggle, nine fields in all; this class changes none of their visibility or
   * text.
   */
  @NonNull
  public final LinearLayout modalSectionAdvancedContent;

  @NonNull
  public final LinearLayout modalSectionAdvancedHeader;

  @NonNull
  public final TextView modalSectionAdvancedToggle;

  @NonNull
  public final LinearLayout modalSectionDisplayContent;

  @NonNull
  public final LinearLayout modalSectionDisplayHeader;

  @NonNull
  public final TextView modalSectionDisplayToggle;

  @NonNull
  public final LinearLayout modalSectionNotifyContent;

  @NonNull
  public final LinearLayout modalSectionNotifyHeader;

  @NonNull
  public final TextView modalSectionNotifyToggle;

  /**
   * No adapter is set on the Spinner here.
   */
  @NonNull
  public final Spinner modalThemeSpinner;

  /**
   * Like modalApiEndpointInput, a plain EditText; the binding itself reads and validates nothing,
   * so any parsing of its text is up to the caller.
   */
  @NonNull
  public final EditText modalTimeoutInput;

  /**
   * Takes the root first and then the nineteen children in the same alphabetical id order that
   * bind checks them; several parameters share a type, such as the three Buttons and the three
   * notify CheckBoxes, so swapping two of them would still compile and assign the wrong views to
   * fields.
   */
  private DialogExampleModalSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull Button dialogCancelButton, @NonNull Button dialogCloseButton,
      @NonNull Button dialogSaveButton, @NonNull EditText modalApiEndpointInput,
      @NonNull SeekBar modalBrightnessSlider, @NonNull CheckBox modalNotifyAlertsCheck,
      @NonNull CheckBox modalNotifySoundsCheck, @NonNull CheckBox modalNotifyVibrateCheck,
      @NonNull LinearLayout modalSectionAdvancedContent,
      @NonNull LinearLayout modalSectionAdvancedHeader,
      @NonNull TextView modalSectionAdvancedToggle,
      @NonNull LinearLayout modalSectionDisplayContent,
      @NonNull LinearLayout modalSectionDisplayHeader,
      @NonNull TextView modalSectionDisplayToggle,
      @NonNull LinearLayout modalSectionNotifyContent,
      @NonNull LinearLayout modalSectionNotifyHeader,
      @NonNull TextView modalSectionNotifyToggle, @NonNull Spinner modalThemeSpinner,
      @NonNull EditText modalTimeoutInput) {
    this.rootView = rootView;
    this.dialogCancelButton = dialogCancelButton;
    this.dialogCloseButton = dialogCloseButton;
    this.dialogSaveButton = dialogSaveButton;
    this.modalApiEndpointInput = modalApiEndpointInput;
    this.modalBrightnessSlider = modalBrightnessSlider;
    this.modalNotifyAlertsCheck = modalNotifyAlertsCheck;
    this.modalNotifySoundsCheck = modalNotifySoundsCheck;
    this.modalNotifyVibrateCheck = modalNotifyVibrateCheck;
    this.modalSectionAdvancedContent = modalSectionAdvancedContent;
    this.modalSectionAdvancedHeader = modalSectionAdvancedHeader;
    this.modalSectionAdvancedToggle = modalSectionAdvancedToggle;
    this.modalSectionDisplayContent = modalSectionDisplayContent;
    this.modalSectionDisplayHeader = modalSectionDisplayHeader;
    this.modalSectionDisplayToggle = modalSectionDisplayToggle;
    this.modalSectionNotifyContent = modalSectionNotifyContent;
    this.modalSectionNotifyHeader = modalSectionNotifyHeader;
    this.modalSectionNotifyToggle = modalSectionNotifyToggle;
    this.modalThemeSpinner = modalThemeSpinner;
    this.modalTimeoutInput = modalTimeoutInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogExampleModalSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the tree is returned detached and without
    // parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogExampleModalSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; attaching through inflate would make it return
    // the parent, and bind would then search from the wrong root.
    View root = inflater.inflate(R.layout.dialog_example_modal_settings, parent, false);
    // With attachToParent true the parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogExampleModalSettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in alphabetical id order and each sets id first, so the first missing view
    // decides the message: with both dialog_save_button and modal_theme_spinner absent, the break
    // happens at dialog_save_button and modal_theme_spinner is never searched.
    missingId: {
      id = R.id.dialog_cancel_button;
      Button dialogCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (dialogCancelButton == null) {
        break missingId;
      }

      id = R.id.dialog_close_button;
      Button dialogCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (dialogCloseButton == null) {
        break missingId;
      }

      id = R.id.dialog_save_button;
      Button dialogSaveButton = ViewBindings.findChildViewById(rootView, id);
      if (dialogSaveButton == null) {
        break missingId;
      }

      id = R.id.modal_api_endpoint_input;
      EditText modalApiEndpointInput = ViewBindings.findChildViewById(rootView, id);
      if (modalApiEndpointInput == null) {
        break missingId;
      }

      id = R.id.modal_brightness_slider;
      SeekBar modalBrightnessSlider = ViewBindings.findChildViewById(rootView, id);
      if (modalBrightnessSlider == null) {
        break missingId;
      }

      id = R.id.modal_notify_alerts_check;
      CheckBox modalNotifyAlertsCheck = ViewBindings.findChildViewById(rootView, id);
      if (modalNotifyAlertsCheck == null) {
        break missingId;
      }

      id = R.id.modal_notify_sounds_check;
      CheckBox modalNotifySoundsCheck = ViewBindings.findChildViewById(rootView, id);
      if (modalNotifySoundsCheck == null) {
        break missingId;
      }

      id = R.id.modal_notify_vibrate_check;
      CheckBox modalNotifyVibrateCheck = ViewBindings.findChildViewById(rootView, id);
      if (modalNotifyVibrateCheck == null) {
        break missingId;
      }

      id = R.id.modal_section_advanced_content;
      LinearLayout modalSectionAdvancedContent = ViewBindings.findChildViewById(rootView, id);
      if (modalSectionAdvancedContent == null) {
        break missingId;
      }

      id = R.id.modal_section_advanced_header;
      LinearLayout modalSectionAdvancedHeader = ViewBindings.findChildViewById(rootView, id);
      if (modalSectionAdvancedHeader == null) {
        break missingId;
      }

      id = R.id.modal_section_advanced_toggle;
      TextView modalSectionAdvancedToggle = ViewBindings.findChildViewById(rootView, id);
      if (modalSectionAdvancedToggle == null) {
        break missingId;
      }

      id = R.id.modal_section_display_content;
      LinearLayout modalSectionDisplayContent = ViewBindings.findChildViewById(rootView, id);
      if (modalSectionDisplayContent == null) {
        break missingId;
      }

      id = R.id.modal_section_display_header;
      LinearLayout modalSectionDisplayHeader = ViewBindings.findChildViewById(rootView, id);
      if (modalSectionDisplayHeader == null) {
        break missingId;
      }

      id = R.id.modal_section_display_toggle;
      TextView modalSectionDisplayToggle = ViewBindings.findChildViewById(rootView, id);
      if (modalSectionDisplayToggle == null) {
        break missingId;
      }

      id = R.id.modal_section_notify_content;
      LinearLayout modalSectionNotifyContent = ViewBindings.findChildViewById(rootView, id);
      if (modalSectionNotifyContent == null) {
        break missingId;
      }

      id = R.id.modal_section_notify_header;
      LinearLayout modalSectionNotifyHeader = ViewBindings.findChildViewById(rootView, id);
      if (modalSectionNotifyHeader == null) {
        break missingId;
      }

      id = R.id.modal_section_notify_toggle;
      TextView modalSectionNotifyToggle = ViewBindings.findChildViewById(rootView, id);
      if (modalSectionNotifyToggle == null) {
        break missingId;
      }

      id = R.id.modal_theme_spinner;
      Spinner modalThemeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (modalThemeSpinner == null) {
        break missingId;
      }

      id = R.id.modal_timeout_input;
      EditText modalTimeoutInput = ViewBindings.findChildViewById(rootView, id);
      if (modalTimeoutInput == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a LinearLayout, even when all
      // nineteen children were found.
      return new DialogExampleModalSettingsBinding((LinearLayout) rootView, dialogCancelButton,
          dialogCloseButton, dialogSaveButton, modalApiEndpointInput, modalBrightnessSlider,
          modalNotifyAlertsCheck, modalNotifySoundsCheck, modalNotifyVibrateCheck,
          modalSectionAdvancedContent, modalSectionAdvancedHeader, modalSectionAdvancedToggle,
          modalSectionDisplayContent, modalSectionDisplayHeader, modalSectionDisplayToggle,
          modalSectionNotifyContent, modalSectionNotifyHeader, modalSectionNotifyToggle,
          modalThemeSpinner, modalTimeoutInput);
    }
    // The message carries the full resource name, e.g.
    // "com.fendalin.captureapp:id/modal_theme_spinner" if the spinner is absent from the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
