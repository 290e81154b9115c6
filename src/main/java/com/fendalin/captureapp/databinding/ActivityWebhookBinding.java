/*
 * Binds the views of the activity_webhook layout to typed final fields, so callers reach each
 * widget without their own findViewById calls and casts. Instances come only from the static
 * methods: inflate builds the view tree from R.layout.activity_webhook and hands its root to bind.
 * bind looks up every required child by id, then either passes them all to the private constructor
 * or throws a NullPointerException naming the first id it could not find. The root
 * CoordinatorLayout is held privately and returned by getRoot, and the same object is also
 * published as webhookRootLayout.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.fendalin.captureapp.R;

/**
 * Implementing ViewBinding lets code that only knows that interface still reach the root through
 * getRoot. Every field is final and set once in the constructor, so a binding stays tied to the
 * views of one inflated tree; a new tree needs a new binding.
 */
public final class ActivityWebhookBinding implements ViewBinding {
  /**
   * Holds the view passed to bind, cast to CoordinatorLayout; getRoot hands out exactly this
   * object.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Each public child field holds the view bind found under the id of the same name, and none can
   * be null, because bind throws before the constructor runs if any lookup misses.
   */
  @NonNull
  public final LinearLayout addressesContainer;

  @NonNull
  public final Button btnCancelSelect;

  @NonNull
  public final Button btnClearAll;

  @NonNull
  public final Button btnDeleteSelected;

  @NonNull
  public final Button btnSelectAll;

  @NonNull
  public final LinearLayout bulkActionBar;

  @NonNull
  public final TextView bulkSelectionCount;

  @NonNull
  public final Chip chipAll;

  @NonNull
  public final Chip chipReceived;

  @NonNull
  public final Chip chipSent;

  @NonNull
  public final CardView headerCard;

  @NonNull
  public final LinearLayout historyContainer;

  @NonNull
  public final ChipGroup historyFilterChipGroup;

  @NonNull
  public final FloatingActionButton quickAddFab;

  @NonNull
  public final LinearLayout receiveContainer;

  @NonNull
  public final Button saveWebhookConfigBtn;

  @NonNull
  public final ScrollView sendContainer;

  @NonNull
  public final Button testSendBtn;

  @NonNull
  public final CheckBox webhookAutoScroll;

  @NonNull
  public final Button webhookClear;

  @NonNull
  public final Button webhookCopyUrl;

  @NonNull
  public final SwitchCompat webhookEnableSwitch;

  @NonNull
  public final RecyclerView webhookHistoryRecycler;

  @NonNull
  public final TextInputEditText webhookPort;

  @NonNull
  public final RecyclerView webhookRecycler;

  /**
   * Not a child: bind stores the root view itself here, so this field and getRoot() return the
   * same object.
   */
  @NonNull
  public final CoordinatorLayout webhookRootLayout;

  @NonNull
  public final Spinner webhookSendModeSpinner;

  @NonNull
  public final TextInputEditText webhookSendUrlInput;

  @NonNull
  public final Button webhookStartStop;

  @NonNull
  public final TextView webhookStatus;

  @NonNull
  public final TabLayout webhookTabLayout;

  @NonNull
  public final Toolbar webhookToolbar;

  @NonNull
  public final Spinner webhookTypeSpinner;

  @NonNull
  public final TextView webhookUrl;

