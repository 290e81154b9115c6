/*
 * Binds the views of the tab_site_timer layout to typed final fields, so callers reach each widget
 * without repeated findViewById calls. Both inflate overloads inflate the layout and hand its root
 * to bind. bind looks up every required child by id in a fixed order and passes them all to the
 * private constructor. It stops at the first id it cannot find and throws a NullPointerException
 * naming that resource, so a returned binding never holds a null field. The LinearLayout root
 * serves both as getRoot() and as the tab content field, and the class keeps no other state.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.fendalin.captureapp.R;

/**
 * Instances are immutable holders: every field is final and set once in the constructor, which
 * only bind calls.
 */
public final class TabSiteTimerBinding implements ViewBinding {
  /**
   * The inflated layout root, returned by getRoot(); it is the same object as siteTimerTabContent.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The view fields are public so callers read them directly; each is non-null because bind
   * returns only after all 34 id lookups succeed.
   */
  @NonNull
  public final TextView siteTimerActiveQuickAlarmStatus;

  @NonNull
  public final Button siteTimerAddMilestoneBtn;

  @NonNull
  public final Button siteTimerAddPresetBtn;

  @NonNull
  public final Button siteTimerAddScheduledAlarmBtn;

  @NonNull
  public final Button siteTimerAddTabBtn;

  /**
   * The alarm clock, milestone alerts, named milestones and presets groups each expose the same
   * four views: a container LinearLayout, a header LinearLayout, and title and toggle TextViews.
   */
  @NonNull
  public final LinearLayout siteTimerAlarmClockContainer;

  @NonNull
  public final LinearLayout siteTimerAlarmClockHeader;

  @NonNull
  public final TextView siteTimerAlarmClockTitle;

  @NonNull
  public final TextView siteTimerAlarmClockToggle;

  @NonNull
  public final Button siteTimerAlarmsDisableAllBtn;

  @NonNull
  public final Button siteTimerAlarmsEnableAllBtn;

  @NonNull
  public final LinearLayout siteTimerMilestoneAlertsContainer;

  @NonNull
  public final LinearLayout siteTimerMilestoneAlertsHeader;

  @NonNull
  public final TextView siteTimerMilestoneAlertsTitle;

  @NonNull
  public final TextView siteTimerMilestoneAlertsToggle;

  /**
   * The binding does no parsing of this EditText, so callers must convert and validate its text
   * themselves.
   */
  @NonNull
  public final EditText siteTimerMilestoneIntervalMinutes;

  /**
   * The binding only locates this RecyclerView and sets no adapter on it; callers attach one
   * before it can show items.
   */
  @NonNull
  public final RecyclerView siteTimerMilestoneRecyclerView;

  @NonNull
  public final Button siteTimerMilestoneSetBtn;

  @NonNull
  public final TextView siteTimerMilestoneStatusText;

  @NonNull
  public final LinearLayout siteTimerNamedMilestonesContainer;

  @NonNull
  public final LinearLayout siteTimerNamedMilestonesHeader;

  @NonNull
  public final TextView siteTimerNamedMilestonesTitle;

  @NonNull
  public final TextView siteTimerNamedMilestonesToggle;

  @NonNull
  public final EditText siteTimerNewPresetLabel;

  @NonNull
  public final EditText siteTimerNewPresetMinutes;

  /**
   * The binding only locates this FrameLayout; anything shown inside it is added by callers.
   */
  @NonNull
  public final FrameLayout siteTimerPageContainer;

  @NonNull
  public final LinearLayout siteTimerPagesAndShared;

  @NonNull
  public final LinearLayout siteTimerPresetsContainer;

  @NonNull
  public final LinearLayout siteTimerPresetsHeader;

  @NonNull
  public final TextView siteTimerPresetsTitle;

  @NonNull
  public final TextView siteTimerPresetsToggle;

  /**
   * A FlexboxLayout from the Google flexbox library rather than a platform layout; the binding
   * adds no children to it.
   */
  @NonNull
  public final FlexboxLayout siteTimerQuickAlarmPresetsContainer;

  @NonNull
  public final RecyclerView siteTimerScheduledAlarmsRecyclerView;

  /**
   * Not looked up by id: bind assigns the root view here, so this field and getRoot() return the
   * same LinearLayout.
   */
  @NonNull
  public final LinearLayout siteTimerTabContent;

  @NonNull
  public final LinearLayout siteTimerTabStrip;

