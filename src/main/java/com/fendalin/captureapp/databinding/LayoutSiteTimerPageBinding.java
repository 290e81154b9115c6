/*
 * Holds typed references to the 27 views of the layout_site_timer_page layout that the code looks
 * up by ID, so callers reach each widget without repeated lookups. Both inflate methods turn the
 * layout resource into a view tree and pass its root to bind. Bind fetches every required ID under
 * that root and either builds the holder or throws. Every field is final and set once in the
 * private constructor, so a binding keeps pointing at the one tree it was bound from. Callers show
 * getRoot() on screen and reach widgets through the public fields.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

/**
 * Implements ViewBinding so code that only knows the interface can still obtain the root through
 * getRoot without knowing this layout type.
 */
public final class LayoutSiteTimerPageBinding implements ViewBinding {
  /**
   * Root of the bound tree, kept private and exposed through getRoot; it is typed as LinearLayout
   * because bind casts the root to that class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button timerPageCdAlarmSoundBtn;

  @NonNull
  public final LinearLayout timerPageCdContent;

  @NonNull
  public final TextView timerPageCdDisplay;

  @NonNull
  public final LinearLayout timerPageCdHeader;

  /**
   * One of three NumberPicker fields, with Minutes and Seconds; the binding sets no minimum or
   * maximum on them, so the code that uses them decides their ranges.
   */
  @NonNull
  public final NumberPicker timerPageCdHours;

  @NonNull
  public final NumberPicker timerPageCdMinutes;

  @NonNull
  public final Button timerPageCdPauseBtn;

  @NonNull
  public final Button timerPageCdResetBtn;

  @NonNull
  public final NumberPicker timerPageCdSeconds;

  @NonNull
  public final Button timerPageCdStartBtn;

  @NonNull
  public final TextView timerPageCdToggle;

  /**
   * Typed as the appcompat SwitchCompat, so if the view under this ID has any other class, bind
   * throws ClassCastException when it assigns the result.
   */
  @NonNull
  public final SwitchCompat timerPageCdVibrateSwitch;

  @NonNull
  public final Button timerPageClearBtn;

  @NonNull
  public final EditText timerPageLabelInput;

  @NonNull
  public final Button timerPageLapBtn;

  @NonNull
  public final EditText timerPageLapDescInput;

  @NonNull
  public final LinearLayout timerPageLapsContent;

  @NonNull
  public final LinearLayout timerPageLapsHeader;

  /**
   * The binding attaches no adapter or layout manager, and a RecyclerView without a layout manager
   * lays out no items, so the caller must set both.
   */
  @NonNull
  public final RecyclerView timerPageLapsRv;

  @NonNull
  public final TextView timerPageLapsToggle;

  @NonNull
  public final Button timerPageSaveAsNoteBtn;

  @NonNull
  public final Button timerPageStartBtn;

  @NonNull
  public final Button timerPageStopBtn;

  @NonNull
  public final LinearLayout timerPageSwContent;

  @NonNull
  public final TextView timerPageSwDisplay;

  @NonNull
  public final LinearLayout timerPageSwHeader;

  @NonNull
  public final TextView timerPageSwToggle;

  /**
   * Private, so instances come only from bind, which has already checked every argument against
   * null; the constructor itself only stores them.
   */
  private LayoutSiteTimerPageBinding(@NonNull LinearLayout rootView,
      @NonNull Button timerPageCdAlarmSoundBtn, @NonNull LinearLayout timerPageCdContent,
      @NonNull TextView timerPageCdDisplay, @NonNull LinearLayout timerPageCdHeader,
      @NonNull NumberPicker timerPageCdHours, @NonNull NumberPicker timerPageCdMinutes,
      @NonNull Button timerPageCdPauseBtn, @NonNull Button timerPageCdResetBtn,
      @NonNull NumberPicker timerPageCdSeconds, @NonNull Button timerPageCdStartBtn,
      @NonNull TextView timerPageCdToggle, @NonNull SwitchCompat timerPageCdVibrateSwitch,
      @NonNull Button timerPageClearBtn, @NonNull EditText timerPageLabelInput,
      @NonNull Button timerPageLapBtn, @NonNull EditText timerPageLapDescInput,
      @NonNull LinearLayout timerPageLapsContent, @NonNull LinearLayout timerPageLapsHeader,
      @NonNull RecyclerView timerPageLapsRv, @NonNull TextView timerPageLapsToggle,
      @NonNull Button timerPageSaveAsNoteBtn, @NonNull Button timerPageStartBtn,
      @NonNull Button timerPageStopBtn, @NonNull LinearLayout timerPageSwContent,
      @NonNull TextView timerPageSwDisplay, @NonNull LinearLayout timerPageSwHeader,
      @NonNull TextView timerPageSwToggle) {
    this.rootView = rootView;
    this.timerPageCdAlarmSoundBtn = timerPageCdAlarmSoundBtn;
    this.timerPageCdContent = timerPageCdContent;
    this.timerPageCdDisplay = timerPageCdDisplay;
    this.timerPageCdHeader = timerPageCdHeader;
    this.timerPageCdHours = timerPageCdHours;
    this.timerPageCdMinutes = timerPageCdMinutes;
    this.timerPageCdPauseBtn = timerPageCdPauseBtn;
    this.timerPageCdResetBtn = timerPageCdResetBtn;
    this.timerPageCdSeconds = timerPageCdSeconds;
    this.timerPageCdStartBtn = timerPageCdStartBtn;
    this.timerPageCdToggle = timerPageCdToggle;
    this.timerPageCdVibrateSwitch = timerPageCdVibrateSwitch;
    this.timerPageClearBtn = timerPageClearBtn;
    this.timerPageLabelInput = timerPageLabelInput;
    this.timerPageLapBtn = timerPageLapBtn;
    this.timerPageLapDescInput = timerPageLapDescInput;
    this.timerPageLapsContent = timerPageLapsContent;
    this.timerPageLapsHeader = timerPageLapsHeader;
    this.timerPageLapsRv = timerPageLapsRv;
    this.timerPageLapsToggle = timerPageLapsToggle;
    this.timerPageSaveAsNoteBtn = timerPageSaveAsNoteBtn;
    this.timerPageStartBtn = timerPageStartBtn;
    this.timerPageStopBtn = timerPageStopBtn;
    this.timerPageSwContent = timerPageSwContent;
    this.timerPageSwDisplay = timerPageSwDisplay;
    this.timerPageSwHeader = timerPageSwHeader;
    this.timerPageSwToggle = timerPageSwToggle;
  }

