/*
 * Holds typed references to the ten views of the bottom_sheet_agent_coms_destination layout,
 * alongside the LinearLayout root; among them are two spinners, a progress bar, a card and a
 * nested LinearLayout header. inflate creates the tree from that layout and hands its root to
 * bind, and bind can also be called on a tree that already exists. bind resolves every id below
 * the root in a fixed order and builds the object only when none is missing; otherwise it throws
 * with the resource name of the first missing id. Instances are therefore only produced with all
 * ten fields filled.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.fendalin.captureapp.R;

public final class BottomSheetAgentComsDestinationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button destPickerCancelBtn;

  @NonNull
  public final Button destPickerConfirmBtn;

  @NonNull
  public final ProgressBar destPickerProgress;

  @NonNull
  public final Spinner destPickerProjectSpinner;

  @NonNull
  public final TextView destPickerStatus;

  @NonNull
  public final MaterialCardView destPickerTaskCard;

  @NonNull
  public final TextView destPickerTaskChevron;

  @NonNull
  public final LinearLayout destPickerTaskHeader;

  @NonNull
  public final TextView destPickerTaskLabel;

  @NonNull
  public final Spinner destPickerTaskSpinner;

  /**
   * Argument order must match the order in which bind passes the looked-up views. Swapping two
   * views of the same type, such as the two spinners or the two buttons, would still compile.
   */
  private BottomSheetAgentComsDestinationBinding(@NonNull LinearLayout rootView,
      @NonNull Button destPickerCancelBtn, @NonNull Button destPickerConfirmBtn,
      @NonNull ProgressBar destPickerProgress, @NonNull Spinner destPickerProjectSpinner,
      @NonNull TextView destPickerStatus, @NonNull MaterialCardView destPickerTaskCard,
      @NonNull TextView destPickerTaskChevron, @NonNull LinearLayout destPickerTaskHeader,
      @NonNull TextView destPickerTaskLabel, @NonNull Spinner destPickerTaskSpinner) {
    this.rootView = rootView;
    this.destPickerCancelBtn = destPickerCancelBtn;
    this.destPickerConfirmBtn = destPickerConfirmBtn;
    this.destPickerProgress = destPickerProgress;
    this.destPickerProjectSpinner = destPickerProjectSpinner;
    this.destPickerStatus = destPickerStatus;
    this.destPickerTaskCard = destPickerTaskCard;
    this.destPickerTaskChevron = destPickerTaskChevron;
    this.destPickerTaskHeader = destPickerTaskHeader;
    this.destPickerTaskLabel = destPickerTaskLabel;
    this.destPickerTaskSpinner = destPickerTaskSpinner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetAgentComsDestinationBinding inflate(@NonNull LayoutInflater inflater) {
    // Overload for a view that will be placed later: no parent, nothing attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetAgentComsDestinationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached and attaches by hand below. The LayoutInflater call with
    // attachToRoot true would return parent, and bind would then look up ids from the wrong root.
    View root = inflater.inflate(R.layout.bottom_sheet_agent_coms_destination, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetAgentComsDestinationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each lookup overwrites id before testing, so at the break id holds exactly the view that
    // failed. With both destPickerTaskCard and destPickerTaskSpinner absent, the message names
    // destPickerTaskCard because it is checked first.
    missingId: {
      id = R.id.destPickerCancelBtn;
      Button destPickerCancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (destPickerCancelBtn == null) {
        break missingId;
      }

      id = R.id.destPickerConfirmBtn;
      Button destPickerConfirmBtn = ViewBindings.findChildViewById(rootView, id);
      if (destPickerConfirmBtn == null) {
        break missingId;
      }

      id = R.id.destPickerProgress;
      ProgressBar destPickerProgress = ViewBindings.findChildViewById(rootView, id);
      if (destPickerProgress == null) {
        break missingId;
      }

      id = R.id.destPickerProjectSpinner;
      Spinner destPickerProjectSpinner = ViewBindings.findChildViewById(rootView, id);
      if (destPickerProjectSpinner == null) {
        break missingId;
      }

      id = R.id.destPickerStatus;
      TextView destPickerStatus = ViewBindings.findChildViewById(rootView, id);
      if (destPickerStatus == null) {
        break missingId;
      }

      id = R.id.destPickerTaskCard;
      MaterialCardView destPickerTaskCard = ViewBindings.findChildViewById(rootView, id);
      if (destPickerTaskCard == null) {
        break missingId;
      }

      id = R.id.destPickerTaskChevron;
      TextView destPickerTaskChevron = ViewBindings.findChildViewById(rootView, id);
      if (destPickerTaskChevron == null) {
        break missingId;
      }

      id = R.id.destPickerTaskHeader;
      LinearLayout destPickerTaskHeader = ViewBindings.findChildViewById(rootView, id);
      if (destPickerTaskHeader == null) {
        break missingId;
      }

      id = R.id.destPickerTaskLabel;
      TextView destPickerTaskLabel = ViewBindings.findChildViewById(rootView, id);
      if (destPickerTaskLabel == null) {
        break missingId;
      }

      id = R.id.destPickerTaskSpinner;
      Spinner destPickerTaskSpinner = ViewBindings.findChildViewById(rootView, id);
      if (destPickerTaskSpinner == null) {
        break missingId;
      }

      // The cast succeeds only if the layout's top element is a LinearLayout. Through inflate this
      // is the inflated root; through a direct bind call it is whatever view the caller passed.
      return new BottomSheetAgentComsDestinationBinding((LinearLayout) rootView,
          destPickerCancelBtn, destPickerConfirmBtn, destPickerProgress, destPickerProjectSpinner,
          destPickerStatus, destPickerTaskCard, destPickerTaskChevron, destPickerTaskHeader,
          destPickerTaskLabel, destPickerTaskSpinner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
