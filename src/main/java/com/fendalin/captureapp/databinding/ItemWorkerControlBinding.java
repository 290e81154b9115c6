/*
 * Binds the worker control card layout, ten Buttons and three TextViews under a CardView root, to
 * final fields. Both inflate overloads end in bind, and bind can also be used on an already
 * inflated root. bind resolves the children in a fixed order and either returns a complete binding
 * or throws naming the first ID it could not find. The layout uses snake_case IDs such as
 * worker_btn_go_step, which bind maps onto camelCase fields such as workerBtnGoStep.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class ItemWorkerControlBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the root to CardView, so a root of any other type fails with
   * ClassCastException when the binding is built.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button workerBtnGoStep;

  @NonNull
  public final Button workerBtnKill;

  @NonNull
  public final Button workerBtnPause;

  @NonNull
  public final Button workerBtnRestart;

  @NonNull
  public final Button workerBtnResume;

  @NonNull
  public final Button workerBtnRotate;

  @NonNull
  public final Button workerBtnStart;

  @NonNull
  public final Button workerBtnStartMouse;

  @NonNull
  public final Button workerBtnStop;

  @NonNull
  public final Button workerBtnStopMouse;

  @NonNull
  public final TextView workerExtraText;

  @NonNull
  public final TextView workerIdText;

  @NonNull
  public final TextView workerStatusText;

  /**
   * Private, so callers obtain instances only through bind, which passes a non-null view for every
   * parameter.
   */
  private ItemWorkerControlBinding(@NonNull CardView rootView, @NonNull Button workerBtnGoStep,
      @NonNull Button workerBtnKill, @NonNull Button workerBtnPause,
      @NonNull Button workerBtnRestart, @NonNull Button workerBtnResume,
      @NonNull Button workerBtnRotate, @NonNull Button workerBtnStart,
      @NonNull Button workerBtnStartMouse, @NonNull Button workerBtnStop,
      @NonNull Button workerBtnStopMouse, @NonNull TextView workerExtraText,
      @NonNull TextView workerIdText, @NonNull TextView workerStatusText) {
    this.rootView = rootView;
    this.workerBtnGoStep = workerBtnGoStep;
    this.workerBtnKill = workerBtnKill;
    this.workerBtnPause = workerBtnPause;
    this.workerBtnRestart = workerBtnRestart;
    this.workerBtnResume = workerBtnResume;
    this.workerBtnRotate = workerBtnRotate;
    this.workerBtnStart = workerBtnStart;
    this.workerBtnStartMouse = workerBtnStartMouse;
    this.workerBtnStop = workerBtnStop;
    this.workerBtnStopMouse = workerBtnStopMouse;
    this.workerExtraText = workerExtraText;
    this.workerIdText = workerIdText;
    this.workerStatusText = workerStatusText;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so no container layout params apply and nothing is attached.
   */
  @NonNull
  public static ItemWorkerControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches by itself; parent only resolves the root's layout params. addView
   * below attaches the root when attachToParent is true, which requires parent to be non-null.
   */
  @NonNull
  public static ItemWorkerControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_worker_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a missing child throws with the root already in the parent.
    return bind(root);
  }

  @NonNull
  public static ItemWorkerControlBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in this order, and the first null stops the rest.
      id = R.id.worker_btn_go_step;
      Button workerBtnGoStep = ViewBindings.findChildViewById(rootView, id);
      if (workerBtnGoStep == null) {
        break missingId;
      }

      id = R.id.worker_btn_kill;
      Button workerBtnKill = ViewBindings.findChildViewById(rootView, id);
      if (workerBtnKill == null) {
        break missingId;
      }

      id = R.id.worker_btn_pause;
      Button workerBtnPause = ViewBindings.findChildViewById(rootView, id);
      if (workerBtnPause == null) {
        break missingId;
      }

      id = R.id.worker_btn_restart;
      Button workerBtnRestart = ViewBindings.findChildViewById(rootView, id);
      if (workerBtnRestart == null) {
        break missingId;
      }

      id = R.id.worker_btn_resume;
      Button workerBtnResume = ViewBindings.findChildViewById(rootView, id);
      if (workerBtnResume == null) {
        break missingId;
      }

      id = R.id.worker_btn_rotate;
      Button workerBtnRotate = ViewBindings.findChildViewById(rootView, id);
      if (workerBtnRotate == null) {
        break missingId;
      }

      id = R.id.worker_btn_start;
      Button workerBtnStart = ViewBindings.findChildViewById(rootView, id);
      if (workerBtnStart == null) {
        break missingId;
      }

      id = R.id.worker_btn_start_mouse;
      Button workerBtnStartMouse = ViewBindings.findChildViewById(rootView, id);
      if (workerBtnStartMouse == null) {
        break missingId;
      }

      id = R.id.worker_btn_stop;
      Button workerBtnStop = ViewBindings.findChildViewById(rootView, id);
      if (workerBtnStop == null) {
        break missingId;
      }

      id = R.id.worker_btn_stop_mouse;
      Button workerBtnStopMouse = ViewBindings.findChildViewById(rootView, id);
      if (workerBtnStopMouse == null) {
        break missingId;
      }

      id = R.id.worker_extra_text;
      TextView workerExtraText = ViewBindings.findChildViewById(rootView, id);
      if (workerExtraText == null) {
        break missingId;
      }

      id = R.id.worker_id_text;
      TextView workerIdText = ViewBindings.findChildViewById(rootView, id);
      if (workerIdText == null) {
        break missingId;
      }

      id = R.id.worker_status_text;
      TextView workerStatusText = ViewBindings.findChildViewById(rootView, id);
      if (workerStatusText == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups succeeded.
      return new ItemWorkerControlBinding((CardView) rootView, workerBtnGoStep, workerBtnKill,
          workerBtnPause, workerBtnRestart, workerBtnResume, workerBtnRotate, workerBtnStart,
          workerBtnStartMouse, workerBtnStop, workerBtnStopMouse, workerExtraText, workerIdText,
          workerStatusText);
    }
    // Only one ID is reported: a layout missing both worker_btn_kill and worker_status_text yields
    // a message naming worker_btn_kill, since its lookup comes first.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
