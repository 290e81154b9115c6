/*
 * Gives typed access to every view in the activity_ssh layout, covering the connection form,
 * saved-connection controls, quick-key buttons, command entry and terminal list, so callers need
 * no repeated lookups. Either inflate overload builds the tree from R.layout.activity_ssh and
 * passes its root to bind. bind resolves all twenty-four required children by ID and only then
 * calls the private constructor, so every returned instance has non-null view fields. A missing
 * view ends in a NullPointerException that names the first ID not found.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.fendalin.captureapp.R;

/**
 * An immutable holder. Every reference is final and set once by the private constructor, so an
 * instance stays tied to the single view tree that was passed to bind.
 */
public final class ActivitySshBinding implements ViewBinding {
  /**
   * The root of the inflated tree. It is private and read through getRoot().
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Bound from R.id.headerCard. The other two bindings look up the same ID as well.
   */
  @NonNull
  public final CardView headerCard;

  @NonNull
  public final FloatingActionButton quickAddFab;

  /**
   * A plain EditText bound from R.id.ssh_command_input. The host, user, password and port fields,
   * by contrast, are TextInputEditText.
   */
  @NonNull
  public final EditText sshCommandInput;

  @NonNull
  public final Button sshConnectBtn;

  @NonNull
  public final CardView sshConnectionCard;

  @NonNull
  public final LinearLayout sshConnectionContent;

  @NonNull
  public final LinearLayout sshConnectionHeaderRow;

  @NonNull
  public final ImageButton sshConnectionToggle;

  @NonNull
  public final TextInputEditText sshHostInput;

  @NonNull
  public final Button sshLoadConnectionBtn;

  @NonNull
  public final TextInputEditText sshPasswordInput;

  @NonNull
  public final TextInputEditText sshPortInput;

  @NonNull
  public final Button sshQuickClear;

  @NonNull
  public final Button sshQuickCtrlC;

  @NonNull
  public final Button sshQuickDown;

  @NonNull
  public final Button sshQuickTab;

  @NonNull
  public final Button sshQuickUp;

  @NonNull
  public final Button sshSaveConnectionBtn;

  /**
   * Bound from R.id.ssh_saved_connections_spinner. It is typed as a Spinner, so callers supply its
   * adapter and read the selection themselves.
   */
  @NonNull
  public final Spinner sshSavedConnectionsSpinner;

  @NonNull
  public final Button sshSendBtn;

  /**
   * The list view bound from R.id.ssh_terminal_recycler. Its adapter and layout manager are set
   * outside this class.
   */
  @NonNull
  public final RecyclerView sshTerminalRecycler;

  @NonNull
  public final Toolbar sshToolbar;

  @NonNull
  public final TextInputEditText sshUserInput;

  @NonNull
  public final Button sshVaultBtn;