  /**
   * Private so instances come only from bind, which has already checked every view; the
   * constructor does no checks of its own and only stores its arguments.
   */
  private ActivityWebhookBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout addressesContainer, @NonNull Button btnCancelSelect,
      @NonNull Button btnClearAll, @NonNull Button btnDeleteSelected, @NonNull Button btnSelectAll,
      @NonNull LinearLayout bulkActionBar, @NonNull TextView bulkSelectionCount,
      @NonNull Chip chipAll, @NonNull Chip chipReceived, @NonNull Chip chipSent,
      @NonNull CardView headerCard, @NonNull LinearLayout historyContainer,
      @NonNull ChipGroup historyFilterChipGroup, @NonNull FloatingActionButton quickAddFab,
      @NonNull LinearLayout receiveContainer, @NonNull Button saveWebhookConfigBtn,
      @NonNull ScrollView sendContainer, @NonNull Button testSendBtn,
      @NonNull CheckBox webhookAutoScroll, @NonNull Button webhookClear,
      @NonNull Button webhookCopyUrl, @NonNull SwitchCompat webhookEnableSwitch,
      @NonNull RecyclerView webhookHistoryRecycler, @NonNull TextInputEditText webhookPort,
      @NonNull RecyclerView webhookRecycler, @NonNull CoordinatorLayout webhookRootLayout,
      @NonNull Spinner webhookSendModeSpinner, @NonNull TextInputEditText webhookSendUrlInput,
      @NonNull Button webhookStartStop, @NonNull TextView webhookStatus,
      @NonNull TabLayout webhookTabLayout, @NonNull Toolbar webhookToolbar,
      @NonNull Spinner webhookTypeSpinner, @NonNull TextView webhookUrl) {
    this.rootView = rootView;
    this.addressesContainer = addressesContainer;
    this.btnCancelSelect = btnCancelSelect;
    this.btnClearAll = btnClearAll;
    this.btnDeleteSelected = btnDeleteSelected;
    this.btnSelectAll = btnSelectAll;
    this.bulkActionBar = bulkActionBar;
    this.bulkSelectionCount = bulkSelectionCount;
    this.chipAll = chipAll;
    this.chipReceived = chipReceived;
    this.chipSent = chipSent;
    this.headerCard = headerCard;
    this.historyContainer = historyContainer;
    this.historyFilterChipGroup = historyFilterChipGroup;
    this.quickAddFab = quickAddFab;
    this.receiveContainer = receiveContainer;
    this.saveWebhookConfigBtn = saveWebhookConfigBtn;
    this.sendContainer = sendContainer;
    this.testSendBtn = testSendBtn;
    this.webhookAutoScroll = webhookAutoScroll;
    this.webhookClear = webhookClear;
    this.webhookCopyUrl = webhookCopyUrl;
    this.webhookEnableSwitch = webhookEnableSwitch;
    this.webhookHistoryRecycler = webhookHistoryRecycler;
    this.webhookPort = webhookPort;
    this.webhookRecycler = webhookRecycler;
    this.webhookRootLayout = webhookRootLayout;
    this.webhookSendModeSpinner = webhookSendModeSpinner;
    this.webhookSendUrlInput = webhookSendUrlInput;
    this.webhookStartStop = webhookStartStop;
    this.webhookStatus = webhookStatus;
    this.webhookTabLayout = webhookTabLayout;
    this.webhookToolbar = webhookToolbar;
    this.webhookTypeSpinner = webhookTypeSpinner;
    this.webhookUrl = webhookUrl;
  }

  /**
   * Returns the root stored at construction, typed as CoordinatorLayout so callers need no cast.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the layout root gets no LayoutParams from any
   * container.
   */
  @NonNull
  public static ActivityWebhookBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates, optionally attaches, then binds. When attachToParent is true, parent is dereferenced
   * by addView, so it must be non-null in that case.
   */
  @NonNull
  public static ActivityWebhookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always false here: LayoutInflater then uses parent only to build the root's
    // LayoutParams and returns the layout's own root instead of parent, which is the view bind
    // needs.
    View root = inflater.inflate(R.layout.activity_webhook, parent, false);
    if (attachToParent) {
      // Attaching by hand after inflation keeps root pointing at the layout's own root, whether or
      // not it joins parent.
      parent.addView(root);
    }
    // Binding runs after attachment, so if a view is missing the exception is thrown with the root
    // already added to parent.
    return bind(root);
  }

  /**
   * Accepts any view whose tree holds the required ids, including one inflated elsewhere. The root
   * must be a CoordinatorLayout, but that cast is reached only after the first twenty-four lookups
   * succeed, so missing views are reported before a wrong root type.
   */
  @NonNull
  public static ActivityWebhookBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // One error path serves every check: each step sets id before its lookup, so when a break
    // leaves the labeled block, id still holds the id of the view that was not found.
    missingId: {
      // Lookups run in alphabetical order of field name, so when several views are missing the
      // message names the earliest. For example, if btnClearAll and webhookUrl are both absent,
      // the lookups for addressesContainer and btnCancelSelect succeed, the third one breaks, and
      // the message names btnClearAll.
      id = R.id.addressesContainer;
      // ViewBindings.findChildViewById returns null on a miss instead of throwing. Its generic
      // return type is cast to the declared local type, so a view that has the id but is of
      // another class throws ClassCastException here instead of the missing-view error.
      LinearLayout addressesContainer = ViewBindings.findChildViewById(rootView, id);
      if (addressesContainer == null) {
        break missingId;
      }

      id = R.id.btnCancelSelect;
      Button btnCancelSelect = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelSelect == null) {
        break missingId;
      }

      id = R.id.btnClearAll;
      Button btnClearAll = ViewBindings.findChildViewById(rootView, id);
      if (btnClearAll == null) {
        break missingId;
      }

      id = R.id.btnDeleteSelected;
      Button btnDeleteSelected = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteSelected == null) {
        break missingId;
      }

      id = R.id.btnSelectAll;
      Button btnSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectAll == null) {
        break missingId;
      }

      id = R.id.bulkActionBar;
      LinearLayout bulkActionBar = ViewBindings.findChildViewById(rootView, id);
      if (bulkActionBar == null) {
        break missingId;
      }

      id = R.id.bulkSelectionCount;
      TextView bulkSelectionCount = ViewBindings.findChildViewById(rootView, id);
      if (bulkSelectionCount == null) {
        break missingId;
      }

      id = R.id.chipAll;
      Chip chipAll = ViewBindings.findChildViewById(rootView, id);
      if (chipAll == null) {
        break missingId;
      }

      id = R.id.chipReceived;
      Chip chipReceived = ViewBindings.findChildViewById(rootView, id);
      if (chipReceived == null) {
        break missingId;
      }

      id = R.id.chipSent;
      Chip chipSent = ViewBindings.findChildViewById(rootView, id);
      if (chipSent == null) {
        break missingId;
      }

      id = R.id.headerCard;
      CardView headerCard = ViewBindings.findChildViewById(rootView, id);
      if (headerCard == null) {
        break missingId;
      }

      id = R.id.historyContainer;
      LinearLayout historyContainer = ViewBindings.findChildViewById(rootView, id);
      if (historyContainer == null) {
        break missingId;
      }

      id = R.id.historyFilterChipGroup;
      ChipGroup historyFilterChipGroup = ViewBindings.findChildViewById(rootView, id);
      if (historyFilterChipGroup == null) {
        break missingId;
      }

      id = R.id.quickAddFab;
      FloatingActionButton quickAddFab = ViewBindings.findChildViewById(rootView, id);
      if (quickAddFab == null) {
        break missingId;
      }

      id = R.id.receiveContainer;
      LinearLayout receiveContainer = ViewBindings.findChildViewById(rootView, id);
      if (receiveContainer == null) {
        break missingId;
      }

      id = R.id.saveWebhookConfigBtn;
      Button saveWebhookConfigBtn = ViewBindings.findChildViewById(rootView, id);
      if (saveWebhookConfigBtn == null) {
        break missingId;
      }

      id = R.id.sendContainer;
      ScrollView sendContainer = ViewBindings.findChildViewById(rootView, id);
      if (sendContainer == null) {
        break missingId;
      }

      id = R.id.testSendBtn;
      Button testSendBtn = ViewBindings.findChildViewById(rootView, id);
      if (testSendBtn == null) {
        break missingId;
      }

      id = R.id.webhookAutoScroll;
      CheckBox webhookAutoScroll = ViewBindings.findChildViewById(rootView, id);
      if (webhookAutoScroll == null) {
        break missingId;
      }

      id = R.id.webhookClear;
      Button webhookClear = ViewBindings.findChildViewById(rootView, id);
      if (webhookClear == null) {
        break missingId;
      }

      id = R.id.webhookCopyUrl;
      Button webhookCopyUrl = ViewBindings.findChildViewById(rootView, id);
      if (webhookCopyUrl == null) {
        break missingId;
      }

      id = R.id.webhookEnableSwitch;
      SwitchCompat webhookEnableSwitch = ViewBindings.findChildViewById(rootView, id);
      if (webhookEnableSwitch == null) {
        break missingId;
      }

      id = R.id.webhookHistoryRecycler;
      RecyclerView webhookHistoryRecycler = ViewBindings.findChildViewById(rootView, id);
      if (webhookHistoryRecycler == null) {
        break missingId;
      }

      id = R.id.webhookPort;
      TextInputEditText webhookPort = ViewBindings.findChildViewById(rootView, id);
      if (webhookPort == null) {
        break missingId;
      }

      id = R.id.webhookRecycler;
      RecyclerView webhookRecycler = ViewBindings.findChildViewById(rootView, id);
      if (webhookRecycler == null) {
        break missingId;
      }

      // The root is taken by cast, not looked up, so id keeps R.id.webhookRecycler for this step.
      // A root that is not a CoordinatorLayout throws ClassCastException here.
      CoordinatorLayout webhookRootLayout = (CoordinatorLayout) rootView;

      id = R.id.webhookSendModeSpinner;
      Spinner webhookSendModeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (webhookSendModeSpinner == null) {
        break missingId;
      }

      id = R.id.webhookSendUrlInput;
      TextInputEditText webhookSendUrlInput = ViewBindings.findChildViewById(rootView, id);
      if (webhookSendUrlInput == null) {
        break missingId;
      }

      id = R.id.webhookStartStop;
      Button webhookStartStop = ViewBindings.findChildViewById(rootView, id);
      if (webhookStartStop == null) {
        break missingId;
      }

      id = R.id.webhookStatus;
      TextView webhookStatus = ViewBindings.findChildViewById(rootView, id);
      if (webhookStatus == null) {
        break missingId;
      }

      id = R.id.webhookTabLayout;
      TabLayout webhookTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (webhookTabLayout == null) {
        break missingId;
      }

      id = R.id.webhookToolbar;
      Toolbar webhookToolbar = ViewBindings.findChildViewById(rootView, id);
      if (webhookToolbar == null) {
        break missingId;
      }

      id = R.id.webhookTypeSpinner;
      Spinner webhookTypeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (webhookTypeSpinner == null) {
        break missingId;
      }

      id = R.id.webhookUrl;
      TextView webhookUrl = ViewBindings.findChildViewById(rootView, id);
      if (webhookUrl == null) {
        break missingId;
      }

      // Reached only when every lookup found a view, so every argument is non-null. The arguments
      // must stay in the constructor's parameter order: many neighbours share a type, such as the
      // Buttons or the two RecyclerViews, so a swap would compile but wire the wrong views to the
      // fields.
      return new ActivityWebhookBinding((CoordinatorLayout) rootView, addressesContainer,
          btnCancelSelect, btnClearAll, btnDeleteSelected, btnSelectAll, bulkActionBar,
          bulkSelectionCount, chipAll, chipReceived, chipSent, headerCard, historyContainer,
          historyFilterChipGroup, quickAddFab, receiveContainer, saveWebhookConfigBtn, sendContainer,
          testSendBtn, webhookAutoScroll, webhookClear, webhookCopyUrl, webhookEnableSwitch,
          webhookHistoryRecycler, webhookPort, webhookRecycler, webhookRootLayout,
          webhookSendModeSpinner, webhookSendUrlInput, webhookStartStop, webhookStatus,
          webhookTabLayout, webhookToolbar, webhookTypeSpinner, webhookUrl);
    }
    // Runs only after a break. getResourceName turns the int id into its package:type/entry name,
    // so a missing webhookUrl yields a name ending in id/webhookUrl.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means callers never receive a binding with an absent view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