  /**
   * Private, so bind is the only way to build an instance. Parameter order must match the argument
   * order in bind's return statement exactly, since many arguments share a type and a swap would
   * still compile.
   */
  private TabSiteTimerBinding(@NonNull LinearLayout rootView,
      @NonNull TextView siteTimerActiveQuickAlarmStatus,
      @NonNull Button siteTimerAddMilestoneBtn, @NonNull Button siteTimerAddPresetBtn,
      @NonNull Button siteTimerAddScheduledAlarmBtn, @NonNull Button siteTimerAddTabBtn,
      @NonNull LinearLayout siteTimerAlarmClockContainer,
      @NonNull LinearLayout siteTimerAlarmClockHeader, @NonNull TextView siteTimerAlarmClockTitle,
      @NonNull TextView siteTimerAlarmClockToggle, @NonNull Button siteTimerAlarmsDisableAllBtn,
      @NonNull Button siteTimerAlarmsEnableAllBtn,
      @NonNull LinearLayout siteTimerMilestoneAlertsContainer,
      @NonNull LinearLayout siteTimerMilestoneAlertsHeader,
      @NonNull TextView siteTimerMilestoneAlertsTitle,
      @NonNull TextView siteTimerMilestoneAlertsToggle,
      @NonNull EditText siteTimerMilestoneIntervalMinutes,
      @NonNull RecyclerView siteTimerMilestoneRecyclerView,
      @NonNull Button siteTimerMilestoneSetBtn, @NonNull TextView siteTimerMilestoneStatusText,
      @NonNull LinearLayout siteTimerNamedMilestonesContainer,
      @NonNull LinearLayout siteTimerNamedMilestonesHeader,
      @NonNull TextView siteTimerNamedMilestonesTitle,
      @NonNull TextView siteTimerNamedMilestonesToggle, @NonNull EditText siteTimerNewPresetLabel,
      @NonNull EditText siteTimerNewPresetMinutes, @NonNull FrameLayout siteTimerPageContainer,
      @NonNull LinearLayout siteTimerPagesAndShared,
      @NonNull LinearLayout siteTimerPresetsContainer, @NonNull LinearLayout siteTimerPresetsHeader,
      @NonNull TextView siteTimerPresetsTitle, @NonNull TextView siteTimerPresetsToggle,
      @NonNull FlexboxLayout siteTimerQuickAlarmPresetsContainer,
      @NonNull RecyclerView siteTimerScheduledAlarmsRecyclerView,
      @NonNull LinearLayout siteTimerTabContent, @NonNull LinearLayout siteTimerTabStrip) {
    // Stores references only; the views remain part of the layout tree under rootView.
    this.rootView = rootView;
    this.siteTimerActiveQuickAlarmStatus = siteTimerActiveQuickAlarmStatus;
    this.siteTimerAddMilestoneBtn = siteTimerAddMilestoneBtn;
    this.siteTimerAddPresetBtn = siteTimerAddPresetBtn;
    this.siteTimerAddScheduledAlarmBtn = siteTimerAddScheduledAlarmBtn;
    this.siteTimerAddTabBtn = siteTimerAddTabBtn;
    this.siteTimerAlarmClockContainer = siteTimerAlarmClockContainer;
    this.siteTimerAlarmClockHeader = siteTimerAlarmClockHeader;
    this.siteTimerAlarmClockTitle = siteTimerAlarmClockTitle;
    this.siteTimerAlarmClockToggle = siteTimerAlarmClockToggle;
    this.siteTimerAlarmsDisableAllBtn = siteTimerAlarmsDisableAllBtn;
    this.siteTimerAlarmsEnableAllBtn = siteTimerAlarmsEnableAllBtn;
    this.siteTimerMilestoneAlertsContainer = siteTimerMilestoneAlertsContainer;
    this.siteTimerMilestoneAlertsHeader = siteTimerMilestoneAlertsHeader;
    this.siteTimerMilestoneAlertsTitle = siteTimerMilestoneAlertsTitle;
    this.siteTimerMilestoneAlertsToggle = siteTimerMilestoneAlertsToggle;
    this.siteTimerMilestoneIntervalMinutes = siteTimerMilestoneIntervalMinutes;
    this.siteTimerMilestoneRecyclerView = siteTimerMilestoneRecyclerView;
    this.siteTimerMilestoneSetBtn = siteTimerMilestoneSetBtn;
    this.siteTimerMilestoneStatusText = siteTimerMilestoneStatusText;
    this.siteTimerNamedMilestonesContainer = siteTimerNamedMilestonesContainer;
    this.siteTimerNamedMilestonesHeader = siteTimerNamedMilestonesHeader;
    this.siteTimerNamedMilestonesTitle = siteTimerNamedMilestonesTitle;
    this.siteTimerNamedMilestonesToggle = siteTimerNamedMilestonesToggle;
    this.siteTimerNewPresetLabel = siteTimerNewPresetLabel;
    this.siteTimerNewPresetMinutes = siteTimerNewPresetMinutes;
    this.siteTimerPageContainer = siteTimerPageContainer;
    this.siteTimerPagesAndShared = siteTimerPagesAndShared;
    this.siteTimerPresetsContainer = siteTimerPresetsContainer;
    this.siteTimerPresetsHeader = siteTimerPresetsHeader;
    this.siteTimerPresetsTitle = siteTimerPresetsTitle;
    this.siteTimerPresetsToggle = siteTimerPresetsToggle;
    this.siteTimerQuickAlarmPresetsContainer = siteTimerQuickAlarmPresetsContainer;
    this.siteTimerScheduledAlarmsRecyclerView = siteTimerScheduledAlarmsRecyclerView;
    this.siteTimerTabContent = siteTimerTabContent;
    this.siteTimerTabStrip = siteTimerTabStrip;
  }

