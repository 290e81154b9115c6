/*
 * Gives typed access to the views in the quick-add-note bottom sheet layout: a title, body and
 * tags editor, two switches, a set of action buttons, and two cards with a header and chevron
 * each, one of them holding voice memo controls. Callers reach it through inflate, which builds
 * the view tree, or through bind, which wraps a tree built elsewhere. Both paths end in bind,
 * which looks up all thirty child views by ID and fails fast on the first one it cannot find. Once
 * built, the object only holds final references, so every field stays valid for as long as the
 * root view does.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

/**
 * Holds one final reference per ID'd view in the sheet; instances can only be obtained from bind
 * (directly or through inflate) because the constructor is private, so a binding never exists with
 * a missing view.
 */
@SuppressWarnings("unused")
public final class BottomSheetQuickAddNoteBinding implements ViewBinding {
  /**
   * The top of the inflated tree; bind casts whatever root it is given to LinearLayout, so the
   * layout's outermost element must be a LinearLayout or binding fails with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout quickAddNoteAccessibilityRow;

  /**
   * A SwitchCompat, so its state is read and set through isChecked and setChecked rather than
   * through text.
   */
  @NonNull
  public final SwitchCompat quickAddNoteAccessibilityToggle;

  @NonNull
  public final LinearLayout quickAddNoteAccessibilityToggleRow;

  @NonNull
  public final Button quickAddNoteAttachedFilesBtn;

  @NonNull
  public final EditText quickAddNoteBody;

  @NonNull
  public final Button quickAddNoteCancelBtn;

  @NonNull
  public final Button quickAddNoteClearBtn;

  @NonNull
  public final Button quickAddNoteCopyBtn;

  @NonNull
  public final TextView quickAddNoteHeaderTitle;

  @NonNull
  public final TextView quickAddNoteIdLabel;

  @NonNull
  public final Button quickAddNoteImageBtn;

  @NonNull
  public final SwitchCompat quickAddNoteIsIssue;

  /**
   * The options card, its header row and its chevron text are bound as three separate views, so
   * code that expands or collapses the card can update each one on its own.
   */
  @NonNull
  public final CardView quickAddNoteOptionsCard;

  @NonNull
  public final TextView quickAddNoteOptionsChevron;

  @NonNull
  public final LinearLayout quickAddNoteOptionsHeader;

  @NonNull
  public final Button quickAddNoteSaveBtn;

  @NonNull
  public final Button quickAddNoteSaveNewBtn;

  @NonNull
  public final Button quickAddNoteSelectAllBtn;

  @NonNull
  public final ImageButton quickAddNoteSettingsBtn;

  @NonNull
  public final Button quickAddNoteSpeechBtn;

  @NonNull
  public final EditText quickAddNoteTags;

  @NonNull
  public final EditText quickAddNoteTitle;

  /**
   * The voice memo card is bound together with its own header and chevron, mirroring the options
   * card, while the record, stop, play and save buttons and the status text use the quickNote
   * prefix rather than quickAddNote.
   */
  @NonNull
  public final CardView quickAddNoteVoiceMemoCard;

  @NonNull
  public final TextView quickAddNoteVoiceMemoChevron;

  @NonNull
  public final LinearLayout quickAddNoteVoiceMemoHeader;

  @NonNull
  public final Button quickNoteVoiceMemoPlayBtn;

  @NonNull
  public final Button quickNoteVoiceMemoRecordBtn;

  @NonNull
  public final Button quickNoteVoiceMemoSaveBtn;

  @NonNull
  public final TextView quickNoteVoiceMemoStatus;

  @NonNull
  public final Button quickNoteVoiceMemoStopBtn;

