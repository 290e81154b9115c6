/*
 * Binds the seven TextViews of the Wi-Fi network list item layout to typed fields under a CardView
 * root. Both inflate overloads end in bind, which looks each child up in a fixed order and either
 * builds the binding or throws naming the first missing ID.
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

public final class ItemWifiNetworkBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the root view to CardView, so the layout's root must be a
   * CardView or a subclass of it.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView wifiItemBand;

  @NonNull
  public final TextView wifiItemBssid;

  @NonNull
  public final TextView wifiItemFrequency;

  @NonNull
  public final TextView wifiItemSecurity;

  @NonNull
  public final TextView wifiItemSignal;

  @NonNull
  public final TextView wifiItemSignalBars;

  @NonNull
  public final TextView wifiItemSsid;

  private ItemWifiNetworkBinding(@NonNull CardView rootView, @NonNull TextView wifiItemBand,
      @NonNull TextView wifiItemBssid, @NonNull TextView wifiItemFrequency,
      @NonNull TextView wifiItemSecurity, @NonNull TextView wifiItemSignal,
      @NonNull TextView wifiItemSignalBars, @NonNull TextView wifiItemSsid) {
    this.rootView = rootView;
    this.wifiItemBand = wifiItemBand;
    this.wifiItemBssid = wifiItemBssid;
    this.wifiItemFrequency = wifiItemFrequency;
    this.wifiItemSecurity = wifiItemSecurity;
    this.wifiItemSignal = wifiItemSignal;
    this.wifiItemSignalBars = wifiItemSignalBars;
    this.wifiItemSsid = wifiItemSsid;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * No parent and no attaching, so the root's layout params aren't resolved against a container.
   */
  @NonNull
  public static ItemWifiNetworkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only supplies layout params during inflation. The view is added to it by addView
   * below only when attachToParent is true, and in that case parent must not be null.
   */
  @NonNull
  public static ItemWifiNetworkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_wifi_network, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWifiNetworkBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.wifiItemBand;
      TextView wifiItemBand = ViewBindings.findChildViewById(rootView, id);
      if (wifiItemBand == null) {
        break missingId;
      }

      id = R.id.wifiItemBssid;
      TextView wifiItemBssid = ViewBindings.findChildViewById(rootView, id);
      if (wifiItemBssid == null) {
        break missingId;
      }

      id = R.id.wifiItemFrequency;
      TextView wifiItemFrequency = ViewBindings.findChildViewById(rootView, id);
      if (wifiItemFrequency == null) {
        break missingId;
      }

      id = R.id.wifiItemSecurity;
      TextView wifiItemSecurity = ViewBindings.findChildViewById(rootView, id);
      if (wifiItemSecurity == null) {
        break missingId;
      }

      id = R.id.wifiItemSignal;
      TextView wifiItemSignal = ViewBindings.findChildViewById(rootView, id);
      if (wifiItemSignal == null) {
        break missingId;
      }

      id = R.id.wifiItemSignalBars;
      TextView wifiItemSignalBars = ViewBindings.findChildViewById(rootView, id);
      if (wifiItemSignalBars == null) {
        break missingId;
      }

      id = R.id.wifiItemSsid;
      TextView wifiItemSsid = ViewBindings.findChildViewById(rootView, id);
      if (wifiItemSsid == null) {
        break missingId;
      }

      // Reached only if all seven lookups returned non-null views.
      return new ItemWifiNetworkBinding((CardView) rootView, wifiItemBand, wifiItemBssid,
          wifiItemFrequency, wifiItemSecurity, wifiItemSignal, wifiItemSignalBars, wifiItemSsid);
    }
    // Reports one ID only: with wifiItemBssid and wifiItemSsid both missing, the message names
    // wifiItemBssid, the earlier lookup.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
