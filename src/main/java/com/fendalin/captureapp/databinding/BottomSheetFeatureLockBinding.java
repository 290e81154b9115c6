/*
 * Exposes the four views of the bottom_sheet_feature_lock layout (a WebView body, close and
 * settings buttons, and a title) as final fields alongside its LinearLayout root. Both inflate
 * overloads end in bind, which looks up the WebView first and then the rest. It returns a new
 * instance only when every lookup succeeds and throws on the first one that fails.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class BottomSheetFeatureLockBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A WebView rather than a TextView holds the body; this class only stores the reference and
   * loads no content into it.
   */
  @NonNull
  public final WebView featureLockBodyWebView;

  @NonNull
  public final Button featureLockCloseBtn;

  @NonNull
  public final Button featureLockSettingsBtn;

  @NonNull
  public final TextView featureLockTitle;

  private BottomSheetFeatureLockBinding(@NonNull LinearLayout rootView,
      @NonNull WebView featureLockBodyWebView, @NonNull Button featureLockCloseBtn,
      @NonNull Button featureLockSettingsBtn, @NonNull TextView featureLockTitle) {
    this.rootView = rootView;
    this.featureLockBodyWebView = featureLockBodyWebView;
    this.featureLockCloseBtn = featureLockCloseBtn;
    this.featureLockSettingsBtn = featureLockSettingsBtn;
    this.featureLockTitle = featureLockTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetFeatureLockBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetFeatureLockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bottom_sheet_feature_lock, parent, false);
    // The root is added to parent only after inflating with attachToRoot false, which keeps the
    // value passed to bind the layout's own root. parent has to be non-null when the flag is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetFeatureLockBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.featureLockBodyWebView;
      WebView featureLockBodyWebView = ViewBindings.findChildViewById(rootView, id);
      if (featureLockBodyWebView == null) {
        break missingId;
      }

      id = R.id.featureLockCloseBtn;
      Button featureLockCloseBtn = ViewBindings.findChildViewById(rootView, id);
      if (featureLockCloseBtn == null) {
        break missingId;
      }

      id = R.id.featureLockSettingsBtn;
      Button featureLockSettingsBtn = ViewBindings.findChildViewById(rootView, id);
      if (featureLockSettingsBtn == null) {
        break missingId;
      }

      id = R.id.featureLockTitle;
      TextView featureLockTitle = ViewBindings.findChildViewById(rootView, id);
      if (featureLockTitle == null) {
        break missingId;
      }

      // All four references are non-null at this point, and rootView must be a LinearLayout for
      // the cast to succeed.
      return new BottomSheetFeatureLockBinding((LinearLayout) rootView, featureLockBodyWebView,
          featureLockCloseBtn, featureLockSettingsBtn, featureLockTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
