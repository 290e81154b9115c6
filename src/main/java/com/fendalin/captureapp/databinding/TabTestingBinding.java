/*
 * Binds the views of the R.layout.tab_testing layout to typed, final fields, so callers reach each
 * widget without making their own findViewById calls. A caller either goes through inflate, which
 * creates the view tree and hands its root to bind, or passes an already inflated root straight to
 * bind. bind looks up every listed ID below that root. It stops at the first ID that finds nothing
 * and throws a NullPointerException naming it; otherwise it passes all found views to the private
 * constructor. The resulting object holds only those view references, and getRoot returns the
 * bound root FrameLayout.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.fendalin.captureapp.R;

/**
 * Instances come only from bind, because the constructor is private, so no caller ever sees one
 * with a null field: bind throws before construction if any lookup fails. All fields are final, so
 * the set of bound views cannot change after construction, and binding a new view tree means
 * calling inflate or bind again. The object keeps a reference to every bound view for as long as
 * the binding itself stays reachable. Implementing ViewBinding lets code that knows only that
 * interface ask for the root through getRoot.
 */
public final class TabTestingBinding implements ViewBinding {
  /**
   * Holds the view passed to bind, cast to FrameLayout. It is the same object as testingTabContent
   * and is what getRoot returns.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * bind resolves each field starting with cableTester from the R.id entry of the same name. Each
   * holds a view of the class declared here. A view under one of these IDs that is not an instance
   * of that class makes bind fail with ClassCastException, not with the missing-view error.
   */
  @NonNull
  public final CardView cableTesterCard;

  @NonNull
  public final Button cableTesterClearBtn;

  @NonNull
  public final LinearLayout cableTesterContent;

  @NonNull
  public final Button cableTesterExportBtn;

  @NonNull
  public final LinearLayout cableTesterHeader;

  @NonNull
  public final TextView cableTesterMockBanner;

  @NonNull
  public final Button cableTesterModeCableTest;

  @NonNull
  public final Button cableTesterModeCertify;

  @NonNull
  public final Button cableTesterModePoe;

  @NonNull
  public final Button cableTesterModeTone;

  @NonNull
  public final ProgressBar cableTesterProgressBar;

  @NonNull
  public final RecyclerView cableTesterResultsList;

  @NonNull
  public final Button cableTesterStartStopBtn;

  @NonNull
  public final TextView cableTesterStatus;

  @NonNull
  public final Button cableTesterStopBtn;

  @NonNull
  public final TextView cableTesterToggle;

  /**
   * The networkDiscovery fields repeat the Header, Content and Toggle naming also used by the
   * cableTester, ping, portScan and speedtest fields. Only the names tie these trios together,
   * because this class stores the references and wires no listeners between them.
   */
  @NonNull
  public final LinearLayout networkDiscoveryContent;

  @NonNull
  public final LinearLayout networkDiscoveryHeader;

  @NonNull
  public final TextView networkDiscoveryToggle;

  /**
   * networkRangeInput is a TextInputEditText, and the cast happens when bind assigns the lookup
   * result. A plain EditText under R.id.networkRangeInput therefore makes bind throw
   * ClassCastException.
   */
  @NonNull
  public final Button networkRangeAutoDetectBtn;

  @NonNull
  public final TextInputEditText networkRangeInput;

  @NonNull
  public final Button networkScanBtn;

  @NonNull
  public final ProgressBar networkScanProgressBar;

  @NonNull
  public final TextView networkScanResults;

  /**
   * networkScan, ping, portScan and speedtestHistory each have a HeightControls layout, a
   * HeightLabel text, a ModeToggle button and a NestedScrollView container. This class only stores
   * them and sets no heights, labels or modes itself.
   */
  @NonNull
  public final LinearLayout networkScanResultsHeightControls;

  @NonNull
  public final TextView networkScanResultsHeightLabel;

  @NonNull
  public final Button networkScanResultsModeToggle;

  @NonNull
  public final NestedScrollView networkScanScrollContainer;

  /**
   * The ping fields come after all network fields in bind, because the lookups run in alphabetical
   * order of field name. A layout that lacks both a network view and a ping view therefore reports
   * the network ID.
   */
  @NonNull
  public final LinearLayout pingContent;

  @NonNull
  public final Spinner pingCountSpinner;

  @NonNull
  public final LinearLayout pingHeader;

  @NonNull
  public final LinearLayout pingResultsHeightControls;

  @NonNull
  public final TextView pingResultsHeightLabel;

  @NonNull
  public final Button pingResultsModeToggle;

  @NonNull
  public final RecyclerView pingResultsRecyclerView;

  @NonNull
  public final NestedScrollView pingResultsScrollContainer;

