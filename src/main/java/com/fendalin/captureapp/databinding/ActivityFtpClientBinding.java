/*
 * Binds the activity_ftp_client layout to typed references. inflate builds the view tree and hands
 * its root to bind. bind looks up each of the 23 required child views by id and passes them, with
 * the root, to the private constructor. A missing id stops the lookup and raises a
 * NullPointerException naming that id, so a binding is built only when every view was found. The
 * layout root must be a LinearLayout, because bind casts it to one.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.fendalin.captureapp.R;

public final class ActivityFtpClientBinding implements ViewBinding {
  /**
   * Holds the view that bind was given. It is private and read only through getRoot, which returns
   * it typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public view field below is final and set once by the constructor from a lookup in bind
   * that returned non-null, so none is null after construction. The fields are declared in the
   * same order that bind looks them up.
   */
  @NonNull
  public final Button ftpBackBtn;

  @NonNull
  public final Button ftpConnectBtn;

  @NonNull
  public final Button ftpConnectionCollapseBtn;

  @NonNull
  public final LinearLayout ftpConnectionContent;

  @NonNull
  public final LinearLayout ftpConnectionHeader;

  @NonNull
  public final TextView ftpEmptyHint;

  @NonNull
  public final RecyclerView ftpFileList;

  @NonNull
  public final TextInputEditText ftpHostInput;

  @NonNull
  public final Button ftpLoadBtn;

  @NonNull
  public final Button ftpNewDirBtn;

  @NonNull
  public final SwitchMaterial ftpPassiveToggle;

  @NonNull
  public final TextInputEditText ftpPasswordInput;

  @NonNull
  public final TextView ftpPathText;

  @NonNull
  public final TextInputEditText ftpPortInput;

  @NonNull
  public final Button ftpSaveBtn;

  @NonNull
  public final Spinner ftpSavedSpinner;

  @NonNull
  public final SwipeRefreshLayout ftpSwipeRefresh;

  @NonNull
  public final Toolbar ftpToolbar;

  @NonNull
  public final FloatingActionButton ftpUploadFab;

  @NonNull
  public final TextInputEditText ftpUserInput;

  @NonNull
  public final Button ftpVaultBtn;

  @NonNull
  public final CardView headerCard;

  @NonNull
  public final FloatingActionButton quickAddFab;

  /**
   * Private, so instances come only from bind, which has already checked every argument against
   * null. The constructor does no checks of its own and just stores the references.
   */
  private ActivityFtpClientBinding(@NonNull LinearLayout rootView, @NonNull Button ftpBackBtn,
      @NonNull Button ftpConnectBtn, @NonNull Button ftpConnectionCollapseBtn,
      @NonNull LinearLayout ftpConnectionContent, @NonNull LinearLayout ftpConnectionHeader,
      @NonNull TextView ftpEmptyHint, @NonNull RecyclerView ftpFileList,
      @NonNull TextInputEditText ftpHostInput, @NonNull Button ftpLoadBtn,
      @NonNull Button ftpNewDirBtn, @NonNull SwitchMaterial ftpPassiveToggle,
      @NonNull TextInputEditText ftpPasswordInput, @NonNull TextView ftpPathText,
      @NonNull TextInputEditText ftpPortInput, @NonNull Button ftpSaveBtn,
      @NonNull Spinner ftpSavedSpinner, @NonNull SwipeRefreshLayout ftpSwipeRefresh,
      @NonNull Toolbar ftpToolbar, @NonNull FloatingActionButton ftpUploadFab,
      @NonNull TextInputEditText ftpUserInput, @NonNull Button ftpVaultBtn,
      @NonNull CardView headerCard, @NonNull FloatingActionButton quickAddFab) {
    this.rootView = rootView;
    this.ftpBackBtn = ftpBackBtn;
    this.ftpConnectBtn = ftpConnectBtn;
    this.ftpConnectionCollapseBtn = ftpConnectionCollapseBtn;
    this.ftpConnectionContent = ftpConnectionContent;
    this.ftpConnectionHeader = ftpConnectionHeader;
    this.ftpEmptyHint = ftpEmptyHint;
    this.ftpFileList = ftpFileList;
    this.ftpHostInput = ftpHostInput;
    this.ftpLoadBtn = ftpLoadBtn;
    this.ftpNewDirBtn = ftpNewDirBtn;
    this.ftpPassiveToggle = ftpPassiveToggle;
    this.ftpPasswordInput = ftpPasswordInput;
    this.ftpPathText = ftpPathText;
    this.ftpPortInput = ftpPortInput;
    this.ftpSaveBtn = ftpSaveBtn;
    this.ftpSavedSpinner = ftpSavedSpinner;
    this.ftpSwipeRefresh = ftpSwipeRefresh;
    this.ftpToolbar = ftpToolbar;
    this.ftpUploadFab = ftpUploadFab;
    this.ftpUserInput = ftpUserInput;
    this.ftpVaultBtn = ftpVaultBtn;
    this.headerCard = headerCard;
    this.quickAddFab = quickAddFab;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same view that bind received, which is also the view inflate may have added to a
    // parent.
    return rootView;
  }

  @NonNull
  public static ActivityFtpClientBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFtpClientBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attaching: with true, LayoutInflater returns the parent rather than
    // the inflated root, and bind needs the root itself. The parent is still passed so that the
    // root's layout parameters are built for that container.
    View root = inflater.inflate(R.layout.activity_ftp_client, parent, false);
    // Attaching is done here by hand instead. Because parent is dereferenced, attachToParent true
    // requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // If a required id is absent from the inflated tree, bind throws, even though the root may
    // already have been added to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityFtpClientBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A labelled block. Each step stores the id before its lookup, so when a lookup returns null,
    // the break leaves id holding that view's id and skips the return. Only the first missing view
    // in field order is reported.
    missingId: {
      id = R.id.ftp_back_btn;
      // findChildViewById returns null when no view with this id is found under rootView. Its
      // return type is generic, so the result is assigned without a cast.
      Button ftpBackBtn = ViewBindings.findChildViewById(rootView, id);
      if (ftpBackBtn == null) {
        break missingId;
      }

      id = R.id.ftp_connect_btn;
      Button ftpConnectBtn = ViewBindings.findChildViewById(rootView, id);
      if (ftpConnectBtn == null) {
        break missingId;
      }

      id = R.id.ftp_connection_collapse_btn;
      Button ftpConnectionCollapseBtn = ViewBindings.findChildViewById(rootView, id);
      if (ftpConnectionCollapseBtn == null) {
        break missingId;
      }

      id = R.id.ftp_connection_content;
      LinearLayout ftpConnectionContent = ViewBindings.findChildViewById(rootView, id);
      if (ftpConnectionContent == null) {
        break missingId;
      }

      id = R.id.ftp_connection_header;
      LinearLayout ftpConnectionHeader = ViewBindings.findChildViewById(rootView, id);
      if (ftpConnectionHeader == null) {
        break missingId;
      }

      id = R.id.ftp_empty_hint;
      TextView ftpEmptyHint = ViewBindings.findChildViewById(rootView, id);
      if (ftpEmptyHint == null) {
        break missingId;
      }

      id = R.id.ftp_file_list;
      RecyclerView ftpFileList = ViewBindings.findChildViewById(rootView, id);
      if (ftpFileList == null) {
        break missingId;
      }

      id = R.id.ftp_host_input;
      TextInputEditText ftpHostInput = ViewBindings.findChildViewById(rootView, id);
      if (ftpHostInput == null) {
        break missingId;
      }

      id = R.id.ftp_load_btn;
      Button ftpLoadBtn = ViewBindings.findChildViewById(rootView, id);
      if (ftpLoadBtn == null) {
        break missingId;
      }

      id = R.id.ftp_new_dir_btn;
      Button ftpNewDirBtn = ViewBindings.findChildViewById(rootView, id);
      if (ftpNewDirBtn == null) {
        break missingId;
      }

      id = R.id.ftp_passive_toggle;
      SwitchMaterial ftpPassiveToggle = ViewBindings.findChildViewById(rootView, id);
      if (ftpPassiveToggle == null) {
        break missingId;
      }

      id = R.id.ftp_password_input;
      TextInputEditText ftpPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (ftpPasswordInput == null) {
        break missingId;
      }

      id = R.id.ftp_path_text;
      TextView ftpPathText = ViewBindings.findChildViewById(rootView, id);
      if (ftpPathText == null) {
        break missingId;
      }

      id = R.id.ftp_port_input;
      TextInputEditText ftpPortInput = ViewBindings.findChildViewById(rootView, id);
      if (ftpPortInput == null) {
        break missingId;
      }

      id = R.id.ftp_save_btn;
      Button ftpSaveBtn = ViewBindings.findChildViewById(rootView, id);
      if (ftpSaveBtn == null) {
        break missingId;
      }

      id = R.id.ftp_saved_spinner;
      Spinner ftpSavedSpinner = ViewBindings.findChildViewById(rootView, id);
      if (ftpSavedSpinner == null) {
        break missingId;
      }

      id = R.id.ftp_swipe_refresh;
      SwipeRefreshLayout ftpSwipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (ftpSwipeRefresh == null) {
        break missingId;
      }

      id = R.id.ftp_toolbar;
      Toolbar ftpToolbar = ViewBindings.findChildViewById(rootView, id);
      if (ftpToolbar == null) {
        break missingId;
      }

      id = R.id.ftp_upload_fab;
      FloatingActionButton ftpUploadFab = ViewBindings.findChildViewById(rootView, id);
      if (ftpUploadFab == null) {
        break missingId;
      }

      id = R.id.ftp_user_input;
      TextInputEditText ftpUserInput = ViewBindings.findChildViewById(rootView, id);
      if (ftpUserInput == null) {
        break missingId;
      }

      id = R.id.ftp_vault_btn;
      Button ftpVaultBtn = ViewBindings.findChildViewById(rootView, id);
      if (ftpVaultBtn == null) {
        break missingId;
      }

      id = R.id.headerCard;
      CardView headerCard = ViewBindings.findChildViewById(rootView, id);
      if (headerCard == null) {
        break missingId;
      }

      id = R.id.quickAddFab;
      FloatingActionButton quickAddFab = ViewBindings.findChildViewById(rootView, id);
      if (quickAddFab == null) {
        break missingId;
      }

      // Reached only when all 23 lookups succeeded. The cast throws ClassCastException if the
      // layout's root is not a LinearLayout.
      return new ActivityFtpClientBinding((LinearLayout) rootView, ftpBackBtn, ftpConnectBtn,
          ftpConnectionCollapseBtn, ftpConnectionContent, ftpConnectionHeader, ftpEmptyHint,
          ftpFileList, ftpHostInput, ftpLoadBtn, ftpNewDirBtn, ftpPassiveToggle, ftpPasswordInput,
          ftpPathText, ftpPortInput, ftpSaveBtn, ftpSavedSpinner, ftpSwipeRefresh, ftpToolbar,
          ftpUploadFab, ftpUserInput, ftpVaultBtn, headerCard, quickAddFab);
    }
    // getResourceName turns the numeric id into its full resource name. For example, a missing
    // host field yields a message ending in ":id/ftp_host_input" after the package name.
    String missingId = rootView.getResources().getResourceName(id);
    // One throw site serves every lookup, since every break lands here.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
