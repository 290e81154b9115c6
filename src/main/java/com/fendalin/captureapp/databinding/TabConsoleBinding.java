/*
 * Collects the console tab's views from the tab_console layout into one object with final public
 * fields. These are the switches, filter buttons, search input, count label, log list and action
 * buttons. inflate builds the view tree and hands it to bind. bind resolves each required id
 * beneath the root and only then calls the private constructor, so a half-filled binding cannot
 * exist. The LinearLayout root is stored twice, as rootView and as consoleTabContent. The first id
 * that cannot be found aborts binding with an exception carrying its resource name.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.fendalin.captureapp.R;

/**
 * The view references are fixed at construction. Replacing a view in the hierarchy later does not
 * update the field that points at it.
 */
public final class TabConsoleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwitchCompat consoleAutoSendSwitch;

  @NonNull
  public final Button consoleClearBtn;

  @NonNull
  public final Button consoleCopyAllBtn;

  @NonNull
  public final TextView consoleEntryCountLabel;

  @NonNull
  public final Button consoleFilterAll;

  @NonNull
  public final Button consoleFilterDebug;

  @NonNull
  public final Button consoleFilterError;

  @NonNull
  public final Button consoleFilterInfo;

  @NonNull
  public final LinearLayout consoleFilterRow;

  @NonNull
  public final Button consoleFilterWarn;

  @NonNull
  public final RecyclerView consoleLogRecyclerView;

  @NonNull
  public final Button consoleSendLogsBtn;

  @NonNull
  public final LinearLayout consoleTabContent;

  @NonNull
  public final TextInputEditText consoleTagSearchInput;

  @NonNull
  public final SwitchCompat consoleVerboseSwitch;

  /**
   * The constructor only assigns fields. All lookups and checks happen in bind before it is
   * called.
   */
  private TabConsoleBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchCompat consoleAutoSendSwitch, @NonNull Button consoleClearBtn,
      @NonNull Button consoleCopyAllBtn, @NonNull TextView consoleEntryCountLabel,
      @NonNull Button consoleFilterAll, @NonNull Button consoleFilterDebug,
      @NonNull Button consoleFilterError, @NonNull Button consoleFilterInfo,
      @NonNull LinearLayout consoleFilterRow, @NonNull Button consoleFilterWarn,
      @NonNull RecyclerView consoleLogRecyclerView, @NonNull Button consoleSendLogsBtn,
      @NonNull LinearLayout consoleTabContent, @NonNull TextInputEditText consoleTagSearchInput,
      @NonNull SwitchCompat consoleVerboseSwitch) {
    this.rootView = rootView;
    this.consoleAutoSendSwitch = consoleAutoSendSwitch;
    this.consoleClearBtn = consoleClearBtn;
    this.consoleCopyAllBtn = consoleCopyAllBtn;
    this.consoleEntryCountLabel = consoleEntryCountLabel;
    this.consoleFilterAll = consoleFilterAll;
    this.consoleFilterDebug = consoleFilterDebug;
    this.consoleFilterError = consoleFilterError;
    this.consoleFilterInfo = consoleFilterInfo;
    this.consoleFilterRow = consoleFilterRow;
    this.consoleFilterWarn = consoleFilterWarn;
    this.consoleLogRecyclerView = consoleLogRecyclerView;
    this.consoleSendLogsBtn = consoleSendLogsBtn;
    this.consoleTabContent = consoleTabContent;
    this.consoleTagSearchInput = consoleTagSearchInput;
    this.consoleVerboseSwitch = consoleVerboseSwitch;
  }

  /**
   * The LinearLayout return type narrows the View required by ViewBinding, so callers get
   * layout-specific methods without casting.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabConsoleBinding inflate(@NonNull LayoutInflater inflater) {
    // This is shorthand for inflating with no parent and no attachment, leaving placement to the
    // caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabConsoleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater. parent only supplies layout params here, and
    // the view is added by hand below when requested.
    View root = inflater.inflate(R.layout.tab_console, parent, false);
    // Calling this with true and a null parent fails on addView, so callers that attach must
    // supply a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabConsoleBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is reassigned before every search. After a break, it names the view that stopped binding,
    // and the lookups after that one are never tried.
    missingId: {
      id = R.id.consoleAutoSendSwitch;
      // The lookup result is cast to the declared type on assignment. A view with this id but of
      // another class throws ClassCastException rather than reaching the null check.
      SwitchCompat consoleAutoSendSwitch = ViewBindings.findChildViewById(rootView, id);
      if (consoleAutoSendSwitch == null) {
        break missingId;
      }

      id = R.id.consoleClearBtn;
      Button consoleClearBtn = ViewBindings.findChildViewById(rootView, id);
      if (consoleClearBtn == null) {
        break missingId;
      }

      id = R.id.consoleCopyAllBtn;
      Button consoleCopyAllBtn = ViewBindings.findChildViewById(rootView, id);
      if (consoleCopyAllBtn == null) {
        break missingId;
      }

      id = R.id.consoleEntryCountLabel;
      TextView consoleEntryCountLabel = ViewBindings.findChildViewById(rootView, id);
      if (consoleEntryCountLabel == null) {
        break missingId;
      }

      id = R.id.consoleFilterAll;
      Button consoleFilterAll = ViewBindings.findChildViewById(rootView, id);
      if (consoleFilterAll == null) {
        break missingId;
      }

      id = R.id.consoleFilterDebug;
      Button consoleFilterDebug = ViewBindings.findChildViewById(rootView, id);
      if (consoleFilterDebug == null) {
        break missingId;
      }

      id = R.id.consoleFilterError;
      Button consoleFilterError = ViewBindings.findChildViewById(rootView, id);
      if (consoleFilterError == null) {
        break missingId;
      }

      id = R.id.consoleFilterInfo;
      Button consoleFilterInfo = ViewBindings.findChildViewById(rootView, id);
      if (consoleFilterInfo == null) {
        break missingId;
      }

      id = R.id.consoleFilterRow;
      LinearLayout consoleFilterRow = ViewBindings.findChildViewById(rootView, id);
      if (consoleFilterRow == null) {
        break missingId;
      }

      id = R.id.consoleFilterWarn;
      Button consoleFilterWarn = ViewBindings.findChildViewById(rootView, id);
      if (consoleFilterWarn == null) {
        break missingId;
      }

      id = R.id.consoleLogRecyclerView;
      RecyclerView consoleLogRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (consoleLogRecyclerView == null) {
        break missingId;
      }

      id = R.id.consoleSendLogsBtn;
      Button consoleSendLogsBtn = ViewBindings.findChildViewById(rootView, id);
      if (consoleSendLogsBtn == null) {
        break missingId;
      }

      // The root is cast rather than searched for, since the child search skips the root. A layout
      // whose root is not a LinearLayout throws ClassCastException here, not the missing-id
      // exception.
      LinearLayout consoleTabContent = (LinearLayout) rootView;

      id = R.id.consoleTagSearchInput;
      // Here, for example, a plain EditText with this id would fail the cast to TextInputEditText.
      TextInputEditText consoleTagSearchInput = ViewBindings.findChildViewById(rootView, id);
      if (consoleTagSearchInput == null) {
        break missingId;
      }

      id = R.id.consoleVerboseSwitch;
      SwitchCompat consoleVerboseSwitch = ViewBindings.findChildViewById(rootView, id);
      if (consoleVerboseSwitch == null) {
        break missingId;
      }

      // This line runs only once all fourteen lookups have returned non-null views.
      return new TabConsoleBinding((LinearLayout) rootView, consoleAutoSendSwitch, consoleClearBtn,
          consoleCopyAllBtn, consoleEntryCountLabel, consoleFilterAll, consoleFilterDebug,
          consoleFilterError, consoleFilterInfo, consoleFilterRow, consoleFilterWarn,
          consoleLogRecyclerView, consoleSendLogsBtn, consoleTabContent, consoleTagSearchInput,
          consoleVerboseSwitch);
    }
    // For example, if consoleVerboseSwitch were absent, id would still be
    // R.id.consoleVerboseSwitch, and the message would end in id/consoleVerboseSwitch.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
