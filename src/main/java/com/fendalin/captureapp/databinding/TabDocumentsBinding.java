/*
 * Holds typed references to the views of the tab_documents layout, which has a ScrollView as its
 * root. Both inflate calls build that layout and pass the root to bind; bind can also be used on a
 * root that was inflated elsewhere. bind looks up each required child by ID, in the alphabetical
 * order of the field names. At the first lookup that returns null, it leaves a labeled block and
 * throws NullPointerException naming that ID. The same root object backs getRoot and
 * documentsTabContent, so callers can use either one.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

/**
 * Only bind constructs this class, and it does so only after every lookup has returned a view. A
 * caller that holds an instance can therefore use each field without its own null check.
 */
public final class TabDocumentsBinding implements ViewBinding {
  /**
   * The top view of the inflated layout, returned by getRoot. documentsTabContent points to the
   * same object.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText documentsCreateContentInput;

  @NonNull
  public final Button documentsCreateCsvBtn;

  @NonNull
  public final EditText documentsCreateFilenameInput;

  @NonNull
  public final Button documentsCreatePdfBtn;

  @NonNull
  public final Button documentsCreateTxtBtn;

  @NonNull
  public final LinearLayout documentsFileListSectionContent;

  @NonNull
  public final TextView documentsFileListSectionHeader;

  @NonNull
  public final Button documentsMergeAddPdfBtn;

  @NonNull
  public final Button documentsMergeAddTextBtn;

  @NonNull
  public final LinearLayout documentsMergeContent;

  @NonNull
  public final LinearLayout documentsMergeHeightControls;

  @NonNull
  public final Button documentsMergeHeightDec;

  @NonNull
  public final Button documentsMergeHeightInc;

  @NonNull
  public final TextView documentsMergeHeightLabel;

  @NonNull
  public final Button documentsMergeModeToggle;

  @NonNull
  public final Button documentsMergeRunBtn;

  /**
   * This field has the AndroidX NestedScrollView type, not the framework ScrollView used for the
   * root, so the layout must declare that class under this ID.
   */
  @NonNull
  public final NestedScrollView documentsMergeScrollContainer;

  @NonNull
  public final RecyclerView documentsMergeSelectedList;

  @NonNull
  public final TextView documentsMergeStatus;

  /**
   * This one is an ImageButton, unlike the Button fields around it; a plain Button under this ID
   * fails the cast in bind.
   */
  @NonNull
  public final ImageButton documentsMergeToggle;

  @NonNull
  public final Button documentsPickFolderBtn;

  @NonNull
  public final RecyclerView documentsRecyclerView;

  @NonNull
  public final RecyclerView documentsRootFoldersList;

  @NonNull
  public final TextView documentsStatusText;

  /**
   * bind fills this field by casting the root, not by an ID lookup, so it is identical to
   * rootView.
   */
  @NonNull
  public final ScrollView documentsTabContent;

  @NonNull
  public final Button documentsUnzipBtn;

  @NonNull
  public final Button documentsZipBtn;