  /**
   * Narrows ViewBinding's View return type to LinearLayout, so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Form with no parent: the root gets no layout params from a container and is attached nowhere.
   */
  @NonNull
  public static TabSiteTimerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabSiteTimerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build the root's layout params from parent while
    // leaving attachment to the step below; with a null parent the root's layout_ attributes are
    // ignored.
    View root = inflater.inflate(R.layout.tab_site_timer, parent, false);
    // Parent must be non-null when attachToParent is true, because it is dereferenced here.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so if a view is missing the exception is thrown with the root
    // already added to parent.
    return bind(root);
  }

  /**
   * Accepts any view whose subtree holds the required ids, not only one from inflate; the root
   * must be a LinearLayout, or the casts below throw ClassCastException.
   */
  @NonNull
  public static TabSiteTimerBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the id of the lookup
    // that failed.
    int id;
    // Labeled block: each null lookup breaks out to the error path below instead of throwing on
    // its own; the block can only end by returning or breaking, so the code after it runs only on
    // failure.
    missingId: {
      // Lookups run in field order. For example, if only siteTimerAddPresetBtn is absent, the
      // first two lookups succeed, id becomes R.id.siteTimerAddPresetBtn, the null check breaks,
      // and the message names that id. Only the first missing view is reported, even if several
      // are absent.
      id = R.id.siteTimerActiveQuickAlarmStatus;
      // findChildViewById searches the root's descendants rather than the root itself and returns
      // null when the id is absent; a view found with that id but of another type fails the
      // implicit cast.
      TextView siteTimerActiveQuickAlarmStatus = ViewBindings.findChildViewById(rootView, id);
      if (siteTimerActiveQuickAlarmStatus == null) {
        break missingId;
      }

      id = R.id.siteTimerAddMilestoneBtn;
      Button siteTimerAddMilestoneBtn = ViewBindings.findChildViewById(rootView, id);
      if (siteTimerAddMilestoneBtn == null) {
        break missingId;
      }

      id = R.id.siteTimerAddPresetBtn;
      Button siteTimerAddPresetBtn = ViewBindings.findChildViewById(rootView, id);
      if (siteTimerAddPresetBtn == null) {
        break missingId;
      }

      id = R.id.siteTimerAddScheduledAlarmBtn;
      Button siteTimerAddScheduledAlarmBtn = ViewBindings.findChildViewById(rootView, id);
      if (siteTimerAddScheduledAlarmBtn == null) {
        break missingId;
      }

      id = R.id.siteTimerAddTabBtn;
      Button siteTimerAddTabBtn = ViewBindings.findChildViewById(rootView, id);
      if (siteTimerAddTabBtn == null) {
        break missingId;
      }

      id = R.id.siteTimerAlarmClockContainer;
      LinearLayout siteTimerAlarmClockContainer = ViewBindings.findChildViewById(rootView, id);
      if (siteTimerAlarmClockContainer == null) {
        break missingId;
      }

      id = R.id.siteTimerAlarmClockHeader;
      LinearLayout siteTimerAlarmClockHeader = ViewBindings.findChildViewById(rootView, id);
      if (siteTimerAlarmClockHeader == null) {
        break missingId;
      }

      id = R.id.siteTimerAlarmClockTitle;
      TextView siteTimerAlarmClockTitle = ViewBindings.findChildViewById(rootView, id);
      if (siteTimerAlarmClockTitle == null) {
        break missingId;
      }

      id = R.id.siteTimerAlarmClockToggle;
      TextView siteTimerAlarmClockToggle = ViewBindings.findChildViewById(rootView, id);
      if (siteTimerAlarmClockToggle == null) {
        break missingId;
      }

      id = R.id.siteTimerAlarmsDisableAllBtn;
      Button siteTimerAlarmsDisableAllBtn = ViewBindings.findChildViewById(rootView, id);
      if (siteTimerAlarmsDisableAllBtn == null) {
        break missingId;
      }

      id = R.id.siteTimerAlarmsEnableAllBtn;
      Button siteTimerAlarmsEnableAllBtn = ViewBindings.findChildViewById(rootView, id);
      if (siteTimerAlarmsEnableAllBtn == null) {
        break missingId;
      }

      id = R.id.siteTimerMilestoneAlertsContainer;
      LinearLayout siteTimerMilestoneAlertsContainer = ViewBindings.findChildViewById(rootView, id);
      if (siteTimerMilestoneAlertsContainer == null) {
        break missingId;
      }

      id = R.id.siteTimerMilestoneAlertsHeader;
      LinearLayout siteTimerMilestoneAlertsHeader = ViewBindings.findChildViewById(rootView, id);
      if (siteTimerMilestoneAlertsHeader == null) {
        break missingId;
      }

      id = R.id.siteTimerMilestoneAlertsTitle;
      TextView siteTimerMilestoneAlertsTitle = ViewBindings.findChildViewById(rootView, id);
      if (siteTimerMilestoneAlertsTitle == null) {
        break missingId;
      }

      id = R.id.siteTimerMilestoneAlertsToggle;
      TextView siteTimerMilestoneAlertsToggle = ViewBindings.findChildViewById(rootView, id);
      if (siteTimerMilestoneAlertsToggle == null) {
        break missingId;
      }

      id = R.id.siteTimerMilestoneIntervalMinutes;
      EditText siteTimerMilestoneIntervalMinutes = ViewBindings.findChildViewById(rootView, id);
      if (siteTimerMilestoneIntervalMinutes == null) {
        break missingId;
      }

      id = R.id.siteTimerMilestoneRecyclerView;
      RecyclerView siteTimerMilestoneRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (siteTimerMilestoneRecyclerView == null) {
        break missingId;
      }

      id = R.id.siteTimerMilestoneSetBtn;
      Button siteTimerMilestoneSetBtn = ViewBindings.findChildViewById(rootView, id);
      if (siteTimerMilestoneSetBtn == null) {
        break missingId;
      }

      id = R.id.siteTimerMilestoneStatusText;
      TextView siteTimerMilestoneStatusText = ViewBindings.findChildViewById(rootView, id);
      if (siteTimerMilestoneStatusText == null) {
        break missingId;
      }

      id = R.id.siteTimerNamedMilestonesContainer;
      LinearLayout siteTimerNamedMilestonesContainer = ViewBindings.findChildViewById(rootView, id);
      if (siteTimerNamedMilestonesContainer == null) {
        break missingId;
      }

      id = R.id.siteTimerNamedMilestonesHeader;
      LinearLayout siteTimerNamedMilestonesHeader = ViewBindings.findChildViewById(rootView, id);
      if (siteTimerNamedMilestonesHeader == null) {
        break missingId;
      }

      id = R.id.siteTimerNamedMilestonesTitle;
      TextView siteTimerNamedMilestonesTitle = ViewBindings.findChildViewById(rootView, id);
      if (siteTimerNamedMilestonesTitle == null) {
        break missingId;
      }

      id = R.id.siteTimerNamedMilestonesToggle;
      TextView siteTimerNamedMilestonesToggle = ViewBindings.findChildViewById(rootView, id);
      if (siteTimerNamedMilestonesToggle == null) {
        break missingId;
      }

      id = R.id.siteTimerNewPresetLabel;
      EditText siteTimerNewPresetLabel = ViewBindings.findChildViewById(rootView, id);
      if (siteTimerNewPresetLabel == null) {
        break missingId;
      }

      id = R.id.siteTimerNewPresetMinutes;
      EditText siteTimerNewPresetMinutes = ViewBindings.findChildViewById(rootView, id);
      if (siteTimerNewPresetMinutes == null) {
        break missingId;
      }

      id = R.id.siteTimerPageContainer;
      FrameLayout siteTimerPageContainer = ViewBindings.findChildViewById(rootView, id);
      if (siteTimerPageContainer == null) {
        break missingId;
      }

      id = R.id.siteTimerPagesAndShared;
      LinearLayout siteTimerPagesAndShared = ViewBindings.findChildViewById(rootView, id);
      if (siteTimerPagesAndShared == null) {
        break missingId;
      }

      id = R.id.siteTimerPresetsContainer;
      LinearLayout siteTimerPresetsContainer = ViewBindings.findChildViewById(rootView, id);
      if (siteTimerPresetsContainer == null) {
        break missingId;
      }

      id = R.id.siteTimerPresetsHeader;
      LinearLayout siteTimerPresetsHeader = ViewBindings.findChildViewById(rootView, id);
      if (siteTimerPresetsHeader == null) {
        break missingId;
      }

      id = R.id.siteTimerPresetsTitle;
      TextView siteTimerPresetsTitle = ViewBindings.findChildViewById(rootView, id);
      if (siteTimerPresetsTitle == null) {
        break missingId;
      }

      id = R.id.siteTimerPresetsToggle;
      TextView siteTimerPresetsToggle = ViewBindings.findChildViewById(rootView, id);
      if (siteTimerPresetsToggle == null) {
        break missingId;
      }

      // Must resolve to a FlexboxLayout, not a platform layout, for the assignment below to
      // succeed.
      id = R.id.siteTimerQuickAlarmPresetsContainer;
      FlexboxLayout siteTimerQuickAlarmPresetsContainer = ViewBindings.findChildViewById(rootView, id);
      if (siteTimerQuickAlarmPresetsContainer == null) {
        break missingId;
      }

      id = R.id.siteTimerScheduledAlarmsRecyclerView;
      RecyclerView siteTimerScheduledAlarmsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (siteTimerScheduledAlarmsRecyclerView == null) {
        break missingId;
      }

      // The root view itself is the tab content container.
      LinearLayout siteTimerTabContent = (LinearLayout) rootView;

      // Last of the 34 lookups; getting past its null check means every required child was found.
      id = R.id.siteTimerTabStrip;
      LinearLayout siteTimerTabStrip = ViewBindings.findChildViewById(rootView, id);
      if (siteTimerTabStrip == null) {
        break missingId;
      }

      // rootView is passed twice, once as the root and once as siteTimerTabContent, both through
      // the same LinearLayout cast.
      return new TabSiteTimerBinding((LinearLayout) rootView, siteTimerActiveQuickAlarmStatus,
          siteTimerAddMilestoneBtn, siteTimerAddPresetBtn, siteTimerAddScheduledAlarmBtn,
          siteTimerAddTabBtn, siteTimerAlarmClockContainer, siteTimerAlarmClockHeader,
          siteTimerAlarmClockTitle, siteTimerAlarmClockToggle, siteTimerAlarmsDisableAllBtn,
          siteTimerAlarmsEnableAllBtn, siteTimerMilestoneAlertsContainer,
          siteTimerMilestoneAlertsHeader, siteTimerMilestoneAlertsTitle,
          siteTimerMilestoneAlertsToggle, siteTimerMilestoneIntervalMinutes,
          siteTimerMilestoneRecyclerView, siteTimerMilestoneSetBtn, siteTimerMilestoneStatusText,
          siteTimerNamedMilestonesContainer, siteTimerNamedMilestonesHeader,
          siteTimerNamedMilestonesTitle, siteTimerNamedMilestonesToggle, siteTimerNewPresetLabel,
          siteTimerNewPresetMinutes, siteTimerPageContainer, siteTimerPagesAndShared,
          siteTimerPresetsContainer, siteTimerPresetsHeader, siteTimerPresetsTitle,
          siteTimerPresetsToggle, siteTimerQuickAlarmPresetsContainer,
          siteTimerScheduledAlarmsRecyclerView, siteTimerTabContent, siteTimerTabStrip);
    }
    // getResourceName turns the int id into its package:type/entry form, such as
    // com.fendalin.captureapp:id/siteTimerAddPresetBtn, so the message names the view rather than
    // a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers get either a complete binding or this exception, never a partial binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
