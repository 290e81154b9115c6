/*
 * Gives typed access to the thirteen views of the network_overview_card layout that are looked up
 * by ID, under a Material card root. Either inflate method builds the tree and passes it to bind.
 * Bind fetches each view in declaration order, stops at the first absent ID, and otherwise hands
 * all of them to the private constructor. The fields are final and set once, so the binding stays
 * tied to the tree it was built from.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.fendalin.captureapp.R;

public final class NetworkOverviewCardBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot typed as MaterialCardView, the class bind casts the root
   * to.
   */
  @NonNull
  private final MaterialCardView rootView;

  /**
   * The binding writes no text to any of its TextViews, so each shows what the layout declares
   * until the caller sets it.
   */
  @NonNull
  public final TextView connectionStatusValue;

  @NonNull
  public final TextView gatewayValue;

  @NonNull
  public final TextView localIpValue;

  @NonNull
  public final TextView networkCapabilitiesSummaryValue;

  @NonNull
  public final TextView networkLocationNotice;

  /**
   * This field and the header row are the only LinearLayout fields; the other eleven views are
   * TextViews.
   */
  @NonNull
  public final LinearLayout networkOverviewDetails;

  @NonNull
  public final LinearLayout networkOverviewHeaderRow;

  @NonNull
  public final TextView networkOverviewText;

  @NonNull
  public final TextView networkOverviewToggleLabel;

  @NonNull
  public final TextView networkTypeValue;

  @NonNull
  public final TextView publicIpValue;

  @NonNull
  public final TextView publicIpv6Value;

  @NonNull
  public final TextView signalStrengthValue;

  /**
   * Private, so only bind creates instances, and only after every argument has passed its null
   * check.
   */
  private NetworkOverviewCardBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView connectionStatusValue, @NonNull TextView gatewayValue,
      @NonNull TextView localIpValue, @NonNull TextView networkCapabilitiesSummaryValue,
      @NonNull TextView networkLocationNotice, @NonNull LinearLayout networkOverviewDetails,
      @NonNull LinearLayout networkOverviewHeaderRow, @NonNull TextView networkOverviewText,
      @NonNull TextView networkOverviewToggleLabel, @NonNull TextView networkTypeValue,
      @NonNull TextView publicIpValue, @NonNull TextView publicIpv6Value,
      @NonNull TextView signalStrengthValue) {
    this.rootView = rootView;
    this.connectionStatusValue = connectionStatusValue;
    this.gatewayValue = gatewayValue;
    this.localIpValue = localIpValue;
    this.networkCapabilitiesSummaryValue = networkCapabilitiesSummaryValue;
    this.networkLocationNotice = networkLocationNotice;
    this.networkOverviewDetails = networkOverviewDetails;
    this.networkOverviewHeaderRow = networkOverviewHeaderRow;
    this.networkOverviewText = networkOverviewText;
    this.networkOverviewToggleLabel = networkOverviewToggleLabel;
    this.networkTypeValue = networkTypeValue;
    this.publicIpValue = publicIpValue;
    this.publicIpv6Value = publicIpv6Value;
    this.signalStrengthValue = signalStrengthValue;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static NetworkOverviewCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null; the inflater gets parent only for
   * building LayoutParams, and attachment happens in the next step.
   */
  @NonNull
  public static NetworkOverviewCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.network_overview_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Example: if every view is present except publicIpValue, the first ten lookups succeed, id is
   * left as R.id.publicIpValue, and the exception names that ID.
   */
  @NonNull
  public static NetworkOverviewCardBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    missingId: {
      id = R.id.connectionStatusValue;
      TextView connectionStatusValue = ViewBindings.findChildViewById(rootView, id);
      if (connectionStatusValue == null) {
        break missingId;
      }

      id = R.id.gatewayValue;
      TextView gatewayValue = ViewBindings.findChildViewById(rootView, id);
      if (gatewayValue == null) {
        break missingId;
      }

      id = R.id.localIpValue;
      TextView localIpValue = ViewBindings.findChildViewById(rootView, id);
      if (localIpValue == null) {
        break missingId;
      }

      id = R.id.networkCapabilitiesSummaryValue;
      TextView networkCapabilitiesSummaryValue = ViewBindings.findChildViewById(rootView, id);
      if (networkCapabilitiesSummaryValue == null) {
        break missingId;
      }

      id = R.id.networkLocationNotice;
      TextView networkLocationNotice = ViewBindings.findChildViewById(rootView, id);
      if (networkLocationNotice == null) {
        break missingId;
      }

      id = R.id.networkOverviewDetails;
      LinearLayout networkOverviewDetails = ViewBindings.findChildViewById(rootView, id);
      if (networkOverviewDetails == null) {
        break missingId;
      }

      id = R.id.networkOverviewHeaderRow;
      LinearLayout networkOverviewHeaderRow = ViewBindings.findChildViewById(rootView, id);
      if (networkOverviewHeaderRow == null) {
        break missingId;
      }

      id = R.id.networkOverviewText;
      TextView networkOverviewText = ViewBindings.findChildViewById(rootView, id);
      if (networkOverviewText == null) {
        break missingId;
      }

      id = R.id.networkOverviewToggleLabel;
      TextView networkOverviewToggleLabel = ViewBindings.findChildViewById(rootView, id);
      if (networkOverviewToggleLabel == null) {
        break missingId;
      }

      id = R.id.networkTypeValue;
      TextView networkTypeValue = ViewBindings.findChildViewById(rootView, id);
      if (networkTypeValue == null) {
        break missingId;
      }

      id = R.id.publicIpValue;
      TextView publicIpValue = ViewBindings.findChildViewById(rootView, id);
      if (publicIpValue == null) {
        break missingId;
      }

      id = R.id.publicIpv6Value;
      TextView publicIpv6Value = ViewBindings.findChildViewById(rootView, id);
      if (publicIpv6Value == null) {
        break missingId;
      }

      id = R.id.signalStrengthValue;
      TextView signalStrengthValue = ViewBindings.findChildViewById(rootView, id);
      if (signalStrengthValue == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a MaterialCardView, even if all
      // thirteen children were found.
      return new NetworkOverviewCardBinding((MaterialCardView) rootView, connectionStatusValue,
          gatewayValue, localIpValue, networkCapabilitiesSummaryValue, networkLocationNotice,
          networkOverviewDetails, networkOverviewHeaderRow, networkOverviewText,
          networkOverviewToggleLabel, networkTypeValue, publicIpValue, publicIpv6Value,
          signalStrengthValue);
    }
    // Reached only through a break, so id holds the ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