  /**
   * Stores the references it is given without checking them again; bind has already rejected every
   * null before it calls this.
   */
  private TabDocumentsBinding(@NonNull ScrollView rootView,
      @NonNull EditText documentsCreateContentInput, @NonNull Button documentsCreateCsvBtn,
      @NonNull EditText documentsCreateFilenameInput, @NonNull Button documentsCreatePdfBtn,
      @NonNull Button documentsCreateTxtBtn,
      @NonNull LinearLayout documentsFileListSectionContent,
      @NonNull TextView documentsFileListSectionHeader, @NonNull Button documentsMergeAddPdfBtn,
      @NonNull Button documentsMergeAddTextBtn, @NonNull LinearLayout documentsMergeContent,
      @NonNull LinearLayout documentsMergeHeightControls, @NonNull Button documentsMergeHeightDec,
      @NonNull Button documentsMergeHeightInc, @NonNull TextView documentsMergeHeightLabel,
      @NonNull Button documentsMergeModeToggle, @NonNull Button documentsMergeRunBtn,
      @NonNull NestedScrollView documentsMergeScrollContainer,
      @NonNull RecyclerView documentsMergeSelectedList, @NonNull TextView documentsMergeStatus,
      @NonNull ImageButton documentsMergeToggle, @NonNull Button documentsPickFolderBtn,
      @NonNull RecyclerView documentsRecyclerView,
      @NonNull RecyclerView documentsRootFoldersList, @NonNull TextView documentsStatusText,
      @NonNull ScrollView documentsTabContent, @NonNull Button documentsUnzipBtn,
      @NonNull Button documentsZipBtn) {
    this.rootView = rootView;
    this.documentsCreateContentInput = documentsCreateContentInput;
    this.documentsCreateCsvBtn = documentsCreateCsvBtn;
    this.documentsCreateFilenameInput = documentsCreateFilenameInput;
    this.documentsCreatePdfBtn = documentsCreatePdfBtn;
    this.documentsCreateTxtBtn = documentsCreateTxtBtn;
    this.documentsFileListSectionContent = documentsFileListSectionContent;
    this.documentsFileListSectionHeader = documentsFileListSectionHeader;
    this.documentsMergeAddPdfBtn = documentsMergeAddPdfBtn;
    this.documentsMergeAddTextBtn = documentsMergeAddTextBtn;
    this.documentsMergeContent = documentsMergeContent;
    this.documentsMergeHeightControls = documentsMergeHeightControls;
    this.documentsMergeHeightDec = documentsMergeHeightDec;
    this.documentsMergeHeightInc = documentsMergeHeightInc;
    this.documentsMergeHeightLabel = documentsMergeHeightLabel;
    this.documentsMergeModeToggle = documentsMergeModeToggle;
    this.documentsMergeRunBtn = documentsMergeRunBtn;
    this.documentsMergeScrollContainer = documentsMergeScrollContainer;
    this.documentsMergeSelectedList = documentsMergeSelectedList;
    this.documentsMergeStatus = documentsMergeStatus;
    this.documentsMergeToggle = documentsMergeToggle;
    this.documentsPickFolderBtn = documentsPickFolderBtn;
    this.documentsRecyclerView = documentsRecyclerView;
    this.documentsRootFoldersList = documentsRootFoldersList;
    this.documentsStatusText = documentsStatusText;
    this.documentsTabContent = documentsTabContent;
    this.documentsUnzipBtn = documentsUnzipBtn;
    this.documentsZipBtn = documentsZipBtn;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * The single-argument form delegates with a null parent and no attaching, so the returned root
   * has no parent and no layout parameters generated from one.
   */
  @NonNull
  public static TabDocumentsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabDocumentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the parent only supplies layout parameters for the
    // root. Attaching is done explicitly afterwards, which means attachToParent true needs a
    // non-null parent, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.tab_documents, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind is the only place that resolves child views, so a layout that lacks a required ID fails
    // here and not later at first use.
    return bind(root);
  }