  /**
   * Returns the same LinearLayout that bind received; after inflate(inflater) it has no parent, so
   * the caller must add it somewhere for it to show.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the inflater has no parent from which to build LayoutParams, and
   * layout_ attributes on the root are dropped unless the caller sets params later.
   */
  @NonNull
  public static LayoutSiteTimerPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is called on it.
   */
  @NonNull
  public static LayoutSiteTimerPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build LayoutParams from parent but return the
    // inflated root itself rather than parent, so bind always receives the layout's own root.
    View root = inflater.inflate(R.layout.layout_site_timer_page, parent, false);
    if (attachToParent) {
      // Attaching happens before bind, so if bind then throws on a missing ID, the root has
      // already been added to parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the 27 IDs in a fixed order. For example, if the first four views are found but
   * timerPageCdHours is absent, id holds R.id.timerPageCdHours at the break and that name appears
   * in the exception.
   */
  @NonNull
  public static LayoutSiteTimerPageBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    // The labeled block lets each failed lookup jump straight to the error path with id still set,
    // instead of nesting 27 ifs; the block can only be left by a break or by the return at its
    // end.
    missingId: {
      id = R.id.timerPageCdAlarmSoundBtn;
      Button timerPageCdAlarmSoundBtn = ViewBindings.findChildViewById(rootView, id);
      if (timerPageCdAlarmSoundBtn == null) {
        break missingId;
      }

      id = R.id.timerPageCdContent;
      LinearLayout timerPageCdContent = ViewBindings.findChildViewById(rootView, id);
      if (timerPageCdContent == null) {
        break missingId;
      }

      id = R.id.timerPageCdDisplay;
      TextView timerPageCdDisplay = ViewBindings.findChildViewById(rootView, id);
      if (timerPageCdDisplay == null) {
        break missingId;
      }

      id = R.id.timerPageCdHeader;
      LinearLayout timerPageCdHeader = ViewBindings.findChildViewById(rootView, id);
      if (timerPageCdHeader == null) {
        break missingId;
      }

      id = R.id.timerPageCdHours;
      NumberPicker timerPageCdHours = ViewBindings.findChildViewById(rootView, id);
      if (timerPageCdHours == null) {
        break missingId;
      }

      id = R.id.timerPageCdMinutes;
      NumberPicker timerPageCdMinutes = ViewBindings.findChildViewById(rootView, id);
      if (timerPageCdMinutes == null) {
        break missingId;
      }

      id = R.id.timerPageCdPauseBtn;
      Button timerPageCdPauseBtn = ViewBindings.findChildViewById(rootView, id);
      if (timerPageCdPauseBtn == null) {
        break missingId;
      }

      id = R.id.timerPageCdResetBtn;
      Button timerPageCdResetBtn = ViewBindings.findChildViewById(rootView, id);
      if (timerPageCdResetBtn == null) {
        break missingId;
      }

      id = R.id.timerPageCdSeconds;
      NumberPicker timerPageCdSeconds = ViewBindings.findChildViewById(rootView, id);
      if (timerPageCdSeconds == null) {
        break missingId;
      }

      id = R.id.timerPageCdStartBtn;
      Button timerPageCdStartBtn = ViewBindings.findChildViewById(rootView, id);
      if (timerPageCdStartBtn == null) {
        break missingId;
      }

      id = R.id.timerPageCdToggle;
      TextView timerPageCdToggle = ViewBindings.findChildViewById(rootView, id);
      if (timerPageCdToggle == null) {
        break missingId;
      }

      id = R.id.timerPageCdVibrateSwitch;
      SwitchCompat timerPageCdVibrateSwitch = ViewBindings.findChildViewById(rootView, id);
      if (timerPageCdVibrateSwitch == null) {
        break missingId;
      }

      id = R.id.timerPageClearBtn;
      Button timerPageClearBtn = ViewBindings.findChildViewById(rootView, id);
      if (timerPageClearBtn == null) {
        break missingId;
      }

      id = R.id.timerPageLabelInput;
      EditText timerPageLabelInput = ViewBindings.findChildViewById(rootView, id);
      if (timerPageLabelInput == null) {
        break missingId;
      }

      id = R.id.timerPageLapBtn;
      Button timerPageLapBtn = ViewBindings.findChildViewById(rootView, id);
      if (timerPageLapBtn == null) {
        break missingId;
      }

      id = R.id.timerPageLapDescInput;
      EditText timerPageLapDescInput = ViewBindings.findChildViewById(rootView, id);
      if (timerPageLapDescInput == null) {
        break missingId;
      }

      id = R.id.timerPageLapsContent;
      LinearLayout timerPageLapsContent = ViewBindings.findChildViewById(rootView, id);
      if (timerPageLapsContent == null) {
        break missingId;
      }

      id = R.id.timerPageLapsHeader;
      LinearLayout timerPageLapsHeader = ViewBindings.findChildViewById(rootView, id);
      if (timerPageLapsHeader == null) {
        break missingId;
      }

      id = R.id.timerPageLapsRv;
      RecyclerView timerPageLapsRv = ViewBindings.findChildViewById(rootView, id);
      if (timerPageLapsRv == null) {
        break missingId;
      }

      id = R.id.timerPageLapsToggle;
      TextView timerPageLapsToggle = ViewBindings.findChildViewById(rootView, id);
      if (timerPageLapsToggle == null) {
        break missingId;
      }

      id = R.id.timerPageSaveAsNoteBtn;
      Button timerPageSaveAsNoteBtn = ViewBindings.findChildViewById(rootView, id);
      if (timerPageSaveAsNoteBtn == null) {
        break missingId;
      }

      id = R.id.timerPageStartBtn;
      Button timerPageStartBtn = ViewBindings.findChildViewById(rootView, id);
      if (timerPageStartBtn == null) {
        break missingId;
      }

      id = R.id.timerPageStopBtn;
      Button timerPageStopBtn = ViewBindings.findChildViewById(rootView, id);
      if (timerPageStopBtn == null) {
        break missingId;
      }

      id = R.id.timerPageSwContent;
      LinearLayout timerPageSwContent = ViewBindings.findChildViewById(rootView, id);
      if (timerPageSwContent == null) {
        break missingId;
      }

      id = R.id.timerPageSwDisplay;
      TextView timerPageSwDisplay = ViewBindings.findChildViewById(rootView, id);
      if (timerPageSwDisplay == null) {
        break missingId;
      }

      id = R.id.timerPageSwHeader;
      LinearLayout timerPageSwHeader = ViewBindings.findChildViewById(rootView, id);
      if (timerPageSwHeader == null) {
        break missingId;
      }

      id = R.id.timerPageSwToggle;
      TextView timerPageSwToggle = ViewBindings.findChildViewById(rootView, id);
      if (timerPageSwToggle == null) {
        break missingId;
      }

      // Reached only when all 27 lookups succeeded; the cast still throws ClassCastException if
      // the root is not a LinearLayout.
      return new LayoutSiteTimerPageBinding((LinearLayout) rootView, timerPageCdAlarmSoundBtn,
          timerPageCdContent, timerPageCdDisplay, timerPageCdHeader, timerPageCdHours,
          timerPageCdMinutes, timerPageCdPauseBtn, timerPageCdResetBtn, timerPageCdSeconds,
          timerPageCdStartBtn, timerPageCdToggle, timerPageCdVibrateSwitch, timerPageClearBtn,
          timerPageLabelInput, timerPageLapBtn, timerPageLapDescInput, timerPageLapsContent,
          timerPageLapsHeader, timerPageLapsRv, timerPageLapsToggle, timerPageSaveAsNoteBtn,
          timerPageStartBtn, timerPageStopBtn, timerPageSwContent, timerPageSwDisplay,
          timerPageSwHeader, timerPageSwToggle);
    }
    // getResourceName gives the full package:type/entry form, such as
    // com.fendalin.captureapp:id/timerPageCdDisplay, so the message points at the exact layout ID.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so callers need no try block; it is raised when the
    // inflated tree lacks an ID that this class requires.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
