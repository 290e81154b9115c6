/*
 * Binds the views of the activity_orchestrator layout to typed, non-null fields so callers can
 * reach them without repeated lookups. Both inflate overloads inflate the layout and hand its root
 * to bind. bind resolves seventeen child views by id and, only when every one is found, passes
 * them with the root to the private constructor. A missing id stops binding with a
 * NullPointerException that names it, so a caller never receives a partly filled binding.
 * Instances hold view references and no other state.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

/**
 * Instances come only from bind, so every one has passed all seventeen lookups.
 */
public final class ActivityOrchestratorBinding implements ViewBinding {
  /**
   * Reached only through getRoot, whose LinearLayout return type narrows the plain View that
   * ViewBinding declares.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field is final, set once in the constructor, and holds the view that bind found
   * under the id the field name mirrors, such as create_project_button for createProjectButton.
   */
  @NonNull
  public final Button createProjectButton;

  @NonNull
  public final Button createRequestButton;

  @NonNull
  public final CardView headerCard;

  @NonNull
  public final TextView orchestratorEmptyHint;

  @NonNull
  public final SwipeRefreshLayout orchestratorSwipeRefresh;

  @NonNull
  public final Toolbar orchestratorToolbar;

  @NonNull
  public final RecyclerView projectsList;

  @NonNull
  public final LinearLayout projectsSectionContent;

  @NonNull
  public final LinearLayout projectsSectionHeader;

  @NonNull
  public final TextView projectsSectionToggle;

  @NonNull
  public final Spinner requestsFilterProject;

  @NonNull
  public final RecyclerView requestsList;

  @NonNull
  public final LinearLayout requestsSectionContent;

  @NonNull
  public final LinearLayout requestsSectionHeader;

  @NonNull
  public final TextView requestsSectionToggle;

  @NonNull
  public final Button syncButton;

  @NonNull
  public final TextView syncStatusText;

