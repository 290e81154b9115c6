/*
 * Binds the activity_qr_generator layout's twenty-one child views to typed non-null fields under a
 * FrameLayout root. Inflation passes the root to bind, which looks up each view by id in a fixed
 * order. bind constructs the binding only when all are found and otherwise throws a
 * NullPointerException naming the first missing id. The simple text input, the vCard fields and
 * the Wi-Fi fields are all required together, so a layout lacking any one group cannot be bound.
 * The binding holds view references only.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fendalin.captureapp.R;

/**
 * Instances come only from bind.
 */
public final class ActivityQrGeneratorBinding implements ViewBinding {
  /**
   * A FrameLayout, unlike the LinearLayout roots of the other bindings here; getRoot returns it
   * with that type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CardView headerCard;

  @NonNull
  public final Button qrClearHistoryBtn;

  @NonNull
  public final Button qrGenerateBtn;

  @NonNull
  public final RecyclerView qrHistoryRecycler;

  @NonNull
  public final ImageView qrImageView;

  @NonNull
  public final ProgressBar qrProgressBar;

  @NonNull
  public final Button qrSaveBtn;

  @NonNull
  public final Button qrShareBtn;

  /**
   * The edit text is looked up by its own id, separately from qrSimpleInputLayout, which is a
   * distinct required field.
   */
  @NonNull
  public final TextInputEditText qrSimpleInput;

  @NonNull
  public final TextInputLayout qrSimpleInputLayout;

  @NonNull
  public final Toolbar qrToolbar;

  @NonNull
  public final Spinner qrTypeSpinner;

  @NonNull
  public final TextInputEditText qrVcardEmail;

  @NonNull
  public final TextInputEditText qrVcardName;

  @NonNull
  public final TextInputEditText qrVcardPhone;

  @NonNull
  public final LinearLayout qrVcardSection;

  @NonNull
  public final TextInputEditText qrWifiPassword;

  @NonNull
  public final LinearLayout qrWifiSection;

  @NonNull
  public final Spinner qrWifiSecuritySpinner;

  @NonNull
  public final TextInputEditText qrWifiSsid;

  /**
   * Field names mirror ids with snake case turned to camel case, so qr_wifi_security_spinner
   * becomes qrWifiSecuritySpinner; this id is already camel case and is kept as quickAddFab.
   */
  @NonNull
  public final FloatingActionButton quickAddFab;

