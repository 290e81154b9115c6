/*
 * Wraps the views of the tab_dashboard layout in one object, so callers get typed fields instead
 * of looking up ids themselves. The inflate methods build the view tree from the layout and pass
 * its root to bind. bind looks up each required view under that root, casts it to its field type
 * and builds the binding through the private constructor. If any lookup comes back null, bind
 * stops at that view and throws a NullPointerException that names the missing id. The fields are
 * final and set once, so a binding always points at the views of the one tree it was built from.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

/**
 * Instances come only from bind, directly or through inflate, because the constructor is private;
 * a caller keeps the binding and reads its public fields for as long as it uses the inflated tree.
 */
public final class TabDashboardBinding implements ViewBinding {
  /**
   * The root FrameLayout that bind received; getRoot returns it, and dashboardTabContent refers to
   * the same object.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView dashboardAppInfo;

  @NonNull
  public final CardView dashboardCardAppInfo;

  @NonNull
  public final CardView dashboardCardLocation;

  @NonNull
  public final CardView dashboardCardNetwork;

  @NonNull
  public final CardView dashboardCardNotes;

  @NonNull
  public final CardView dashboardCardSync;

  @NonNull
  public final CardView dashboardCardTheme;

  @NonNull
  public final CardView dashboardCardVoiceNote;

  /**
   * Typed as ScrollView because bind assigns the lookup result to a ScrollView local, so the view
   * with this id must be a ScrollView or bind fails with a ClassCastException.
   */
  @NonNull
  public final ScrollView dashboardContent;

  /**
   * The container that holds the glance cards and their label/status text pairs declared below.
   */
  @NonNull
  public final LinearLayout dashboardGlanceGrid;

  @NonNull
  public final CardView dashboardGlanceLocation;

  @NonNull
  public final TextView dashboardGlanceLocationLabel;

  @NonNull
  public final TextView dashboardGlanceLocationStatus;

  @NonNull
  public final CardView dashboardGlanceNotes;

  @NonNull
  public final TextView dashboardGlanceNotesLabel;

  @NonNull
  public final TextView dashboardGlanceNotesStatus;

  @NonNull
  public final CardView dashboardGlanceOrchestrator;

  @NonNull
  public final TextView dashboardGlanceOrchestratorLabel;

  @NonNull
  public final TextView dashboardGlanceOrchestratorStatus;

  @NonNull
  public final CardView dashboardGlanceSync;

  @NonNull
  public final TextView dashboardGlanceSyncLabel;

  @NonNull
  public final TextView dashboardGlanceSyncStatus;

  @NonNull
  public final CardView dashboardGlanceTheme;

  @NonNull
  public final TextView dashboardGlanceThemeLabel;

  @NonNull
  public final TextView dashboardGlanceThemeStatus;

  @NonNull
  public final CardView dashboardGlanceVoice;

  @NonNull
  public final TextView dashboardGlanceVoiceLabel;

  @NonNull
  public final TextView dashboardGlanceVoiceStatus;

  @NonNull
  public final TextView dashboardLocationSummary;

  @NonNull
  public final TextView dashboardNetworkSummary;

  @NonNull
  public final TextView dashboardNotesSummary;

  @NonNull
  public final Button dashboardShowMenuBtn;

  /**
   * Typed as SwipeRefreshLayout from the AndroidX library; it is looked up like any other child,
   * not treated as the root.
   */
  @NonNull
  public final SwipeRefreshLayout dashboardSwipeRefresh;

  @NonNull
  public final TextView dashboardSyncStatus;

  /**
   * Not looked up by id: bind fills it by casting rootView itself, so it is the same object as
   * rootView.
   */
  @NonNull
  public final FrameLayout dashboardTabContent;

  @NonNull
  public final TextView dashboardThemeSummary;

  @NonNull
  public final TextView dashboardVoiceNoteSummary;

  @NonNull
  public final TextView dashboardWirelessSummary;

