/*
 * Gives an activity typed handles to the views of the activity_automation_hub layout, so screen
 * code can reach each control without its own lookups. A caller either inflates the layout through
 * one of the two inflate methods, which both end in bind, or passes an already inflated root
 * straight to bind. bind looks up all twenty-five child views by ID in a fixed order and only then
 * calls the private constructor, so every instance it returns holds a non-null reference in each
 * field. A layout lacking any of those IDs makes bind throw instead of returning a partial
 * binding.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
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
import com.google.android.material.textfield.TextInputEditText;
import com.fendalin.captureapp.R;

/**
 * Instances never change once built: every field is final and set once in the constructor, and the
 * constructor is private, so bind is the only path that creates them.
 */
public final class ActivityAutomationHubBinding implements ViewBinding {
  /**
   * Root of the bound layout, kept private and read through getRoot, which the ViewBinding
   * interface requires.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field holds the child view found under the ID of the same name; the declared type
   * must match the layout element, or the assignment in bind fails with a ClassCastException.
   */
  @NonNull
  public final TextView automationCommandsText;

  @NonNull
  public final Button automationConnectBtn;

  @NonNull
  public final LinearLayout automationConnectionBody;

  @NonNull
  public final CardView automationConnectionCard;

  @NonNull
  public final ImageView automationConnectionChevron;

  @NonNull
  public final LinearLayout automationConnectionHeader;

  @NonNull
  public final TextInputEditText automationControlKey;

  @NonNull
  public final Spinner automationMode;

  @NonNull
  public final Button automationRefreshBtn;

  @NonNull
  public final TextInputEditText automationServerUrl;

  @NonNull
  public final TextView automationStatus;

  @NonNull
  public final Button automationStopBtn;

  @NonNull
  public final TabLayout automationTabLayout;

  @NonNull
  public final ScrollView automationTestDebugPanel;

  @NonNull
  public final Toolbar automationToolbar;

  @NonNull
  public final RecyclerView automationWorkersRecycler;

  @NonNull
  public final RecyclerView automationWorkflowsRecycler;

  @NonNull
  public final CardView headerCard;

  @NonNull
  public final FloatingActionButton quickAddFab;

  @NonNull
  public final Spinner tdActionSpinner;

  @NonNull
  public final Button tdLoadActionsBtn;

  @NonNull
  public final LinearLayout tdParamContainer;

  @NonNull
  public final TextView tdResultText;

  @NonNull
  public final Button tdRunBtn;

  @NonNull
  public final TextView tdWorkerLabel;

  /**
   * Parameters follow the field order, and bind passes them by position; several share a type,
   * such as the TextView and Button ones, so a reordering here that is not mirrored in bind still
   * compiles but binds the wrong views.
   */
  private ActivityAutomationHubBinding(@NonNull LinearLayout rootView,
      @NonNull TextView automationCommandsText, @NonNull Button automationConnectBtn,
      @NonNull LinearLayout automationConnectionBody, @NonNull CardView automationConnectionCard,
      @NonNull ImageView automationConnectionChevron,
      @NonNull LinearLayout automationConnectionHeader,
      @NonNull TextInputEditText automationControlKey, @NonNull Spinner automationMode,
      @NonNull Button automationRefreshBtn, @NonNull TextInputEditText automationServerUrl,
      @NonNull TextView automationStatus, @NonNull Button automationStopBtn,
      @NonNull TabLayout automationTabLayout, @NonNull ScrollView automationTestDebugPanel,
      @NonNull Toolbar automationToolbar, @NonNull RecyclerView automationWorkersRecycler,
      @NonNull RecyclerView automationWorkflowsRecycler, @NonNull CardView headerCard,
      @NonNull FloatingActionButton quickAddFab, @NonNull Spinner tdActionSpinner,
      @NonNull Button tdLoadActionsBtn, @NonNull LinearLayout tdParamContainer,
      @NonNull TextView tdResultText, @NonNull Button tdRunBtn, @NonNull TextView tdWorkerLabel) {
    this.rootView = rootView;
    this.automationCommandsText = automationCommandsText;
    this.automationConnectBtn = automationConnectBtn;
    this.automationConnectionBody = automationConnectionBody;
    this.automationConnectionCard = automationConnectionCard;
    this.automationConnectionChevron = automationConnectionChevron;
    this.automationConnectionHeader = automationConnectionHeader;
    this.automationControlKey = automationControlKey;
    this.automationMode = automationMode;
    this.automationRefreshBtn = automationRefreshBtn;
    this.automationServerUrl = automationServerUrl;
    this.automationStatus = automationStatus;
    this.automationStopBtn = automationStopBtn;
    this.automationTabLayout = automationTabLayout;
    this.automationTestDebugPanel = automationTestDebugPanel;
    this.automationToolbar = automationToolbar;
    this.automationWorkersRecycler = automationWorkersRecycler;
    this.automationWorkflowsRecycler = automationWorkflowsRecycler;
    this.headerCard = headerCard;
    this.quickAddFab = quickAddFab;
    this.tdActionSpinner = tdActionSpinner;
    this.tdLoadActionsBtn = tdLoadActionsBtn;
    this.tdParamContainer = tdParamContainer;
    this.tdResultText = tdResultText;
    this.tdRunBtn = tdRunBtn;
    this.tdWorkerLabel = tdWorkerLabel;
  }