  /**
   * Private, so bind is the only caller; it receives views that have already been checked for null
   * and only stores them.
   */
  private ActivityOrchestratorBinding(@NonNull LinearLayout rootView,
      @NonNull Button createProjectButton, @NonNull Button createRequestButton,
      @NonNull CardView headerCard, @NonNull TextView orchestratorEmptyHint,
      @NonNull SwipeRefreshLayout orchestratorSwipeRefresh, @NonNull Toolbar orchestratorToolbar,
      @NonNull RecyclerView projectsList, @NonNull LinearLayout projectsSectionContent,
      @NonNull LinearLayout projectsSectionHeader, @NonNull TextView projectsSectionToggle,
      @NonNull Spinner requestsFilterProject, @NonNull RecyclerView requestsList,
      @NonNull LinearLayout requestsSectionContent, @NonNull LinearLayout requestsSectionHeader,
      @NonNull TextView requestsSectionToggle, @NonNull Button syncButton,
      @NonNull TextView syncStatusText) {
    this.rootView = rootView;
    this.createProjectButton = createProjectButton;
    this.createRequestButton = createRequestButton;
    this.headerCard = headerCard;
    this.orchestratorEmptyHint = orchestratorEmptyHint;
    this.orchestratorSwipeRefresh = orchestratorSwipeRefresh;
    this.orchestratorToolbar = orchestratorToolbar;
    this.projectsList = projectsList;
    this.projectsSectionContent = projectsSectionContent;
    this.projectsSectionHeader = projectsSectionHeader;
    this.projectsSectionToggle = projectsSectionToggle;
    this.requestsFilterProject = requestsFilterProject;
    this.requestsList = requestsList;
    this.requestsSectionContent = requestsSectionContent;
    this.requestsSectionHeader = requestsSectionHeader;
    this.requestsSectionToggle = requestsSectionToggle;
    this.syncButton = syncButton;
    this.syncStatusText = syncStatusText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attach, so the root is inflated without a parent to supply its
   * layout parameters and is left for the caller to place.
   */
  @NonNull
  public static ActivityOrchestratorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null whenever attachToParent is true, because parent.addView is then called
   * on it.
   */
  @NonNull
  public static ActivityOrchestratorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, because inflate would otherwise return parent
    // rather than the layout root that bind needs. Here parent only supplies layout parameters,
    // and the addView below does the attaching.
    View root = inflater.inflate(R.layout.activity_orchestrator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so with attachToParent true a missing view throws after the root is
    // already inside parent.
    return bind(root);
  }

  /**
   * Also usable on a root inflated elsewhere; each call repeats every lookup and returns a new
   * binding.
   */
  @NonNull
  public static ActivityOrchestratorBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out to the error below.
    int id;
    // id is reassigned before each lookup, so after a break it holds the step that failed. Lookups
    // run in field-name order, so if headerCard and sync_button are both absent the message names
    // headerCard.
    missingId: {
      id = R.id.create_project_button;
      // findChildViewById is generic, so the result is cast to Button at assignment; a view of an
      // unrelated class under this id throws ClassCastException instead of breaking out.
      Button createProjectButton = ViewBindings.findChildViewById(rootView, id);
      if (createProjectButton == null) {
        break missingId;
      }

      id = R.id.create_request_button;
      Button createRequestButton = ViewBindings.findChildViewById(rootView, id);
      if (createRequestButton == null) {
        break missingId;
      }

      id = R.id.headerCard;
      CardView headerCard = ViewBindings.findChildViewById(rootView, id);
      if (headerCard == null) {
        break missingId;
      }

      id = R.id.orchestrator_empty_hint;
      TextView orchestratorEmptyHint = ViewBindings.findChildViewById(rootView, id);
      if (orchestratorEmptyHint == null) {
        break missingId;
      }

      id = R.id.orchestrator_swipe_refresh;
      SwipeRefreshLayout orchestratorSwipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (orchestratorSwipeRefresh == null) {
        break missingId;
      }

      id = R.id.orchestrator_toolbar;
      Toolbar orchestratorToolbar = ViewBindings.findChildViewById(rootView, id);
      if (orchestratorToolbar == null) {
        break missingId;
      }

      id = R.id.projects_list;
      RecyclerView projectsList = ViewBindings.findChildViewById(rootView, id);
      if (projectsList == null) {
        break missingId;
      }

      id = R.id.projects_section_content;
      LinearLayout projectsSectionContent = ViewBindings.findChildViewById(rootView, id);
      if (projectsSectionContent == null) {
        break missingId;
      }

      id = R.id.projects_section_header;
      LinearLayout projectsSectionHeader = ViewBindings.findChildViewById(rootView, id);
      if (projectsSectionHeader == null) {
        break missingId;
      }

      id = R.id.projects_section_toggle;
      TextView projectsSectionToggle = ViewBindings.findChildViewById(rootView, id);
      if (projectsSectionToggle == null) {
        break missingId;
      }

      id = R.id.requests_filter_project;
      Spinner requestsFilterProject = ViewBindings.findChildViewById(rootView, id);
      if (requestsFilterProject == null) {
        break missingId;
      }

      id = R.id.requests_list;
      RecyclerView requestsList = ViewBindings.findChildViewById(rootView, id);
      if (requestsList == null) {
        break missingId;
      }

      id = R.id.requests_section_content;
      LinearLayout requestsSectionContent = ViewBindings.findChildViewById(rootView, id);
      if (requestsSectionContent == null) {
        break missingId;
      }

      id = R.id.requests_section_header;
      LinearLayout requestsSectionHeader = ViewBindings.findChildViewById(rootView, id);
      if (requestsSectionHeader == null) {
        break missingId;
      }

      id = R.id.requests_section_toggle;
      TextView requestsSectionToggle = ViewBindings.findChildViewById(rootView, id);
      if (requestsSectionToggle == null) {
        break missingId;
      }

      id = R.id.sync_button;
      Button syncButton = ViewBindings.findChildViewById(rootView, id);
      if (syncButton == null) {
        break missingId;
      }

      id = R.id.sync_status_text;
      TextView syncStatusText = ViewBindings.findChildViewById(rootView, id);
      if (syncStatusText == null) {
        break missingId;
      }

      // The cast requires the root given to bind to be a LinearLayout; any other class fails here,
      // after all lookups succeed. Arguments must follow the constructor's order, since neighbours
      // such as the two section content layouts share a type and a swap would still compile.
      return new ActivityOrchestratorBinding((LinearLayout) rootView, createProjectButton,
          createRequestButton, headerCard, orchestratorEmptyHint, orchestratorSwipeRefresh,
          orchestratorToolbar, projectsList, projectsSectionContent, projectsSectionHeader,
          projectsSectionToggle, requestsFilterProject, requestsList, requestsSectionContent,
          requestsSectionHeader, requestsSectionToggle, syncButton, syncStatusText);
    }
    // id still holds the lookup that failed. getResourceName gives the "package:type/entry" form,
    // e.g. "com.fendalin.captureapp:id/sync_button" when the sync button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only by a break from the block above, never after its return.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