  /**
   * Stores the views exactly as bind passes them and does no checks; bind has already made sure
   * none of them is null. The parameter order must match the argument order in bind, because many
   * neighbours share a type and a swap would still compile.
   */
  private TabDashboardBinding(@NonNull FrameLayout rootView, @NonNull TextView dashboardAppInfo,
      @NonNull CardView dashboardCardAppInfo, @NonNull CardView dashboardCardLocation,
      @NonNull CardView dashboardCardNetwork, @NonNull CardView dashboardCardNotes,
      @NonNull CardView dashboardCardSync, @NonNull CardView dashboardCardTheme,
      @NonNull CardView dashboardCardVoiceNote, @NonNull ScrollView dashboardContent,
      @NonNull LinearLayout dashboardGlanceGrid, @NonNull CardView dashboardGlanceLocation,
      @NonNull TextView dashboardGlanceLocationLabel,
      @NonNull TextView dashboardGlanceLocationStatus, @NonNull CardView dashboardGlanceNotes,
      @NonNull TextView dashboardGlanceNotesLabel,
      @NonNull TextView dashboardGlanceNotesStatus, @NonNull CardView dashboardGlanceOrchestrator,
      @NonNull TextView dashboardGlanceOrchestratorLabel,
      @NonNull TextView dashboardGlanceOrchestratorStatus, @NonNull CardView dashboardGlanceSync,
      @NonNull TextView dashboardGlanceSyncLabel, @NonNull TextView dashboardGlanceSyncStatus,
      @NonNull CardView dashboardGlanceTheme, @NonNull TextView dashboardGlanceThemeLabel,
      @NonNull TextView dashboardGlanceThemeStatus, @NonNull CardView dashboardGlanceVoice,
      @NonNull TextView dashboardGlanceVoiceLabel,
      @NonNull TextView dashboardGlanceVoiceStatus, @NonNull TextView dashboardLocationSummary,
      @NonNull TextView dashboardNetworkSummary, @NonNull TextView dashboardNotesSummary,
      @NonNull Button dashboardShowMenuBtn, @NonNull SwipeRefreshLayout dashboardSwipeRefresh,
      @NonNull TextView dashboardSyncStatus, @NonNull FrameLayout dashboardTabContent,
      @NonNull TextView dashboardThemeSummary, @NonNull TextView dashboardVoiceNoteSummary,
      @NonNull TextView dashboardWirelessSummary) {
    // Kept private and exposed only through getRoot, unlike the other views, which are public
    // fields.
    this.rootView = rootView;
    this.dashboardAppInfo = dashboardAppInfo;
    this.dashboardCardAppInfo = dashboardCardAppInfo;
    this.dashboardCardLocation = dashboardCardLocation;
    this.dashboardCardNetwork = dashboardCardNetwork;
    this.dashboardCardNotes = dashboardCardNotes;
    this.dashboardCardSync = dashboardCardSync;
    this.dashboardCardTheme = dashboardCardTheme;
    this.dashboardCardVoiceNote = dashboardCardVoiceNote;
    this.dashboardContent = dashboardContent;
    this.dashboardGlanceGrid = dashboardGlanceGrid;
    this.dashboardGlanceLocation = dashboardGlanceLocation;
    this.dashboardGlanceLocationLabel = dashboardGlanceLocationLabel;
    this.dashboardGlanceLocationStatus = dashboardGlanceLocationStatus;
    this.dashboardGlanceNotes = dashboardGlanceNotes;
    this.dashboardGlanceNotesLabel = dashboardGlanceNotesLabel;
    this.dashboardGlanceNotesStatus = dashboardGlanceNotesStatus;
    this.dashboardGlanceOrchestrator = dashboardGlanceOrchestrator;
    this.dashboardGlanceOrchestratorLabel = dashboardGlanceOrchestratorLabel;
    this.dashboardGlanceOrchestratorStatus = dashboardGlanceOrchestratorStatus;
    this.dashboardGlanceSync = dashboardGlanceSync;
    this.dashboardGlanceSyncLabel = dashboardGlanceSyncLabel;
    this.dashboardGlanceSyncStatus = dashboardGlanceSyncStatus;
    this.dashboardGlanceTheme = dashboardGlanceTheme;
    this.dashboardGlanceThemeLabel = dashboardGlanceThemeLabel;
    this.dashboardGlanceThemeStatus = dashboardGlanceThemeStatus;
    this.dashboardGlanceVoice = dashboardGlanceVoice;
    this.dashboardGlanceVoiceLabel = dashboardGlanceVoiceLabel;
    this.dashboardGlanceVoiceStatus = dashboardGlanceVoiceStatus;
    this.dashboardLocationSummary = dashboardLocationSummary;
    this.dashboardNetworkSummary = dashboardNetworkSummary;
    this.dashboardNotesSummary = dashboardNotesSummary;
    this.dashboardShowMenuBtn = dashboardShowMenuBtn;
    this.dashboardSwipeRefresh = dashboardSwipeRefresh;
    this.dashboardSyncStatus = dashboardSyncStatus;
    this.dashboardTabContent = dashboardTabContent;
    this.dashboardThemeSummary = dashboardThemeSummary;
    this.dashboardVoiceNoteSummary = dashboardVoiceNoteSummary;
    this.dashboardWirelessSummary = dashboardWirelessSummary;
  }

