/*
 * Wraps one console log row, a LinearLayout root holding six TextViews for detail, expand hint,
 * level, message, tag and time. Both inflate overloads read the item_console_log layout and pass
 * the resulting root to bind. bind looks up each TextView by id and either returns a binding with
 * all six fields set, or throws a NullPointerException naming the first id it could not find.
 * Callers write text into the fields and attach the row through getRoot.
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

public final class ItemConsoleLogBinding implements ViewBinding {
  /**
   * Private root, returned by getRoot as a LinearLayout so callers need no cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemConsoleDetail;

  @NonNull
  public final TextView itemConsoleExpandHint;

  @NonNull
  public final TextView itemConsoleLevel;

  @NonNull
  public final TextView itemConsoleMessage;

  @NonNull
  public final TextView itemConsoleTag;

  @NonNull
  public final TextView itemConsoleTime;

  private ItemConsoleLogBinding(@NonNull LinearLayout rootView,
      @NonNull TextView itemConsoleDetail, @NonNull TextView itemConsoleExpandHint,
      @NonNull TextView itemConsoleLevel, @NonNull TextView itemConsoleMessage,
      @NonNull TextView itemConsoleTag, @NonNull TextView itemConsoleTime) {
    this.rootView = rootView;
    this.itemConsoleDetail = itemConsoleDetail;
    this.itemConsoleExpandHint = itemConsoleExpandHint;
    this.itemConsoleLevel = itemConsoleLevel;
    this.itemConsoleMessage = itemConsoleMessage;
    this.itemConsoleTag = itemConsoleTag;
    this.itemConsoleTime = itemConsoleTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemConsoleLogBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no container layout params and no attachment for the inflated row.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemConsoleLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Supplying parent while passing false lets the inflater size the row for that parent;
    // attaching is left to the check below, which adds the view at most once.
    View root = inflater.inflate(R.layout.item_console_log, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemConsoleLogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labelled block lets any failed lookup jump straight to the error path; id still holds
    // that lookup's id, and lookups run in the order detail, expand hint, level, message, tag,
    // time.
    missingId: {
      id = R.id.itemConsoleDetail;
      TextView itemConsoleDetail = ViewBindings.findChildViewById(rootView, id);
      if (itemConsoleDetail == null) {
        break missingId;
      }

      id = R.id.itemConsoleExpandHint;
      TextView itemConsoleExpandHint = ViewBindings.findChildViewById(rootView, id);
      if (itemConsoleExpandHint == null) {
        break missingId;
      }

      id = R.id.itemConsoleLevel;
      TextView itemConsoleLevel = ViewBindings.findChildViewById(rootView, id);
      if (itemConsoleLevel == null) {
        break missingId;
      }

      id = R.id.itemConsoleMessage;
      TextView itemConsoleMessage = ViewBindings.findChildViewById(rootView, id);
      if (itemConsoleMessage == null) {
        break missingId;
      }

      id = R.id.itemConsoleTag;
      TextView itemConsoleTag = ViewBindings.findChildViewById(rootView, id);
      if (itemConsoleTag == null) {
        break missingId;
      }

      id = R.id.itemConsoleTime;
      TextView itemConsoleTime = ViewBindings.findChildViewById(rootView, id);
      if (itemConsoleTime == null) {
        break missingId;
      }

      // Runs only once all six TextViews are found; the root cast throws ClassCastException if the
      // layout root is not a LinearLayout.
      return new ItemConsoleLogBinding((LinearLayout) rootView, itemConsoleDetail,
          itemConsoleExpandHint, itemConsoleLevel, itemConsoleMessage, itemConsoleTag,
          itemConsoleTime);
    }
    // For a missing tag view this gives "com.fendalin.captureapp:id/itemConsoleTag", which is appended
    // to the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
