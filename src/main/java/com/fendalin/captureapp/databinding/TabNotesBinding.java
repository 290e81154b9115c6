/*
 * Holds typed references to the views of the notes-tab layout, so callers can reach them without
 * looking each one up. A caller either inflates the tab_notes layout through one of the two
 * inflate overloads or hands an already inflated tree to bind. Both paths end in bind, which finds
 * each child by resource id and stops at the first one that is absent; if none is absent, it
 * passes all of them to the private constructor. The root is cast to ScrollView, and that one
 * object is exposed both by getRoot and as the notesTabContent field. All fields are final, so a
 * binding stays tied to the single view tree it was built from.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fendalin.captureapp.R;

/**
 * Implements ViewBinding so generic code can fetch the root through getRoot; beyond that, the
 * class carries no state other than the view references fixed in the constructor.
 */
public final class TabNotesBinding implements ViewBinding {
  /**
   * The top view of the inflated tree; bind casts it to ScrollView, so a layout with any other
   * root type fails with ClassCastException inside bind rather than later at use.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each public field below is non-null once a binding exists, because bind throws instead of
   * constructing one whenever any lookup comes back null.
   */
  @NonNull
  public final Button clearNoteBtn;

  @NonNull
  public final EditText noteCategoryInput;

  @NonNull
  public final EditText noteContentInput;

  @NonNull
  public final Button noteInputShorterBtn;

  @NonNull
  public final Button noteInputTallerBtn;

  @NonNull
  public final EditText noteTitleInput;

  @NonNull
  public final Button notesBulkCancelBtn;

  @NonNull
  public final TextView notesBulkCountText;

  @NonNull
  public final Button notesBulkDeleteBtn;

  @NonNull
  public final Button notesBulkExportBtn;

  @NonNull
  public final Button notesBulkModeBtn;

  @NonNull
  public final Button notesBulkSendAgentComsBtn;

  @NonNull
  public final Button notesBulkShareBtn;

  @NonNull
  public final LinearLayout notesBulkToolbar;

  @NonNull
  public final Button notesExpandCollapseAllBtn;

  @NonNull
  public final LinearLayout notesInputHeightControls;

  @NonNull
  public final TextView notesInputHeightLabel;

  @NonNull
  public final Button notesInputModeToggle;

  /**
   * A plain ScrollView, whereas notesSavedScrollContainer is a NestedScrollView; code needing
   * NestedScrollView methods can only use that other field.
   */
  @NonNull
  public final ScrollView notesInputScrollContainer;

  @NonNull
  public final CardView notesListCard;

  @NonNull
  public final LinearLayout notesListSectionHeader;

  @NonNull
  public final CardView notesOfflineCard;

  @NonNull
  public final LinearLayout notesOfflineSectionContent;

  @NonNull
  public final TextView notesOfflineSectionExpandIcon;

  @NonNull
  public final LinearLayout notesOfflineSectionHeader;

  @NonNull
  public final Button notesOfflineSyncBtn;

  @NonNull
  public final RecyclerView notesOfflineSyncRecyclerView;

  @NonNull
  public final TextView notesOfflineSyncStatusText;

  @NonNull
  public final FloatingActionButton notesQuickAddFab;

  @NonNull
  public final RecyclerView notesRecyclerView;

  @NonNull
  public final Button notesRefreshBtn;

  @NonNull
  public final LinearLayout notesSavedHeightControls;

  @NonNull
  public final Button notesSavedHeightDec;

  @NonNull
  public final Button notesSavedHeightInc;

  @NonNull
  public final TextView notesSavedHeightLabel;

  @NonNull
  public final Button notesSavedModeToggle;

  @NonNull
  public final NestedScrollView notesSavedScrollContainer;

  @NonNull
  public final TextView notesSectionHeader;

  /**
   * Refers to the same object as rootView, since bind fills it from the cast root rather than from
   * a child lookup by id.
   */
  @NonNull
  public final ScrollView notesTabContent;

  @NonNull
  public final Button saveNoteBtn;

  @NonNull
  public final TextView savedNotesSectionHeader;

