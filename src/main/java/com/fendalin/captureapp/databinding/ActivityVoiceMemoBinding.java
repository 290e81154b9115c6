/*
 * Holds typed references to the views of the activity_voice_memo layout: a FrameLayout root with
 * ten children, including a Toolbar, a CardView, a floating action button, an EditText, a
 * RecyclerView, four buttons and a status TextView. Views come either from inflate, which builds
 * the layout and forwards its root to bind, or from a direct bind call on an existing root. bind
 * checks all ten ids before the private constructor runs, so each final field is set exactly once
 * and never null.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fendalin.captureapp.R;

public final class ActivityVoiceMemoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CardView headerCard;

  @NonNull
  public final FloatingActionButton quickAddFab;

  @NonNull
  public final EditText voiceHotwordInput;

  @NonNull
  public final RecyclerView voiceRecycler;

  @NonNull
  public final Button voiceStartListen;

  @NonNull
  public final Button voiceStartRecord;

  @NonNull
  public final TextView voiceStatus;

  @NonNull
  public final Button voiceStopListen;

  @NonNull
  public final Button voiceStopRecord;

  @NonNull
  public final Toolbar voiceToolbar;

  private ActivityVoiceMemoBinding(@NonNull FrameLayout rootView, @NonNull CardView headerCard,
      @NonNull FloatingActionButton quickAddFab, @NonNull EditText voiceHotwordInput,
      @NonNull RecyclerView voiceRecycler, @NonNull Button voiceStartListen,
      @NonNull Button voiceStartRecord, @NonNull TextView voiceStatus,
      @NonNull Button voiceStopListen, @NonNull Button voiceStopRecord,
      @NonNull Toolbar voiceToolbar) {
    this.rootView = rootView;
    this.headerCard = headerCard;
    this.quickAddFab = quickAddFab;
    this.voiceHotwordInput = voiceHotwordInput;
    this.voiceRecycler = voiceRecycler;
    this.voiceStartListen = voiceStartListen;
    this.voiceStartRecord = voiceStartRecord;
    this.voiceStatus = voiceStatus;
    this.voiceStopListen = voiceStopListen;
    this.voiceStopRecord = voiceStopRecord;
    this.voiceToolbar = voiceToolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Typed as FrameLayout so callers reach the root without casting the ViewBinding View.
    return rootView;
  }

  @NonNull
  public static ActivityVoiceMemoBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attaching, leaving the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVoiceMemoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so parent only informs the root's layout params. Attaching happens
    // in the addView call below, which throws on a null parent if attachToParent is true.
    View root = inflater.inflate(R.layout.activity_voice_memo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVoiceMemoBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.headerCard;
      // The ten lookups follow this order and the first miss exits the block, so a layout lacking
      // both voiceHotwordInput and voiceStatus reports voiceHotwordInput.
      CardView headerCard = ViewBindings.findChildViewById(rootView, id);
      if (headerCard == null) {
        break missingId;
      }

      id = R.id.quickAddFab;
      FloatingActionButton quickAddFab = ViewBindings.findChildViewById(rootView, id);
      if (quickAddFab == null) {
        break missingId;
      }

      id = R.id.voiceHotwordInput;
      EditText voiceHotwordInput = ViewBindings.findChildViewById(rootView, id);
      if (voiceHotwordInput == null) {
        break missingId;
      }

      id = R.id.voiceRecycler;
      RecyclerView voiceRecycler = ViewBindings.findChildViewById(rootView, id);
      if (voiceRecycler == null) {
        break missingId;
      }

      id = R.id.voiceStartListen;
      Button voiceStartListen = ViewBindings.findChildViewById(rootView, id);
      if (voiceStartListen == null) {
        break missingId;
      }

      id = R.id.voiceStartRecord;
      Button voiceStartRecord = ViewBindings.findChildViewById(rootView, id);
      if (voiceStartRecord == null) {
        break missingId;
      }

      id = R.id.voiceStatus;
      TextView voiceStatus = ViewBindings.findChildViewById(rootView, id);
      if (voiceStatus == null) {
        break missingId;
      }

      id = R.id.voiceStopListen;
      Button voiceStopListen = ViewBindings.findChildViewById(rootView, id);
      if (voiceStopListen == null) {
        break missingId;
      }

      id = R.id.voiceStopRecord;
      Button voiceStopRecord = ViewBindings.findChildViewById(rootView, id);
      if (voiceStopRecord == null) {
        break missingId;
      }

      id = R.id.voiceToolbar;
      Toolbar voiceToolbar = ViewBindings.findChildViewById(rootView, id);
      if (voiceToolbar == null) {
        break missingId;
      }

      // Runs only after every lookup found its view. The cast needs a FrameLayout root, so a
      // layout with all ten children but another root type fails here with ClassCastException.
      return new ActivityVoiceMemoBinding((FrameLayout) rootView, headerCard, quickAddFab,
          voiceHotwordInput, voiceRecycler, voiceStartListen, voiceStartRecord, voiceStatus,
          voiceStopListen, voiceStopRecord, voiceToolbar);
    }
    // Resolves the failing id to its package:id/name resource string so the message names the view
    // rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means bind never returns a binding with a missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