  @NonNull
  public static TabDocumentsBinding bind(@NonNull View rootView) {
    // This is written before each lookup, so when the block is left it holds the ID whose lookup
    // returned null.
    int id;
    // Each break jumps past the return to the exception below. Because the checks run
    // alphabetically by field name, a root missing several views reports only the alphabetically
    // first.
    missingId: {
      id = R.id.documentsCreateContentInput;
      // The generic lookup returns whatever view has this ID. If that view is not an EditText, the
      // assignment throws ClassCastException instead of reaching the null check.
      EditText documentsCreateContentInput = ViewBindings.findChildViewById(rootView, id);
      if (documentsCreateContentInput == null) {
        break missingId;
      }

      id = R.id.documentsCreateCsvBtn;
      Button documentsCreateCsvBtn = ViewBindings.findChildViewById(rootView, id);
      if (documentsCreateCsvBtn == null) {
        break missingId;
      }

      id = R.id.documentsCreateFilenameInput;
      EditText documentsCreateFilenameInput = ViewBindings.findChildViewById(rootView, id);
      if (documentsCreateFilenameInput == null) {
        break missingId;
      }

      id = R.id.documentsCreatePdfBtn;
      Button documentsCreatePdfBtn = ViewBindings.findChildViewById(rootView, id);
      if (documentsCreatePdfBtn == null) {
        break missingId;
      }

      id = R.id.documentsCreateTxtBtn;
      Button documentsCreateTxtBtn = ViewBindings.findChildViewById(rootView, id);
      if (documentsCreateTxtBtn == null) {
        break missingId;
      }

      id = R.id.documentsFileListSectionContent;
      // This lookup and the one below take two distinct IDs, so a layout that declares only one of
      // them still fails here.
      LinearLayout documentsFileListSectionContent = ViewBindings.findChildViewById(rootView, id);
      if (documentsFileListSectionContent == null) {
        break missingId;
      }

      id = R.id.documentsFileListSectionHeader;
      TextView documentsFileListSectionHeader = ViewBindings.findChildViewById(rootView, id);
      if (documentsFileListSectionHeader == null) {
        break missingId;
      }

      id = R.id.documentsMergeAddPdfBtn;
      Button documentsMergeAddPdfBtn = ViewBindings.findChildViewById(rootView, id);
      if (documentsMergeAddPdfBtn == null) {
        break missingId;
      }

      id = R.id.documentsMergeAddTextBtn;
      Button documentsMergeAddTextBtn = ViewBindings.findChildViewById(rootView, id);
      if (documentsMergeAddTextBtn == null) {
        break missingId;
      }

      id = R.id.documentsMergeContent;
      LinearLayout documentsMergeContent = ViewBindings.findChildViewById(rootView, id);
      if (documentsMergeContent == null) {
        break missingId;
      }

      id = R.id.documentsMergeHeightControls;
      LinearLayout documentsMergeHeightControls = ViewBindings.findChildViewById(rootView, id);
      if (documentsMergeHeightControls == null) {
        break missingId;
      }

      id = R.id.documentsMergeHeightDec;
      Button documentsMergeHeightDec = ViewBindings.findChildViewById(rootView, id);
      if (documentsMergeHeightDec == null) {
        break missingId;
      }

      id = R.id.documentsMergeHeightInc;
      Button documentsMergeHeightInc = ViewBindings.findChildViewById(rootView, id);
      if (documentsMergeHeightInc == null) {
        break missingId;
      }

      id = R.id.documentsMergeHeightLabel;
      TextView documentsMergeHeightLabel = ViewBindings.findChildViewById(rootView, id);
      if (documentsMergeHeightLabel == null) {
        break missingId;
      }

      id = R.id.documentsMergeModeToggle;
      Button documentsMergeModeToggle = ViewBindings.findChildViewById(rootView, id);
      if (documentsMergeModeToggle == null) {
        break missingId;
      }

      id = R.id.documentsMergeRunBtn;
      Button documentsMergeRunBtn = ViewBindings.findChildViewById(rootView, id);
      if (documentsMergeRunBtn == null) {
        break missingId;
      }

      id = R.id.documentsMergeScrollContainer;
      // The lookup searches the children of the root's direct children, so this view is found
      // however deeply it is nested under the root.
      NestedScrollView documentsMergeScrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (documentsMergeScrollContainer == null) {
        break missingId;
      }

      id = R.id.documentsMergeSelectedList;
      RecyclerView documentsMergeSelectedList = ViewBindings.findChildViewById(rootView, id);
      if (documentsMergeSelectedList == null) {
        break missingId;
      }

      id = R.id.documentsMergeStatus;
      TextView documentsMergeStatus = ViewBindings.findChildViewById(rootView, id);
      if (documentsMergeStatus == null) {
        break missingId;
      }

      id = R.id.documentsMergeToggle;
      ImageButton documentsMergeToggle = ViewBindings.findChildViewById(rootView, id);
      if (documentsMergeToggle == null) {
        break missingId;
      }

      id = R.id.documentsPickFolderBtn;
      Button documentsPickFolderBtn = ViewBindings.findChildViewById(rootView, id);
      if (documentsPickFolderBtn == null) {
        break missingId;
      }

      id = R.id.documentsRecyclerView;
      RecyclerView documentsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (documentsRecyclerView == null) {
        break missingId;
      }

      id = R.id.documentsRootFoldersList;
      RecyclerView documentsRootFoldersList = ViewBindings.findChildViewById(rootView, id);
      if (documentsRootFoldersList == null) {
        break missingId;
      }

      id = R.id.documentsStatusText;
      TextView documentsStatusText = ViewBindings.findChildViewById(rootView, id);
      if (documentsStatusText == null) {
        break missingId;
      }

      // The cast sits between the alphabetically neighbouring lookups, so a root that is a
      // ViewGroup but not a ScrollView throws ClassCastException here, before the two zip buttons
      // are checked. A root that is not a ViewGroup yields null from the first lookup instead.
      ScrollView documentsTabContent = (ScrollView) rootView;

      // This check and the one below are the only ones after the root cast, so a missing unzip or
      // zip button is reported only when the root's class is correct.
      id = R.id.documentsUnzipBtn;
      Button documentsUnzipBtn = ViewBindings.findChildViewById(rootView, id);
      if (documentsUnzipBtn == null) {
        break missingId;
      }

      id = R.id.documentsZipBtn;
      Button documentsZipBtn = ViewBindings.findChildViewById(rootView, id);
      if (documentsZipBtn == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and again through documentsTabContent; both
      // values come from the same cast object.
      return new TabDocumentsBinding((ScrollView) rootView, documentsCreateContentInput,
          documentsCreateCsvBtn, documentsCreateFilenameInput, documentsCreatePdfBtn,
          documentsCreateTxtBtn, documentsFileListSectionContent, documentsFileListSectionHeader,
          documentsMergeAddPdfBtn, documentsMergeAddTextBtn, documentsMergeContent,
          documentsMergeHeightControls, documentsMergeHeightDec, documentsMergeHeightInc,
          documentsMergeHeightLabel, documentsMergeModeToggle, documentsMergeRunBtn,
          documentsMergeScrollContainer, documentsMergeSelectedList, documentsMergeStatus,
          documentsMergeToggle, documentsPickFolderBtn, documentsRecyclerView,
          documentsRootFoldersList, documentsStatusText, documentsTabContent, documentsUnzipBtn,
          documentsZipBtn);
    }
    // Example: with documentsMergeRunBtn and documentsZipBtn both missing, the break happens at
    // documentsMergeRunBtn, so the message ends with that name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
