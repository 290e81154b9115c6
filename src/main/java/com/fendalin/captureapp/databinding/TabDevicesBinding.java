/*
 * Holds typed references to the views of the tab_devices layout so callers need no lookup per
 * view. Either inflate call builds that layout and hands its root to bind; bind can also be called
 * directly on a root that is already inflated. bind resolves each required child by ID in a fixed
 * order and, at the first one not found, throws with that ID's resource name. After construction
 * every field points into the same tree under the FrameLayout root, and that root is also exposed
 * as devicesTabContent.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

/**
 * The constructor is private, so instances come only from bind, and every reference field has
 * passed bind's null check.
 */
public final class TabDevicesBinding implements ViewBinding {
  /**
   * The layout's top view. getRoot returns it, and devicesTabContent refers to the same object.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView deviceListRecyclerView;

  @NonNull
  public final TextView deviceListText;

  @NonNull
  public final TextView devicesScanningText;

  @NonNull
  public final TextView devicesSectionHeader;

  @NonNull
  public final Button devicesStatusDismissBtn;

  @NonNull
  public final TextView devicesStatusMessage;

  @NonNull
  public final CardView devicesStatusSection;

  @NonNull
  public final TextView devicesStatusVisibilityLabel;

  @NonNull
  public final Spinner devicesStatusVisibilitySpinner;

  /**
   * This view is not looked up by ID: bind casts the root into this field, so it is the same
   * object as rootView.
   */
  @NonNull
  public final FrameLayout devicesTabContent;

  private TabDevicesBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView deviceListRecyclerView, @NonNull TextView deviceListText,
      @NonNull TextView devicesScanningText, @NonNull TextView devicesSectionHeader,
      @NonNull Button devicesStatusDismissBtn, @NonNull TextView devicesStatusMessage,
      @NonNull CardView devicesStatusSection, @NonNull TextView devicesStatusVisibilityLabel,
      @NonNull Spinner devicesStatusVisibilitySpinner, @NonNull FrameLayout devicesTabContent) {
    this.rootView = rootView;
    this.deviceListRecyclerView = deviceListRecyclerView;
    this.deviceListText = deviceListText;
    this.devicesScanningText = devicesScanningText;
    this.devicesSectionHeader = devicesSectionHeader;
    this.devicesStatusDismissBtn = devicesStatusDismissBtn;
    this.devicesStatusMessage = devicesStatusMessage;
    this.devicesStatusSection = devicesStatusSection;
    this.devicesStatusVisibilityLabel = devicesStatusVisibilityLabel;
    this.devicesStatusVisibilitySpinner = devicesStatusVisibilitySpinner;
    this.devicesTabContent = devicesTabContent;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root is created detached, and layout parameters that a parent would supply
   * are not generated for it.
   */
  @NonNull
  public static TabDevicesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes attach false and uses parent only to generate the root's layout
    // parameters; addView then does any attaching, so attachToParent true with a null parent
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.tab_devices, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabDevicesBinding bind(@NonNull View rootView) {
    // id always holds the ID tried most recently, so after a break it names the first view that
    // was not found.
    int id;
    // A break leaves this labeled block, skips the return and falls through to the error path
    // below; each lookup must succeed before the next one runs.
    missingId: {
      id = R.id.deviceListRecyclerView;
      // findChildViewById is generic, so if the view found has a different class, the assignment
      // to this declared type throws ClassCastException rather than breaking.
      RecyclerView deviceListRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (deviceListRecyclerView == null) {
        break missingId;
      }

      id = R.id.deviceListText;
      TextView deviceListText = ViewBindings.findChildViewById(rootView, id);
      if (deviceListText == null) {
        break missingId;
      }

      id = R.id.devicesScanningText;
      TextView devicesScanningText = ViewBindings.findChildViewById(rootView, id);
      if (devicesScanningText == null) {
        break missingId;
      }

      id = R.id.devicesSectionHeader;
      TextView devicesSectionHeader = ViewBindings.findChildViewById(rootView, id);
      if (devicesSectionHeader == null) {
        break missingId;
      }

      id = R.id.devicesStatusDismissBtn;
      Button devicesStatusDismissBtn = ViewBindings.findChildViewById(rootView, id);
      if (devicesStatusDismissBtn == null) {
        break missingId;
      }

      id = R.id.devicesStatusMessage;
      TextView devicesStatusMessage = ViewBindings.findChildViewById(rootView, id);
      if (devicesStatusMessage == null) {
        break missingId;
      }

      id = R.id.devicesStatusSection;
      CardView devicesStatusSection = ViewBindings.findChildViewById(rootView, id);
      if (devicesStatusSection == null) {
        break missingId;
      }

      id = R.id.devicesStatusVisibilityLabel;
      TextView devicesStatusVisibilityLabel = ViewBindings.findChildViewById(rootView, id);
      if (devicesStatusVisibilityLabel == null) {
        break missingId;
      }

      id = R.id.devicesStatusVisibilitySpinner;
      Spinner devicesStatusVisibilitySpinner = ViewBindings.findChildViewById(rootView, id);
      if (devicesStatusVisibilitySpinner == null) {
        break missingId;
      }

      // The root is cast rather than looked up, because findChildViewById searches only the root's
      // children. A root that is not a FrameLayout throws ClassCastException here.
      FrameLayout devicesTabContent = (FrameLayout) rootView;

      return new TabDevicesBinding((FrameLayout) rootView, deviceListRecyclerView, deviceListText,
          devicesScanningText, devicesSectionHeader, devicesStatusDismissBtn,
          devicesStatusMessage, devicesStatusSection, devicesStatusVisibilityLabel,
          devicesStatusVisibilitySpinner, devicesTabContent);
    }
    // Example: if deviceListRecyclerView is found but deviceListText is not, id is
    // R.id.deviceListText, and the message ends with its full name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
