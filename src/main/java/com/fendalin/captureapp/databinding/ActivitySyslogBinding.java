/*
 * Gives typed access to the views of the activity_syslog layout: port and filter entry, start/stop
 * and clear buttons, auto-scroll checkbox, status text, tabs and the message list. inflate builds
 * the tree from R.layout.activity_syslog and passes the root to bind. bind looks up all eleven
 * required children before calling the private constructor, so a returned instance never holds a
 * null view. A missing view instead ends in a NullPointerException naming the first absent ID.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.fendalin.captureapp.R;

/**
 * Holds final references that are set once, so each instance belongs to one inflated tree.
 */
public final class ActivitySyslogBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CardView headerCard;

  @NonNull
  public final FloatingActionButton quickAddFab;

  @NonNull
  public final CheckBox syslogAutoScroll;

  @NonNull
  public final Button syslogClear;

  @NonNull
  public final EditText syslogFilter;

  /**
   * Bound from R.id.syslogPort as a plain EditText. Any port number typed here reaches callers
   * only as text.
   */
  @NonNull
  public final EditText syslogPort;

  /**
   * The list view for log entries. Its adapter and layout manager are set outside this class.
   */
  @NonNull
  public final RecyclerView syslogRecycler;

  @NonNull
  public final Button syslogStartStop;

  @NonNull
  public final TextView syslogStatus;

  @NonNull
  public final TabLayout syslogTabLayout;

  @NonNull
  public final Toolbar syslogToolbar;

  /**
   * Private, so bind is the only way to create an instance, and only after every lookup succeeded.
   */
  private ActivitySyslogBinding(@NonNull FrameLayout rootView, @NonNull CardView headerCard,
      @NonNull FloatingActionButton quickAddFab, @NonNull CheckBox syslogAutoScroll,
      @NonNull Button syslogClear, @NonNull EditText syslogFilter, @NonNull EditText syslogPort,
      @NonNull RecyclerView syslogRecycler, @NonNull Button syslogStartStop,
      @NonNull TextView syslogStatus, @NonNull TabLayout syslogTabLayout,
      @NonNull Toolbar syslogToolbar) {
    this.rootView = rootView;
    this.headerCard = headerCard;
    this.quickAddFab = quickAddFab;
    this.syslogAutoScroll = syslogAutoScroll;
    this.syslogClear = syslogClear;
    this.syslogFilter = syslogFilter;
    this.syslogPort = syslogPort;
    this.syslogRecycler = syslogRecycler;
    this.syslogStartStop = syslogStartStop;
    this.syslogStatus = syslogStatus;
    this.syslogTabLayout = syslogTabLayout;
    this.syslogToolbar = syslogToolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returned as a FrameLayout, the root type the constructor receives through bind's cast.
    return rootView;
  }

  @NonNull
  public static ActivitySyslogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so no container layout params are applied and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySyslogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving the inflater the parent only supplies matching layout params. Because attachToRoot is
    // false, the layout's own root is returned for bind.
    View root = inflater.inflate(R.layout.activity_syslog, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches rootView's descendants by ID in field order. rootView must be a FrameLayout, or the
   * cast in the return throws ClassCastException.
   */
  @NonNull
  public static ActivitySyslogBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's ID.
    int id;
    // Example: if syslogStatus were missing, seven lookups succeed, id ends at R.id.syslogStatus,
    // and the break lands after this block.
    missingId: {
      id = R.id.headerCard;
      CardView headerCard = ViewBindings.findChildViewById(rootView, id);
      if (headerCard == null) {
        break missingId;
      }

      id = R.id.quickAddFab;
      FloatingActionButton quickAddFab = ViewBindings.findChildViewById(rootView, id);
      if (quickAddFab == null) {
        break missingId;
      }

      id = R.id.syslogAutoScroll;
      CheckBox syslogAutoScroll = ViewBindings.findChildViewById(rootView, id);
      if (syslogAutoScroll == null) {
        break missingId;
      }

      id = R.id.syslogClear;
      Button syslogClear = ViewBindings.findChildViewById(rootView, id);
      if (syslogClear == null) {
        break missingId;
      }

      id = R.id.syslogFilter;
      EditText syslogFilter = ViewBindings.findChildViewById(rootView, id);
      if (syslogFilter == null) {
        break missingId;
      }

      id = R.id.syslogPort;
      EditText syslogPort = ViewBindings.findChildViewById(rootView, id);
      if (syslogPort == null) {
        break missingId;
      }

      id = R.id.syslogRecycler;
      RecyclerView syslogRecycler = ViewBindings.findChildViewById(rootView, id);
      if (syslogRecycler == null) {
        break missingId;
      }

      id = R.id.syslogStartStop;
      Button syslogStartStop = ViewBindings.findChildViewById(rootView, id);
      if (syslogStartStop == null) {
        break missingId;
      }

      id = R.id.syslogStatus;
      TextView syslogStatus = ViewBindings.findChildViewById(rootView, id);
      if (syslogStatus == null) {
        break missingId;
      }

      id = R.id.syslogTabLayout;
      TabLayout syslogTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (syslogTabLayout == null) {
        break missingId;
      }

      id = R.id.syslogToolbar;
      Toolbar syslogToolbar = ViewBindings.findChildViewById(rootView, id);
      if (syslogToolbar == null) {
        break missingId;
      }

      // Reached only after all eleven views were found.
      return new ActivitySyslogBinding((FrameLayout) rootView, headerCard, quickAddFab,
          syslogAutoScroll, syslogClear, syslogFilter, syslogPort, syslogRecycler,
          syslogStartStop, syslogStatus, syslogTabLayout, syslogToolbar);
    }
    // The full resource name, rather than the integer ID, goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
