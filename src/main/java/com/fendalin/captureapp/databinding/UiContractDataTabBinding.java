/*
 * Ties the ui_contract_data_tab layout to typed references for its views, so callers reach each
 * widget through a field instead of looking it up by ID. Either inflate overload builds the view
 * tree and passes its root to bind. bind searches for every required child in a fixed order, stops
 * at the first one absent, and otherwise hands all of them to the private constructor. The
 * resulting object holds nothing beyond these final references, so it stays usable for as long as
 * the caller keeps the inflated views.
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
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

/**
 * Instances come only from bind because the constructor is private. By the time a caller sees a
 * binding, every public field has passed a null check or, for the swipe-refresh field, is the root
 * itself.
 */
public final class UiContractDataTabBinding implements ViewBinding {
  /**
   * The top of the inflated tree. bind casts whatever view it was given to SwipeRefreshLayout, so
   * a root of another type fails with ClassCastException and no binding is built.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final LinearLayout exampleListHeightControls;

  @NonNull
  public final Button exampleListHeightDec;

  @NonNull
  public final Button exampleListHeightInc;

  @NonNull
  public final TextView exampleListHeightLabel;

  @NonNull
  public final Button exampleListModeToggle;

  /**
   * One of two RecyclerViews held here: this one is found under example_list_recycler and the
   * other under ui_contract_data_recycler. This class sets no adapter or layout manager on either.
   */
  @NonNull
  public final RecyclerView exampleListRecycler;

  @NonNull
  public final NestedScrollView exampleListScrollContainer;

  @NonNull
  public final Button exampleModalOpenButton;

  @NonNull
  public final Button modalBtnAlertConfirm;

  @NonNull
  public final Button modalBtnAlertInfo;

  @NonNull
  public final Button modalBtnAlertListPicker;

  @NonNull
  public final Button modalBtnAlertTextInput;

  @NonNull
  public final Button modalBtnCameraOptions;

  @NonNull
  public final Button modalBtnPhotoPreview;

  @NonNull
  public final Button modalBtnQuickAddNote;

  @NonNull
  public final Button modalBtnQuickAddTabbed;

  @NonNull
  public final Button modalBtnVaultPicker;

  @NonNull
  public final Button modalBtnWebserverConfig;

  @NonNull
  public final TextView uiContractDataEmpty;

  @NonNull
  public final TextView uiContractDataError;

  @NonNull
  public final TextView uiContractDataLoading;

  @NonNull
  public final RecyclerView uiContractDataRecycler;

  /**
   * This is not a looked-up child. bind assigns the root view itself here, so this field and
   * getRoot() return the same object.
   */
  @NonNull
  public final SwipeRefreshLayout uiContractDataSwipeRefresh;

