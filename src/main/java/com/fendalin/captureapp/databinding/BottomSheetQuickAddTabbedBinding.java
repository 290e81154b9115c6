/*
 * Binds the views of the bottom_sheet_quick_add_tabbed layout into one object whose public fields
 * hold each required child view, typed and non-null. Callers either use an inflate overload, which
 * inflates the layout and hands its root to bind, or call bind on a root they already have. bind
 * looks up twenty-one views by id in a fixed order, stops at the first one it cannot find and
 * throws with that id's resource name. Only when every lookup succeeds does it call the private
 * constructor, so a built binding never holds a null view.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class BottomSheetQuickAddTabbedBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot; bind casts the view it is given to
   * LinearLayout, so a root of any other type fails there with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView fabConfigInstructionsBody;

  @NonNull
  public final Button fabConfigInstructionsToggle;

  /**
   * First of four slot buttons; bind looks up fabSlot1Btn through fabSlot4Btn in that order, so if
   * several are absent the lowest-numbered one is the id reported.
   */
  @NonNull
  public final Button fabSlot1Btn;

  @NonNull
  public final Button fabSlot2Btn;

  @NonNull
  public final Button fabSlot3Btn;

  @NonNull
  public final Button fabSlot4Btn;

  @NonNull
  public final LinearLayout quickAddActionsContainer;

  @NonNull
  public final NestedScrollView quickAddActionsPanel;

  @NonNull
  public final LinearLayout quickAddFabConfigPanel;

  @NonNull
  public final EditText quickAddNoteBody;

  @NonNull
  public final Button quickAddNoteCancelBtn;

  @NonNull
  public final SwitchCompat quickAddNoteIsIssue;

  @NonNull
  public final LinearLayout quickAddNotePanel;

  @NonNull
  public final Button quickAddNoteSaveBtn;

  @NonNull
  public final Button quickAddNoteSaveNewBtn;

  @NonNull
  public final Button quickAddNoteSpeechBtn;

  @NonNull
  public final EditText quickAddNoteTags;

  @NonNull
  public final EditText quickAddNoteTitle;

  @NonNull
  public final Button quickAddTabActions;

  @NonNull
  public final Button quickAddTabFabConfig;

  @NonNull
  public final Button quickAddTabNote;

  private BottomSheetQuickAddTabbedBinding(@NonNull LinearLayout rootView,
      @NonNull TextView fabConfigInstructionsBody, @NonNull Button fabConfigInstructionsToggle,
      @NonNull Button fabSlot1Btn, @NonNull Button fabSlot2Btn, @NonNull Button fabSlot3Btn,
      @NonNull Button fabSlot4Btn, @NonNull LinearLayout quickAddActionsContainer,
      @NonNull NestedScrollView quickAddActionsPanel, @NonNull LinearLayout quickAddFabConfigPanel,
      @NonNull EditText quickAddNoteBody, @NonNull Button quickAddNoteCancelBtn,
      @NonNull SwitchCompat quickAddNoteIsIssue, @NonNull LinearLayout quickAddNotePanel,
      @NonNull Button quickAddNoteSaveBtn, @NonNull Button quickAddNoteSaveNewBtn,
      @NonNull Button quickAddNoteSpeechBtn, @NonNull EditText quickAddNoteTags,
      @NonNull EditText quickAddNoteTitle, @NonNull Button quickAddTabActions,
      @NonNull Button quickAddTabFabConfig, @NonNull Button quickAddTabNote) {
    this.rootView = rootView;
    this.fabConfigInstructionsBody = fabConfigInstructionsBody;
    this.fabConfigInstructionsToggle = fabConfigInstructionsToggle;
    this.fabSlot1Btn = fabSlot1Btn;
    this.fabSlot2Btn = fabSlot2Btn;
    this.fabSlot3Btn = fabSlot3Btn;
    this.fabSlot4Btn = fabSlot4Btn;
    this.quickAddActionsContainer = quickAddActionsContainer;
    this.quickAddActionsPanel = quickAddActionsPanel;
    this.quickAddFabConfigPanel = quickAddFabConfigPanel;
    this.quickAddNoteBody = quickAddNoteBody;
    this.quickAddNoteCancelBtn = quickAddNoteCancelBtn;
    this.quickAddNoteIsIssue = quickAddNoteIsIssue;
    this.quickAddNotePanel = quickAddNotePanel;
    this.quickAddNoteSaveBtn = quickAddNoteSaveBtn;
    this.quickAddNoteSaveNewBtn = quickAddNoteSaveNewBtn;
    this.quickAddNoteSpeechBtn = quickAddNoteSpeechBtn;
    this.quickAddNoteTags = quickAddNoteTags;
    this.quickAddNoteTitle = quickAddNoteTitle;
    this.quickAddTabActions = quickAddTabActions;
    this.quickAddTabFabConfig = quickAddTabFabConfig;
    this.quickAddTabNote = quickAddTabNote;
  }

  /**
   * Returns the same root view bind was given, not a copy, so detaching or re-parenting it affects
   * the views held in the fields.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has no ViewGroup from which to build layout params for the root,
   * so any layout_ attributes on the layout's root element are not applied.
   */
  @NonNull
  public static BottomSheetQuickAddTabbedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is called on it.
   */
  @NonNull
  public static BottomSheetQuickAddTabbedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when attaching is wanted: passing parent still lets
    // the root get layout params from it, while inflating without attaching makes the inflater
    // return the layout's own root rather than parent, which is the view bind needs.
    View root = inflater.inflate(R.layout.bottom_sheet_quick_add_tabbed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Inflation and lookup share one path, so an inflated layout missing a required id fails here
    // with the same exception as a direct bind call.
    return bind(root);
  }

  /**
   * Resolves each field's view from rootView and builds the binding, or throws
   * NullPointerException naming the first required id that has no matching view.
   */
  @NonNull
  public static BottomSheetQuickAddTabbedBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block acts as a single failure exit: each check that finds null breaks out to
    // the code after the block, while success returns from inside it, so the throw below runs only
    // on a missing view.
    missingId: {
      // id is set before each lookup so that, after a break, it still holds the id whose lookup
      // just failed.
      id = R.id.fabConfigInstructionsBody;
      TextView fabConfigInstructionsBody = ViewBindings.findChildViewById(rootView, id);
      if (fabConfigInstructionsBody == null) {
        break missingId;
      }

      id = R.id.fabConfigInstructionsToggle;
      Button fabConfigInstructionsToggle = ViewBindings.findChildViewById(rootView, id);
      if (fabConfigInstructionsToggle == null) {
        break missingId;
      }

      id = R.id.fabSlot1Btn;
      Button fabSlot1Btn = ViewBindings.findChildViewById(rootView, id);
      if (fabSlot1Btn == null) {
        break missingId;
      }

      id = R.id.fabSlot2Btn;
      Button fabSlot2Btn = ViewBindings.findChildViewById(rootView, id);
      if (fabSlot2Btn == null) {
        break missingId;
      }

      id = R.id.fabSlot3Btn;
      Button fabSlot3Btn = ViewBindings.findChildViewById(rootView, id);
      if (fabSlot3Btn == null) {
        break missingId;
      }

      id = R.id.fabSlot4Btn;
      Button fabSlot4Btn = ViewBindings.findChildViewById(rootView, id);
      if (fabSlot4Btn == null) {
        break missingId;
      }

      id = R.id.quickAddActionsContainer;
      LinearLayout quickAddActionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (quickAddActionsContainer == null) {
        break missingId;
      }

      id = R.id.quickAddActionsPanel;
      // The generic lookup result is assigned to a NestedScrollView, which makes Java insert a
      // cast, so a view of another type under this id fails here with ClassCastException rather
      // than with the missing-view error.
      NestedScrollView quickAddActionsPanel = ViewBindings.findChildViewById(rootView, id);
      if (quickAddActionsPanel == null) {
        break missingId;
      }

      id = R.id.quickAddFabConfigPanel;
      LinearLayout quickAddFabConfigPanel = ViewBindings.findChildViewById(rootView, id);
      if (quickAddFabConfigPanel == null) {
        break missingId;
      }

      id = R.id.quickAddNoteBody;
      EditText quickAddNoteBody = ViewBindings.findChildViewById(rootView, id);
      if (quickAddNoteBody == null) {
        break missingId;
      }

      id = R.id.quickAddNoteCancelBtn;
      Button quickAddNoteCancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (quickAddNoteCancelBtn == null) {
        break missingId;
      }

      id = R.id.quickAddNoteIsIssue;
      SwitchCompat quickAddNoteIsIssue = ViewBindings.findChildViewById(rootView, id);
      if (quickAddNoteIsIssue == null) {
        break missingId;
      }

      id = R.id.quickAddNotePanel;
      LinearLayout quickAddNotePanel = ViewBindings.findChildViewById(rootView, id);
      if (quickAddNotePanel == null) {
        break missingId;
      }

      id = R.id.quickAddNoteSaveBtn;
      Button quickAddNoteSaveBtn = ViewBindings.findChildViewById(rootView, id);
      if (quickAddNoteSaveBtn == null) {
        break missingId;
      }

      id = R.id.quickAddNoteSaveNewBtn;
      Button quickAddNoteSaveNewBtn = ViewBindings.findChildViewById(rootView, id);
      if (quickAddNoteSaveNewBtn == null) {
        break missingId;
      }

      id = R.id.quickAddNoteSpeechBtn;
      Button quickAddNoteSpeechBtn = ViewBindings.findChildViewById(rootView, id);
      if (quickAddNoteSpeechBtn == null) {
        break missingId;
      }

      id = R.id.quickAddNoteTags;
      EditText quickAddNoteTags = ViewBindings.findChildViewById(rootView, id);
      if (quickAddNoteTags == null) {
        break missingId;
      }

      id = R.id.quickAddNoteTitle;
      EditText quickAddNoteTitle = ViewBindings.findChildViewById(rootView, id);
      if (quickAddNoteTitle == null) {
        break missingId;
      }

      id = R.id.quickAddTabActions;
      Button quickAddTabActions = ViewBindings.findChildViewById(rootView, id);
      if (quickAddTabActions == null) {
        break missingId;
      }

      id = R.id.quickAddTabFabConfig;
      Button quickAddTabFabConfig = ViewBindings.findChildViewById(rootView, id);
      if (quickAddTabFabConfig == null) {
        break missingId;
      }

      id = R.id.quickAddTabNote;
      Button quickAddTabNote = ViewBindings.findChildViewById(rootView, id);
      if (quickAddTabNote == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups were non-null; the argument order must match the
      // constructor's parameter order exactly.
      return new BottomSheetQuickAddTabbedBinding((LinearLayout) rootView,
          fabConfigInstructionsBody, fabConfigInstructionsToggle, fabSlot1Btn, fabSlot2Btn,
          fabSlot3Btn, fabSlot4Btn, quickAddActionsContainer, quickAddActionsPanel,
          quickAddFabConfigPanel, quickAddNoteBody, quickAddNoteCancelBtn, quickAddNoteIsIssue,
          quickAddNotePanel, quickAddNoteSaveBtn, quickAddNoteSaveNewBtn, quickAddNoteSpeechBtn,
          quickAddNoteTags, quickAddNoteTitle, quickAddTabActions, quickAddTabFabConfig,
          quickAddTabNote);
    }
    // For example, if every view up to quickAddNoteSpeechBtn is found but quickAddNoteTags is
    // absent, id was last set to R.id.quickAddNoteTags, that lookup returned null, the break
    // jumped here, and the message is the fixed text joined to that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
