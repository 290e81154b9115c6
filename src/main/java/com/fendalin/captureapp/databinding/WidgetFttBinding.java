/*
 * Gives typed access to the views of the widget_ftt layout. The inflate methods build the view
 * tree and pass it to bind, which looks up each required child by id and stores it in a final
 * field. Callers can also call bind on a tree they already have. A missing child stops
 * construction with an exception naming the first absent id, so a returned binding never holds a
 * null view. The root view serves as both rootView and widgetRoot.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class WidgetFttBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView widgetActionLocation;

  @NonNull
  public final TextView widgetActionNote;

  @NonNull
  public final TextView widgetActionOpen;

  @NonNull
  public final TextView widgetActionScan;

  @NonNull
  public final TextView widgetActionVoice;

  /**
   * Same object as rootView: bind takes it by casting the root, not by an id lookup.
   */
  @NonNull
  public final LinearLayout widgetRoot;

  @NonNull
  public final LinearLayout widgetRootPanel;

  @NonNull
  public final TextView widgetTitleText;

  /**
   * Private, so bind is the only way in, and it calls this only after every lookup has found its
   * view.
   */
  private WidgetFttBinding(@NonNull LinearLayout rootView,
      @NonNull TextView widgetActionLocation, @NonNull TextView widgetActionNote,
      @NonNull TextView widgetActionOpen, @NonNull TextView widgetActionScan,
      @NonNull TextView widgetActionVoice, @NonNull LinearLayout widgetRoot,
      @NonNull LinearLayout widgetRootPanel, @NonNull TextView widgetTitleText) {
    this.rootView = rootView;
    this.widgetActionLocation = widgetActionLocation;
    this.widgetActionNote = widgetActionNote;
    this.widgetActionOpen = widgetActionOpen;
    this.widgetActionScan = widgetActionScan;
    this.widgetActionVoice = widgetActionVoice;
    this.widgetRoot = widgetRoot;
    this.widgetRootPanel = widgetRootPanel;
    this.widgetTitleText = widgetTitleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetFttBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout parameters from the XML are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetFttBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false so parent only supplies layout params, then adds the view itself
    // when asked; attachToParent true needs a non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.widget_ftt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetFttBinding bind(@NonNull View rootView) {
    // Leaving the block early keeps in id the first view that could not be found.
    int id;
    missingId: {
      // Each id is set before its lookup, so the value left in id after a break is always the one
      // that failed.
      id = R.id.widget_action_location;
      // findChildViewById searches the views below rootView, which is why the root is handled
      // separately further down.
      TextView widgetActionLocation = ViewBindings.findChildViewById(rootView, id);
      if (widgetActionLocation == null) {
        break missingId;
      }

      id = R.id.widget_action_note;
      TextView widgetActionNote = ViewBindings.findChildViewById(rootView, id);
      if (widgetActionNote == null) {
        break missingId;
      }

      id = R.id.widget_action_open;
      TextView widgetActionOpen = ViewBindings.findChildViewById(rootView, id);
      if (widgetActionOpen == null) {
        break missingId;
      }

      id = R.id.widget_action_scan;
      TextView widgetActionScan = ViewBindings.findChildViewById(rootView, id);
      if (widgetActionScan == null) {
        break missingId;
      }

      id = R.id.widget_action_voice;
      TextView widgetActionVoice = ViewBindings.findChildViewById(rootView, id);
      if (widgetActionVoice == null) {
        break missingId;
      }

      // The root is the view with this id, so no lookup is done and id keeps its last value; a
      // root that is not a LinearLayout fails this cast with ClassCastException.
      LinearLayout widgetRoot = (LinearLayout) rootView;

      id = R.id.widget_root_panel;
      LinearLayout widgetRootPanel = ViewBindings.findChildViewById(rootView, id);
      if (widgetRootPanel == null) {
        break missingId;
      }

      id = R.id.widget_title_text;
      TextView widgetTitleText = ViewBindings.findChildViewById(rootView, id);
      if (widgetTitleText == null) {
        break missingId;
      }

      return new WidgetFttBinding((LinearLayout) rootView, widgetActionLocation,
          widgetActionNote, widgetActionOpen, widgetActionScan, widgetActionVoice, widgetRoot,
          widgetRootPanel, widgetTitleText);
    }
    // Example: if widget_action_note is absent, the block is left at its check with id still
    // holding R.id.widget_action_note, so the message carries that view's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