  /**
   * Stores the references as given without checking them; bind is the only caller and has already
   * rejected nulls.
   */
  private UiContractDataTabBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull LinearLayout exampleListHeightControls, @NonNull Button exampleListHeightDec,
      @NonNull Button exampleListHeightInc, @NonNull TextView exampleListHeightLabel,
      @NonNull Button exampleListModeToggle, @NonNull RecyclerView exampleListRecycler,
      @NonNull NestedScrollView exampleListScrollContainer, @NonNull Button exampleModalOpenButton,
      @NonNull Button modalBtnAlertConfirm, @NonNull Button modalBtnAlertInfo,
      @NonNull Button modalBtnAlertListPicker, @NonNull Button modalBtnAlertTextInput,
      @NonNull Button modalBtnCameraOptions, @NonNull Button modalBtnPhotoPreview,
      @NonNull Button modalBtnQuickAddNote, @NonNull Button modalBtnQuickAddTabbed,
      @NonNull Button modalBtnVaultPicker, @NonNull Button modalBtnWebserverConfig,
      @NonNull TextView uiContractDataEmpty, @NonNull TextView uiContractDataError,
      @NonNull TextView uiContractDataLoading, @NonNull RecyclerView uiContractDataRecycler,
      @NonNull SwipeRefreshLayout uiContractDataSwipeRefresh) {
    this.rootView = rootView;
    this.exampleListHeightControls = exampleListHeightControls;
    this.exampleListHeightDec = exampleListHeightDec;
    this.exampleListHeightInc = exampleListHeightInc;
    this.exampleListHeightLabel = exampleListHeightLabel;
    this.exampleListModeToggle = exampleListModeToggle;
    this.exampleListRecycler = exampleListRecycler;
    this.exampleListScrollContainer = exampleListScrollContainer;
    this.exampleModalOpenButton = exampleModalOpenButton;
    this.modalBtnAlertConfirm = modalBtnAlertConfirm;
    this.modalBtnAlertInfo = modalBtnAlertInfo;
    this.modalBtnAlertListPicker = modalBtnAlertListPicker;
    this.modalBtnAlertTextInput = modalBtnAlertTextInput;
    this.modalBtnCameraOptions = modalBtnCameraOptions;
    this.modalBtnPhotoPreview = modalBtnPhotoPreview;
    this.modalBtnQuickAddNote = modalBtnQuickAddNote;
    this.modalBtnQuickAddTabbed = modalBtnQuickAddTabbed;
    this.modalBtnVaultPicker = modalBtnVaultPicker;
    this.modalBtnWebserverConfig = modalBtnWebserverConfig;
    this.uiContractDataEmpty = uiContractDataEmpty;
    this.uiContractDataError = uiContractDataError;
    this.uiContractDataLoading = uiContractDataLoading;
    this.uiContractDataRecycler = uiContractDataRecycler;
    this.uiContractDataSwipeRefresh = uiContractDataSwipeRefresh;
  }

  /**
   * Returns the same root on every call, for the host to place in its own hierarchy.
   */
  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root gets no layout parameters from a
   * container. A container it is later added to will supply its own default parameters unless the
   * caller sets them.
   */
  @NonNull
  public static UiContractDataTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiContractDataTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater, even when attachToParent is true. The parent is used
    // only to build suitable layout parameters, and attaching is done by hand below. This keeps
    // root as the layout's own top view; with true, the inflater would return the parent instead.
    View root = inflater.inflate(R.layout.ui_contract_data_tab, parent, false);
    // With attachToParent true the parent must be non-null, because it is dereferenced here; null
    // with true fails with NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any attachment, so a missing-view failure in bind leaves the root
    // already added to the parent.
    return bind(root);
  }

  /**
   * Accepts any view, such as one inflated elsewhere from ui_contract_data_tab, and either returns
   * a binding or throws; it never returns null.
   */
  @NonNull
  public static UiContractDataTabBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by name.
    int id;
    // Any lookup that finds nothing breaks out of this labeled block, skipping the constructor
    // call. Control lands on the error path below with id still holding the ID that failed.
    missingId: {
      id = R.id.example_list_height_controls;
      // findChildViewById searches the descendants of rootView, not rootView itself. A view found
      // under the ID but of another class throws ClassCastException on this assignment rather than
      // being reported as missing. The search stops at the first null: if both
      // example_list_height_inc and ui_contract_data_loading were absent, only
      // example_list_height_inc would be named, because its lookup comes first.
      LinearLayout exampleListHeightControls = ViewBindings.findChildViewById(rootView, id);
      if (exampleListHeightControls == null) {
        break missingId;
      }

      id = R.id.example_list_height_dec;
      Button exampleListHeightDec = ViewBindings.findChildViewById(rootView, id);
      if (exampleListHeightDec == null) {
        break missingId;
      }

      id = R.id.example_list_height_inc;
      Button exampleListHeightInc = ViewBindings.findChildViewById(rootView, id);
      if (exampleListHeightInc == null) {
        break missingId;
      }

      id = R.id.example_list_height_label;
      TextView exampleListHeightLabel = ViewBindings.findChildViewById(rootView, id);
      if (exampleListHeightLabel == null) {
        break missingId;
      }

      id = R.id.example_list_mode_toggle;
      Button exampleListModeToggle = ViewBindings.findChildViewById(rootView, id);
      if (exampleListModeToggle == null) {
        break missingId;
      }

      id = R.id.example_list_recycler;
      RecyclerView exampleListRecycler = ViewBindings.findChildViewById(rootView, id);
      if (exampleListRecycler == null) {
        break missingId;
      }

      id = R.id.example_list_scroll_container;
      NestedScrollView exampleListScrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (exampleListScrollContainer == null) {
        break missingId;
      }

      id = R.id.example_modal_open_button;
      Button exampleModalOpenButton = ViewBindings.findChildViewById(rootView, id);
      if (exampleModalOpenButton == null) {
        break missingId;
      }

      id = R.id.modal_btn_alert_confirm;
      Button modalBtnAlertConfirm = ViewBindings.findChildViewById(rootView, id);
      if (modalBtnAlertConfirm == null) {
        break missingId;
      }

      id = R.id.modal_btn_alert_info;
      Button modalBtnAlertInfo = ViewBindings.findChildViewById(rootView, id);
      if (modalBtnAlertInfo == null) {
        break missingId;
      }

      id = R.id.modal_btn_alert_list_picker;
      Button modalBtnAlertListPicker = ViewBindings.findChildViewById(rootView, id);
      if (modalBtnAlertListPicker == null) {
        break missingId;
      }

      id = R.id.modal_btn_alert_text_input;
      Button modalBtnAlertTextInput = ViewBindings.findChildViewById(rootView, id);
      if (modalBtnAlertTextInput == null) {
        break missingId;
      }

      id = R.id.modal_btn_camera_options;
      Button modalBtnCameraOptions = ViewBindings.findChildViewById(rootView, id);
      if (modalBtnCameraOptions == null) {
        break missingId;
      }

      id = R.id.modal_btn_photo_preview;
      Button modalBtnPhotoPreview = ViewBindings.findChildViewById(rootView, id);
      if (modalBtnPhotoPreview == null) {
        break missingId;
      }

      id = R.id.modal_btn_quick_add_note;
      Button modalBtnQuickAddNote = ViewBindings.findChildViewById(rootView, id);
      if (modalBtnQuickAddNote == null) {
        break missingId;
      }

      id = R.id.modal_btn_quick_add_tabbed;
      Button modalBtnQuickAddTabbed = ViewBindings.findChildViewById(rootView, id);
      if (modalBtnQuickAddTabbed == null) {
        break missingId;
      }

      id = R.id.modal_btn_vault_picker;
      Button modalBtnVaultPicker = ViewBindings.findChildViewById(rootView, id);
      if (modalBtnVaultPicker == null) {
        break missingId;
      }

      id = R.id.modal_btn_webserver_config;
      Button modalBtnWebserverConfig = ViewBindings.findChildViewById(rootView, id);
      if (modalBtnWebserverConfig == null) {
        break missingId;
      }

      id = R.id.ui_contract_data_empty;
      TextView uiContractDataEmpty = ViewBindings.findChildViewById(rootView, id);
      if (uiContractDataEmpty == null) {
        break missingId;
      }

      id = R.id.ui_contract_data_error;
      TextView uiContractDataError = ViewBindings.findChildViewById(rootView, id);
      if (uiContractDataError == null) {
        break missingId;
      }

      id = R.id.ui_contract_data_loading;
      TextView uiContractDataLoading = ViewBindings.findChildViewById(rootView, id);
      if (uiContractDataLoading == null) {
        break missingId;
      }

      id = R.id.ui_contract_data_recycler;
      RecyclerView uiContractDataRecycler = ViewBindings.findChildViewById(rootView, id);
      if (uiContractDataRecycler == null) {
        break missingId;
      }

      // The swipe-refresh view is the root itself, so it is cast rather than searched for. Its
      // absence can therefore never be reported through the missing-ID path.
      SwipeRefreshLayout uiContractDataSwipeRefresh = (SwipeRefreshLayout) rootView;

      // The root is cast a second time here for the rootView parameter; both casts yield the same
      // object.
      return new UiContractDataTabBinding((SwipeRefreshLayout) rootView,
          exampleListHeightControls, exampleListHeightDec, exampleListHeightInc,
          exampleListHeightLabel, exampleListModeToggle, exampleListRecycler,
          exampleListScrollContainer, exampleModalOpenButton, modalBtnAlertConfirm,
          modalBtnAlertInfo, modalBtnAlertListPicker, modalBtnAlertTextInput,
          modalBtnCameraOptions, modalBtnPhotoPreview, modalBtnQuickAddNote,
          modalBtnQuickAddTabbed, modalBtnVaultPicker, modalBtnWebserverConfig,
          uiContractDataEmpty, uiContractDataError, uiContractDataLoading,
          uiContractDataRecycler, uiContractDataSwipeRefresh);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name, which keeps the
    // message readable where a bare integer would not be.
    String missingIdName = rootView.getResources().getResourceName(id);
    // A layout lacking a required view fails at bind time with this NullPointerException, not
    // later when the field is first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
  }
}