  /**
   * Private, so instances only come from bind, which has already checked every argument against
   * null.
   */
  private ActivitySshBinding(@NonNull FrameLayout rootView, @NonNull CardView headerCard,
      @NonNull FloatingActionButton quickAddFab, @NonNull EditText sshCommandInput,
      @NonNull Button sshConnectBtn, @NonNull CardView sshConnectionCard,
      @NonNull LinearLayout sshConnectionContent,
      @NonNull LinearLayout sshConnectionHeaderRow, @NonNull ImageButton sshConnectionToggle,
      @NonNull TextInputEditText sshHostInput, @NonNull Button sshLoadConnectionBtn,
      @NonNull TextInputEditText sshPasswordInput, @NonNull TextInputEditText sshPortInput,
      @NonNull Button sshQuickClear, @NonNull Button sshQuickCtrlC, @NonNull Button sshQuickDown,
      @NonNull Button sshQuickTab, @NonNull Button sshQuickUp,
      @NonNull Button sshSaveConnectionBtn, @NonNull Spinner sshSavedConnectionsSpinner,
      @NonNull Button sshSendBtn, @NonNull RecyclerView sshTerminalRecycler,
      @NonNull Toolbar sshToolbar, @NonNull TextInputEditText sshUserInput,
      @NonNull Button sshVaultBtn) {
    this.rootView = rootView;
    this.headerCard = headerCard;
    this.quickAddFab = quickAddFab;
    this.sshCommandInput = sshCommandInput;
    this.sshConnectBtn = sshConnectBtn;
    this.sshConnectionCard = sshConnectionCard;
    this.sshConnectionContent = sshConnectionContent;
    this.sshConnectionHeaderRow = sshConnectionHeaderRow;
    this.sshConnectionToggle = sshConnectionToggle;
    this.sshHostInput = sshHostInput;
    this.sshLoadConnectionBtn = sshLoadConnectionBtn;
    this.sshPasswordInput = sshPasswordInput;
    this.sshPortInput = sshPortInput;
    this.sshQuickClear = sshQuickClear;
    this.sshQuickCtrlC = sshQuickCtrlC;
    this.sshQuickDown = sshQuickDown;
    this.sshQuickTab = sshQuickTab;
    this.sshQuickUp = sshQuickUp;
    this.sshSaveConnectionBtn = sshSaveConnectionBtn;
    this.sshSavedConnectionsSpinner = sshSavedConnectionsSpinner;
    this.sshSendBtn = sshSendBtn;
    this.sshTerminalRecycler = sshTerminalRecycler;
    this.sshToolbar = sshToolbar;
    this.sshUserInput = sshUserInput;
    this.sshVaultBtn = sshVaultBtn;
  }