  /**
   * Twenty-two parameters, six of them TextInputEditText and four Button, so the call in bind must
   * keep this exact order or fields would silently receive the wrong views.
   */
  private ActivityQrGeneratorBinding(@NonNull FrameLayout rootView,
      @NonNull CardView headerCard, @NonNull Button qrClearHistoryBtn,
      @NonNull Button qrGenerateBtn, @NonNull RecyclerView qrHistoryRecycler,
      @NonNull ImageView qrImageView, @NonNull ProgressBar qrProgressBar,
      @NonNull Button qrSaveBtn, @NonNull Button qrShareBtn,
      @NonNull TextInputEditText qrSimpleInput, @NonNull TextInputLayout qrSimpleInputLayout,
      @NonNull Toolbar qrToolbar, @NonNull Spinner qrTypeSpinner,
      @NonNull TextInputEditText qrVcardEmail, @NonNull TextInputEditText qrVcardName,
      @NonNull TextInputEditText qrVcardPhone, @NonNull LinearLayout qrVcardSection,
      @NonNull TextInputEditText qrWifiPassword, @NonNull LinearLayout qrWifiSection,
      @NonNull Spinner qrWifiSecuritySpinner, @NonNull TextInputEditText qrWifiSsid,
      @NonNull FloatingActionButton quickAddFab) {
    this.rootView = rootView;
    this.headerCard = headerCard;
    this.qrClearHistoryBtn = qrClearHistoryBtn;
    this.qrGenerateBtn = qrGenerateBtn;
    this.qrHistoryRecycler = qrHistoryRecycler;
    this.qrImageView = qrImageView;
    this.qrProgressBar = qrProgressBar;
    this.qrSaveBtn = qrSaveBtn;
    this.qrShareBtn = qrShareBtn;
    this.qrSimpleInput = qrSimpleInput;
    this.qrSimpleInputLayout = qrSimpleInputLayout;
    this.qrToolbar = qrToolbar;
    this.qrTypeSpinner = qrTypeSpinner;
    this.qrVcardEmail = qrVcardEmail;
    this.qrVcardName = qrVcardName;
    this.qrVcardPhone = qrVcardPhone;
    this.qrVcardSection = qrVcardSection;
    this.qrWifiPassword = qrWifiPassword;
    this.qrWifiSection = qrWifiSection;
    this.qrWifiSecuritySpinner = qrWifiSecuritySpinner;
    this.qrWifiSsid = qrWifiSsid;
    this.quickAddFab = quickAddFab;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityQrGeneratorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityQrGeneratorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root for bind; parent may be
    // null only when attachToParent is false, because addView below is then skipped.
    View root = inflater.inflate(R.layout.activity_qr_generator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding follows attaching, so a failed lookup throws with the root already added to parent.
    return bind(root);
  }

  /**
   * Works on any already inflated root; each call repeats all twenty-one lookups and returns a new
   * binding.
   */
  @NonNull
  public static ActivityQrGeneratorBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out to the error below.
    int id;
    missingId: {
      // Lookups run in field-name order from headerCard to quickAddFab, so if qr_save_btn and
      // qr_wifi_ssid are both missing, the message names qr_save_btn.
      id = R.id.headerCard;
      CardView headerCard = ViewBindings.findChildViewById(rootView, id);
      if (headerCard == null) {
        break missingId;
      }

      id = R.id.qr_clear_history_btn;
      Button qrClearHistoryBtn = ViewBindings.findChildViewById(rootView, id);
      if (qrClearHistoryBtn == null) {
        break missingId;
      }

      id = R.id.qr_generate_btn;
      Button qrGenerateBtn = ViewBindings.findChildViewById(rootView, id);
      if (qrGenerateBtn == null) {
        break missingId;
      }

      id = R.id.qr_history_recycler;
      RecyclerView qrHistoryRecycler = ViewBindings.findChildViewById(rootView, id);
      if (qrHistoryRecycler == null) {
        break missingId;
      }

      id = R.id.qr_image_view;
      ImageView qrImageView = ViewBindings.findChildViewById(rootView, id);
      if (qrImageView == null) {
        break missingId;
      }

      id = R.id.qr_progress_bar;
      ProgressBar qrProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (qrProgressBar == null) {
        break missingId;
      }

      id = R.id.qr_save_btn;
      Button qrSaveBtn = ViewBindings.findChildViewById(rootView, id);
      if (qrSaveBtn == null) {
        break missingId;
      }

      id = R.id.qr_share_btn;
      Button qrShareBtn = ViewBindings.findChildViewById(rootView, id);
      if (qrShareBtn == null) {
        break missingId;
      }

      id = R.id.qr_simple_input;
      // The assignment casts to TextInputEditText, so a plain EditText under this id throws
      // ClassCastException rather than reaching the missing-id error.
      TextInputEditText qrSimpleInput = ViewBindings.findChildViewById(rootView, id);
      if (qrSimpleInput == null) {
        break missingId;
      }

      id = R.id.qr_simple_input_layout;
      TextInputLayout qrSimpleInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (qrSimpleInputLayout == null) {
        break missingId;
      }

      id = R.id.qr_toolbar;
      Toolbar qrToolbar = ViewBindings.findChildViewById(rootView, id);
      if (qrToolbar == null) {
        break missingId;
      }

      id = R.id.qr_type_spinner;
      Spinner qrTypeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (qrTypeSpinner == null) {
        break missingId;
      }

      id = R.id.qr_vcard_email;
      TextInputEditText qrVcardEmail = ViewBindings.findChildViewById(rootView, id);
      if (qrVcardEmail == null) {
        break missingId;
      }

      id = R.id.qr_vcard_name;
      TextInputEditText qrVcardName = ViewBindings.findChildViewById(rootView, id);
      if (qrVcardName == null) {
        break missingId;
      }

      id = R.id.qr_vcard_phone;
      TextInputEditText qrVcardPhone = ViewBindings.findChildViewById(rootView, id);
      if (qrVcardPhone == null) {
        break missingId;
      }

      id = R.id.qr_vcard_section;
      // Both section containers and the fields inside them are required, so removing a container
      // or any one of its fields from the layout makes bind throw.
      LinearLayout qrVcardSection = ViewBindings.findChildViewById(rootView, id);
      if (qrVcardSection == null) {
        break missingId;
      }

      id = R.id.qr_wifi_password;
      TextInputEditText qrWifiPassword = ViewBindings.findChildViewById(rootView, id);
      if (qrWifiPassword == null) {
        break missingId;
      }

      id = R.id.qr_wifi_section;
      LinearLayout qrWifiSection = ViewBindings.findChildViewById(rootView, id);
      if (qrWifiSection == null) {
        break missingId;
      }

      id = R.id.qr_wifi_security_spinner;
      Spinner qrWifiSecuritySpinner = ViewBindings.findChildViewById(rootView, id);
      if (qrWifiSecuritySpinner == null) {
        break missingId;
      }

      id = R.id.qr_wifi_ssid;
      TextInputEditText qrWifiSsid = ViewBindings.findChildViewById(rootView, id);
      if (qrWifiSsid == null) {
        break missingId;
      }

      id = R.id.quickAddFab;
      FloatingActionButton quickAddFab = ViewBindings.findChildViewById(rootView, id);
      if (quickAddFab == null) {
        break missingId;
      }

      // The FrameLayout cast rejects a root of another class with ClassCastException, only after
      // every lookup has passed. Arguments follow the constructor's order exactly.
      return new ActivityQrGeneratorBinding((FrameLayout) rootView, headerCard, qrClearHistoryBtn,
          qrGenerateBtn, qrHistoryRecycler, qrImageView, qrProgressBar, qrSaveBtn, qrShareBtn,
          qrSimpleInput, qrSimpleInputLayout, qrToolbar, qrTypeSpinner, qrVcardEmail, qrVcardName,
          qrVcardPhone, qrVcardSection, qrWifiPassword, qrWifiSection, qrWifiSecuritySpinner,
          qrWifiSsid, quickAddFab);
    }
    // e.g. "com.fendalin.captureapp:id/qr_wifi_ssid" if only the Wi-Fi SSID field is missing. The
    // message is carried by a NullPointerException, which callers have to catch under that type.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