  /**
   * Returns the FrameLayout given at construction, so the declared return type is FrameLayout
   * rather than plain View.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and attachToParent false, so the new tree is not attached
   * anywhere and the caller must add getRoot() to a parent itself.
   */
  @NonNull
  public static TabDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is used for inflation; if attachToParent is true, the root is also added to that
   * parent before bind runs, so the returned binding's views are already attached.
   */
  @NonNull
  public static TabDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false here even when attachToParent is true: with false, LayoutInflater
    // returns the layout's own root, which bind needs, while true would return the parent instead.
    View root = inflater.inflate(R.layout.tab_dashboard, parent, false);
    // With attachToParent true and a null parent this call throws a NullPointerException, so a
    // parent must be supplied whenever attaching is requested.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any missing required view makes bind throw here; in that case the root may already have been
    // added to the parent.
    return bind(root);
  }

  /**
   * Requires rootView to be a FrameLayout, because it is cast for both rootView and
   * dashboardTabContent; any other type gives a ClassCastException once all lookups before the
   * cast have passed.
   */
  @NonNull
  public static TabDashboardBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported below.
    int id;
    // Every break leaves this labelled block and skips the return, so control reaches the throw
    // below with id still holding the last id that was tried.
    missingId: {
      id = R.id.dashboardAppInfo;
      // findChildViewById returns a generic type, so assigning it to a TextView casts the result;
      // a view of another type under this id gives a ClassCastException rather than the
      // missing-view message.
      TextView dashboardAppInfo = ViewBindings.findChildViewById(rootView, id);
      // For example, if the first four lookups succeed and dashboardCardNotes is absent, id is
      // R.id.dashboardCardNotes when the break runs; the views after it are never looked up and
      // the message names only that id.
      if (dashboardAppInfo == null) {
        break missingId;
      }

      id = R.id.dashboardCardAppInfo;
      CardView dashboardCardAppInfo = ViewBindings.findChildViewById(rootView, id);
      if (dashboardCardAppInfo == null) {
        break missingId;
      }

      id = R.id.dashboardCardLocation;
      CardView dashboardCardLocation = ViewBindings.findChildViewById(rootView, id);
      if (dashboardCardLocation == null) {
        break missingId;
      }

      id = R.id.dashboardCardNetwork;
      CardView dashboardCardNetwork = ViewBindings.findChildViewById(rootView, id);
      if (dashboardCardNetwork == null) {
        break missingId;
      }

      id = R.id.dashboardCardNotes;
      CardView dashboardCardNotes = ViewBindings.findChildViewById(rootView, id);
      if (dashboardCardNotes == null) {
        break missingId;
      }

      id = R.id.dashboardCardSync;
      CardView dashboardCardSync = ViewBindings.findChildViewById(rootView, id);
      if (dashboardCardSync == null) {
        break missingId;
      }

      id = R.id.dashboardCardTheme;
      CardView dashboardCardTheme = ViewBindings.findChildViewById(rootView, id);
      if (dashboardCardTheme == null) {
        break missingId;
      }

      id = R.id.dashboardCardVoiceNote;
      CardView dashboardCardVoiceNote = ViewBindings.findChildViewById(rootView, id);
      if (dashboardCardVoiceNote == null) {
        break missingId;
      }

      // The checks run in the same order as the constructor parameters, so when several views are
      // missing, only the first one in that order is reported.
      id = R.id.dashboardContent;
      ScrollView dashboardContent = ViewBindings.findChildViewById(rootView, id);
      if (dashboardContent == null) {
        break missingId;
      }

      // A LinearLayout is expected here; a view with this id of another layout type still fails
      // the cast even though it is present.
      id = R.id.dashboardGlanceGrid;
      LinearLayout dashboardGlanceGrid = ViewBindings.findChildViewById(rootView, id);
      if (dashboardGlanceGrid == null) {
        break missingId;
      }

      id = R.id.dashboardGlanceLocation;
      CardView dashboardGlanceLocation = ViewBindings.findChildViewById(rootView, id);
      if (dashboardGlanceLocation == null) {
        break missingId;
      }

      id = R.id.dashboardGlanceLocationLabel;
      TextView dashboardGlanceLocationLabel = ViewBindings.findChildViewById(rootView, id);
      if (dashboardGlanceLocationLabel == null) {
        break missingId;
      }

      id = R.id.dashboardGlanceLocationStatus;
      TextView dashboardGlanceLocationStatus = ViewBindings.findChildViewById(rootView, id);
      if (dashboardGlanceLocationStatus == null) {
        break missingId;
      }

      id = R.id.dashboardGlanceNotes;
      CardView dashboardGlanceNotes = ViewBindings.findChildViewById(rootView, id);
      if (dashboardGlanceNotes == null) {
        break missingId;
      }

      id = R.id.dashboardGlanceNotesLabel;
      TextView dashboardGlanceNotesLabel = ViewBindings.findChildViewById(rootView, id);
      if (dashboardGlanceNotesLabel == null) {
        break missingId;
      }

      id = R.id.dashboardGlanceNotesStatus;
      TextView dashboardGlanceNotesStatus = ViewBindings.findChildViewById(rootView, id);
      if (dashboardGlanceNotesStatus == null) {
        break missingId;
      }

      // Each glance card is followed by checks for its label and status texts, so a card that is
      // present while one of its texts is missing still stops the bind.
      id = R.id.dashboardGlanceOrchestrator;
      CardView dashboardGlanceOrchestrator = ViewBindings.findChildViewById(rootView, id);
      if (dashboardGlanceOrchestrator == null) {
        break missingId;
      }

      id = R.id.dashboardGlanceOrchestratorLabel;
      TextView dashboardGlanceOrchestratorLabel = ViewBindings.findChildViewById(rootView, id);
      if (dashboardGlanceOrchestratorLabel == null) {
        break missingId;
      }

      id = R.id.dashboardGlanceOrchestratorStatus;
      TextView dashboardGlanceOrchestratorStatus = ViewBindings.findChildViewById(rootView, id);
      if (dashboardGlanceOrchestratorStatus == null) {
        break missingId;
      }

      id = R.id.dashboardGlanceSync;
      CardView dashboardGlanceSync = ViewBindings.findChildViewById(rootView, id);
      if (dashboardGlanceSync == null) {
        break missingId;
      }

      id = R.id.dashboardGlanceSyncLabel;
      TextView dashboardGlanceSyncLabel = ViewBindings.findChildViewById(rootView, id);
      if (dashboardGlanceSyncLabel == null) {
        break missingId;
      }

      id = R.id.dashboardGlanceSyncStatus;
      TextView dashboardGlanceSyncStatus = ViewBindings.findChildViewById(rootView, id);
      if (dashboardGlanceSyncStatus == null) {
        break missingId;
      }

      id = R.id.dashboardGlanceTheme;
      CardView dashboardGlanceTheme = ViewBindings.findChildViewById(rootView, id);
      if (dashboardGlanceTheme == null) {
        break missingId;
      }

      id = R.id.dashboardGlanceThemeLabel;
      TextView dashboardGlanceThemeLabel = ViewBindings.findChildViewById(rootView, id);
      if (dashboardGlanceThemeLabel == null) {
        break missingId;
      }

      id = R.id.dashboardGlanceThemeStatus;
      TextView dashboardGlanceThemeStatus = ViewBindings.findChildViewById(rootView, id);
      if (dashboardGlanceThemeStatus == null) {
        break missingId;
      }

      id = R.id.dashboardGlanceVoice;
      CardView dashboardGlanceVoice = ViewBindings.findChildViewById(rootView, id);
      if (dashboardGlanceVoice == null) {
        break missingId;
      }

      id = R.id.dashboardGlanceVoiceLabel;
      TextView dashboardGlanceVoiceLabel = ViewBindings.findChildViewById(rootView, id);
      if (dashboardGlanceVoiceLabel == null) {
        break missingId;
      }

      id = R.id.dashboardGlanceVoiceStatus;
      TextView dashboardGlanceVoiceStatus = ViewBindings.findChildViewById(rootView, id);
      if (dashboardGlanceVoiceStatus == null) {
        break missingId;
      }

      id = R.id.dashboardLocationSummary;
      TextView dashboardLocationSummary = ViewBindings.findChildViewById(rootView, id);
      if (dashboardLocationSummary == null) {
        break missingId;
      }

      id = R.id.dashboardNetworkSummary;
      TextView dashboardNetworkSummary = ViewBindings.findChildViewById(rootView, id);
      if (dashboardNetworkSummary == null) {
        break missingId;
      }

      id = R.id.dashboardNotesSummary;
      TextView dashboardNotesSummary = ViewBindings.findChildViewById(rootView, id);
      if (dashboardNotesSummary == null) {
        break missingId;
      }

      id = R.id.dashboardShowMenuBtn;
      Button dashboardShowMenuBtn = ViewBindings.findChildViewById(rootView, id);
      if (dashboardShowMenuBtn == null) {
        break missingId;
      }

      // The refresh layout is looked up under rootView like the other views, which means it lies
      // under the root rather than being the root.
      id = R.id.dashboardSwipeRefresh;
      SwipeRefreshLayout dashboardSwipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (dashboardSwipeRefresh == null) {
        break missingId;
      }

      id = R.id.dashboardSyncStatus;
      TextView dashboardSyncStatus = ViewBindings.findChildViewById(rootView, id);
      if (dashboardSyncStatus == null) {
        break missingId;
      }

      // No null check is needed: rootView is annotated non-null and is reused as the tab content
      // view instead of being found by id.
      FrameLayout dashboardTabContent = (FrameLayout) rootView;

      id = R.id.dashboardThemeSummary;
      TextView dashboardThemeSummary = ViewBindings.findChildViewById(rootView, id);
      if (dashboardThemeSummary == null) {
        break missingId;
      }

      id = R.id.dashboardVoiceNoteSummary;
      TextView dashboardVoiceNoteSummary = ViewBindings.findChildViewById(rootView, id);
      if (dashboardVoiceNoteSummary == null) {
        break missingId;
      }

      // Last lookup; after it passes, every local holds a non-null view of the expected type.
      id = R.id.dashboardWirelessSummary;
      TextView dashboardWirelessSummary = ViewBindings.findChildViewById(rootView, id);
      if (dashboardWirelessSummary == null) {
        break missingId;
      }

      // rootView is cast to FrameLayout a second time here for the private rootView field, so the
      // binding's root and dashboardTabContent end up as the same reference.
      return new TabDashboardBinding((FrameLayout) rootView, dashboardAppInfo, dashboardCardAppInfo,
          dashboardCardLocation, dashboardCardNetwork, dashboardCardNotes, dashboardCardSync,
          dashboardCardTheme, dashboardCardVoiceNote, dashboardContent, dashboardGlanceGrid,
          dashboardGlanceLocation, dashboardGlanceLocationLabel, dashboardGlanceLocationStatus,
          dashboardGlanceNotes, dashboardGlanceNotesLabel, dashboardGlanceNotesStatus,
          dashboardGlanceOrchestrator, dashboardGlanceOrchestratorLabel,
          dashboardGlanceOrchestratorStatus, dashboardGlanceSync, dashboardGlanceSyncLabel,
          dashboardGlanceSyncStatus, dashboardGlanceTheme, dashboardGlanceThemeLabel,
          dashboardGlanceThemeStatus, dashboardGlanceVoice, dashboardGlanceVoiceLabel,
          dashboardGlanceVoiceStatus, dashboardLocationSummary, dashboardNetworkSummary,
          dashboardNotesSummary, dashboardShowMenuBtn, dashboardSwipeRefresh, dashboardSyncStatus,
          dashboardTabContent, dashboardThemeSummary, dashboardVoiceNoteSummary,
          dashboardWirelessSummary);
    }
    // The id is turned into its full resource name so the message names the view, for example
    // "com.fendalin.captureapp:id/dashboardAppInfo".
    String missingId = rootView.getResources().getResourceName(id);
    // Built with concat on the resource name, giving for example "Missing required view with ID: "
    // followed by the package, type and entry name of the first id that failed.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