  /**
   * Private, so instances come only from bind; it performs no checks of its own and relies on bind
   * having rejected every null before calling it.
   */
  private TabNotesBinding(@NonNull ScrollView rootView, @NonNull Button clearNoteBtn,
      @NonNull EditText noteCategoryInput, @NonNull EditText noteContentInput,
      @NonNull Button noteInputShorterBtn, @NonNull Button noteInputTallerBtn,
      @NonNull EditText noteTitleInput, @NonNull Button notesBulkCancelBtn,
      @NonNull TextView notesBulkCountText, @NonNull Button notesBulkDeleteBtn,
      @NonNull Button notesBulkExportBtn, @NonNull Button notesBulkModeBtn,
      @NonNull Button notesBulkSendAgentComsBtn, @NonNull Button notesBulkShareBtn,
      @NonNull LinearLayout notesBulkToolbar, @NonNull Button notesExpandCollapseAllBtn,
      @NonNull LinearLayout notesInputHeightControls, @NonNull TextView notesInputHeightLabel,
      @NonNull Button notesInputModeToggle, @NonNull ScrollView notesInputScrollContainer,
      @NonNull CardView notesListCard, @NonNull LinearLayout notesListSectionHeader,
      @NonNull CardView notesOfflineCard, @NonNull LinearLayout notesOfflineSectionContent,
      @NonNull TextView notesOfflineSectionExpandIcon,
      @NonNull LinearLayout notesOfflineSectionHeader, @NonNull Button notesOfflineSyncBtn,
      @NonNull RecyclerView notesOfflineSyncRecyclerView,
      @NonNull TextView notesOfflineSyncStatusText, @NonNull FloatingActionButton notesQuickAddFab,
      @NonNull RecyclerView notesRecyclerView, @NonNull Button notesRefreshBtn,
      @NonNull LinearLayout notesSavedHeightControls, @NonNull Button notesSavedHeightDec,
      @NonNull Button notesSavedHeightInc, @NonNull TextView notesSavedHeightLabel,
      @NonNull Button notesSavedModeToggle, @NonNull NestedScrollView notesSavedScrollContainer,
      @NonNull TextView notesSectionHeader, @NonNull ScrollView notesTabContent,
      @NonNull Button saveNoteBtn, @NonNull TextView savedNotesSectionHeader) {
    // Plain field stores with no dependencies between them, so their order has no effect.
    this.rootView = rootView;
    this.clearNoteBtn = clearNoteBtn;
    this.noteCategoryInput = noteCategoryInput;
    this.noteContentInput = noteContentInput;
    this.noteInputShorterBtn = noteInputShorterBtn;
    this.noteInputTallerBtn = noteInputTallerBtn;
    this.noteTitleInput = noteTitleInput;
    this.notesBulkCancelBtn = notesBulkCancelBtn;
    this.notesBulkCountText = notesBulkCountText;
    this.notesBulkDeleteBtn = notesBulkDeleteBtn;
    this.notesBulkExportBtn = notesBulkExportBtn;
    this.notesBulkModeBtn = notesBulkModeBtn;
    this.notesBulkSendAgentComsBtn = notesBulkSendAgentComsBtn;
    this.notesBulkShareBtn = notesBulkShareBtn;
    this.notesBulkToolbar = notesBulkToolbar;
    this.notesExpandCollapseAllBtn = notesExpandCollapseAllBtn;
    this.notesInputHeightControls = notesInputHeightControls;
    this.notesInputHeightLabel = notesInputHeightLabel;
    this.notesInputModeToggle = notesInputModeToggle;
    this.notesInputScrollContainer = notesInputScrollContainer;
    this.notesListCard = notesListCard;
    this.notesListSectionHeader = notesListSectionHeader;
    this.notesOfflineCard = notesOfflineCard;
    this.notesOfflineSectionContent = notesOfflineSectionContent;
    this.notesOfflineSectionExpandIcon = notesOfflineSectionExpandIcon;
    this.notesOfflineSectionHeader = notesOfflineSectionHeader;
    this.notesOfflineSyncBtn = notesOfflineSyncBtn;
    this.notesOfflineSyncRecyclerView = notesOfflineSyncRecyclerView;
    this.notesOfflineSyncStatusText = notesOfflineSyncStatusText;
    this.notesQuickAddFab = notesQuickAddFab;
    this.notesRecyclerView = notesRecyclerView;
    this.notesRefreshBtn = notesRefreshBtn;
    this.notesSavedHeightControls = notesSavedHeightControls;
    this.notesSavedHeightDec = notesSavedHeightDec;
    this.notesSavedHeightInc = notesSavedHeightInc;
    this.notesSavedHeightLabel = notesSavedHeightLabel;
    this.notesSavedModeToggle = notesSavedModeToggle;
    this.notesSavedScrollContainer = notesSavedScrollContainer;
    this.notesSectionHeader = notesSectionHeader;
    this.notesTabContent = notesTabContent;
    this.saveNoteBtn = saveNoteBtn;
    this.savedNotesSectionHeader = savedNotesSectionHeader;
  }

