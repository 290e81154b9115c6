/*
 * Holds typed references to the widgets of the tab_barcode layout, whose root is a ScrollView
 * containing history controls, switches, buttons and an included result card. Either inflate
 * method creates the tree and hands its root to bind. bind finds each required view by id, wraps
 * the included card in a BarcodeResultCardBinding, casts the root for barcodeTabContent, and only
 * then constructs the object. Callers with an existing tree may call bind directly. At the first
 * view it does not find, bind throws NullPointerException naming that id.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class TabBarcodeBinding implements ViewBinding {
  /**
   * Root of the tree; getRoot returns it, and it is the same object as barcodeTabContent.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button barcodeBulkShareBtn;

  @NonNull
  public final TextView barcodeDelayDisplay;

  @NonNull
  public final Button barcodeHistoryClearBtn;

  @NonNull
  public final LinearLayout barcodeHistoryExpandList;

  @NonNull
  public final LinearLayout barcodeHistoryHeightControls;

  @NonNull
  public final TextView barcodeHistoryHeightLabel;

  @NonNull
  public final Button barcodeHistoryModeToggle;

  @NonNull
  public final NestedScrollView barcodeHistoryScrollContainer;

  /**
   * A binding object, not a View: bind looks up the included view by id and wraps it before
   * storing it here.
   */
  @NonNull
  public final BarcodeResultCardBinding barcodeResultCardInclude;

  @NonNull
  public final Button barcodeScanBtn;

  /**
   * Filled from the cast root rather than from a child lookup.
   */
  @NonNull
  public final ScrollView barcodeTabContent;

  @NonNull
  public final ImageButton barcodeTabFlashlightBtn;

  @NonNull
  public final SwitchCompat barcodeTabMultiSwitch;

  @NonNull
  public final SwitchCompat barcodeTabOverlaySwitch;

  @NonNull
  public final SwitchCompat barcodeTabSelectiveSwitch;

  /**
   * Private; only bind calls it, after every lookup has returned a non-null view.
   */
  private TabBarcodeBinding(@NonNull ScrollView rootView, @NonNull Button barcodeBulkShareBtn,
      @NonNull TextView barcodeDelayDisplay, @NonNull Button barcodeHistoryClearBtn,
      @NonNull LinearLayout barcodeHistoryExpandList,
      @NonNull LinearLayout barcodeHistoryHeightControls,
      @NonNull TextView barcodeHistoryHeightLabel, @NonNull Button barcodeHistoryModeToggle,
      @NonNull NestedScrollView barcodeHistoryScrollContainer,
      @NonNull BarcodeResultCardBinding barcodeResultCardInclude, @NonNull Button barcodeScanBtn,
      @NonNull ScrollView barcodeTabContent, @NonNull ImageButton barcodeTabFlashlightBtn,
      @NonNull SwitchCompat barcodeTabMultiSwitch, @NonNull SwitchCompat barcodeTabOverlaySwitch,
      @NonNull SwitchCompat barcodeTabSelectiveSwitch) {
    this.rootView = rootView;
    this.barcodeBulkShareBtn = barcodeBulkShareBtn;
    this.barcodeDelayDisplay = barcodeDelayDisplay;
    this.barcodeHistoryClearBtn = barcodeHistoryClearBtn;
    this.barcodeHistoryExpandList = barcodeHistoryExpandList;
    this.barcodeHistoryHeightControls = barcodeHistoryHeightControls;
    this.barcodeHistoryHeightLabel = barcodeHistoryHeightLabel;
    this.barcodeHistoryModeToggle = barcodeHistoryModeToggle;
    this.barcodeHistoryScrollContainer = barcodeHistoryScrollContainer;
    this.barcodeResultCardInclude = barcodeResultCardInclude;
    this.barcodeScanBtn = barcodeScanBtn;
    this.barcodeTabContent = barcodeTabContent;
    this.barcodeTabFlashlightBtn = barcodeTabFlashlightBtn;
    this.barcodeTabMultiSwitch = barcodeTabMultiSwitch;
    this.barcodeTabOverlaySwitch = barcodeTabOverlaySwitch;
    this.barcodeTabSelectiveSwitch = barcodeTabSelectiveSwitch;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so layout params declared on the ScrollView root in the XML are dropped,
   * and the caller supplies params when it adds the root.
   */
  @NonNull
  public static TabBarcodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabBarcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the ScrollView root itself, which bind
    // casts; a non-null parent only supplies layout params here.
    View root = inflater.inflate(R.layout.tab_barcode, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true, otherwise this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks fourteen ids in a fixed order and reports only the first one absent; a found view of
   * the wrong type fails at its assignment with ClassCastException instead.
   */
  @NonNull
  public static TabBarcodeBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.barcodeBulkShareBtn;
      Button barcodeBulkShareBtn = ViewBindings.findChildViewById(rootView, id);
      if (barcodeBulkShareBtn == null) {
        break missingId;
      }

      id = R.id.barcodeDelayDisplay;
      TextView barcodeDelayDisplay = ViewBindings.findChildViewById(rootView, id);
      if (barcodeDelayDisplay == null) {
        break missingId;
      }

      id = R.id.barcodeHistoryClearBtn;
      Button barcodeHistoryClearBtn = ViewBindings.findChildViewById(rootView, id);
      if (barcodeHistoryClearBtn == null) {
        break missingId;
      }

      id = R.id.barcodeHistoryExpandList;
      LinearLayout barcodeHistoryExpandList = ViewBindings.findChildViewById(rootView, id);
      if (barcodeHistoryExpandList == null) {
        break missingId;
      }

      id = R.id.barcodeHistoryHeightControls;
      LinearLayout barcodeHistoryHeightControls = ViewBindings.findChildViewById(rootView, id);
      if (barcodeHistoryHeightControls == null) {
        break missingId;
      }

      id = R.id.barcodeHistoryHeightLabel;
      TextView barcodeHistoryHeightLabel = ViewBindings.findChildViewById(rootView, id);
      if (barcodeHistoryHeightLabel == null) {
        break missingId;
      }

      id = R.id.barcodeHistoryModeToggle;
      Button barcodeHistoryModeToggle = ViewBindings.findChildViewById(rootView, id);
      if (barcodeHistoryModeToggle == null) {
        break missingId;
      }

      id = R.id.barcodeHistoryScrollContainer;
      NestedScrollView barcodeHistoryScrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (barcodeHistoryScrollContainer == null) {
        break missingId;
      }

      id = R.id.barcodeResultCardInclude;
      // Typed as plain View because it is only handed to BarcodeResultCardBinding.bind below.
      View barcodeResultCardInclude = ViewBindings.findChildViewById(rootView, id);
      if (barcodeResultCardInclude == null) {
        break missingId;
      }
      // Reached only with a non-null view; any exception thrown inside that bind propagates out of
      // this method unchanged and skips the missingId message.
      BarcodeResultCardBinding barcodeResultCardBinding = BarcodeResultCardBinding.bind(barcodeResultCardInclude);

      id = R.id.barcodeScanBtn;
      Button barcodeScanBtn = ViewBindings.findChildViewById(rootView, id);
      if (barcodeScanBtn == null) {
        break missingId;
      }

      // A root that is not a ScrollView throws ClassCastException here, and only after the card
      // binding has already been created.
      ScrollView barcodeTabContent = (ScrollView) rootView;

      id = R.id.barcodeTabFlashlightBtn;
      ImageButton barcodeTabFlashlightBtn = ViewBindings.findChildViewById(rootView, id);
      if (barcodeTabFlashlightBtn == null) {
        break missingId;
      }

      id = R.id.barcodeTabMultiSwitch;
      SwitchCompat barcodeTabMultiSwitch = ViewBindings.findChildViewById(rootView, id);
      if (barcodeTabMultiSwitch == null) {
        break missingId;
      }

      id = R.id.barcodeTabOverlaySwitch;
      SwitchCompat barcodeTabOverlaySwitch = ViewBindings.findChildViewById(rootView, id);
      if (barcodeTabOverlaySwitch == null) {
        break missingId;
      }

      id = R.id.barcodeTabSelectiveSwitch;
      SwitchCompat barcodeTabSelectiveSwitch = ViewBindings.findChildViewById(rootView, id);
      if (barcodeTabSelectiveSwitch == null) {
        break missingId;
      }

      // The card binding, not the raw included view, goes into the barcodeResultCardInclude slot.
      return new TabBarcodeBinding((ScrollView) rootView, barcodeBulkShareBtn, barcodeDelayDisplay,
          barcodeHistoryClearBtn, barcodeHistoryExpandList, barcodeHistoryHeightControls,
          barcodeHistoryHeightLabel, barcodeHistoryModeToggle, barcodeHistoryScrollContainer,
          barcodeResultCardBinding, barcodeScanBtn, barcodeTabContent, barcodeTabFlashlightBtn,
          barcodeTabMultiSwitch, barcodeTabOverlaySwitch, barcodeTabSelectiveSwitch);
    }
    // getResourceName returns the full "package:type/entry" form, for example
    // "com.fendalin.captureapp:id/barcodeScanBtn".
    String missingId = rootView.getResources().getResourceName(id);
    // Example: if barcodeTabOverlaySwitch is absent while every view checked before it exists, id
    // was last set to R.id.barcodeTabOverlaySwitch, and that entry's name ends the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
