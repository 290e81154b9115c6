/*
 * Inflates the item_usb_device layout and binds six children of a CardView root: four TextViews
 * and two Buttons. Data flows from inflate to bind, which looks up each ID in turn. Only when all
 * six are found does bind hand them, in signature order, to the private constructor. Otherwise it
 * throws with the first missing ID's resource name, so no binding exists with a missing view.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

/**
 * bind is the only caller of the private constructor and checks every view for null first. Code
 * holding an instance can use each public field without null checks.
 */
public final class ItemUsbDeviceBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView itemUsbDeviceDetails;

  @NonNull
  public final Button itemUsbDeviceEjectBtn;

  @NonNull
  public final TextView itemUsbDeviceName;

  @NonNull
  public final TextView itemUsbDevicePermissionStatus;

  @NonNull
  public final Button itemUsbDeviceRevokeBtn;

  @NonNull
  public final TextView itemUsbDeviceType;

  /**
   * The parameter order matches the lookup order in bind and the argument order of the constructor
   * call there. Reordering one without the others would swap views of the same type silently.
   */
  private ItemUsbDeviceBinding(@NonNull CardView rootView,
      @NonNull TextView itemUsbDeviceDetails, @NonNull Button itemUsbDeviceEjectBtn,
      @NonNull TextView itemUsbDeviceName, @NonNull TextView itemUsbDevicePermissionStatus,
      @NonNull Button itemUsbDeviceRevokeBtn, @NonNull TextView itemUsbDeviceType) {
    this.rootView = rootView;
    this.itemUsbDeviceDetails = itemUsbDeviceDetails;
    this.itemUsbDeviceEjectBtn = itemUsbDeviceEjectBtn;
    this.itemUsbDeviceName = itemUsbDeviceName;
    this.itemUsbDevicePermissionStatus = itemUsbDevicePermissionStatus;
    this.itemUsbDeviceRevokeBtn = itemUsbDeviceRevokeBtn;
    this.itemUsbDeviceType = itemUsbDeviceType;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUsbDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent with false returns a detached root. The caller is responsible for
    // adding it to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemUsbDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always receives false. When attachToParent is true, the root is added to parent
    // by addView, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.item_usb_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup is typed to what the field expects, Button or TextView. A view of another class
   * under the same ID fails at the assignment, not at the null check.
   */
  @NonNull
  public static ItemUsbDeviceBinding bind(@NonNull View rootView) {
    // Breaks out at the first missing view so its ID can be reported.
    int id;
    missingId: {
      id = R.id.itemUsbDeviceDetails;
      TextView itemUsbDeviceDetails = ViewBindings.findChildViewById(rootView, id);
      if (itemUsbDeviceDetails == null) {
        break missingId;
      }

      id = R.id.itemUsbDeviceEjectBtn;
      Button itemUsbDeviceEjectBtn = ViewBindings.findChildViewById(rootView, id);
      if (itemUsbDeviceEjectBtn == null) {
        break missingId;
      }

      id = R.id.itemUsbDeviceName;
      TextView itemUsbDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (itemUsbDeviceName == null) {
        break missingId;
      }

      // If the permission status and revoke button views are both missing, the three checks before
      // this pass. id is left as R.id.itemUsbDevicePermissionStatus at the break, so that name is
      // reported.
      id = R.id.itemUsbDevicePermissionStatus;
      TextView itemUsbDevicePermissionStatus = ViewBindings.findChildViewById(rootView, id);
      if (itemUsbDevicePermissionStatus == null) {
        break missingId;
      }

      id = R.id.itemUsbDeviceRevokeBtn;
      Button itemUsbDeviceRevokeBtn = ViewBindings.findChildViewById(rootView, id);
      if (itemUsbDeviceRevokeBtn == null) {
        break missingId;
      }

      id = R.id.itemUsbDeviceType;
      TextView itemUsbDeviceType = ViewBindings.findChildViewById(rootView, id);
      if (itemUsbDeviceType == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the inflated root is not a CardView, even when all
      // six children exist.
      return new ItemUsbDeviceBinding((CardView) rootView, itemUsbDeviceDetails,
          itemUsbDeviceEjectBtn, itemUsbDeviceName, itemUsbDevicePermissionStatus,
          itemUsbDeviceRevokeBtn, itemUsbDeviceType);
    }
    // id holds the ID whose lookup failed. getResourceName turns it into a package:id/entry
    // string, and only that one name goes into the thrown message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
