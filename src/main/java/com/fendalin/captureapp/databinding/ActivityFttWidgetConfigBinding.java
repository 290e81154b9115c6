/*
 * Binds the activity_ftt_widget_config layout, whose root is a ScrollView, to eight required
 * views: five checkboxes, two buttons and a SwitchCompat. inflate builds the view tree from the
 * layout and passes its root to bind. bind looks up the eight ids in declaration order and hands
 * the views to the private constructor. A binding exists only when every view was found; otherwise
 * bind throws a NullPointerException whose message carries the resource name of the first missing
 * id.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class ActivityFttWidgetConfigBinding implements ViewBinding {
  /**
   * Holds the view that bind was given, cast to ScrollView. getRoot returns it with that narrower
   * type, so callers need no cast.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * The five action checkboxes are independent fields. The binding keeps no record of which are
   * checked, so reading the choices means querying each view.
   */
  @NonNull
  public final CheckBox widgetConfigActionLocation;

  @NonNull
  public final CheckBox widgetConfigActionNote;

  @NonNull
  public final CheckBox widgetConfigActionOpen;

  @NonNull
  public final CheckBox widgetConfigActionScan;

  @NonNull
  public final CheckBox widgetConfigActionVoice;

  @NonNull
  public final Button widgetConfigCancelBtn;

  @NonNull
  public final Button widgetConfigSaveBtn;

  @NonNull
  public final SwitchCompat widgetConfigThemeSwitch;

  /**
   * Stores references only; the null checks happen in bind before this is called.
   */
  private ActivityFttWidgetConfigBinding(@NonNull ScrollView rootView,
      @NonNull CheckBox widgetConfigActionLocation, @NonNull CheckBox widgetConfigActionNote,
      @NonNull CheckBox widgetConfigActionOpen, @NonNull CheckBox widgetConfigActionScan,
      @NonNull CheckBox widgetConfigActionVoice, @NonNull Button widgetConfigCancelBtn,
      @NonNull Button widgetConfigSaveBtn, @NonNull SwitchCompat widgetConfigThemeSwitch) {
    this.rootView = rootView;
    this.widgetConfigActionLocation = widgetConfigActionLocation;
    this.widgetConfigActionNote = widgetConfigActionNote;
    this.widgetConfigActionOpen = widgetConfigActionOpen;
    this.widgetConfigActionScan = widgetConfigActionScan;
    this.widgetConfigActionVoice = widgetConfigActionVoice;
    this.widgetConfigCancelBtn = widgetConfigCancelBtn;
    this.widgetConfigSaveBtn = widgetConfigSaveBtn;
    this.widgetConfigThemeSwitch = widgetConfigThemeSwitch;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFttWidgetConfigBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the result is detached and gets no layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFttWidgetConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so that inflate returns the ScrollView root itself, which bind casts.
    // Attaching happens below and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_ftt_widget_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFttWidgetConfigBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // If, say, widgetConfigSaveBtn is missing: the first six lookups succeed, id is set to
    // R.id.widgetConfigSaveBtn, the null result breaks out, and the switch is never looked up.
    missingId: {
      id = R.id.widgetConfigActionLocation;
      CheckBox widgetConfigActionLocation = ViewBindings.findChildViewById(rootView, id);
      if (widgetConfigActionLocation == null) {
        break missingId;
      }

      id = R.id.widgetConfigActionNote;
      CheckBox widgetConfigActionNote = ViewBindings.findChildViewById(rootView, id);
      if (widgetConfigActionNote == null) {
        break missingId;
      }

      id = R.id.widgetConfigActionOpen;
      CheckBox widgetConfigActionOpen = ViewBindings.findChildViewById(rootView, id);
      if (widgetConfigActionOpen == null) {
        break missingId;
      }

      id = R.id.widgetConfigActionScan;
      CheckBox widgetConfigActionScan = ViewBindings.findChildViewById(rootView, id);
      if (widgetConfigActionScan == null) {
        break missingId;
      }

      id = R.id.widgetConfigActionVoice;
      CheckBox widgetConfigActionVoice = ViewBindings.findChildViewById(rootView, id);
      if (widgetConfigActionVoice == null) {
        break missingId;
      }

      id = R.id.widgetConfigCancelBtn;
      Button widgetConfigCancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (widgetConfigCancelBtn == null) {
        break missingId;
      }

      id = R.id.widgetConfigSaveBtn;
      Button widgetConfigSaveBtn = ViewBindings.findChildViewById(rootView, id);
      if (widgetConfigSaveBtn == null) {
        break missingId;
      }

      id = R.id.widgetConfigThemeSwitch;
      SwitchCompat widgetConfigThemeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (widgetConfigThemeSwitch == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeeded. A root that is not a ScrollView fails here
      // with ClassCastException.
      return new ActivityFttWidgetConfigBinding((ScrollView) rootView, widgetConfigActionLocation,
          widgetConfigActionNote, widgetConfigActionOpen, widgetConfigActionScan,
          widgetConfigActionVoice, widgetConfigCancelBtn, widgetConfigSaveBtn,
          widgetConfigThemeSwitch);
    }
    // Runs only after a break, with id naming the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