  /**
   * The covariant FrameLayout return type lets callers use the root as a FrameLayout without a
   * cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySshBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySshBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent but forcing attachToRoot to false lets the inflater build layout params
    // suited to that parent. It still returns the layout's own root rather than the parent, which
    // bind needs to search and cast.
    View root = inflater.inflate(R.layout.activity_ssh, parent, false);
    // Attaching here, not inside inflate, keeps root as the returned view. parent must be non-null
    // whenever attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // The inflated tree goes through the same checks as a tree built elsewhere and handed straight
    // to bind.
    return bind(root);
  }

  /**
   * Looks up each view in field order using ViewBindings.findChildViewById, which searches
   * rootView's descendants rather than rootView itself. rootView must be the layout's FrameLayout
   * root, or the final cast throws ClassCastException.
   */
  @NonNull
  public static ActivitySshBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's ID.
    int id;
    // Labelled block: when every lookup succeeds, control reaches the return inside it, and any
    // break jumps straight to the error code after it.
    missingId: {
      // Setting id before each lookup lets the error path report exactly which view was not found.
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

      id = R.id.ssh_command_input;
      EditText sshCommandInput = ViewBindings.findChildViewById(rootView, id);
      if (sshCommandInput == null) {
        break missingId;
      }

      id = R.id.ssh_connect_btn;
      Button sshConnectBtn = ViewBindings.findChildViewById(rootView, id);
      if (sshConnectBtn == null) {
        break missingId;
      }

      id = R.id.ssh_connection_card;
      CardView sshConnectionCard = ViewBindings.findChildViewById(rootView, id);
      if (sshConnectionCard == null) {
        break missingId;
      }

      id = R.id.sshConnectionContent;
      LinearLayout sshConnectionContent = ViewBindings.findChildViewById(rootView, id);
      if (sshConnectionContent == null) {
        break missingId;
      }

      id = R.id.sshConnectionHeaderRow;
      LinearLayout sshConnectionHeaderRow = ViewBindings.findChildViewById(rootView, id);
      if (sshConnectionHeaderRow == null) {
        break missingId;
      }

      id = R.id.sshConnectionToggle;
      ImageButton sshConnectionToggle = ViewBindings.findChildViewById(rootView, id);
      if (sshConnectionToggle == null) {
        break missingId;
      }

      // Example: if the layout lacked ssh_host_input, the eight lookups before it succeed, id is
      // left at R.id.ssh_host_input, and the block is exited here.
      id = R.id.ssh_host_input;
      TextInputEditText sshHostInput = ViewBindings.findChildViewById(rootView, id);
      if (sshHostInput == null) {
        break missingId;
      }

      id = R.id.ssh_load_connection_btn;
      Button sshLoadConnectionBtn = ViewBindings.findChildViewById(rootView, id);
      if (sshLoadConnectionBtn == null) {
        break missingId;
      }

      id = R.id.ssh_password_input;
      TextInputEditText sshPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (sshPasswordInput == null) {
        break missingId;
      }

      id = R.id.ssh_port_input;
      TextInputEditText sshPortInput = ViewBindings.findChildViewById(rootView, id);
      if (sshPortInput == null) {
        break missingId;
      }

      id = R.id.ssh_quick_clear;
      Button sshQuickClear = ViewBindings.findChildViewById(rootView, id);
      if (sshQuickClear == null) {
        break missingId;
      }

      id = R.id.ssh_quick_ctrl_c;
      Button sshQuickCtrlC = ViewBindings.findChildViewById(rootView, id);
      if (sshQuickCtrlC == null) {
        break missingId;
      }

      id = R.id.ssh_quick_down;
      Button sshQuickDown = ViewBindings.findChildViewById(rootView, id);
      if (sshQuickDown == null) {
        break missingId;
      }

      id = R.id.ssh_quick_tab;
      Button sshQuickTab = ViewBindings.findChildViewById(rootView, id);
      if (sshQuickTab == null) {
        break missingId;
      }

      id = R.id.ssh_quick_up;
      Button sshQuickUp = ViewBindings.findChildViewById(rootView, id);
      if (sshQuickUp == null) {
        break missingId;
      }

      id = R.id.ssh_save_connection_btn;
      Button sshSaveConnectionBtn = ViewBindings.findChildViewById(rootView, id);
      if (sshSaveConnectionBtn == null) {
        break missingId;
      }

      id = R.id.ssh_saved_connections_spinner;
      Spinner sshSavedConnectionsSpinner = ViewBindings.findChildViewById(rootView, id);
      if (sshSavedConnectionsSpinner == null) {
        break missingId;
      }

      id = R.id.ssh_send_btn;
      Button sshSendBtn = ViewBindings.findChildViewById(rootView, id);
      if (sshSendBtn == null) {
        break missingId;
      }

      id = R.id.ssh_terminal_recycler;
      RecyclerView sshTerminalRecycler = ViewBindings.findChildViewById(rootView, id);
      if (sshTerminalRecycler == null) {
        break missingId;
      }

      id = R.id.ssh_toolbar;
      Toolbar sshToolbar = ViewBindings.findChildViewById(rootView, id);
      if (sshToolbar == null) {
        break missingId;
      }

      id = R.id.ssh_user_input;
      TextInputEditText sshUserInput = ViewBindings.findChildViewById(rootView, id);
      if (sshUserInput == null) {
        break missingId;
      }

      id = R.id.ssh_vault_btn;
      Button sshVaultBtn = ViewBindings.findChildViewById(rootView, id);
      if (sshVaultBtn == null) {
        break missingId;
      }

      // Reached only when all twenty-four lookups returned a view. The cast gives the root its
      // FrameLayout type.
      return new ActivitySshBinding((FrameLayout) rootView, headerCard, quickAddFab,
          sshCommandInput, sshConnectBtn, sshConnectionCard, sshConnectionContent,
          sshConnectionHeaderRow, sshConnectionToggle, sshHostInput, sshLoadConnectionBtn,
          sshPasswordInput, sshPortInput, sshQuickClear, sshQuickCtrlC, sshQuickDown, sshQuickTab,
          sshQuickUp, sshSaveConnectionBtn, sshSavedConnectionsSpinner, sshSendBtn,
          sshTerminalRecycler, sshToolbar, sshUserInput, sshVaultBtn);
    }
    // getResourceName turns the integer ID into its full package:type/entry name, such as one
    // ending in id/ssh_host_input. The message therefore shows the layout name rather than a raw
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
