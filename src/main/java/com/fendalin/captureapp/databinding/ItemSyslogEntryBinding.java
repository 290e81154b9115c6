/*
 * Inflates the item_syslog_entry layout and binds its four TextViews under a LinearLayout root to
 * typed fields, so callers skip repeated lookups. Both inflate overloads end in bind, and bind is
 * the only caller of the private constructor, so any instance holds every view.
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

/**
 * Each field is assigned once in the constructor and is final, so an instance keeps pointing at
 * the same views for its whole life.
 */
public final class ItemSyslogEntryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView syslogItemMessage;

  @NonNull
  public final TextView syslogItemPriority;

  @NonNull
  public final TextView syslogItemTag;

  @NonNull
  public final TextView syslogItemTime;

  private ItemSyslogEntryBinding(@NonNull LinearLayout rootView,
      @NonNull TextView syslogItemMessage, @NonNull TextView syslogItemPriority,
      @NonNull TextView syslogItemTag, @NonNull TextView syslogItemTime) {
    this.rootView = rootView;
    this.syslogItemMessage = syslogItemMessage;
    this.syslogItemPriority = syslogItemPriority;
    this.syslogItemTag = syslogItemTag;
    this.syslogItemTime = syslogItemTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSyslogEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflater has no parent from which to build layout params for the
    // root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSyslogEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater receives parent with false so that it can build layout params without attaching
    // the root. Attaching happens on the next lines, so parent must be non-null whenever
    // attachToParent is true, or addView throws.
    View root = inflater.inflate(R.layout.item_syslog_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSyslogEntryBinding bind(@NonNull View rootView) {
    // Breaks out at the first missing view so its ID can be reported.
    int id;
    missingId: {
      id = R.id.syslogItemMessage;
      TextView syslogItemMessage = ViewBindings.findChildViewById(rootView, id);
      if (syslogItemMessage == null) {
        break missingId;
      }

      id = R.id.syslogItemPriority;
      TextView syslogItemPriority = ViewBindings.findChildViewById(rootView, id);
      if (syslogItemPriority == null) {
        break missingId;
      }

      id = R.id.syslogItemTag;
      TextView syslogItemTag = ViewBindings.findChildViewById(rootView, id);
      if (syslogItemTag == null) {
        break missingId;
      }

      id = R.id.syslogItemTime;
      TextView syslogItemTime = ViewBindings.findChildViewById(rootView, id);
      if (syslogItemTime == null) {
        break missingId;
      }

      // The cast throws ClassCastException when rootView is not a LinearLayout, even if all four
      // children were found.
      return new ItemSyslogEntryBinding((LinearLayout) rootView, syslogItemMessage,
          syslogItemPriority, syslogItemTag, syslogItemTime);
    }
    // getResourceName returns a package:type/entry name. If both the tag and time views are
    // absent, the name ends in id/syslogItemTag, because that check runs first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
