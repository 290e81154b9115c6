package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.fendalin.captureapp.R;

/**
 * Holds direct references to the views of tab_tasks. Every field is non-null once bind returns.
 */
public final class TabTasksBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout tasksBottomBar;

  @NonNull
  public final EditText tasksComsUrlInput;

  @NonNull
  public final Button tasksConnectBtn;

  @NonNull
  public final MaterialCardView tasksConnectionCard;

  @NonNull
  public final TextView tasksConnectionStatus;

  @NonNull
  public final Button tasksFullScreenBtn;

  @NonNull
  public final Button tasksRefreshBtn;

  @NonNull
  public final NestedScrollView tasksScrollView;

  @NonNull
  public final FrameLayout tasksTabContent;

  @NonNull
  public final WebView tasksWebView;

  private TabTasksBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout tasksBottomBar,
      @NonNull EditText tasksComsUrlInput, @NonNull Button tasksConnectBtn,
      @NonNull MaterialCardView tasksConnectionCard, @NonNull TextView tasksConnectionStatus,
      @NonNull Button tasksFullScreenBtn, @NonNull Button tasksRefreshBtn,
      @NonNull NestedScrollView tasksScrollView, @NonNull FrameLayout tasksTabContent,
      @NonNull WebView tasksWebView) {
    this.rootView = rootView;
    this.tasksBottomBar = tasksBottomBar;
    this.tasksComsUrlInput = tasksComsUrlInput;
    this.tasksConnectBtn = tasksConnectBtn;
    this.tasksConnectionCard = tasksConnectionCard;
    this.tasksConnectionStatus = tasksConnectionStatus;
    this.tasksFullScreenBtn = tasksFullScreenBtn;
    this.tasksRefreshBtn = tasksRefreshBtn;
    this.tasksScrollView = tasksScrollView;
    this.tasksTabContent = tasksTabContent;
    this.tasksWebView = tasksWebView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabTasksBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabTasksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, even when asked. The parent is passed only so the root gets
    // layout params generated from it; attaching is done by addView below.
    View root = inflater.inflate(R.layout.tab_tasks, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must be non-null or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabTasksBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before searching. A break out of this block therefore leaves
    // id naming the first missing view, and the lookup order decides which one is reported when
    // several are absent.
    missingId: {
      id = R.id.tasksBottomBar;
      LinearLayout tasksBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (tasksBottomBar == null) {
        break missingId;
      }

      id = R.id.tasksComsUrlInput;
      EditText tasksComsUrlInput = ViewBindings.findChildViewById(rootView, id);
      if (tasksComsUrlInput == null) {
        break missingId;
      }

      id = R.id.tasksConnectBtn;
      Button tasksConnectBtn = ViewBindings.findChildViewById(rootView, id);
      if (tasksConnectBtn == null) {
        break missingId;
      }

      id = R.id.tasksConnectionCard;
      MaterialCardView tasksConnectionCard = ViewBindings.findChildViewById(rootView, id);
      if (tasksConnectionCard == null) {
        break missingId;
      }

      id = R.id.tasksConnectionStatus;
      TextView tasksConnectionStatus = ViewBindings.findChildViewById(rootView, id);
      if (tasksConnectionStatus == null) {
        break missingId;
      }

      id = R.id.tasksFullScreenBtn;
      Button tasksFullScreenBtn = ViewBindings.findChildViewById(rootView, id);
      if (tasksFullScreenBtn == null) {
        break missingId;
      }

      id = R.id.tasksRefreshBtn;
      Button tasksRefreshBtn = ViewBindings.findChildViewById(rootView, id);
      if (tasksRefreshBtn == null) {
        break missingId;
      }

      id = R.id.tasksScrollView;
      NestedScrollView tasksScrollView = ViewBindings.findChildViewById(rootView, id);
      if (tasksScrollView == null) {
        break missingId;
      }

      // The tab content is the root itself, taken by cast rather than a lookup, since
      // findChildViewById searches only below the root. A root that is not a FrameLayout fails
      // here with ClassCastException. id is left unchanged by this step.
      FrameLayout tasksTabContent = (FrameLayout) rootView;

      id = R.id.tasksWebView;
      WebView tasksWebView = ViewBindings.findChildViewById(rootView, id);
      if (tasksWebView == null) {
        break missingId;
      }

      // The root appears twice, as rootView and as tasksTabContent, so both refer to one object.
      return new TabTasksBinding((FrameLayout) rootView, tasksBottomBar, tasksComsUrlInput,
          tasksConnectBtn, tasksConnectionCard, tasksConnectionStatus, tasksFullScreenBtn,
          tasksRefreshBtn, tasksScrollView, tasksTabContent, tasksWebView);
    }
    // Reached only through a break. The message carries the full resource name of id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
