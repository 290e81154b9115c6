/*
 * Binds the item_port_scan_result layout, a CardView with five text views for an IP, port,
 * service, status and round-trip time. The inflate overloads build the tree and call bind, which
 * looks up each view by id. If one is not found, bind throws with the resource name of the first
 * such view; otherwise it returns a binding whose final fields hold all five views.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class ItemPortScanResultBinding implements ViewBinding {
  /**
   * CardView root, cast in bind and handed back by getRoot.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView portScanResultIp;

  @NonNull
  public final TextView portScanResultPort;

  @NonNull
  public final TextView portScanResultRtt;

  @NonNull
  public final TextView portScanResultService;

  @NonNull
  public final TextView portScanResultStatus;

  /**
   * Private so that instances come only from bind, where each argument is checked non-null.
   */
  private ItemPortScanResultBinding(@NonNull CardView rootView, @NonNull TextView portScanResultIp,
      @NonNull TextView portScanResultPort, @NonNull TextView portScanResultRtt,
      @NonNull TextView portScanResultService, @NonNull TextView portScanResultStatus) {
    this.rootView = rootView;
    this.portScanResultIp = portScanResultIp;
    this.portScanResultPort = portScanResultPort;
    this.portScanResultRtt = portScanResultRtt;
    this.portScanResultService = portScanResultService;
    this.portScanResultStatus = portScanResultStatus;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPortScanResultBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflate with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPortScanResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false here so the inflater returns the root, not parent. Attachment happens below only when
    // requested, and then parent must be non-null.
    View root = inflater.inflate(R.layout.item_port_scan_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPortScanResultBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id tracks the current lookup, and a null result breaks out with it intact. For instance, if
    // portScanResultService is missing, the IP, port and RTT views are found, id becomes
    // R.id.portScanResultService, and the status view is never looked up.
    missingId: {
      id = R.id.portScanResultIp;
      TextView portScanResultIp = ViewBindings.findChildViewById(rootView, id);
      if (portScanResultIp == null) {
        break missingId;
      }

      id = R.id.portScanResultPort;
      TextView portScanResultPort = ViewBindings.findChildViewById(rootView, id);
      if (portScanResultPort == null) {
        break missingId;
      }

      id = R.id.portScanResultRtt;
      TextView portScanResultRtt = ViewBindings.findChildViewById(rootView, id);
      if (portScanResultRtt == null) {
        break missingId;
      }

      id = R.id.portScanResultService;
      TextView portScanResultService = ViewBindings.findChildViewById(rootView, id);
      if (portScanResultService == null) {
        break missingId;
      }

      id = R.id.portScanResultStatus;
      TextView portScanResultStatus = ViewBindings.findChildViewById(rootView, id);
      if (portScanResultStatus == null) {
        break missingId;
      }

      return new ItemPortScanResultBinding((CardView) rootView, portScanResultIp, portScanResultPort,
          portScanResultRtt, portScanResultService, portScanResultStatus);
    }
    // Reports only that first missing id, by resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
