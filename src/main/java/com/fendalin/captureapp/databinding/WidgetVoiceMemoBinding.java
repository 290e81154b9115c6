/*
 * Binds the widget_voice_memo layout to typed fields. The inflate methods build the tree and pass
 * it to bind, which finds the button and label below the root LinearLayout. If either is missing,
 * it fails with an exception naming the first absent id.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class WidgetVoiceMemoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton voiceMemoWidgetBtn;

  @NonNull
  public final TextView voiceMemoWidgetLabel;

  private WidgetVoiceMemoBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton voiceMemoWidgetBtn, @NonNull TextView voiceMemoWidgetLabel) {
    this.rootView = rootView;
    this.voiceMemoWidgetBtn = voiceMemoWidgetBtn;
    this.voiceMemoWidgetLabel = voiceMemoWidgetLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetVoiceMemoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetVoiceMemoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so parent only provides layout params; the view is added by hand
    // below, which requires a non-null parent.
    View root = inflater.inflate(R.layout.widget_voice_memo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetVoiceMemoBinding bind(@NonNull View rootView) {
    // Leaving the block early keeps in id the first view that could not be found.
    int id;
    missingId: {
      // The button is checked first, so when both views are missing the message names the button's
      // id.
      id = R.id.voice_memo_widget_btn;
      ImageButton voiceMemoWidgetBtn = ViewBindings.findChildViewById(rootView, id);
      if (voiceMemoWidgetBtn == null) {
        break missingId;
      }

      id = R.id.voice_memo_widget_label;
      TextView voiceMemoWidgetLabel = ViewBindings.findChildViewById(rootView, id);
      if (voiceMemoWidgetLabel == null) {
        break missingId;
      }

      // The root is cast, not looked up, so a root that is not a LinearLayout throws
      // ClassCastException here.
      return new WidgetVoiceMemoBinding((LinearLayout) rootView, voiceMemoWidgetBtn,
          voiceMemoWidgetLabel);
    }
    // id holds whichever lookup broke out of the block, and getResourceName turns it into the
    // resource name shown in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
