/*
 * Binds the views of the tab_drive_cloner layout to typed fields: buttons, spinners, a progress
 * bar, text views, edit fields and switches. Callers get an instance from either inflate overload
 * or from bind on an existing tree; inflate only builds the tree and delegates to bind. bind
 * resolves thirteen children by id, takes the root itself as driveClonerTabContent, and calls the
 * private constructor only when every lookup succeeded. If any view is missing, it throws a
 * NullPointerException naming that view's resource, so a mismatch between this class and the
 * layout surfaces as soon as binding is attempted.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class TabDriveClonerBinding implements ViewBinding {
  /**
   * Same object as driveClonerTabContent; getRoot returns this one.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button driveClonerCancelBtn;

  @NonNull
  public final TextView driveClonerLogText;

  @NonNull
  public final ProgressBar driveClonerProgressBar;

  @NonNull
  public final Spinner driveClonerSourceSpinner;

  @NonNull
  public final Button driveClonerStartBtn;

  @NonNull
  public final TextView driveClonerStatusText;

  /**
   * Set from the root view rather than found by id, so it exists whenever the root is a
   * FrameLayout.
   */
  @NonNull
  public final FrameLayout driveClonerTabContent;

  @NonNull
  public final Spinner driveClonerTargetSpinner;

  /**
   * Exposes the raw field; this class reads no value from it and applies no parsing or range
   * check.
   */
  @NonNull
  public final EditText settingsDriveClonerBufferKb;

  @NonNull
  public final Switch settingsDriveClonerEnabledSwitch;

  @NonNull
  public final EditText settingsDriveClonerMaxFileMb;

  @NonNull
  public final Switch settingsMenuPreviewInTabSwitch;

  @NonNull
  public final Switch settingsSearchContextAwareSwitch;

  @NonNull
  public final Switch settingsSearchDefaultVisibleSwitch;

  /**
   * Private: instances come only from bind, which passes a view for every argument only after each
   * lookup has succeeded.
   */
  private TabDriveClonerBinding(@NonNull FrameLayout rootView,
      @NonNull Button driveClonerCancelBtn, @NonNull TextView driveClonerLogText,
      @NonNull ProgressBar driveClonerProgressBar, @NonNull Spinner driveClonerSourceSpinner,
      @NonNull Button driveClonerStartBtn, @NonNull TextView driveClonerStatusText,
      @NonNull FrameLayout driveClonerTabContent, @NonNull Spinner driveClonerTargetSpinner,
      @NonNull EditText settingsDriveClonerBufferKb,
      @NonNull Switch settingsDriveClonerEnabledSwitch,
      @NonNull EditText settingsDriveClonerMaxFileMb,
      @NonNull Switch settingsMenuPreviewInTabSwitch,
      @NonNull Switch settingsSearchContextAwareSwitch,
      @NonNull Switch settingsSearchDefaultVisibleSwitch) {
    this.rootView = rootView;
    this.driveClonerCancelBtn = driveClonerCancelBtn;
    this.driveClonerLogText = driveClonerLogText;
    this.driveClonerProgressBar = driveClonerProgressBar;
    this.driveClonerSourceSpinner = driveClonerSourceSpinner;
    this.driveClonerStartBtn = driveClonerStartBtn;
    this.driveClonerStatusText = driveClonerStatusText;
    this.driveClonerTabContent = driveClonerTabContent;
    this.driveClonerTargetSpinner = driveClonerTargetSpinner;
    this.settingsDriveClonerBufferKb = settingsDriveClonerBufferKb;
    this.settingsDriveClonerEnabledSwitch = settingsDriveClonerEnabledSwitch;
    this.settingsDriveClonerMaxFileMb = settingsDriveClonerMaxFileMb;
    this.settingsMenuPreviewInTabSwitch = settingsMenuPreviewInTabSwitch;
    this.settingsSearchContextAwareSwitch = settingsSearchContextAwareSwitch;
    this.settingsSearchDefaultVisibleSwitch = settingsSearchDefaultVisibleSwitch;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabDriveClonerBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached variant; the caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabDriveClonerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here even when attaching, so inflate returns the layout root rather
    // than the parent; the parent argument only supplies layout params, and addView below does the
    // attaching.
    View root = inflater.inflate(R.layout.tab_drive_cloner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabDriveClonerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // break jumps to the code after this block with id left at the failing lookup. For example, if
    // settingsDriveClonerMaxFileMb is absent, nine lookups succeed, the tenth breaks, and the
    // message names that id.
    missingId: {
      id = R.id.driveClonerCancelBtn;
      Button driveClonerCancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (driveClonerCancelBtn == null) {
        break missingId;
      }

      id = R.id.driveClonerLogText;
      TextView driveClonerLogText = ViewBindings.findChildViewById(rootView, id);
      if (driveClonerLogText == null) {
        break missingId;
      }

      id = R.id.driveClonerProgressBar;
      ProgressBar driveClonerProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (driveClonerProgressBar == null) {
        break missingId;
      }

      id = R.id.driveClonerSourceSpinner;
      Spinner driveClonerSourceSpinner = ViewBindings.findChildViewById(rootView, id);
      if (driveClonerSourceSpinner == null) {
        break missingId;
      }

      id = R.id.driveClonerStartBtn;
      Button driveClonerStartBtn = ViewBindings.findChildViewById(rootView, id);
      if (driveClonerStartBtn == null) {
        break missingId;
      }

      id = R.id.driveClonerStatusText;
      TextView driveClonerStatusText = ViewBindings.findChildViewById(rootView, id);
      if (driveClonerStatusText == null) {
        break missingId;
      }

      // No lookup and no break here: the root view fills this field, placed in name order among
      // the lookups.
      FrameLayout driveClonerTabContent = (FrameLayout) rootView;

      id = R.id.driveClonerTargetSpinner;
      Spinner driveClonerTargetSpinner = ViewBindings.findChildViewById(rootView, id);
      if (driveClonerTargetSpinner == null) {
        break missingId;
      }

      id = R.id.settingsDriveClonerBufferKb;
      EditText settingsDriveClonerBufferKb = ViewBindings.findChildViewById(rootView, id);
      if (settingsDriveClonerBufferKb == null) {
        break missingId;
      }

      id = R.id.settingsDriveClonerEnabledSwitch;
      Switch settingsDriveClonerEnabledSwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingsDriveClonerEnabledSwitch == null) {
        break missingId;
      }

      id = R.id.settingsDriveClonerMaxFileMb;
      EditText settingsDriveClonerMaxFileMb = ViewBindings.findChildViewById(rootView, id);
      if (settingsDriveClonerMaxFileMb == null) {
        break missingId;
      }

      id = R.id.settingsMenuPreviewInTabSwitch;
      Switch settingsMenuPreviewInTabSwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingsMenuPreviewInTabSwitch == null) {
        break missingId;
      }

      id = R.id.settingsSearchContextAwareSwitch;
      Switch settingsSearchContextAwareSwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingsSearchContextAwareSwitch == null) {
        break missingId;
      }

      id = R.id.settingsSearchDefaultVisibleSwitch;
      Switch settingsSearchDefaultVisibleSwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingsSearchDefaultVisibleSwitch == null) {
        break missingId;
      }

      // All lookups passed, so every field of the new binding is non-null, as its annotation
      // states.
      return new TabDriveClonerBinding((FrameLayout) rootView, driveClonerCancelBtn,
          driveClonerLogText, driveClonerProgressBar, driveClonerSourceSpinner, driveClonerStartBtn,
          driveClonerStatusText, driveClonerTabContent, driveClonerTargetSpinner,
          settingsDriveClonerBufferKb, settingsDriveClonerEnabledSwitch,
          settingsDriveClonerMaxFileMb, settingsMenuPreviewInTabSwitch,
          settingsSearchContextAwareSwitch, settingsSearchDefaultVisibleSwitch);
    }
    // Converts the numeric id into its package:type/entry name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