  @NonNull
  public final TextView pingToggle;

  /**
   * The port fields include two inputs of different types for the same section, a
   * TextInputEditText and a Spinner. Each is required independently, and neither may be null once
   * bind returns.
   */
  @NonNull
  public final TextInputEditText portRangeInput;

  @NonNull
  public final Spinner portRangePresetSpinner;

  @NonNull
  public final LinearLayout portScanContent;

  @NonNull
  public final LinearLayout portScanHeader;

  @NonNull
  public final Button portScanLiveOnlyToggle;

  @NonNull
  public final LinearLayout portScanResultsHeightControls;

  @NonNull
  public final TextView portScanResultsHeightLabel;

  @NonNull
  public final Button portScanResultsModeToggle;

  @NonNull
  public final RecyclerView portScanResultsRecyclerView;

  @NonNull
  public final NestedScrollView portScanScrollContainer;

  @NonNull
  public final TextView portScanToggle;

  /**
   * This Spinner is looked up after the portScan views and before the section cards, which matches
   * its alphabetical place among the field names.
   */
  @NonNull
  public final Spinner scanTypeSpinner;

  /**
   * bind requires all four of these CardViews, so a layout that drops any one of the cards fails
   * the whole bind, not just that card.
   */
  @NonNull
  public final CardView sectionTestingConnectivity;

  @NonNull
  public final CardView sectionTestingDns;

  @NonNull
  public final CardView sectionTestingPing;

  @NonNull
  public final CardView sectionTestingSpeedtest;

  /**
   * The speedtest fields have the most lookups of any prefix. Their HeightControls, HeightLabel,
   * ModeToggle, RecyclerView and ScrollContainer carry the History infix that the other sections
   * do not use.
   */
  @NonNull
  public final LinearLayout speedtestContent;

  @NonNull
  public final TextView speedtestEndpointLabel;

  @NonNull
  public final LinearLayout speedtestHeader;

  @NonNull
  public final LinearLayout speedtestHistoryHeightControls;

  @NonNull
  public final TextView speedtestHistoryHeightLabel;

  @NonNull
  public final Button speedtestHistoryModeToggle;

  @NonNull
  public final RecyclerView speedtestHistoryRecyclerView;

  @NonNull
  public final NestedScrollView speedtestHistoryScrollContainer;

  @NonNull
  public final Spinner speedtestNetworkSpinner;

  @NonNull
  public final ProgressBar speedtestProgressBar;

  @NonNull
  public final TextView speedtestResultText;

  @NonNull
  public final Button speedtestStartBtn;

  @NonNull
  public final TextView speedtestToggle;

  /**
   * The testingPing and testingPortScan views are separate required IDs from the ping and portScan
   * groups. Removing either set from the layout breaks bind even if the other set remains.
   */
  @NonNull
  public final Button testingPingBtn;

  @NonNull
  public final TextInputEditText testingPingInput;

  @NonNull
  public final ProgressBar testingPingProgressBar;

  @NonNull
  public final TextView testingPingResults;

  @NonNull
  public final Button testingPortScanBtn;

  @NonNull
  public final TextInputEditText testingPortScanInput;

  @NonNull
  public final ProgressBar testingPortScanProgressBar;

  @NonNull
  public final TextView testingPortScanResults;

  /**
   * This field is not looked up by ID. bind assigns the root view itself here, so
   * testingTabContent and getRoot() are the same object for every instance.
   */
  @NonNull
  public final FrameLayout testingTabContent;

