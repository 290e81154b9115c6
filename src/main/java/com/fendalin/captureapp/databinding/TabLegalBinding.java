/*
 * Binds the tab_legal layout to typed references. The inflate methods build the view tree from
 * that layout resource and pass its root to bind. bind finds the error TextView and the WebView by
 * ID and stores them, with the root, in an immutable holder that callers read through public final
 * fields and getRoot.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class TabLegalBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView legalErrorText;

  @NonNull
  public final FrameLayout legalTabContent;

  @NonNull
  public final WebView legalWebView;

  /**
   * Private, so an instance can only come from bind, after every required view has been found.
   */
  private TabLegalBinding(@NonNull FrameLayout rootView, @NonNull TextView legalErrorText,
      @NonNull FrameLayout legalTabContent, @NonNull WebView legalWebView) {
    this.rootView = rootView;
    this.legalErrorText = legalErrorText;
    this.legalTabContent = legalTabContent;
    this.legalWebView = legalWebView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabLegalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabLegalBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed only so the root gets layout params from it; attaching is left to the
    // next step. With attachToParent true, the parent must be non-null or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.tab_legal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabLegalBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block so its ID can be reported.
    int id;
    missingId: {
      id = R.id.legalErrorText;
      TextView legalErrorText = ViewBindings.findChildViewById(rootView, id);
      if (legalErrorText == null) {
        break missingId;
      }

      // legalTabContent is not looked up: it is the root itself cast to FrameLayout, so it and
      // rootView are the same object. A root of any other type throws ClassCastException here.
      FrameLayout legalTabContent = (FrameLayout) rootView;

      id = R.id.legalWebView;
      WebView legalWebView = ViewBindings.findChildViewById(rootView, id);
      if (legalWebView == null) {
        break missingId;
      }

      return new TabLegalBinding((FrameLayout) rootView, legalErrorText, legalTabContent,
          legalWebView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
