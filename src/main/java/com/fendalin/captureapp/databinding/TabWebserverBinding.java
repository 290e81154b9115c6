/*
 * Binds the views of the tab_webserver layout to typed, final fields so callers reach each control
 * directly instead of searching the view tree. Control runs from either inflate overload into
 * bind. bind looks up each required child by id, stops at the first one that is absent and throws
 * a NullPointerException naming it. If every lookup succeeds, bind passes all the views to the
 * private constructor. The root must be a FrameLayout; it is stored as rootView, returned by
 * getRoot and also exposed as webserverTabContent.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.fendalin.captureapp.R;

public final class TabWebserverBinding implements ViewBinding {
  /**
   * Holds the same object as webserverTabContent, because bind casts the one root view for both;
   * getRoot hands it back.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Like each public view field below, this is assigned once from a lookup that bind has already
   * null-checked, so callers need no null test; the fields are sorted by name, which is also the
   * order bind checks them in.
   */
  @NonNull
  public final Switch webserverChatAppSwitch;

  @NonNull
  public final Switch webserverConsoleAppSwitch;

  @NonNull
  public final MaterialButton webserverConsoleLogs;

  @NonNull
  public final Switch webserverCustomAppsSwitch;

  @NonNull
  public final TextInputEditText webserverCustomNavLinks;

  @NonNull
  public final Switch webserverDownloadTrackingSwitch;

  @NonNull
  public final Switch webserverFilesAppSwitch;

  @NonNull
  public final Switch webserverMusicAppSwitch;

  @NonNull
  public final MaterialButton webserverMusicFolderBrowseBtn;

  @NonNull
  public final MaterialButton webserverMusicFolderDefaultBtn;

  @NonNull
  public final TextInputEditText webserverMusicFolderPath;

  @NonNull
  public final MaterialButton webserverMusicImportBtn;

  @NonNull
  public final Switch webserverNotesAppSwitch;

  @NonNull
  public final MaterialButton webserverOpenLocalBtn;

  @NonNull
  public final MaterialButton webserverOpenVpnBtn;

  @NonNull
  public final LinearLayout webserverRunningBlock;

  @NonNull
  public final TextView webserverStatusBadge;

  @NonNull
  public final TextInputEditText webserverTabAutorefreshIntervalInput;

  @NonNull
  public final Switch webserverTabAutorefreshSwitch;

  @NonNull
  public final MaterialButton webserverTabBrowseBtn;

  /**
   * Unlike its neighbours, this field is not found by id: bind fills it with the root view itself,
   * so it refers to the same FrameLayout as rootView and is never null-checked.
   */
  @NonNull
  public final FrameLayout webserverTabContent;

  @NonNull
  public final TextInputEditText webserverTabDefaultFile;

  @NonNull
  public final Switch webserverTabEnabledSwitch;

  @NonNull
  public final TextView webserverTabHintText;

  @NonNull
  public final Switch webserverTabHotspotSwitch;

  @NonNull
  public final TextInputEditText webserverTabPort;

  @NonNull
  public final TextInputEditText webserverTabRootPath;

  @NonNull
  public final MaterialButton webserverTabStartStopBtn;

  @NonNull
  public final TextView webserverTabUrlText;

  @NonNull
  public final Switch webserverThemeBridgeSwitch;

  @NonNull
  public final Switch webserverUploadsSwitch;

  @NonNull
  public final TextView webserverVpnUrlText;

  private TabWebserverBinding(@NonNull FrameLayout rootView, @NonNull Switch webserverChatAppSwitch,
      @NonNull Switch webserverConsoleAppSwitch, @NonNull MaterialButton webserverConsoleLogs,
      @NonNull Switch webserverCustomAppsSwitch, @NonNull TextInputEditText webserverCustomNavLinks,
      @NonNull Switch webserverDownloadTrackingSwitch, @NonNull Switch webserverFilesAppSwitch,
      @NonNull Switch webserverMusicAppSwitch,
      @NonNull MaterialButton webserverMusicFolderBrowseBtn,
      @NonNull MaterialButton webserverMusicFolderDefaultBtn,
      @NonNull TextInputEditText webserverMusicFolderPath,
      @NonNull MaterialButton webserverMusicImportBtn, @NonNull Switch webserverNotesAppSwitch,
      @NonNull MaterialButton webserverOpenLocalBtn, @NonNull MaterialButton webserverOpenVpnBtn,
      @NonNull LinearLayout webserverRunningBlock, @NonNull TextView webserverStatusBadge,
      @NonNull TextInputEditText webserverTabAutorefreshIntervalInput,
      @NonNull Switch webserverTabAutorefreshSwitch, @NonNull MaterialButton webserverTabBrowseBtn,
      @NonNull FrameLayout webserverTabContent, @NonNull TextInputEditText webserverTabDefaultFile,
      @NonNull Switch webserverTabEnabledSwitch, @NonNull TextView webserverTabHintText,
      @NonNull Switch webserverTabHotspotSwitch, @NonNull TextInputEditText webserverTabPort,
      @NonNull TextInputEditText webserverTabRootPath,
      @NonNull MaterialButton webserverTabStartStopBtn, @NonNull TextView webserverTabUrlText,
      @NonNull Switch webserverThemeBridgeSwitch, @NonNull Switch webserverUploadsSwitch,
      @NonNull TextView webserverVpnUrlText) {
    // Plain stores in parameter order; many parameters share a type (Switch, MaterialButton,
    // TextInputEditText), so swapping two same-typed arguments in bind's call would still compile
    // yet wire a field to the wrong view.
    this.rootView = rootView;
    this.webserverChatAppSwitch = webserverChatAppSwitch;
    this.webserverConsoleAppSwitch = webserverConsoleAppSwitch;
    this.webserverConsoleLogs = webserverConsoleLogs;
    this.webserverCustomAppsSwitch = webserverCustomAppsSwitch;
    this.webserverCustomNavLinks = webserverCustomNavLinks;
    this.webserverDownloadTrackingSwitch = webserverDownloadTrackingSwitch;
    this.webserverFilesAppSwitch = webserverFilesAppSwitch;
    this.webserverMusicAppSwitch = webserverMusicAppSwitch;
    this.webserverMusicFolderBrowseBtn = webserverMusicFolderBrowseBtn;
    this.webserverMusicFolderDefaultBtn = webserverMusicFolderDefaultBtn;
    this.webserverMusicFolderPath = webserverMusicFolderPath;
    this.webserverMusicImportBtn = webserverMusicImportBtn;
    this.webserverNotesAppSwitch = webserverNotesAppSwitch;
    this.webserverOpenLocalBtn = webserverOpenLocalBtn;
    this.webserverOpenVpnBtn = webserverOpenVpnBtn;
    this.webserverRunningBlock = webserverRunningBlock;
    this.webserverStatusBadge = webserverStatusBadge;
    this.webserverTabAutorefreshIntervalInput = webserverTabAutorefreshIntervalInput;
    this.webserverTabAutorefreshSwitch = webserverTabAutorefreshSwitch;
    this.webserverTabBrowseBtn = webserverTabBrowseBtn;
    this.webserverTabContent = webserverTabContent;
    this.webserverTabDefaultFile = webserverTabDefaultFile;
    this.webserverTabEnabledSwitch = webserverTabEnabledSwitch;
    this.webserverTabHintText = webserverTabHintText;
    this.webserverTabHotspotSwitch = webserverTabHotspotSwitch;
    this.webserverTabPort = webserverTabPort;
    this.webserverTabRootPath = webserverTabRootPath;
    this.webserverTabStartStopBtn = webserverTabStartStopBtn;
    this.webserverTabUrlText = webserverTabUrlText;
    this.webserverThemeBridgeSwitch = webserverThemeBridgeSwitch;
    this.webserverUploadsSwitch = webserverUploadsSwitch;
    this.webserverVpnUrlText = webserverVpnUrlText;
  }

  /**
   * Narrows the View return type of ViewBinding.getRoot to FrameLayout, so callers can use
   * FrameLayout methods on the root without a cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabWebserverBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the returned root has no parent yet and the caller must
    // add it to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabWebserverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, is handed to the inflater only so that it can build layout params
    // for the root; attaching is always refused here so that inflate returns the layout's own root
    // rather than the parent, and the attach is done by hand below.
    View root = inflater.inflate(R.layout.tab_webserver, parent, false);
    // When attachToParent is true the parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // The view is attached, if at all, before bind runs, so a missing id still throws after the
    // root has joined the parent.
    return bind(root);
  }

  @NonNull
  public static TabWebserverBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first required view that is missing.
    int id;
    // The labelled block's only normal exit is the return at its end; every break skips that
    // return and falls through to the throw with id still holding the failing id. Because the
    // checks run in name order, the first absent id in that order is the one reported. For
    // example, if both webserverConsoleLogs and webserverTabPort are absent, the message names
    // webserverConsoleLogs, since it is checked third and the walk stops there.
    missingId: {
      id = R.id.webserverChatAppSwitch;
      // findChildViewById searches the descendants of rootView for the id; its generic result is
      // cast to the declared local type, so a view with this id but of another class fails with a
      // ClassCastException rather than reaching the null check.
      Switch webserverChatAppSwitch = ViewBindings.findChildViewById(rootView, id);
      if (webserverChatAppSwitch == null) {
        break missingId;
      }

      id = R.id.webserverConsoleAppSwitch;
      Switch webserverConsoleAppSwitch = ViewBindings.findChildViewById(rootView, id);
      if (webserverConsoleAppSwitch == null) {
        break missingId;
      }

      id = R.id.webserverConsoleLogs;
      MaterialButton webserverConsoleLogs = ViewBindings.findChildViewById(rootView, id);
      if (webserverConsoleLogs == null) {
        break missingId;
      }

      id = R.id.webserverCustomAppsSwitch;
      Switch webserverCustomAppsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (webserverCustomAppsSwitch == null) {
        break missingId;
      }

      id = R.id.webserverCustomNavLinks;
      TextInputEditText webserverCustomNavLinks = ViewBindings.findChildViewById(rootView, id);
      if (webserverCustomNavLinks == null) {
        break missingId;
      }

      id = R.id.webserverDownloadTrackingSwitch;
      Switch webserverDownloadTrackingSwitch = ViewBindings.findChildViewById(rootView, id);
      if (webserverDownloadTrackingSwitch == null) {
        break missingId;
      }

      id = R.id.webserverFilesAppSwitch;
      Switch webserverFilesAppSwitch = ViewBindings.findChildViewById(rootView, id);
      if (webserverFilesAppSwitch == null) {
        break missingId;
      }

      id = R.id.webserverMusicAppSwitch;
      Switch webserverMusicAppSwitch = ViewBindings.findChildViewById(rootView, id);
      if (webserverMusicAppSwitch == null) {
        break missingId;
      }

      id = R.id.webserverMusicFolderBrowseBtn;
      MaterialButton webserverMusicFolderBrowseBtn = ViewBindings.findChildViewById(rootView, id);
      if (webserverMusicFolderBrowseBtn == null) {
        break missingId;
      }

      id = R.id.webserverMusicFolderDefaultBtn;
      MaterialButton webserverMusicFolderDefaultBtn = ViewBindings.findChildViewById(rootView, id);
      if (webserverMusicFolderDefaultBtn == null) {
        break missingId;
      }

      id = R.id.webserverMusicFolderPath;
      TextInputEditText webserverMusicFolderPath = ViewBindings.findChildViewById(rootView, id);
      if (webserverMusicFolderPath == null) {
        break missingId;
      }

      id = R.id.webserverMusicImportBtn;
      MaterialButton webserverMusicImportBtn = ViewBindings.findChildViewById(rootView, id);
      if (webserverMusicImportBtn == null) {
        break missingId;
      }

      id = R.id.webserverNotesAppSwitch;
      Switch webserverNotesAppSwitch = ViewBindings.findChildViewById(rootView, id);
      if (webserverNotesAppSwitch == null) {
        break missingId;
      }

      id = R.id.webserverOpenLocalBtn;
      MaterialButton webserverOpenLocalBtn = ViewBindings.findChildViewById(rootView, id);
      if (webserverOpenLocalBtn == null) {
        break missingId;
      }

      id = R.id.webserverOpenVpnBtn;
      MaterialButton webserverOpenVpnBtn = ViewBindings.findChildViewById(rootView, id);
      if (webserverOpenVpnBtn == null) {
        break missingId;
      }

      // A container rather than a control; it is found by id like any leaf view, so it too must
      // exist with the matching class.
      id = R.id.webserverRunningBlock;
      LinearLayout webserverRunningBlock = ViewBindings.findChildViewById(rootView, id);
      if (webserverRunningBlock == null) {
        break missingId;
      }

      id = R.id.webserverStatusBadge;
      TextView webserverStatusBadge = ViewBindings.findChildViewById(rootView, id);
      if (webserverStatusBadge == null) {
        break missingId;
      }

      // The field names put the two autorefresh ids ahead of webserverTabBrowseBtn, and the checks
      // follow that order.
      id = R.id.webserverTabAutorefreshIntervalInput;
      TextInputEditText webserverTabAutorefreshIntervalInput = ViewBindings.findChildViewById(rootView, id);
      if (webserverTabAutorefreshIntervalInput == null) {
        break missingId;
      }

      id = R.id.webserverTabAutorefreshSwitch;
      Switch webserverTabAutorefreshSwitch = ViewBindings.findChildViewById(rootView, id);
      if (webserverTabAutorefreshSwitch == null) {
        break missingId;
      }

      id = R.id.webserverTabBrowseBtn;
      MaterialButton webserverTabBrowseBtn = ViewBindings.findChildViewById(rootView, id);
      if (webserverTabBrowseBtn == null) {
        break missingId;
      }

      // Taken from the root itself with a cast instead of a lookup, so it can never trigger the
      // break. The cast throws ClassCastException if the layout's root is not a FrameLayout. The
      // id variable is left untouched here, so the next failing lookup still reports its own id
      // correctly.
      FrameLayout webserverTabContent = (FrameLayout) rootView;

      // Lookups resume in name order after the root-derived field, with webserverTabDefaultFile
      // next.
      id = R.id.webserverTabDefaultFile;
      TextInputEditText webserverTabDefaultFile = ViewBindings.findChildViewById(rootView, id);
      if (webserverTabDefaultFile == null) {
        break missingId;
      }

      id = R.id.webserverTabEnabledSwitch;
      Switch webserverTabEnabledSwitch = ViewBindings.findChildViewById(rootView, id);
      if (webserverTabEnabledSwitch == null) {
        break missingId;
      }

      id = R.id.webserverTabHintText;
      TextView webserverTabHintText = ViewBindings.findChildViewById(rootView, id);
      if (webserverTabHintText == null) {
        break missingId;
      }

      id = R.id.webserverTabHotspotSwitch;
      Switch webserverTabHotspotSwitch = ViewBindings.findChildViewById(rootView, id);
      if (webserverTabHotspotSwitch == null) {
        break missingId;
      }

      // Only the input view is checked here; what text it holds, including an empty or non-numeric
      // port, is not examined by the binding.
      id = R.id.webserverTabPort;
      TextInputEditText webserverTabPort = ViewBindings.findChildViewById(rootView, id);
      if (webserverTabPort == null) {
        break missingId;
      }

      id = R.id.webserverTabRootPath;
      TextInputEditText webserverTabRootPath = ViewBindings.findChildViewById(rootView, id);
      if (webserverTabRootPath == null) {
        break missingId;
      }

      id = R.id.webserverTabStartStopBtn;
      MaterialButton webserverTabStartStopBtn = ViewBindings.findChildViewById(rootView, id);
      if (webserverTabStartStopBtn == null) {
        break missingId;
      }

      id = R.id.webserverTabUrlText;
      TextView webserverTabUrlText = ViewBindings.findChildViewById(rootView, id);
      if (webserverTabUrlText == null) {
        break missingId;
      }

      id = R.id.webserverThemeBridgeSwitch;
      Switch webserverThemeBridgeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (webserverThemeBridgeSwitch == null) {
        break missingId;
      }

      id = R.id.webserverUploadsSwitch;
      Switch webserverUploadsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (webserverUploadsSwitch == null) {
        break missingId;
      }

      id = R.id.webserverVpnUrlText;
      TextView webserverVpnUrlText = ViewBindings.findChildViewById(rootView, id);
      if (webserverVpnUrlText == null) {
        break missingId;
      }

      // Reached only when every lookup found its view; the root is cast again here, producing the
      // same object already stored in webserverTabContent.
      return new TabWebserverBinding((FrameLayout) rootView, webserverChatAppSwitch,
          webserverConsoleAppSwitch, webserverConsoleLogs, webserverCustomAppsSwitch,
          webserverCustomNavLinks, webserverDownloadTrackingSwitch, webserverFilesAppSwitch,
          webserverMusicAppSwitch, webserverMusicFolderBrowseBtn, webserverMusicFolderDefaultBtn,
          webserverMusicFolderPath, webserverMusicImportBtn, webserverNotesAppSwitch,
          webserverOpenLocalBtn, webserverOpenVpnBtn, webserverRunningBlock, webserverStatusBadge,
          webserverTabAutorefreshIntervalInput, webserverTabAutorefreshSwitch,
          webserverTabBrowseBtn, webserverTabContent, webserverTabDefaultFile,
          webserverTabEnabledSwitch, webserverTabHintText, webserverTabHotspotSwitch,
          webserverTabPort, webserverTabRootPath, webserverTabStartStopBtn, webserverTabUrlText,
          webserverThemeBridgeSwitch, webserverUploadsSwitch, webserverVpnUrlText);
    }
    // getResourceName yields the full "package:type/entry" form, for example
    // "com.fendalin.captureapp:id/webserverTabPort", so the message names the exact id.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break, with id set to the first absent view in check order. With the
    // example above, the message reads "Missing required view with ID: " followed by the resource
    // name of webserverConsoleLogs. The exception type is NullPointerException even though nothing
    // was dereferenced, so callers that catch it see a missing-layout problem, not a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
