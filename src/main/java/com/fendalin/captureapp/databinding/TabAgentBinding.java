/*
 * Wraps the views of the tab_agent layout in one object, so callers reach each widget through a
 * typed final field instead of repeated id lookups. Either inflate method builds the view tree
 * from the layout and passes its root to bind. bind finds every required child by id, casts the
 * root itself, and only then calls the private constructor. A caller that already holds an
 * inflated tree can call bind directly, and a missing view ends in a NullPointerException that
 * names its id.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.fendalin.captureapp.R;

public final class TabAgentBinding implements ViewBinding {
  /**
   * Root of the bound tree; getRoot returns it, and bind passes the same object in as
   * agentTabContent.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout agentBottomBar;

  @NonNull
  public final WebView agentChatWebView;

  @NonNull
  public final EditText agentComsUrlInput;

  @NonNull
  public final Button agentConnectBtn;

  @NonNull
  public final MaterialCardView agentConnectionCard;

  @NonNull
  public final TextView agentConnectionStatus;

  @NonNull
  public final Button agentDiscoverBtn;

  @NonNull
  public final Button agentExitFullScreenBtn;

  @NonNull
  public final Button agentFullScreenBtn;

  @NonNull
  public final Button agentNewChatBtn;

  @NonNull
  public final Button agentRefreshBtn;

  @NonNull
  public final Spinner agentServicesSpinner;

  @NonNull
  public final LinearLayout agentStatusRow;

  /**
   * Not looked up as a child: bind fills it with the root cast to FrameLayout, so this field and
   * getRoot refer to one object.
   */
  @NonNull
  public final FrameLayout agentTabContent;

  @NonNull
  public final Button agentToggleConnectionBtn;

  /**
   * Private so every instance comes out of bind, which has already checked that none of these
   * views is null.
   */
  private TabAgentBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout agentBottomBar,
      @NonNull WebView agentChatWebView, @NonNull EditText agentComsUrlInput,
      @NonNull Button agentConnectBtn, @NonNull MaterialCardView agentConnectionCard,
      @NonNull TextView agentConnectionStatus, @NonNull Button agentDiscoverBtn,
      @NonNull Button agentExitFullScreenBtn, @NonNull Button agentFullScreenBtn,
      @NonNull Button agentNewChatBtn, @NonNull Button agentRefreshBtn,
      @NonNull Spinner agentServicesSpinner, @NonNull LinearLayout agentStatusRow,
      @NonNull FrameLayout agentTabContent, @NonNull Button agentToggleConnectionBtn) {
    this.rootView = rootView;
    this.agentBottomBar = agentBottomBar;
    this.agentChatWebView = agentChatWebView;
    this.agentComsUrlInput = agentComsUrlInput;
    this.agentConnectBtn = agentConnectBtn;
    this.agentConnectionCard = agentConnectionCard;
    this.agentConnectionStatus = agentConnectionStatus;
    this.agentDiscoverBtn = agentDiscoverBtn;
    this.agentExitFullScreenBtn = agentExitFullScreenBtn;
    this.agentFullScreenBtn = agentFullScreenBtn;
    this.agentNewChatBtn = agentNewChatBtn;
    this.agentRefreshBtn = agentRefreshBtn;
    this.agentServicesSpinner = agentServicesSpinner;
    this.agentStatusRow = agentStatusRow;
    this.agentTabContent = agentTabContent;
    this.agentToggleConnectionBtn = agentToggleConnectionBtn;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the inflater drops layout params declared on the layout's root, and the
   * caller must supply params when it adds the root somewhere.
   */
  @NonNull
  public static TabAgentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabAgentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the returned view the layout's own root rather than
    // the parent, and that root is what bind needs; a non-null parent still supplies layout params
    // for it.
    View root = inflater.inflate(R.layout.tab_agent, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true; a null parent fails here with
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the fourteen children in a fixed order and stops at the first one absent under
   * rootView, so only that id is reported even when several are missing. A view found under an id
   * but of another type fails at its assignment with ClassCastException.
   */
  @NonNull
  public static TabAgentBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.agentBottomBar;
      LinearLayout agentBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (agentBottomBar == null) {
        break missingId;
      }

      id = R.id.agentChatWebView;
      WebView agentChatWebView = ViewBindings.findChildViewById(rootView, id);
      if (agentChatWebView == null) {
        break missingId;
      }

      id = R.id.agentComsUrlInput;
      EditText agentComsUrlInput = ViewBindings.findChildViewById(rootView, id);
      if (agentComsUrlInput == null) {
        break missingId;
      }

      id = R.id.agentConnectBtn;
      Button agentConnectBtn = ViewBindings.findChildViewById(rootView, id);
      if (agentConnectBtn == null) {
        break missingId;
      }

      id = R.id.agentConnectionCard;
      MaterialCardView agentConnectionCard = ViewBindings.findChildViewById(rootView, id);
      if (agentConnectionCard == null) {
        break missingId;
      }

      id = R.id.agentConnectionStatus;
      TextView agentConnectionStatus = ViewBindings.findChildViewById(rootView, id);
      if (agentConnectionStatus == null) {
        break missingId;
      }

      id = R.id.agentDiscoverBtn;
      Button agentDiscoverBtn = ViewBindings.findChildViewById(rootView, id);
      if (agentDiscoverBtn == null) {
        break missingId;
      }

      id = R.id.agentExitFullScreenBtn;
      Button agentExitFullScreenBtn = ViewBindings.findChildViewById(rootView, id);
      if (agentExitFullScreenBtn == null) {
        break missingId;
      }

      id = R.id.agentFullScreenBtn;
      Button agentFullScreenBtn = ViewBindings.findChildViewById(rootView, id);
      if (agentFullScreenBtn == null) {
        break missingId;
      }

      id = R.id.agentNewChatBtn;
      Button agentNewChatBtn = ViewBindings.findChildViewById(rootView, id);
      if (agentNewChatBtn == null) {
        break missingId;
      }

      id = R.id.agentRefreshBtn;
      Button agentRefreshBtn = ViewBindings.findChildViewById(rootView, id);
      if (agentRefreshBtn == null) {
        break missingId;
      }

      id = R.id.agentServicesSpinner;
      Spinner agentServicesSpinner = ViewBindings.findChildViewById(rootView, id);
      if (agentServicesSpinner == null) {
        break missingId;
      }

      id = R.id.agentStatusRow;
      LinearLayout agentStatusRow = ViewBindings.findChildViewById(rootView, id);
      if (agentStatusRow == null) {
        break missingId;
      }

      // rootView must itself be a FrameLayout; any other type fails here with ClassCastException
      // instead of the missing-view message, and only once every earlier lookup has succeeded.
      FrameLayout agentTabContent = (FrameLayout) rootView;

      id = R.id.agentToggleConnectionBtn;
      Button agentToggleConnectionBtn = ViewBindings.findChildViewById(rootView, id);
      if (agentToggleConnectionBtn == null) {
        break missingId;
      }

      // Reached only when every lookup found its view; the root is cast again for the private
      // field.
      return new TabAgentBinding((FrameLayout) rootView, agentBottomBar, agentChatWebView,
          agentComsUrlInput, agentConnectBtn, agentConnectionCard, agentConnectionStatus,
          agentDiscoverBtn, agentExitFullScreenBtn, agentFullScreenBtn, agentNewChatBtn,
          agentRefreshBtn, agentServicesSpinner, agentStatusRow, agentTabContent,
          agentToggleConnectionBtn);
    }
    // getResourceName returns the full "package:type/entry" form, for example
    // "com.fendalin.captureapp:id/agentStatusRow".
    String missingId = rootView.getResources().getResourceName(id);
    // Example: if agentDiscoverBtn is the first absent view, id still holds R.id.agentDiscoverBtn
    // when the block is left, and the message ends with that entry's name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
