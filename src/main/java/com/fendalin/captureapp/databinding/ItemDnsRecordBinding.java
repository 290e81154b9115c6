/*
 * Wraps one DNS record card, a CardView root holding TextViews for name, TTL, type and value. Both
 * inflate overloads read the item_dns_record layout and pass the root to bind. bind finds each
 * TextView by id and returns a binding only when all four are present. Otherwise it throws a
 * NullPointerException naming the first one missing.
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

public final class ItemDnsRecordBinding implements ViewBinding {
  /**
   * Private root, returned by getRoot as a CardView.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView dnsItemName;

  @NonNull
  public final TextView dnsItemTtl;

  @NonNull
  public final TextView dnsItemType;

  @NonNull
  public final TextView dnsItemValue;

  private ItemDnsRecordBinding(@NonNull CardView rootView, @NonNull TextView dnsItemName,
      @NonNull TextView dnsItemTtl, @NonNull TextView dnsItemType, @NonNull TextView dnsItemValue) {
    this.rootView = rootView;
    this.dnsItemName = dnsItemName;
    this.dnsItemTtl = dnsItemTtl;
    this.dnsItemType = dnsItemType;
    this.dnsItemValue = dnsItemValue;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDnsRecordBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the card has no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDnsRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false sizes the card for that parent and leaves attachment to the check
    // below, so it is added at most once.
    View root = inflater.inflate(R.layout.item_dns_record, parent, false);
    // A true attachToParent with a null parent makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDnsRecordBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id tracks the latest lookup, so a break leaves it at the first absent view in the order
    // name, TTL, type, value.
    missingId: {
      id = R.id.dnsItemName;
      TextView dnsItemName = ViewBindings.findChildViewById(rootView, id);
      if (dnsItemName == null) {
        break missingId;
      }

      id = R.id.dnsItemTtl;
      TextView dnsItemTtl = ViewBindings.findChildViewById(rootView, id);
      if (dnsItemTtl == null) {
        break missingId;
      }

      id = R.id.dnsItemType;
      TextView dnsItemType = ViewBindings.findChildViewById(rootView, id);
      if (dnsItemType == null) {
        break missingId;
      }

      id = R.id.dnsItemValue;
      TextView dnsItemValue = ViewBindings.findChildViewById(rootView, id);
      if (dnsItemValue == null) {
        break missingId;
      }

      // Reached only after all four lookups succeed; the cast throws ClassCastException if the
      // root is not a CardView.
      return new ItemDnsRecordBinding((CardView) rootView, dnsItemName, dnsItemTtl, dnsItemType,
          dnsItemValue);
    }
    // If the TTL view is absent this gives "com.fendalin.captureapp:id/dnsItemTtl", and the
    // exception message is "Missing required view with ID: " followed by that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
