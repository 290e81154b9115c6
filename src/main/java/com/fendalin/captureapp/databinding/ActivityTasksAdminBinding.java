/*
 * Gives typed access to the views of the activity_tasks_admin layout: ping and list buttons for
 * plans, projects and tasks, plus status text, response text and a toolbar. inflate creates the
 * tree from R.layout.activity_tasks_admin and hands the root to bind. bind resolves the eight
 * required children in order and only then builds the instance, so no returned field is null. A
 * missing view raises a NullPointerException naming the first ID that was not found.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.fendalin.captureapp.R;

/**
 * Every reference is final and set once by the private constructor.
 */
public final class ActivityTasksAdminBinding implements ViewBinding {
  /**
   * Typed as CoordinatorLayout, unlike the two FrameLayout roots of the other bindings. It is
   * exposed through getRoot().
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CardView headerCard;

  @NonNull
  public final Button tasksAdminListPlansBtn;

  @NonNull
  public final Button tasksAdminListProjectsBtn;

  @NonNull
  public final Button tasksAdminListTasksBtn;

  @NonNull
  public final Button tasksAdminPingBtn;

  @NonNull
  public final TextView tasksAdminResponse;

  @NonNull
  public final TextView tasksAdminStatus;

  /**
   * A MaterialToolbar, not the androidx.appcompat Toolbar used by the other two bindings.
   */
  @NonNull
  public final MaterialToolbar tasksAdminToolbar;

  /**
   * Private, so only bind creates instances, after checking each view.
   */
  private ActivityTasksAdminBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CardView headerCard, @NonNull Button tasksAdminListPlansBtn,
      @NonNull Button tasksAdminListProjectsBtn, @NonNull Button tasksAdminListTasksBtn,
      @NonNull Button tasksAdminPingBtn, @NonNull TextView tasksAdminResponse,
      @NonNull TextView tasksAdminStatus, @NonNull MaterialToolbar tasksAdminToolbar) {
    this.rootView = rootView;
    this.headerCard = headerCard;
    this.tasksAdminListPlansBtn = tasksAdminListPlansBtn;
    this.tasksAdminListProjectsBtn = tasksAdminListProjectsBtn;
    this.tasksAdminListTasksBtn = tasksAdminListTasksBtn;
    this.tasksAdminPingBtn = tasksAdminPingBtn;
    this.tasksAdminResponse = tasksAdminResponse;
    this.tasksAdminStatus = tasksAdminStatus;
    this.tasksAdminToolbar = tasksAdminToolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTasksAdminBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no container layout params are applied and the root is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTasksAdminBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the layout's own root comes back for bind, while a non-null
    // parent still supplies layout params.
    View root = inflater.inflate(R.layout.activity_tasks_admin, parent, false);
    // addView is called on parent here, so parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each required view among rootView's descendants. rootView must be a
   * CoordinatorLayout, or the cast before the constructor throws ClassCastException.
   */
  @NonNull
  public static ActivityTasksAdminBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's ID.
    int id;
    // Example: if tasksAdminPingBtn were absent, four lookups succeed, id stays at
    // R.id.tasksAdminPingBtn, and control leaves the block at that break.
    missingId: {
      id = R.id.headerCard;
      CardView headerCard = ViewBindings.findChildViewById(rootView, id);
      if (headerCard == null) {
        break missingId;
      }

      id = R.id.tasksAdminListPlansBtn;
      Button tasksAdminListPlansBtn = ViewBindings.findChildViewById(rootView, id);
      if (tasksAdminListPlansBtn == null) {
        break missingId;
      }

      id = R.id.tasksAdminListProjectsBtn;
      Button tasksAdminListProjectsBtn = ViewBindings.findChildViewById(rootView, id);
      if (tasksAdminListProjectsBtn == null) {
        break missingId;
      }

      id = R.id.tasksAdminListTasksBtn;
      Button tasksAdminListTasksBtn = ViewBindings.findChildViewById(rootView, id);
      if (tasksAdminListTasksBtn == null) {
        break missingId;
      }

      id = R.id.tasksAdminPingBtn;
      Button tasksAdminPingBtn = ViewBindings.findChildViewById(rootView, id);
      if (tasksAdminPingBtn == null) {
        break missingId;
      }

      id = R.id.tasksAdminResponse;
      TextView tasksAdminResponse = ViewBindings.findChildViewById(rootView, id);
      if (tasksAdminResponse == null) {
        break missingId;
      }

      id = R.id.tasksAdminStatus;
      TextView tasksAdminStatus = ViewBindings.findChildViewById(rootView, id);
      if (tasksAdminStatus == null) {
        break missingId;
      }

      id = R.id.tasksAdminToolbar;
      MaterialToolbar tasksAdminToolbar = ViewBindings.findChildViewById(rootView, id);
      if (tasksAdminToolbar == null) {
        break missingId;
      }

      // Reached only when all eight lookups returned a view.
      return new ActivityTasksAdminBinding((CoordinatorLayout) rootView, headerCard,
          tasksAdminListPlansBtn, tasksAdminListProjectsBtn, tasksAdminListTasksBtn,
          tasksAdminPingBtn, tasksAdminResponse, tasksAdminStatus, tasksAdminToolbar);
    }
    // The resource name makes the exception message show the ID's name rather than its integer
    // value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
