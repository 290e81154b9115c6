/*
 * Gives typed access to the views of the tab_wireless layout, whose root is a ScrollView. Callers
 * either inflate the layout through one of the two inflate methods, which pass the new root to
 * bind, or call bind on a view already inflated from that layout. bind looks up each child view by
 * its R.id, in the order the fields are declared, and passes all of them to the private
 * constructor, which stores them in final fields that never change afterwards. If any lookup comes
 * back null, bind throws instead of returning, so any binding that exists holds every view. No
 * state is shared between bindings; each call builds a new one.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

/**
 * Holds one reference per bound view plus the root, and carries no listeners or other state of its
 * own beyond these references.
 */
public final class TabWirelessBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind passes the same view object here and as wirelessTabContent, so both
   * fields refer to one ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button channelAnalyzerBtn;

  @NonNull
  public final CardView sectionWirelessBluetooth;

  @NonNull
  public final CardView sectionWirelessHotspot;

  @NonNull
  public final CardView sectionWirelessNfc;

  @NonNull
  public final Button signalMonitorBtn;

  @NonNull
  public final Button wifiAnalysisBtn;

  @NonNull
  public final TextView wifiAnalysisResults;

  /**
   * bind only locates this list; this class attaches no adapter or layout manager to it.
   */
  @NonNull
  public final RecyclerView wifiNetworksList;

  @NonNull
  public final Button wifiScanBtn;

  @NonNull
  public final ProgressBar wifiScanProgressBar;

  @NonNull
  public final TextView wifiScanStatus;

  @NonNull
  public final LinearLayout wifiScannerHeightControls;

  @NonNull
  public final Button wifiScannerHeightDec;

  @NonNull
  public final Button wifiScannerHeightInc;

  @NonNull
  public final TextView wifiScannerHeightLabel;

  @NonNull
  public final Button wifiScannerModeToggle;

  @NonNull
  public final NestedScrollView wifiScannerScrollContainer;

  @NonNull
  public final LinearLayout wirelessAnalysisHeaderRow;

  @NonNull
  public final LinearLayout wirelessAnalysisSectionContent;

  @NonNull
  public final TextView wirelessAnalysisToggleLabel;

  @NonNull
  public final TextView wirelessLocationWarning;

  @NonNull
  public final LinearLayout wirelessScannerHeaderRow;

  @NonNull
  public final LinearLayout wirelessScannerSectionContent;

  @NonNull
  public final TextView wirelessScannerToggleLabel;

  @NonNull
  public final ImageButton wirelessSettingsGearBtn;

  /**
   * Unlike the other fields, this one is not found by id: bind casts the root view itself into it,
   * so it is the same object that getRoot() returns.
   */
  @NonNull
  public final ScrollView wirelessTabContent;

  @NonNull
  public final LinearLayout wirelessToolsHeaderRow;

  @NonNull
  public final LinearLayout wirelessToolsHeightControls;

  @NonNull
  public final Button wirelessToolsHeightDec;

  @NonNull
  public final Button wirelessToolsHeightInc;

  @NonNull
  public final TextView wirelessToolsHeightLabel;

  @NonNull
  public final Button wirelessToolsModeToggle;

  @NonNull
  public final TextView wirelessToolsResults;

  @NonNull
  public final NestedScrollView wirelessToolsScrollContainer;

  @NonNull
  public final LinearLayout wirelessToolsSectionContent;

  @NonNull
  public final TextView wirelessToolsToggleLabel;

  /**
   * Private, so bind, which null-checks each view first, is the only way to build a binding.
   * Arguments are matched by position, and many neighbours share a type (several Buttons,
   * LinearLayouts and TextViews in a row). Swapping two of them would still compile but would bind
   * a field to the wrong widget, so keep this order aligned with the field list and with the call
   * in bind.
   */
  private TabWirelessBinding(@NonNull ScrollView rootView, @NonNull Button channelAnalyzerBtn,
      @NonNull CardView sectionWirelessBluetooth, @NonNull CardView sectionWirelessHotspot,
      @NonNull CardView sectionWirelessNfc, @NonNull Button signalMonitorBtn,
      @NonNull Button wifiAnalysisBtn, @NonNull TextView wifiAnalysisResults,
      @NonNull RecyclerView wifiNetworksList, @NonNull Button wifiScanBtn,
      @NonNull ProgressBar wifiScanProgressBar, @NonNull TextView wifiScanStatus,
      @NonNull LinearLayout wifiScannerHeightControls, @NonNull Button wifiScannerHeightDec,
      @NonNull Button wifiScannerHeightInc, @NonNull TextView wifiScannerHeightLabel,
      @NonNull Button wifiScannerModeToggle, @NonNull NestedScrollView wifiScannerScrollContainer,
      @NonNull LinearLayout wirelessAnalysisHeaderRow,
      @NonNull LinearLayout wirelessAnalysisSectionContent,
      @NonNull TextView wirelessAnalysisToggleLabel, @NonNull TextView wirelessLocationWarning,
      @NonNull LinearLayout wirelessScannerHeaderRow,
      @NonNull LinearLayout wirelessScannerSectionContent,
      @NonNull TextView wirelessScannerToggleLabel, @NonNull ImageButton wirelessSettingsGearBtn,
      @NonNull ScrollView wirelessTabContent, @NonNull LinearLayout wirelessToolsHeaderRow,
      @NonNull LinearLayout wirelessToolsHeightControls, @NonNull Button wirelessToolsHeightDec,
      @NonNull Button wirelessToolsHeightInc, @NonNull TextView wirelessToolsHeightLabel,
      @NonNull Button wirelessToolsModeToggle, @NonNull TextView wirelessToolsResults,
      @NonNull NestedScrollView wirelessToolsScrollContainer,
      @NonNull LinearLayout wirelessToolsSectionContent,
      @NonNull TextView wirelessToolsToggleLabel) {
    // No checks happen here; the views arrive already verified by bind.
    this.rootView = rootView;
    this.channelAnalyzerBtn = channelAnalyzerBtn;
    this.sectionWirelessBluetooth = sectionWirelessBluetooth;
    this.sectionWirelessHotspot = sectionWirelessHotspot;
    this.sectionWirelessNfc = sectionWirelessNfc;
    this.signalMonitorBtn = signalMonitorBtn;
    this.wifiAnalysisBtn = wifiAnalysisBtn;
    this.wifiAnalysisResults = wifiAnalysisResults;
    this.wifiNetworksList = wifiNetworksList;
    this.wifiScanBtn = wifiScanBtn;
    this.wifiScanProgressBar = wifiScanProgressBar;
    this.wifiScanStatus = wifiScanStatus;
    this.wifiScannerHeightControls = wifiScannerHeightControls;
    this.wifiScannerHeightDec = wifiScannerHeightDec;
    this.wifiScannerHeightInc = wifiScannerHeightInc;
    this.wifiScannerHeightLabel = wifiScannerHeightLabel;
    this.wifiScannerModeToggle = wifiScannerModeToggle;
    this.wifiScannerScrollContainer = wifiScannerScrollContainer;
    this.wirelessAnalysisHeaderRow = wirelessAnalysisHeaderRow;
    this.wirelessAnalysisSectionContent = wirelessAnalysisSectionContent;
    this.wirelessAnalysisToggleLabel = wirelessAnalysisToggleLabel;
    this.wirelessLocationWarning = wirelessLocationWarning;
    this.wirelessScannerHeaderRow = wirelessScannerHeaderRow;
    this.wirelessScannerSectionContent = wirelessScannerSectionContent;
    this.wirelessScannerToggleLabel = wirelessScannerToggleLabel;
    this.wirelessSettingsGearBtn = wirelessSettingsGearBtn;
    this.wirelessTabContent = wirelessTabContent;
    this.wirelessToolsHeaderRow = wirelessToolsHeaderRow;
    this.wirelessToolsHeightControls = wirelessToolsHeightControls;
    this.wirelessToolsHeightDec = wirelessToolsHeightDec;
    this.wirelessToolsHeightInc = wirelessToolsHeightInc;
    this.wirelessToolsHeightLabel = wirelessToolsHeightLabel;
    this.wirelessToolsModeToggle = wirelessToolsModeToggle;
    this.wirelessToolsResults = wirelessToolsResults;
    this.wirelessToolsScrollContainer = wirelessToolsScrollContainer;
    this.wirelessToolsSectionContent = wirelessToolsSectionContent;
    this.wirelessToolsToggleLabel = wirelessToolsToggleLabel;
  }

  /**
   * Narrows ViewBinding's View return type to ScrollView, so callers can use the root as a
   * ScrollView without a cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attachment. With a null parent, the inflater has
   * no container to build layout params from, so the root's layout_ attributes from the XML are
   * not applied until the caller adds the view somewhere.
   */
  @NonNull
  public static TabWirelessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabWirelessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when attachToParent is true. Passing parent still
    // lets the inflater give the root layout params of the parent's type. Keeping attachToRoot
    // false makes inflate return the layout's own root rather than the parent, and that root is
    // what bind needs.
    View root = inflater.inflate(R.layout.tab_wireless, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException. Attachment happens before bind, so if bind then throws for a missing
    // view, the root stays added to parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Builds a binding from a view inflated from tab_wireless. rootView must be a ScrollView and
   * must contain each required id with a widget of the declared class. A missing id ends in the
   * NullPointerException at the end. A view of the wrong class throws ClassCastException at its
   * assignment, because findChildViewById's result type is inferred from the variable. A root that
   * is not a ScrollView throws ClassCastException at the cast further down.
   */
  @NonNull
  public static TabWirelessBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block on the first missing view, keeping its id for the error.
    int id;
    // break missingId jumps past the return to the code after the block, with id still holding the
    // id just tried. For example, if channelAnalyzerBtn is found but sectionWirelessBluetooth is
    // not, id equals R.id.sectionWirelessBluetooth when control leaves the block, and none of the
    // later lookups run.
    missingId: {
      id = R.id.channelAnalyzerBtn;
      // The declared type (Button) is what the generic result is cast to. Changing a widget's
      // class in the layout means changing this local type, the field and the constructor
      // parameter together.
      Button channelAnalyzerBtn = ViewBindings.findChildViewById(rootView, id);
      if (channelAnalyzerBtn == null) {
        break missingId;
      }

      id = R.id.sectionWirelessBluetooth;
      CardView sectionWirelessBluetooth = ViewBindings.findChildViewById(rootView, id);
      if (sectionWirelessBluetooth == null) {
        break missingId;
      }

      id = R.id.sectionWirelessHotspot;
      CardView sectionWirelessHotspot = ViewBindings.findChildViewById(rootView, id);
      if (sectionWirelessHotspot == null) {
        break missingId;
      }

      id = R.id.sectionWirelessNfc;
      CardView sectionWirelessNfc = ViewBindings.findChildViewById(rootView, id);
      if (sectionWirelessNfc == null) {
        break missingId;
      }

      id = R.id.signalMonitorBtn;
      Button signalMonitorBtn = ViewBindings.findChildViewById(rootView, id);
      if (signalMonitorBtn == null) {
        break missingId;
      }

      id = R.id.wifiAnalysisBtn;
      Button wifiAnalysisBtn = ViewBindings.findChildViewById(rootView, id);
      if (wifiAnalysisBtn == null) {
        break missingId;
      }

      id = R.id.wifiAnalysisResults;
      TextView wifiAnalysisResults = ViewBindings.findChildViewById(rootView, id);
      if (wifiAnalysisResults == null) {
        break missingId;
      }

      id = R.id.wifiNetworksList;
      RecyclerView wifiNetworksList = ViewBindings.findChildViewById(rootView, id);
      if (wifiNetworksList == null) {
        break missingId;
      }

      id = R.id.wifiScanBtn;
      Button wifiScanBtn = ViewBindings.findChildViewById(rootView, id);
      if (wifiScanBtn == null) {
        break missingId;
      }

      id = R.id.wifiScanProgressBar;
      ProgressBar wifiScanProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (wifiScanProgressBar == null) {
        break missingId;
      }

      id = R.id.wifiScanStatus;
      TextView wifiScanStatus = ViewBindings.findChildViewById(rootView, id);
      if (wifiScanStatus == null) {
        break missingId;
      }

      id = R.id.wifiScannerHeightControls;
      LinearLayout wifiScannerHeightControls = ViewBindings.findChildViewById(rootView, id);
      if (wifiScannerHeightControls == null) {
        break missingId;
      }

      id = R.id.wifiScannerHeightDec;
      Button wifiScannerHeightDec = ViewBindings.findChildViewById(rootView, id);
      if (wifiScannerHeightDec == null) {
        break missingId;
      }

      id = R.id.wifiScannerHeightInc;
      Button wifiScannerHeightInc = ViewBindings.findChildViewById(rootView, id);
      if (wifiScannerHeightInc == null) {
        break missingId;
      }

      id = R.id.wifiScannerHeightLabel;
      TextView wifiScannerHeightLabel = ViewBindings.findChildViewById(rootView, id);
      if (wifiScannerHeightLabel == null) {
        break missingId;
      }

      id = R.id.wifiScannerModeToggle;
      Button wifiScannerModeToggle = ViewBindings.findChildViewById(rootView, id);
      if (wifiScannerModeToggle == null) {
        break missingId;
      }

      id = R.id.wifiScannerScrollContainer;
      NestedScrollView wifiScannerScrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (wifiScannerScrollContainer == null) {
        break missingId;
      }

      id = R.id.wirelessAnalysisHeaderRow;
      LinearLayout wirelessAnalysisHeaderRow = ViewBindings.findChildViewById(rootView, id);
      if (wirelessAnalysisHeaderRow == null) {
        break missingId;
      }

      id = R.id.wirelessAnalysisSectionContent;
      LinearLayout wirelessAnalysisSectionContent = ViewBindings.findChildViewById(rootView, id);
      if (wirelessAnalysisSectionContent == null) {
        break missingId;
      }

      id = R.id.wirelessAnalysisToggleLabel;
      TextView wirelessAnalysisToggleLabel = ViewBindings.findChildViewById(rootView, id);
      if (wirelessAnalysisToggleLabel == null) {
        break missingId;
      }

      id = R.id.wirelessLocationWarning;
      TextView wirelessLocationWarning = ViewBindings.findChildViewById(rootView, id);
      if (wirelessLocationWarning == null) {
        break missingId;
      }

      id = R.id.wirelessScannerHeaderRow;
      LinearLayout wirelessScannerHeaderRow = ViewBindings.findChildViewById(rootView, id);
      if (wirelessScannerHeaderRow == null) {
        break missingId;
      }

      id = R.id.wirelessScannerSectionContent;
      LinearLayout wirelessScannerSectionContent = ViewBindings.findChildViewById(rootView, id);
      if (wirelessScannerSectionContent == null) {
        break missingId;
      }

      id = R.id.wirelessScannerToggleLabel;
      TextView wirelessScannerToggleLabel = ViewBindings.findChildViewById(rootView, id);
      if (wirelessScannerToggleLabel == null) {
        break missingId;
      }

      id = R.id.wirelessSettingsGearBtn;
      ImageButton wirelessSettingsGearBtn = ViewBindings.findChildViewById(rootView, id);
      if (wirelessSettingsGearBtn == null) {
        break missingId;
      }

      // The root is reused rather than looked up by id, so no null check is needed, and id is left
      // unchanged. This cast runs only after every earlier lookup has succeeded, so a root of the
      // wrong class shows up as a ClassCastException here, not as the missing-view error.
      ScrollView wirelessTabContent = (ScrollView) rootView;

      // Lookups resume in the same order as the field declarations, so when several views are
      // missing, the one reported is the first missing in that order.
      id = R.id.wirelessToolsHeaderRow;
      LinearLayout wirelessToolsHeaderRow = ViewBindings.findChildViewById(rootView, id);
      if (wirelessToolsHeaderRow == null) {
        break missingId;
      }

      id = R.id.wirelessToolsHeightControls;
      LinearLayout wirelessToolsHeightControls = ViewBindings.findChildViewById(rootView, id);
      if (wirelessToolsHeightControls == null) {
        break missingId;
      }

      id = R.id.wirelessToolsHeightDec;
      Button wirelessToolsHeightDec = ViewBindings.findChildViewById(rootView, id);
      if (wirelessToolsHeightDec == null) {
        break missingId;
      }

      id = R.id.wirelessToolsHeightInc;
      Button wirelessToolsHeightInc = ViewBindings.findChildViewById(rootView, id);
      if (wirelessToolsHeightInc == null) {
        break missingId;
      }

      id = R.id.wirelessToolsHeightLabel;
      TextView wirelessToolsHeightLabel = ViewBindings.findChildViewById(rootView, id);
      if (wirelessToolsHeightLabel == null) {
        break missingId;
      }

      id = R.id.wirelessToolsModeToggle;
      Button wirelessToolsModeToggle = ViewBindings.findChildViewById(rootView, id);
      if (wirelessToolsModeToggle == null) {
        break missingId;
      }

      id = R.id.wirelessToolsResults;
      TextView wirelessToolsResults = ViewBindings.findChildViewById(rootView, id);
      if (wirelessToolsResults == null) {
        break missingId;
      }

      id = R.id.wirelessToolsScrollContainer;
      NestedScrollView wirelessToolsScrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (wirelessToolsScrollContainer == null) {
        break missingId;
      }

      id = R.id.wirelessToolsSectionContent;
      LinearLayout wirelessToolsSectionContent = ViewBindings.findChildViewById(rootView, id);
      if (wirelessToolsSectionContent == null) {
        break missingId;
      }

      id = R.id.wirelessToolsToggleLabel;
      TextView wirelessToolsToggleLabel = ViewBindings.findChildViewById(rootView, id);
      if (wirelessToolsToggleLabel == null) {
        break missingId;
      }

      // rootView is cast again for the root parameter, which makes it the same object as
      // wirelessTabContent. The argument order must mirror the constructor's parameter list
      // exactly.
      return new TabWirelessBinding((ScrollView) rootView, channelAnalyzerBtn,
          sectionWirelessBluetooth, sectionWirelessHotspot, sectionWirelessNfc, signalMonitorBtn,
          wifiAnalysisBtn, wifiAnalysisResults, wifiNetworksList, wifiScanBtn, wifiScanProgressBar,
          wifiScanStatus, wifiScannerHeightControls, wifiScannerHeightDec, wifiScannerHeightInc,
          wifiScannerHeightLabel, wifiScannerModeToggle, wifiScannerScrollContainer,
          wirelessAnalysisHeaderRow, wirelessAnalysisSectionContent, wirelessAnalysisToggleLabel,
          wirelessLocationWarning, wirelessScannerHeaderRow, wirelessScannerSectionContent,
          wirelessScannerToggleLabel, wirelessSettingsGearBtn, wirelessTabContent,
          wirelessToolsHeaderRow, wirelessToolsHeightControls, wirelessToolsHeightDec,
          wirelessToolsHeightInc, wirelessToolsHeightLabel, wirelessToolsModeToggle,
          wirelessToolsResults, wirelessToolsScrollContainer, wirelessToolsSectionContent,
          wirelessToolsToggleLabel);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // With id wifiScanBtn missing, for example, the message reads "Missing required view with ID:
    // com.fendalin.captureapp:id/wifiScanBtn". It is a NullPointerException, not a null return, so a
    // bad layout fails here and not at some later use of a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