  /**
   * Stores each argument unchecked and in the order given. Many parameters share a type, such as
   * Button or TextView, so swapping two of them at the single call in bind would still compile and
   * would silently bind views to the wrong fields. Any added parameter must therefore match its
   * position in that call exactly.
   */
  private TabTestingBinding(@NonNull FrameLayout rootView, @NonNull CardView cableTesterCard,
      @NonNull Button cableTesterClearBtn, @NonNull LinearLayout cableTesterContent,
      @NonNull Button cableTesterExportBtn, @NonNull LinearLayout cableTesterHeader,
      @NonNull TextView cableTesterMockBanner, @NonNull Button cableTesterModeCableTest,
      @NonNull Button cableTesterModeCertify, @NonNull Button cableTesterModePoe,
      @NonNull Button cableTesterModeTone, @NonNull ProgressBar cableTesterProgressBar,
      @NonNull RecyclerView cableTesterResultsList, @NonNull Button cableTesterStartStopBtn,
      @NonNull TextView cableTesterStatus, @NonNull Button cableTesterStopBtn,
      @NonNull TextView cableTesterToggle, @NonNull LinearLayout networkDiscoveryContent,
      @NonNull LinearLayout networkDiscoveryHeader, @NonNull TextView networkDiscoveryToggle,
      @NonNull Button networkRangeAutoDetectBtn, @NonNull TextInputEditText networkRangeInput,
      @NonNull Button networkScanBtn, @NonNull ProgressBar networkScanProgressBar,
      @NonNull TextView networkScanResults,
      @NonNull LinearLayout networkScanResultsHeightControls,
      @NonNull TextView networkScanResultsHeightLabel,
      @NonNull Button networkScanResultsModeToggle,
      @NonNull NestedScrollView networkScanScrollContainer, @NonNull LinearLayout pingContent,
      @NonNull Spinner pingCountSpinner, @NonNull LinearLayout pingHeader,
      @NonNull LinearLayout pingResultsHeightControls, @NonNull TextView pingResultsHeightLabel,
      @NonNull Button pingResultsModeToggle, @NonNull RecyclerView pingResultsRecyclerView,
      @NonNull NestedScrollView pingResultsScrollContainer, @NonNull TextView pingToggle,
      @NonNull TextInputEditText portRangeInput, @NonNull Spinner portRangePresetSpinner,
      @NonNull LinearLayout portScanContent, @NonNull LinearLayout portScanHeader,
      @NonNull Button portScanLiveOnlyToggle, @NonNull LinearLayout portScanResultsHeightControls,
      @NonNull TextView portScanResultsHeightLabel, @NonNull Button portScanResultsModeToggle,
      @NonNull RecyclerView portScanResultsRecyclerView,
      @NonNull NestedScrollView portScanScrollContainer, @NonNull TextView portScanToggle,
      @NonNull Spinner scanTypeSpinner, @NonNull CardView sectionTestingConnectivity,
      @NonNull CardView sectionTestingDns, @NonNull CardView sectionTestingPing,
      @NonNull CardView sectionTestingSpeedtest, @NonNull LinearLayout speedtestContent,
      @NonNull TextView speedtestEndpointLabel, @NonNull LinearLayout speedtestHeader,
      @NonNull LinearLayout speedtestHistoryHeightControls,
      @NonNull TextView speedtestHistoryHeightLabel, @NonNull Button speedtestHistoryModeToggle,
      @NonNull RecyclerView speedtestHistoryRecyclerView,
      @NonNull NestedScrollView speedtestHistoryScrollContainer,
      @NonNull Spinner speedtestNetworkSpinner, @NonNull ProgressBar speedtestProgressBar,
      @NonNull TextView speedtestResultText, @NonNull Button speedtestStartBtn,
      @NonNull TextView speedtestToggle, @NonNull Button testingPingBtn,
      @NonNull TextInputEditText testingPingInput, @NonNull ProgressBar testingPingProgressBar,
      @NonNull TextView testingPingResults, @NonNull Button testingPortScanBtn,
      @NonNull TextInputEditText testingPortScanInput,
      @NonNull ProgressBar testingPortScanProgressBar, @NonNull TextView testingPortScanResults,
      @NonNull FrameLayout testingTabContent) {
    // In every instance built by bind, the rootView argument and the testingTabContent argument
    // are the same FrameLayout, as both come from one cast of bind's argument.
    this.rootView = rootView;
    this.cableTesterCard = cableTesterCard;
    this.cableTesterClearBtn = cableTesterClearBtn;
    this.cableTesterContent = cableTesterContent;
    this.cableTesterExportBtn = cableTesterExportBtn;
    this.cableTesterHeader = cableTesterHeader;
    this.cableTesterMockBanner = cableTesterMockBanner;
    this.cableTesterModeCableTest = cableTesterModeCableTest;
    this.cableTesterModeCertify = cableTesterModeCertify;
    this.cableTesterModePoe = cableTesterModePoe;
    this.cableTesterModeTone = cableTesterModeTone;
    this.cableTesterProgressBar = cableTesterProgressBar;
    this.cableTesterResultsList = cableTesterResultsList;
    this.cableTesterStartStopBtn = cableTesterStartStopBtn;
    this.cableTesterStatus = cableTesterStatus;
    this.cableTesterStopBtn = cableTesterStopBtn;
    this.cableTesterToggle = cableTesterToggle;
    this.networkDiscoveryContent = networkDiscoveryContent;
    this.networkDiscoveryHeader = networkDiscoveryHeader;
    this.networkDiscoveryToggle = networkDiscoveryToggle;
    this.networkRangeAutoDetectBtn = networkRangeAutoDetectBtn;
    this.networkRangeInput = networkRangeInput;
    this.networkScanBtn = networkScanBtn;
    this.networkScanProgressBar = networkScanProgressBar;
    this.networkScanResults = networkScanResults;
    this.networkScanResultsHeightControls = networkScanResultsHeightControls;
    this.networkScanResultsHeightLabel = networkScanResultsHeightLabel;
    this.networkScanResultsModeToggle = networkScanResultsModeToggle;
    this.networkScanScrollContainer = networkScanScrollContainer;
    this.pingContent = pingContent;
    this.pingCountSpinner = pingCountSpinner;
    this.pingHeader = pingHeader;
    this.pingResultsHeightControls = pingResultsHeightControls;
    this.pingResultsHeightLabel = pingResultsHeightLabel;
    this.pingResultsModeToggle = pingResultsModeToggle;
    this.pingResultsRecyclerView = pingResultsRecyclerView;
    this.pingResultsScrollContainer = pingResultsScrollContainer;
    this.pingToggle = pingToggle;
    this.portRangeInput = portRangeInput;
    this.portRangePresetSpinner = portRangePresetSpinner;
    this.portScanContent = portScanContent;
    this.portScanHeader = portScanHeader;
    this.portScanLiveOnlyToggle = portScanLiveOnlyToggle;
    this.portScanResultsHeightControls = portScanResultsHeightControls;
    this.portScanResultsHeightLabel = portScanResultsHeightLabel;
    this.portScanResultsModeToggle = portScanResultsModeToggle;
    this.portScanResultsRecyclerView = portScanResultsRecyclerView;
    this.portScanScrollContainer = portScanScrollContainer;
    this.portScanToggle = portScanToggle;
    this.scanTypeSpinner = scanTypeSpinner;
    this.sectionTestingConnectivity = sectionTestingConnectivity;
    this.sectionTestingDns = sectionTestingDns;
    this.sectionTestingPing = sectionTestingPing;
    this.sectionTestingSpeedtest = sectionTestingSpeedtest;
    this.speedtestContent = speedtestContent;
    this.speedtestEndpointLabel = speedtestEndpointLabel;
    this.speedtestHeader = speedtestHeader;
    this.speedtestHistoryHeightControls = speedtestHistoryHeightControls;
    this.speedtestHistoryHeightLabel = speedtestHistoryHeightLabel;
    this.speedtestHistoryModeToggle = speedtestHistoryModeToggle;
    this.speedtestHistoryRecyclerView = speedtestHistoryRecyclerView;
    this.speedtestHistoryScrollContainer = speedtestHistoryScrollContainer;
    this.speedtestNetworkSpinner = speedtestNetworkSpinner;
    this.speedtestProgressBar = speedtestProgressBar;
    this.speedtestResultText = speedtestResultText;
    this.speedtestStartBtn = speedtestStartBtn;
    this.speedtestToggle = speedtestToggle;
    this.testingPingBtn = testingPingBtn;
    this.testingPingInput = testingPingInput;
    this.testingPingProgressBar = testingPingProgressBar;
    this.testingPingResults = testingPingResults;
    this.testingPortScanBtn = testingPortScanBtn;
    this.testingPortScanInput = testingPortScanInput;
    this.testingPortScanProgressBar = testingPortScanProgressBar;
    this.testingPortScanResults = testingPortScanResults;
    this.testingTabContent = testingTabContent;
  }