  /**
   * The return type is narrowed to ScrollView, so callers get the root's real type without a cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Shortcut for a detached inflate; with a null parent the inflater has no parent to build layout
   * params from, so the root's layout_ attributes take effect only once it is added to some
   * container.
   */
  @NonNull
  public static TabNotesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabNotesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Always passes false and attaches by hand below, so the call returns the inflated root
    // itself; with attachToRoot true LayoutInflater would return the parent, and bind would then
    // cast and search the parent instead.
    View root = inflater.inflate(R.layout.tab_notes, parent, false);
    // attachToParent true needs a non-null parent, otherwise addView is called on null and throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so if a required view is absent the exception is thrown with the
    // root already added to parent.
    return bind(root);
  }

  /**
   * Works on any tree whose views carry the expected ids, such as one inflated elsewhere; every
   * lookup searches under rootView, and the first absent id ends the method with an exception.
   */
  @NonNull
  public static TabNotesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every null check breaks out of this labeled block, skipping the return at its end, so
    // control reaches the throw below only on a miss. The lookups run in a fixed order and only
    // the first miss is reported: if clearNoteBtn is found but noteCategoryInput is not, id still
    // equals R.id.noteCategoryInput when the break happens, and the message ends with that id's
    // resource name.
    missingId: {
      id = R.id.clearNoteBtn;
      // findChildViewById returns a generic type, so the assignment is an unchecked cast; a view
      // of another class under this id throws ClassCastException here instead of yielding null.
      Button clearNoteBtn = ViewBindings.findChildViewById(rootView, id);
      if (clearNoteBtn == null) {
        break missingId;
      }

      id = R.id.noteCategoryInput;
      EditText noteCategoryInput = ViewBindings.findChildViewById(rootView, id);
      if (noteCategoryInput == null) {
        break missingId;
      }

      id = R.id.noteContentInput;
      EditText noteContentInput = ViewBindings.findChildViewById(rootView, id);
      if (noteContentInput == null) {
        break missingId;
      }

      id = R.id.noteInputShorterBtn;
      Button noteInputShorterBtn = ViewBindings.findChildViewById(rootView, id);
      if (noteInputShorterBtn == null) {
        break missingId;
      }

      id = R.id.noteInputTallerBtn;
      Button noteInputTallerBtn = ViewBindings.findChildViewById(rootView, id);
      if (noteInputTallerBtn == null) {
        break missingId;
      }

      id = R.id.noteTitleInput;
      EditText noteTitleInput = ViewBindings.findChildViewById(rootView, id);
      if (noteTitleInput == null) {
        break missingId;
      }

      id = R.id.notesBulkCancelBtn;
      Button notesBulkCancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (notesBulkCancelBtn == null) {
        break missingId;
      }

      id = R.id.notesBulkCountText;
      TextView notesBulkCountText = ViewBindings.findChildViewById(rootView, id);
      if (notesBulkCountText == null) {
        break missingId;
      }

      id = R.id.notesBulkDeleteBtn;
      Button notesBulkDeleteBtn = ViewBindings.findChildViewById(rootView, id);
      if (notesBulkDeleteBtn == null) {
        break missingId;
      }

      id = R.id.notesBulkExportBtn;
      Button notesBulkExportBtn = ViewBindings.findChildViewById(rootView, id);
      if (notesBulkExportBtn == null) {
        break missingId;
      }

      id = R.id.notesBulkModeBtn;
      Button notesBulkModeBtn = ViewBindings.findChildViewById(rootView, id);
      if (notesBulkModeBtn == null) {
        break missingId;
      }

      id = R.id.notesBulkSendAgentComsBtn;
      Button notesBulkSendAgentComsBtn = ViewBindings.findChildViewById(rootView, id);
      if (notesBulkSendAgentComsBtn == null) {
        break missingId;
      }

      id = R.id.notesBulkShareBtn;
      Button notesBulkShareBtn = ViewBindings.findChildViewById(rootView, id);
      if (notesBulkShareBtn == null) {
        break missingId;
      }

      id = R.id.notesBulkToolbar;
      LinearLayout notesBulkToolbar = ViewBindings.findChildViewById(rootView, id);
      if (notesBulkToolbar == null) {
        break missingId;
      }

      id = R.id.notesExpandCollapseAllBtn;
      Button notesExpandCollapseAllBtn = ViewBindings.findChildViewById(rootView, id);
      if (notesExpandCollapseAllBtn == null) {
        break missingId;
      }

      // From here to notes_input_scroll_container the R.id names use underscores while the fields
      // use camel case, so search the layout by the R.id name, not by the field name.
      id = R.id.notes_input_height_controls;
      LinearLayout notesInputHeightControls = ViewBindings.findChildViewById(rootView, id);
      if (notesInputHeightControls == null) {
        break missingId;
      }

      id = R.id.notes_input_height_label;
      TextView notesInputHeightLabel = ViewBindings.findChildViewById(rootView, id);
      if (notesInputHeightLabel == null) {
        break missingId;
      }

      id = R.id.notes_input_mode_toggle;
      Button notesInputModeToggle = ViewBindings.findChildViewById(rootView, id);
      if (notesInputModeToggle == null) {
        break missingId;
      }

      id = R.id.notes_input_scroll_container;
      ScrollView notesInputScrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (notesInputScrollContainer == null) {
        break missingId;
      }

      id = R.id.notesListCard;
      CardView notesListCard = ViewBindings.findChildViewById(rootView, id);
      if (notesListCard == null) {
        break missingId;
      }

      id = R.id.notesListSectionHeader;
      LinearLayout notesListSectionHeader = ViewBindings.findChildViewById(rootView, id);
      if (notesListSectionHeader == null) {
        break missingId;
      }

      id = R.id.notesOfflineCard;
      CardView notesOfflineCard = ViewBindings.findChildViewById(rootView, id);
      if (notesOfflineCard == null) {
        break missingId;
      }

      id = R.id.notesOfflineSectionContent;
      LinearLayout notesOfflineSectionContent = ViewBindings.findChildViewById(rootView, id);
      if (notesOfflineSectionContent == null) {
        break missingId;
      }

      id = R.id.notesOfflineSectionExpandIcon;
      TextView notesOfflineSectionExpandIcon = ViewBindings.findChildViewById(rootView, id);
      if (notesOfflineSectionExpandIcon == null) {
        break missingId;
      }

      id = R.id.notesOfflineSectionHeader;
      LinearLayout notesOfflineSectionHeader = ViewBindings.findChildViewById(rootView, id);
      if (notesOfflineSectionHeader == null) {
        break missingId;
      }

      id = R.id.notesOfflineSyncBtn;
      Button notesOfflineSyncBtn = ViewBindings.findChildViewById(rootView, id);
      if (notesOfflineSyncBtn == null) {
        break missingId;
      }

      id = R.id.notesOfflineSyncRecyclerView;
      RecyclerView notesOfflineSyncRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (notesOfflineSyncRecyclerView == null) {
        break missingId;
      }

      id = R.id.notesOfflineSyncStatusText;
      TextView notesOfflineSyncStatusText = ViewBindings.findChildViewById(rootView, id);
      if (notesOfflineSyncStatusText == null) {
        break missingId;
      }

      id = R.id.notesQuickAddFab;
      FloatingActionButton notesQuickAddFab = ViewBindings.findChildViewById(rootView, id);
      if (notesQuickAddFab == null) {
        break missingId;
      }

      id = R.id.notesRecyclerView;
      RecyclerView notesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (notesRecyclerView == null) {
        break missingId;
      }

      id = R.id.notesRefreshBtn;
      Button notesRefreshBtn = ViewBindings.findChildViewById(rootView, id);
      if (notesRefreshBtn == null) {
        break missingId;
      }

      // This group of ids, through notes_saved_scroll_container, also uses underscores, unlike the
      // camel-case fields they fill.
      id = R.id.notes_saved_height_controls;
      LinearLayout notesSavedHeightControls = ViewBindings.findChildViewById(rootView, id);
      if (notesSavedHeightControls == null) {
        break missingId;
      }

      id = R.id.notes_saved_height_dec;
      Button notesSavedHeightDec = ViewBindings.findChildViewById(rootView, id);
      if (notesSavedHeightDec == null) {
        break missingId;
      }

      id = R.id.notes_saved_height_inc;
      Button notesSavedHeightInc = ViewBindings.findChildViewById(rootView, id);
      if (notesSavedHeightInc == null) {
        break missingId;
      }

      id = R.id.notes_saved_height_label;
      TextView notesSavedHeightLabel = ViewBindings.findChildViewById(rootView, id);
      if (notesSavedHeightLabel == null) {
        break missingId;
      }

      id = R.id.notes_saved_mode_toggle;
      Button notesSavedModeToggle = ViewBindings.findChildViewById(rootView, id);
      if (notesSavedModeToggle == null) {
        break missingId;
      }

      id = R.id.notes_saved_scroll_container;
      NestedScrollView notesSavedScrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (notesSavedScrollContainer == null) {
        break missingId;
      }

      id = R.id.notesSectionHeader;
      TextView notesSectionHeader = ViewBindings.findChildViewById(rootView, id);
      if (notesSectionHeader == null) {
        break missingId;
      }

      // No lookup is made here because this view is the root itself and cannot be missing; id is
      // left unchanged, and the cast fails with ClassCastException if the root is not a
      // ScrollView.
      ScrollView notesTabContent = (ScrollView) rootView;

      id = R.id.saveNoteBtn;
      Button saveNoteBtn = ViewBindings.findChildViewById(rootView, id);
      if (saveNoteBtn == null) {
        break missingId;
      }

      id = R.id.savedNotesSectionHeader;
      TextView savedNotesSectionHeader = ViewBindings.findChildViewById(rootView, id);
      if (savedNotesSectionHeader == null) {
        break missingId;
      }

      // Reached only when every lookup above found its view; rootView is cast again for the root
      // field, which makes rootView and notesTabContent the same object.
      return new TabNotesBinding((ScrollView) rootView, clearNoteBtn, noteCategoryInput,
          noteContentInput, noteInputShorterBtn, noteInputTallerBtn, noteTitleInput,
          notesBulkCancelBtn, notesBulkCountText, notesBulkDeleteBtn, notesBulkExportBtn,
          notesBulkModeBtn, notesBulkSendAgentComsBtn, notesBulkShareBtn, notesBulkToolbar,
          notesExpandCollapseAllBtn, notesInputHeightControls, notesInputHeightLabel,
          notesInputModeToggle, notesInputScrollContainer, notesListCard, notesListSectionHeader,
          notesOfflineCard, notesOfflineSectionContent, notesOfflineSectionExpandIcon,
          notesOfflineSectionHeader, notesOfflineSyncBtn, notesOfflineSyncRecyclerView,
          notesOfflineSyncStatusText, notesQuickAddFab, notesRecyclerView, notesRefreshBtn,
          notesSavedHeightControls, notesSavedHeightDec, notesSavedHeightInc,
          notesSavedHeightLabel, notesSavedModeToggle, notesSavedScrollContainer, notesSectionHeader,
          notesTabContent, saveNoteBtn, savedNotesSectionHeader);
    }
    // Turns the numeric id of the first missing view into its full resource name in
    // package:type/entry form, so the message is readable; an id with no resource name makes
    // getResourceName throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown rather than returning null, which keeps the NonNull promise on bind; a caller sees a
    // NullPointerException that names the first absent view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