  /**
   * The covariant LinearLayout return type lets callers use the root as that layout type without a
   * cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static ActivityAutomationHubBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent goes to the inflater only so the root's layout attributes become layout params for
   * it; attaching is always refused there so the inflater returns the layout's own root for bind,
   * and addView attaches it afterwards. When attachToParent is true, parent must be non-null
   * because addView is called on it.
   */
  @NonNull
  public static ActivityAutomationHubBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_automation_hub, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after the root has been added to parent, so an exception from bind leaves the
    // root attached.
    return bind(root);
  }

  /**
   * Inflates nothing; it only searches the views beneath rootView by ID, so it also works on a
   * hierarchy inflated elsewhere as long as it matches this layout.
   */
  @NonNull
  public static ActivityAutomationHubBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the ID whose lookup
    // failed, which the code after the block turns into a name.
    int id;
    // The labeled block is a single exit for every check: a null result breaks out of it, and only
    // a complete run of lookups reaches the return inside it.
    missingId: {
      id = R.id.automationCommandsText;
      // findChildViewById returns null when no view under rootView carries this ID; the result is
      // assigned straight to the declared type, so a view of another type with this ID throws
      // ClassCastException rather than giving null.
      TextView automationCommandsText = ViewBindings.findChildViewById(rootView, id);
      if (automationCommandsText == null) {
        break missingId;
      }

      id = R.id.automationConnectBtn;
      Button automationConnectBtn = ViewBindings.findChildViewById(rootView, id);
      if (automationConnectBtn == null) {
        break missingId;
      }

      id = R.id.automationConnectionBody;
      LinearLayout automationConnectionBody = ViewBindings.findChildViewById(rootView, id);
      if (automationConnectionBody == null) {
        break missingId;
      }

      id = R.id.automationConnectionCard;
      CardView automationConnectionCard = ViewBindings.findChildViewById(rootView, id);
      if (automationConnectionCard == null) {
        break missingId;
      }

      id = R.id.automationConnectionChevron;
      ImageView automationConnectionChevron = ViewBindings.findChildViewById(rootView, id);
      if (automationConnectionChevron == null) {
        break missingId;
      }

      // Worked case: if this is the first lookup to return null, the break leaves id at
      // R.id.automationConnectionHeader, the five views found above are dropped, and the exception
      // names only this ID even if views further down are also absent.
      id = R.id.automationConnectionHeader;
      LinearLayout automationConnectionHeader = ViewBindings.findChildViewById(rootView, id);
      if (automationConnectionHeader == null) {
        break missingId;
      }

      id = R.id.automationControlKey;
      TextInputEditText automationControlKey = ViewBindings.findChildViewById(rootView, id);
      if (automationControlKey == null) {
        break missingId;
      }

      id = R.id.automationMode;
      Spinner automationMode = ViewBindings.findChildViewById(rootView, id);
      if (automationMode == null) {
        break missingId;
      }

      id = R.id.automationRefreshBtn;
      Button automationRefreshBtn = ViewBindings.findChildViewById(rootView, id);
      if (automationRefreshBtn == null) {
        break missingId;
      }

      id = R.id.automationServerUrl;
      TextInputEditText automationServerUrl = ViewBindings.findChildViewById(rootView, id);
      if (automationServerUrl == null) {
        break missingId;
      }

      id = R.id.automationStatus;
      TextView automationStatus = ViewBindings.findChildViewById(rootView, id);
      if (automationStatus == null) {
        break missingId;
      }

      id = R.id.automationStopBtn;
      Button automationStopBtn = ViewBindings.findChildViewById(rootView, id);
      if (automationStopBtn == null) {
        break missingId;
      }

      id = R.id.automationTabLayout;
      TabLayout automationTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (automationTabLayout == null) {
        break missingId;
      }

      id = R.id.automationTestDebugPanel;
      ScrollView automationTestDebugPanel = ViewBindings.findChildViewById(rootView, id);
      if (automationTestDebugPanel == null) {
        break missingId;
      }

      id = R.id.automationToolbar;
      Toolbar automationToolbar = ViewBindings.findChildViewById(rootView, id);
      if (automationToolbar == null) {
        break missingId;
      }

      id = R.id.automationWorkersRecycler;
      RecyclerView automationWorkersRecycler = ViewBindings.findChildViewById(rootView, id);
      if (automationWorkersRecycler == null) {
        break missingId;
      }

      id = R.id.automationWorkflowsRecycler;
      RecyclerView automationWorkflowsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (automationWorkflowsRecycler == null) {
        break missingId;
      }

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

      id = R.id.tdActionSpinner;
      Spinner tdActionSpinner = ViewBindings.findChildViewById(rootView, id);
      if (tdActionSpinner == null) {
        break missingId;
      }

      id = R.id.tdLoadActionsBtn;
      Button tdLoadActionsBtn = ViewBindings.findChildViewById(rootView, id);
      if (tdLoadActionsBtn == null) {
        break missingId;
      }

      id = R.id.tdParamContainer;
      LinearLayout tdParamContainer = ViewBindings.findChildViewById(rootView, id);
      if (tdParamContainer == null) {
        break missingId;
      }

      id = R.id.tdResultText;
      TextView tdResultText = ViewBindings.findChildViewById(rootView, id);
      if (tdResultText == null) {
        break missingId;
      }

      id = R.id.tdRunBtn;
      Button tdRunBtn = ViewBindings.findChildViewById(rootView, id);
      if (tdRunBtn == null) {
        break missingId;
      }

      // Last check; getting past it means every field of the binding has a view.
      id = R.id.tdWorkerLabel;
      TextView tdWorkerLabel = ViewBindings.findChildViewById(rootView, id);
      if (tdWorkerLabel == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a LinearLayout; any other type throws
      // ClassCastException here, after all child lookups have passed.
      return new ActivityAutomationHubBinding((LinearLayout) rootView, automationCommandsText,
          automationConnectBtn, automationConnectionBody, automationConnectionCard,
          automationConnectionChevron, automationConnectionHeader, automationControlKey,
          automationMode, automationRefreshBtn, automationServerUrl, automationStatus,
          automationStopBtn, automationTabLayout, automationTestDebugPanel, automationToolbar,
          automationWorkersRecycler, automationWorkflowsRecycler, headerCard, quickAddFab,
          tdActionSpinner, tdLoadActionsBtn, tdParamContainer, tdResultText, tdRunBtn,
          tdWorkerLabel);
    }
    // Reached only through a break; getResourceName turns the numeric id into its qualified
    // package:type/entry name for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the @NonNull promise made by bind and by every
    // field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