  /**
   * Only stores the references it is given, in the same order as the fields; bind is its only
   * caller and has already null-checked every argument.
   */
  private BottomSheetQuickAddNoteBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout quickAddNoteAccessibilityRow,
      @NonNull SwitchCompat quickAddNoteAccessibilityToggle,
      @NonNull LinearLayout quickAddNoteAccessibilityToggleRow,
      @NonNull Button quickAddNoteAttachedFilesBtn, @NonNull EditText quickAddNoteBody,
      @NonNull Button quickAddNoteCancelBtn, @NonNull Button quickAddNoteClearBtn,
      @NonNull Button quickAddNoteCopyBtn, @NonNull TextView quickAddNoteHeaderTitle,
      @NonNull TextView quickAddNoteIdLabel, @NonNull Button quickAddNoteImageBtn,
      @NonNull SwitchCompat quickAddNoteIsIssue, @NonNull CardView quickAddNoteOptionsCard,
      @NonNull TextView quickAddNoteOptionsChevron,
      @NonNull LinearLayout quickAddNoteOptionsHeader, @NonNull Button quickAddNoteSaveBtn,
      @NonNull Button quickAddNoteSaveNewBtn, @NonNull Button quickAddNoteSelectAllBtn,
      @NonNull ImageButton quickAddNoteSettingsBtn, @NonNull Button quickAddNoteSpeechBtn,
      @NonNull EditText quickAddNoteTags, @NonNull EditText quickAddNoteTitle,
      @NonNull CardView quickAddNoteVoiceMemoCard, @NonNull TextView quickAddNoteVoiceMemoChevron,
      @NonNull LinearLayout quickAddNoteVoiceMemoHeader,
      @NonNull Button quickNoteVoiceMemoPlayBtn, @NonNull Button quickNoteVoiceMemoRecordBtn,
      @NonNull Button quickNoteVoiceMemoSaveBtn, @NonNull TextView quickNoteVoiceMemoStatus,
      @NonNull Button quickNoteVoiceMemoStopBtn) {
    this.rootView = rootView;
    this.quickAddNoteAccessibilityRow = quickAddNoteAccessibilityRow;
    this.quickAddNoteAccessibilityToggle = quickAddNoteAccessibilityToggle;
    this.quickAddNoteAccessibilityToggleRow = quickAddNoteAccessibilityToggleRow;
    this.quickAddNoteAttachedFilesBtn = quickAddNoteAttachedFilesBtn;
    this.quickAddNoteBody = quickAddNoteBody;
    this.quickAddNoteCancelBtn = quickAddNoteCancelBtn;
    this.quickAddNoteClearBtn = quickAddNoteClearBtn;
    this.quickAddNoteCopyBtn = quickAddNoteCopyBtn;
    this.quickAddNoteHeaderTitle = quickAddNoteHeaderTitle;
    this.quickAddNoteIdLabel = quickAddNoteIdLabel;
    this.quickAddNoteImageBtn = quickAddNoteImageBtn;
    this.quickAddNoteIsIssue = quickAddNoteIsIssue;
    this.quickAddNoteOptionsCard = quickAddNoteOptionsCard;
    this.quickAddNoteOptionsChevron = quickAddNoteOptionsChevron;
    this.quickAddNoteOptionsHeader = quickAddNoteOptionsHeader;
    this.quickAddNoteSaveBtn = quickAddNoteSaveBtn;
    this.quickAddNoteSaveNewBtn = quickAddNoteSaveNewBtn;
    this.quickAddNoteSelectAllBtn = quickAddNoteSelectAllBtn;
    this.quickAddNoteSettingsBtn = quickAddNoteSettingsBtn;
    this.quickAddNoteSpeechBtn = quickAddNoteSpeechBtn;
    this.quickAddNoteTags = quickAddNoteTags;
    this.quickAddNoteTitle = quickAddNoteTitle;
    this.quickAddNoteVoiceMemoCard = quickAddNoteVoiceMemoCard;
    this.quickAddNoteVoiceMemoChevron = quickAddNoteVoiceMemoChevron;
    this.quickAddNoteVoiceMemoHeader = quickAddNoteVoiceMemoHeader;
    this.quickNoteVoiceMemoPlayBtn = quickNoteVoiceMemoPlayBtn;
    this.quickNoteVoiceMemoRecordBtn = quickNoteVoiceMemoRecordBtn;
    this.quickNoteVoiceMemoSaveBtn = quickNoteVoiceMemoSaveBtn;
    this.quickNoteVoiceMemoStatus = quickNoteVoiceMemoStatus;
    this.quickNoteVoiceMemoStopBtn = quickNoteVoiceMemoStopBtn;
  }

  /**
   * Returns the LinearLayout root; hosts such as a dialog or fragment add this view, not any of
   * the child fields, to their own hierarchy.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for a detached tree: delegates with no parent and attachToParent false, so the result
   * is not yet in any hierarchy and layout params from the XML root are not resolved against a
   * parent.
   */
  @NonNull
  public static BottomSheetQuickAddNoteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true the caller must pass a non-null parent, because the root is added
   * to it directly; when it is false, parent may be null and is used only to create layout params.
   */
  @NonNull
  public static BottomSheetQuickAddNoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when the caller asked for it, so that the
    // returned root is the sheet's own LinearLayout rather than the parent; attaching is handled
    // by the explicit addView below.
    View root = inflater.inflate(R.layout.bottom_sheet_quick_add_note, parent, false);
    if (attachToParent) {
      // Adds the root as the last child of parent, which is what the inflater would have done had
      // attach been passed through.
      parent.addView(root);
    }
    // Binding happens after any attach, so a missing-view failure in bind can leave the root
    // already added to parent.
    return bind(root);
  }

  /**
   * Works on a view tree from any source, such as one built by inflate or already set as content;
   * it performs thirty lookups each time it is called, so callers keep the returned binding rather
   * than calling bind repeatedly.
   */
  @NonNull
  public static BottomSheetQuickAddNoteBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so that, after a break, it still names the ID whose
    // lookup failed.
    int id;
    // Each lookup sets id first and breaks out of this block on null, so the code after the block
    // runs only on failure and reports exactly one missing view. Lookups run in a fixed order, so
    // when several views are missing only the first in this order is named; for example, if both
    // quickAddNoteBody and quickAddNoteTags are absent, the error names quickAddNoteBody.
    missingId: {
      id = R.id.quickAddNoteAccessibilityRow;
      // ViewBindings.findChildViewById searches the descendants of rootView but not rootView
      // itself, so a root that happened to carry one of these IDs would not match. The cast
      // assumes the view with this ID has the expected class; a different class throws
      // ClassCastException rather than taking the missing-ID path.
      LinearLayout quickAddNoteAccessibilityRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (quickAddNoteAccessibilityRow == null) {
        break missingId;
      }

      id = R.id.quickAddNoteAccessibilityToggle;
      SwitchCompat quickAddNoteAccessibilityToggle = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (quickAddNoteAccessibilityToggle == null) {
        break missingId;
      }

      id = R.id.quickAddNoteAccessibilityToggleRow;
      LinearLayout quickAddNoteAccessibilityToggleRow = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (quickAddNoteAccessibilityToggleRow == null) {
        break missingId;
      }

      id = R.id.quickAddNoteAttachedFilesBtn;
      Button quickAddNoteAttachedFilesBtn = (Button) ViewBindings.findChildViewById(rootView, id);
      if (quickAddNoteAttachedFilesBtn == null) {
        break missingId;
      }

      id = R.id.quickAddNoteBody;
      EditText quickAddNoteBody = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (quickAddNoteBody == null) {
        break missingId;
      }

      id = R.id.quickAddNoteCancelBtn;
      Button quickAddNoteCancelBtn = (Button) ViewBindings.findChildViewById(rootView, id);
      if (quickAddNoteCancelBtn == null) {
        break missingId;
      }

      id = R.id.quickAddNoteClearBtn;
      Button quickAddNoteClearBtn = (Button) ViewBindings.findChildViewById(rootView, id);
      if (quickAddNoteClearBtn == null) {
        break missingId;
      }

      id = R.id.quickAddNoteCopyBtn;
      Button quickAddNoteCopyBtn = (Button) ViewBindings.findChildViewById(rootView, id);
      if (quickAddNoteCopyBtn == null) {
        break missingId;
      }

      id = R.id.quickAddNoteHeaderTitle;
      TextView quickAddNoteHeaderTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (quickAddNoteHeaderTitle == null) {
        break missingId;
      }

      id = R.id.quickAddNoteIdLabel;
      TextView quickAddNoteIdLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (quickAddNoteIdLabel == null) {
        break missingId;
      }

      id = R.id.quickAddNoteImageBtn;
      Button quickAddNoteImageBtn = (Button) ViewBindings.findChildViewById(rootView, id);
      if (quickAddNoteImageBtn == null) {
        break missingId;
      }

      id = R.id.quickAddNoteIsIssue;
      SwitchCompat quickAddNoteIsIssue = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (quickAddNoteIsIssue == null) {
        break missingId;
      }

      id = R.id.quickAddNoteOptionsCard;
      CardView quickAddNoteOptionsCard = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (quickAddNoteOptionsCard == null) {
        break missingId;
      }

      id = R.id.quickAddNoteOptionsChevron;
      TextView quickAddNoteOptionsChevron = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (quickAddNoteOptionsChevron == null) {
        break missingId;
      }

      id = R.id.quickAddNoteOptionsHeader;
      LinearLayout quickAddNoteOptionsHeader = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (quickAddNoteOptionsHeader == null) {
        break missingId;
      }

      id = R.id.quickAddNoteSaveBtn;
      Button quickAddNoteSaveBtn = (Button) ViewBindings.findChildViewById(rootView, id);
      if (quickAddNoteSaveBtn == null) {
        break missingId;
      }

      id = R.id.quickAddNoteSaveNewBtn;
      Button quickAddNoteSaveNewBtn = (Button) ViewBindings.findChildViewById(rootView, id);
      if (quickAddNoteSaveNewBtn == null) {
        break missingId;
      }

      id = R.id.quickAddNoteSelectAllBtn;
      Button quickAddNoteSelectAllBtn = (Button) ViewBindings.findChildViewById(rootView, id);
      if (quickAddNoteSelectAllBtn == null) {
        break missingId;
      }

      id = R.id.quickAddNoteSettingsBtn;
      ImageButton quickAddNoteSettingsBtn = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (quickAddNoteSettingsBtn == null) {
        break missingId;
      }

      id = R.id.quickAddNoteSpeechBtn;
      Button quickAddNoteSpeechBtn = (Button) ViewBindings.findChildViewById(rootView, id);
      if (quickAddNoteSpeechBtn == null) {
        break missingId;
      }

      id = R.id.quickAddNoteTags;
      EditText quickAddNoteTags = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (quickAddNoteTags == null) {
        break missingId;
      }

      id = R.id.quickAddNoteTitle;
      EditText quickAddNoteTitle = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (quickAddNoteTitle == null) {
        break missingId;
      }

      id = R.id.quickAddNoteVoiceMemoCard;
      CardView quickAddNoteVoiceMemoCard = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (quickAddNoteVoiceMemoCard == null) {
        break missingId;
      }

      id = R.id.quickAddNoteVoiceMemoChevron;
      TextView quickAddNoteVoiceMemoChevron = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (quickAddNoteVoiceMemoChevron == null) {
        break missingId;
      }

      id = R.id.quickAddNoteVoiceMemoHeader;
      LinearLayout quickAddNoteVoiceMemoHeader = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (quickAddNoteVoiceMemoHeader == null) {
        break missingId;
      }

      id = R.id.quickNoteVoiceMemoPlayBtn;
      Button quickNoteVoiceMemoPlayBtn = (Button) ViewBindings.findChildViewById(rootView, id);
      if (quickNoteVoiceMemoPlayBtn == null) {
        break missingId;
      }

      id = R.id.quickNoteVoiceMemoRecordBtn;
      Button quickNoteVoiceMemoRecordBtn = (Button) ViewBindings.findChildViewById(rootView, id);
      if (quickNoteVoiceMemoRecordBtn == null) {
        break missingId;
      }

      id = R.id.quickNoteVoiceMemoSaveBtn;
      Button quickNoteVoiceMemoSaveBtn = (Button) ViewBindings.findChildViewById(rootView, id);
      if (quickNoteVoiceMemoSaveBtn == null) {
        break missingId;
      }

      id = R.id.quickNoteVoiceMemoStatus;
      TextView quickNoteVoiceMemoStatus = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (quickNoteVoiceMemoStatus == null) {
        break missingId;
      }

      id = R.id.quickNoteVoiceMemoStopBtn;
      Button quickNoteVoiceMemoStopBtn = (Button) ViewBindings.findChildViewById(rootView, id);
      if (quickNoteVoiceMemoStopBtn == null) {
        break missingId;
      }

      // Reached only when all thirty lookups returned non-null, which is what lets every field
      // carry @NonNull; the argument order must match the constructor's parameter list exactly
      // because many neighbouring parameters share a type and a swap would still compile.
      return new BottomSheetQuickAddNoteBinding((LinearLayout) rootView,
          quickAddNoteAccessibilityRow, quickAddNoteAccessibilityToggle,
          quickAddNoteAccessibilityToggleRow, quickAddNoteAttachedFilesBtn, quickAddNoteBody,
          quickAddNoteCancelBtn, quickAddNoteClearBtn, quickAddNoteCopyBtn,
          quickAddNoteHeaderTitle, quickAddNoteIdLabel, quickAddNoteImageBtn, quickAddNoteIsIssue,
          quickAddNoteOptionsCard, quickAddNoteOptionsChevron, quickAddNoteOptionsHeader,
          quickAddNoteSaveBtn, quickAddNoteSaveNewBtn, quickAddNoteSelectAllBtn,
          quickAddNoteSettingsBtn, quickAddNoteSpeechBtn, quickAddNoteTags, quickAddNoteTitle,
          quickAddNoteVoiceMemoCard, quickAddNoteVoiceMemoChevron, quickAddNoteVoiceMemoHeader,
          quickNoteVoiceMemoPlayBtn, quickNoteVoiceMemoRecordBtn, quickNoteVoiceMemoSaveBtn,
          quickNoteVoiceMemoStatus, quickNoteVoiceMemoStopBtn);
    }
    // getResourceName turns the integer ID into its full package:type/entry form, so a missing
    // body view yields a message ending in id/quickAddNoteBody rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException with the resource name appended, so the first view the
    // layout lacks is named in the crash instead of surfacing later as a null dereference in
    // calling code.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