  /**
   * Narrows ViewBinding's View return type to FrameLayout, so callers can use FrameLayout methods
   * on the root without casting.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false. The root is therefore inflated with no parent-derived layout
   * parameters and is left unattached for the caller to add.
   */
  @NonNull
  public static TabTestingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout, optionally attaches it, and delegates all view lookups to bind. A parent
   * given with attachToParent false still shapes the root's layout parameters but does not receive
   * the view.
   */
  @NonNull
  public static TabTestingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. With true, LayoutInflater.inflate returns the parent
    // instead of the new root, and bind would then search the parent's children rather than the
    // inflated layout's root.
    View root = inflater.inflate(R.layout.tab_testing, parent, false);
    // Precondition: attachToParent set to true needs a non-null parent, because otherwise the
    // addView call below throws NullPointerException after inflation has already happened.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any attachment, so a failing lookup can leave the inflated tree
    // already added to the parent when the exception propagates.
    return bind(root);
  }

  /**
   * Accepts any view whose subtree carries all the required IDs, not only one created by inflate.
   * The lookups run in alphabetical order of field name, so when several IDs are missing, the
   * error names the one that comes first. For example, if only R.id.pingToggle and
   * R.id.speedtestToggle were absent, the block breaks at pingToggle, and speedtestToggle is never
   * checked.
   */
  @NonNull
  public static TabTestingBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to the error below as soon as a required view is missing.
    int id;
    // The labeled block has two exits: the return after every lookup succeeds, or a break that
    // jumps past it to the error code with id still holding the ID that failed. The label and the
    // later String missingId share a name but live in separate Java namespaces, so they do not
    // clash.
    missingId: {
      // id is reassigned before every lookup, so that at any break it names exactly the lookup
      // that returned null.
      id = R.id.cableTesterCard;
      // findChildViewById infers its result type from this local variable. The cast to CardView is
      // therefore checked at this assignment, and a null result passes the cast and reaches the
      // check below.
      CardView cableTesterCard = ViewBindings.findChildViewById(rootView, id);
      if (cableTesterCard == null) {
        break missingId;
      }

      id = R.id.cableTesterClearBtn;
      Button cableTesterClearBtn = ViewBindings.findChildViewById(rootView, id);
      if (cableTesterClearBtn == null) {
        break missingId;
      }

      id = R.id.cableTesterContent;
      LinearLayout cableTesterContent = ViewBindings.findChildViewById(rootView, id);
      if (cableTesterContent == null) {
        break missingId;
      }

      id = R.id.cableTesterExportBtn;
      Button cableTesterExportBtn = ViewBindings.findChildViewById(rootView, id);
      if (cableTesterExportBtn == null) {
        break missingId;
      }

      id = R.id.cableTesterHeader;
      LinearLayout cableTesterHeader = ViewBindings.findChildViewById(rootView, id);
      if (cableTesterHeader == null) {
        break missingId;
      }

      id = R.id.cableTesterMockBanner;
      TextView cableTesterMockBanner = ViewBindings.findChildViewById(rootView, id);
      if (cableTesterMockBanner == null) {
        break missingId;
      }

      // The four cableTesterMode buttons are looked up one by one under distinct IDs. If one
      // button's ID were reused for another in the layout, both lookups would succeed, with the
      // one view bound twice and the other left unbound.
      id = R.id.cableTesterModeCableTest;
      Button cableTesterModeCableTest = ViewBindings.findChildViewById(rootView, id);
      if (cableTesterModeCableTest == null) {
        break missingId;
      }

      id = R.id.cableTesterModeCertify;
      Button cableTesterModeCertify = ViewBindings.findChildViewById(rootView, id);
      if (cableTesterModeCertify == null) {
        break missingId;
      }

      id = R.id.cableTesterModePoe;
      Button cableTesterModePoe = ViewBindings.findChildViewById(rootView, id);
      if (cableTesterModePoe == null) {
        break missingId;
      }

      id = R.id.cableTesterModeTone;
      Button cableTesterModeTone = ViewBindings.findChildViewById(rootView, id);
      if (cableTesterModeTone == null) {
        break missingId;
      }

      id = R.id.cableTesterProgressBar;
      ProgressBar cableTesterProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (cableTesterProgressBar == null) {
        break missingId;
      }

      id = R.id.cableTesterResultsList;
      RecyclerView cableTesterResultsList = ViewBindings.findChildViewById(rootView, id);
      if (cableTesterResultsList == null) {
        break missingId;
      }

      id = R.id.cableTesterStartStopBtn;
      Button cableTesterStartStopBtn = ViewBindings.findChildViewById(rootView, id);
      if (cableTesterStartStopBtn == null) {
        break missingId;
      }

      id = R.id.cableTesterStatus;
      TextView cableTesterStatus = ViewBindings.findChildViewById(rootView, id);
      if (cableTesterStatus == null) {
        break missingId;
      }

      id = R.id.cableTesterStopBtn;
      Button cableTesterStopBtn = ViewBindings.findChildViewById(rootView, id);
      if (cableTesterStopBtn == null) {
        break missingId;
      }

      id = R.id.cableTesterToggle;
      TextView cableTesterToggle = ViewBindings.findChildViewById(rootView, id);
      if (cableTesterToggle == null) {
        break missingId;
      }

      id = R.id.networkDiscoveryContent;
      LinearLayout networkDiscoveryContent = ViewBindings.findChildViewById(rootView, id);
      if (networkDiscoveryContent == null) {
        break missingId;
      }

      id = R.id.networkDiscoveryHeader;
      LinearLayout networkDiscoveryHeader = ViewBindings.findChildViewById(rootView, id);
      if (networkDiscoveryHeader == null) {
        break missingId;
      }

      id = R.id.networkDiscoveryToggle;
      TextView networkDiscoveryToggle = ViewBindings.findChildViewById(rootView, id);
      if (networkDiscoveryToggle == null) {
        break missingId;
      }

      id = R.id.networkRangeAutoDetectBtn;
      Button networkRangeAutoDetectBtn = ViewBindings.findChildViewById(rootView, id);
      if (networkRangeAutoDetectBtn == null) {
        break missingId;
      }

      // A view under this ID that is not a TextInputEditText fails here with ClassCastException,
      // which escapes bind directly instead of reaching the missing-view error below.
      id = R.id.networkRangeInput;
      TextInputEditText networkRangeInput = ViewBindings.findChildViewById(rootView, id);
      if (networkRangeInput == null) {
        break missingId;
      }

      id = R.id.networkScanBtn;
      Button networkScanBtn = ViewBindings.findChildViewById(rootView, id);
      if (networkScanBtn == null) {
        break missingId;
      }

      id = R.id.networkScanProgressBar;
      ProgressBar networkScanProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (networkScanProgressBar == null) {
        break missingId;
      }

      id = R.id.networkScanResults;
      TextView networkScanResults = ViewBindings.findChildViewById(rootView, id);
      if (networkScanResults == null) {
        break missingId;
      }

      id = R.id.networkScanResultsHeightControls;
      LinearLayout networkScanResultsHeightControls = ViewBindings.findChildViewById(rootView, id);
      if (networkScanResultsHeightControls == null) {
        break missingId;
      }

      id = R.id.networkScanResultsHeightLabel;
      TextView networkScanResultsHeightLabel = ViewBindings.findChildViewById(rootView, id);
      if (networkScanResultsHeightLabel == null) {
        break missingId;
      }

      id = R.id.networkScanResultsModeToggle;
      Button networkScanResultsModeToggle = ViewBindings.findChildViewById(rootView, id);
      if (networkScanResultsModeToggle == null) {
        break missingId;
      }

      // The field requires a NestedScrollView specifically; a ScrollView in the layout under this
      // ID would fail the cast at this assignment.
      id = R.id.networkScanScrollContainer;
      NestedScrollView networkScanScrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (networkScanScrollContainer == null) {
        break missingId;
      }

      id = R.id.pingContent;
      LinearLayout pingContent = ViewBindings.findChildViewById(rootView, id);
      if (pingContent == null) {
        break missingId;
      }

      id = R.id.pingCountSpinner;
      Spinner pingCountSpinner = ViewBindings.findChildViewById(rootView, id);
      if (pingCountSpinner == null) {
        break missingId;
      }

      id = R.id.pingHeader;
      LinearLayout pingHeader = ViewBindings.findChildViewById(rootView, id);
      if (pingHeader == null) {
        break missingId;
      }

      id = R.id.pingResultsHeightControls;
      LinearLayout pingResultsHeightControls = ViewBindings.findChildViewById(rootView, id);
      if (pingResultsHeightControls == null) {
        break missingId;
      }

      id = R.id.pingResultsHeightLabel;
      TextView pingResultsHeightLabel = ViewBindings.findChildViewById(rootView, id);
      if (pingResultsHeightLabel == null) {
        break missingId;
      }

      id = R.id.pingResultsModeToggle;
      Button pingResultsModeToggle = ViewBindings.findChildViewById(rootView, id);
      if (pingResultsModeToggle == null) {
        break missingId;
      }

      // The RecyclerView is only located here. bind sets no adapter or layout manager on it, so a
      // caller must supply both before the list can show items.
      id = R.id.pingResultsRecyclerView;
      RecyclerView pingResultsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (pingResultsRecyclerView == null) {
        break missingId;
      }

      id = R.id.pingResultsScrollContainer;
      NestedScrollView pingResultsScrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (pingResultsScrollContainer == null) {
        break missingId;
      }

      id = R.id.pingToggle;
      TextView pingToggle = ViewBindings.findChildViewById(rootView, id);
      if (pingToggle == null) {
        break missingId;
      }

      id = R.id.portRangeInput;
      TextInputEditText portRangeInput = ViewBindings.findChildViewById(rootView, id);
      if (portRangeInput == null) {
        break missingId;
      }

      id = R.id.portRangePresetSpinner;
      Spinner portRangePresetSpinner = ViewBindings.findChildViewById(rootView, id);
      if (portRangePresetSpinner == null) {
        break missingId;
      }

      id = R.id.portScanContent;
      LinearLayout portScanContent = ViewBindings.findChildViewById(rootView, id);
      if (portScanContent == null) {
        break missingId;
      }

      id = R.id.portScanHeader;
      LinearLayout portScanHeader = ViewBindings.findChildViewById(rootView, id);
      if (portScanHeader == null) {
        break missingId;
      }

      id = R.id.portScanLiveOnlyToggle;
      Button portScanLiveOnlyToggle = ViewBindings.findChildViewById(rootView, id);
      if (portScanLiveOnlyToggle == null) {
        break missingId;
      }

      id = R.id.portScanResultsHeightControls;
      LinearLayout portScanResultsHeightControls = ViewBindings.findChildViewById(rootView, id);
      if (portScanResultsHeightControls == null) {
        break missingId;
      }

      id = R.id.portScanResultsHeightLabel;
      TextView portScanResultsHeightLabel = ViewBindings.findChildViewById(rootView, id);
      if (portScanResultsHeightLabel == null) {
        break missingId;
      }

      id = R.id.portScanResultsModeToggle;
      Button portScanResultsModeToggle = ViewBindings.findChildViewById(rootView, id);
      if (portScanResultsModeToggle == null) {
        break missingId;
      }

      id = R.id.portScanResultsRecyclerView;
      RecyclerView portScanResultsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (portScanResultsRecyclerView == null) {
        break missingId;
      }

      id = R.id.portScanScrollContainer;
      NestedScrollView portScanScrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (portScanScrollContainer == null) {
        break missingId;
      }

      id = R.id.portScanToggle;
      TextView portScanToggle = ViewBindings.findChildViewById(rootView, id);
      if (portScanToggle == null) {
        break missingId;
      }

      // Like every other lookup, this one needs only the ID to exist somewhere below rootView, not
      // at any particular depth or position in the layout.
      id = R.id.scanTypeSpinner;
      Spinner scanTypeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (scanTypeSpinner == null) {
        break missingId;
      }

      id = R.id.sectionTestingConnectivity;
      CardView sectionTestingConnectivity = ViewBindings.findChildViewById(rootView, id);
      if (sectionTestingConnectivity == null) {
        break missingId;
      }

      id = R.id.sectionTestingDns;
      CardView sectionTestingDns = ViewBindings.findChildViewById(rootView, id);
      if (sectionTestingDns == null) {
        break missingId;
      }

      id = R.id.sectionTestingPing;
      CardView sectionTestingPing = ViewBindings.findChildViewById(rootView, id);
      if (sectionTestingPing == null) {
        break missingId;
      }

      id = R.id.sectionTestingSpeedtest;
      CardView sectionTestingSpeedtest = ViewBindings.findChildViewById(rootView, id);
      if (sectionTestingSpeedtest == null) {
        break missingId;
      }

      // The speedtest views are all required, so a layout used without the speedtest section still
      // has to contain every one of these IDs.
      id = R.id.speedtestContent;
      LinearLayout speedtestContent = ViewBindings.findChildViewById(rootView, id);
      if (speedtestContent == null) {
        break missingId;
      }

      id = R.id.speedtestEndpointLabel;
      TextView speedtestEndpointLabel = ViewBindings.findChildViewById(rootView, id);
      if (speedtestEndpointLabel == null) {
        break missingId;
      }

      id = R.id.speedtestHeader;
      LinearLayout speedtestHeader = ViewBindings.findChildViewById(rootView, id);
      if (speedtestHeader == null) {
        break missingId;
      }

      id = R.id.speedtestHistoryHeightControls;
      LinearLayout speedtestHistoryHeightControls = ViewBindings.findChildViewById(rootView, id);
      if (speedtestHistoryHeightControls == null) {
        break missingId;
      }

      id = R.id.speedtestHistoryHeightLabel;
      TextView speedtestHistoryHeightLabel = ViewBindings.findChildViewById(rootView, id);
      if (speedtestHistoryHeightLabel == null) {
        break missingId;
      }

      id = R.id.speedtestHistoryModeToggle;
      Button speedtestHistoryModeToggle = ViewBindings.findChildViewById(rootView, id);
      if (speedtestHistoryModeToggle == null) {
        break missingId;
      }

      id = R.id.speedtestHistoryRecyclerView;
      RecyclerView speedtestHistoryRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (speedtestHistoryRecyclerView == null) {
        break missingId;
      }

      id = R.id.speedtestHistoryScrollContainer;
      NestedScrollView speedtestHistoryScrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (speedtestHistoryScrollContainer == null) {
        break missingId;
      }

      id = R.id.speedtestNetworkSpinner;
      Spinner speedtestNetworkSpinner = ViewBindings.findChildViewById(rootView, id);
      if (speedtestNetworkSpinner == null) {
        break missingId;
      }

      id = R.id.speedtestProgressBar;
      ProgressBar speedtestProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (speedtestProgressBar == null) {
        break missingId;
      }

      id = R.id.speedtestResultText;
      TextView speedtestResultText = ViewBindings.findChildViewById(rootView, id);
      if (speedtestResultText == null) {
        break missingId;
      }

      id = R.id.speedtestStartBtn;
      Button speedtestStartBtn = ViewBindings.findChildViewById(rootView, id);
      if (speedtestStartBtn == null) {
        break missingId;
      }

      id = R.id.speedtestToggle;
      TextView speedtestToggle = ViewBindings.findChildViewById(rootView, id);
      if (speedtestToggle == null) {
        break missingId;
      }

      // From here on, the lookups cover the testing-prefixed views, the last of the required IDs
      // in alphabetical order.
      id = R.id.testingPingBtn;
      Button testingPingBtn = ViewBindings.findChildViewById(rootView, id);
      if (testingPingBtn == null) {
        break missingId;
      }

      id = R.id.testingPingInput;
      TextInputEditText testingPingInput = ViewBindings.findChildViewById(rootView, id);
      if (testingPingInput == null) {
        break missingId;
      }

      id = R.id.testingPingProgressBar;
      ProgressBar testingPingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (testingPingProgressBar == null) {
        break missingId;
      }

      id = R.id.testingPingResults;
      TextView testingPingResults = ViewBindings.findChildViewById(rootView, id);
      if (testingPingResults == null) {
        break missingId;
      }

      id = R.id.testingPortScanBtn;
      Button testingPortScanBtn = ViewBindings.findChildViewById(rootView, id);
      if (testingPortScanBtn == null) {
        break missingId;
      }

      id = R.id.testingPortScanInput;
      TextInputEditText testingPortScanInput = ViewBindings.findChildViewById(rootView, id);
      if (testingPortScanInput == null) {
        break missingId;
      }

      id = R.id.testingPortScanProgressBar;
      ProgressBar testingPortScanProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (testingPortScanProgressBar == null) {
        break missingId;
      }

      // The final lookup; passing it means every required ID was found, and the code below only
      // casts and constructs.
      id = R.id.testingPortScanResults;
      TextView testingPortScanResults = ViewBindings.findChildViewById(rootView, id);
      if (testingPortScanResults == null) {
        break missingId;
      }

      // The cast happens only after every lookup has succeeded. A subtree that is complete but has
      // a root that is not a FrameLayout therefore throws ClassCastException here, never the
      // missing-view error.
      FrameLayout testingTabContent = (FrameLayout) rootView;

      // rootView is cast a second time for the constructor's first argument. It yields the same
      // object as testingTabContent, which is why both fields refer to one view.
      return new TabTestingBinding((FrameLayout) rootView, cableTesterCard, cableTesterClearBtn,
          cableTesterContent, cableTesterExportBtn, cableTesterHeader, cableTesterMockBanner,
          cableTesterModeCableTest, cableTesterModeCertify, cableTesterModePoe,
          cableTesterModeTone, cableTesterProgressBar, cableTesterResultsList,
          cableTesterStartStopBtn, cableTesterStatus, cableTesterStopBtn, cableTesterToggle,
          networkDiscoveryContent, networkDiscoveryHeader, networkDiscoveryToggle,
          networkRangeAutoDetectBtn, networkRangeInput, networkScanBtn, networkScanProgressBar,
          networkScanResults, networkScanResultsHeightControls, networkScanResultsHeightLabel,
          networkScanResultsModeToggle, networkScanScrollContainer, pingContent, pingCountSpinner,
          pingHeader, pingResultsHeightControls, pingResultsHeightLabel, pingResultsModeToggle,
          pingResultsRecyclerView, pingResultsScrollContainer, pingToggle, portRangeInput,
          portRangePresetSpinner, portScanContent, portScanHeader, portScanLiveOnlyToggle,
          portScanResultsHeightControls, portScanResultsHeightLabel, portScanResultsModeToggle,
          portScanResultsRecyclerView, portScanScrollContainer, portScanToggle, scanTypeSpinner,
          sectionTestingConnectivity, sectionTestingDns, sectionTestingPing,
          sectionTestingSpeedtest, speedtestContent, speedtestEndpointLabel, speedtestHeader,
          speedtestHistoryHeightControls, speedtestHistoryHeightLabel, speedtestHistoryModeToggle,
          speedtestHistoryRecyclerView, speedtestHistoryScrollContainer, speedtestNetworkSpinner,
          speedtestProgressBar, speedtestResultText, speedtestStartBtn, speedtestToggle,
          testingPingBtn, testingPingInput, testingPingProgressBar, testingPingResults,
          testingPortScanBtn, testingPortScanInput, testingPortScanProgressBar,
          testingPortScanResults, testingTabContent);
    }
    // Reached only through a break, so id is the ID of the lookup that returned null.
    // getResourceName yields the package:type/entry form, such as "<package>:id/pingToggle", and
    // throws Resources.NotFoundException if id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // The type is NullPointerException, not a resource-specific exception, and the message carries
    // the full resource name, so a caller catching the failure sees which required view is absent
    // from the layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
