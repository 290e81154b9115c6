/*
 * Holds references to the ten text views in the item_network_interface layout, which sit inside a
 * CardView root and show DNS, gateway, IP addresses, IPv6, link speed, MAC, MTU, name, status and
 * a VPN badge. inflate builds that layout and forwards its root to bind. bind performs ten ID
 * lookups in sequence and stops at the first that returns null, throwing an exception that carries
 * the resource name. Only when all ten lookups succeed is the private constructor called, so every
 * field of a returned binding refers to a view that existed at bind time. Changing the layout's
 * IDs or view types requires matching changes to these lookups, because bind's lookups decide
 * which views this class expects.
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

public final class ItemNetworkInterfaceBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView itemInterfaceDns;

  @NonNull
  public final TextView itemInterfaceGateway;

  @NonNull
  public final TextView itemInterfaceIps;

  @NonNull
  public final TextView itemInterfaceIpv6;

  @NonNull
  public final TextView itemInterfaceLinkSpeed;

  @NonNull
  public final TextView itemInterfaceMac;

  @NonNull
  public final TextView itemInterfaceMtu;

  @NonNull
  public final TextView itemInterfaceName;

  @NonNull
  public final TextView itemInterfaceStatus;

  @NonNull
  public final TextView itemInterfaceVpnBadge;

  /**
   * The ten text views are passed positionally in the same order as the field declarations, so any
   * reordering must be matched in the call inside bind.
   */
  private ItemNetworkInterfaceBinding(@NonNull CardView rootView,
      @NonNull TextView itemInterfaceDns, @NonNull TextView itemInterfaceGateway,
      @NonNull TextView itemInterfaceIps, @NonNull TextView itemInterfaceIpv6,
      @NonNull TextView itemInterfaceLinkSpeed, @NonNull TextView itemInterfaceMac,
      @NonNull TextView itemInterfaceMtu, @NonNull TextView itemInterfaceName,
      @NonNull TextView itemInterfaceStatus, @NonNull TextView itemInterfaceVpnBadge) {
    this.rootView = rootView;
    this.itemInterfaceDns = itemInterfaceDns;
    this.itemInterfaceGateway = itemInterfaceGateway;
    this.itemInterfaceIps = itemInterfaceIps;
    this.itemInterfaceIpv6 = itemInterfaceIpv6;
    this.itemInterfaceLinkSpeed = itemInterfaceLinkSpeed;
    this.itemInterfaceMac = itemInterfaceMac;
    this.itemInterfaceMtu = itemInterfaceMtu;
    this.itemInterfaceName = itemInterfaceName;
    this.itemInterfaceStatus = itemInterfaceStatus;
    this.itemInterfaceVpnBadge = itemInterfaceVpnBadge;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNetworkInterfaceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNetworkInterfaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the call returns the CardView root, which bind expects; when it is
    // requested, the caller's parent receives the view through addView just below.
    View root = inflater.inflate(R.layout.item_network_interface, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNetworkInterfaceBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its ID.
    int id;
    // Ten lookups share one exit. Whichever check breaks out leaves its ID in id, and the code
    // after this block uses that value to build the error message.
    missingId: {
      id = R.id.itemInterfaceDns;
      TextView itemInterfaceDns = ViewBindings.findChildViewById(rootView, id);
      if (itemInterfaceDns == null) {
        break missingId;
      }

      id = R.id.itemInterfaceGateway;
      TextView itemInterfaceGateway = ViewBindings.findChildViewById(rootView, id);
      if (itemInterfaceGateway == null) {
        break missingId;
      }

      id = R.id.itemInterfaceIps;
      TextView itemInterfaceIps = ViewBindings.findChildViewById(rootView, id);
      if (itemInterfaceIps == null) {
        break missingId;
      }

      id = R.id.itemInterfaceIpv6;
      TextView itemInterfaceIpv6 = ViewBindings.findChildViewById(rootView, id);
      if (itemInterfaceIpv6 == null) {
        break missingId;
      }

      id = R.id.itemInterfaceLinkSpeed;
      TextView itemInterfaceLinkSpeed = ViewBindings.findChildViewById(rootView, id);
      if (itemInterfaceLinkSpeed == null) {
        break missingId;
      }

      id = R.id.itemInterfaceMac;
      TextView itemInterfaceMac = ViewBindings.findChildViewById(rootView, id);
      if (itemInterfaceMac == null) {
        break missingId;
      }

      id = R.id.itemInterfaceMtu;
      TextView itemInterfaceMtu = ViewBindings.findChildViewById(rootView, id);
      if (itemInterfaceMtu == null) {
        break missingId;
      }

      // The interface name is checked eighth, so a missing name is reported only if DNS, gateway,
      // both address views, link speed, MAC and MTU were all found.
      id = R.id.itemInterfaceName;
      TextView itemInterfaceName = ViewBindings.findChildViewById(rootView, id);
      if (itemInterfaceName == null) {
        break missingId;
      }

      id = R.id.itemInterfaceStatus;
      TextView itemInterfaceStatus = ViewBindings.findChildViewById(rootView, id);
      if (itemInterfaceStatus == null) {
        break missingId;
      }

      id = R.id.itemInterfaceVpnBadge;
      TextView itemInterfaceVpnBadge = ViewBindings.findChildViewById(rootView, id);
      if (itemInterfaceVpnBadge == null) {
        break missingId;
      }

      // Runs only after all ten views were found; the cast throws ClassCastException if the root
      // is not a CardView.
      return new ItemNetworkInterfaceBinding((CardView) rootView, itemInterfaceDns,
          itemInterfaceGateway, itemInterfaceIps, itemInterfaceIpv6, itemInterfaceLinkSpeed,
          itemInterfaceMac, itemInterfaceMtu, itemInterfaceName, itemInterfaceStatus,
          itemInterfaceVpnBadge);
    }
    // Reports one ID per failure. If both itemInterfaceDns and itemInterfaceVpnBadge are absent,
    // only itemInterfaceDns is named, because it is checked first and the search stops there.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
