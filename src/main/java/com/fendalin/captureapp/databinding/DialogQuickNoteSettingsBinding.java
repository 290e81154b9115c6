/*
 * Wraps the view tree of the dialog_quick_note_settings layout, whose root is a ScrollView, in one
 * object whose public final fields point at its cards, header rows, chevron labels, switches, seek
 * bars, radio buttons and buttons. Both inflate methods end in bind, and callers holding an
 * already inflated root can call bind directly. bind looks up every listed id beneath the root in
 * a fixed order and builds the object only when all of them are found; otherwise it throws, naming
 * the first id it could not find. Once built, the fields never change, so everyone holding the
 * binding shares the same view instances.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.fendalin.captureapp.R;

/**
 * Holds thirty-five view references plus the root. Five groups share a name prefix and each pairs
 * a MaterialCardView with a LinearLayout header and a TextView chevron, so code touching one group
 * usually needs all three fields.
 */
public final class DialogQuickNoteSettingsBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which narrows the type to ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Every public field is assigned once in the constructor and is non-null, because bind calls the
   * constructor only after each lookup has succeeded.
   */
  @NonNull
  public final MaterialCardView qnAccessibilityCard;

  @NonNull
  public final TextView qnAccessibilityChevron;

  @NonNull
  public final LinearLayout qnAccessibilityHeader;

  @NonNull
  public final SwitchCompat qnAgentComsAutoSendSwitch;

  @NonNull
  public final MaterialCardView qnAgentComsCard;

  @NonNull
  public final TextView qnAgentComsChevron;

  @NonNull
  public final SwitchCompat qnAgentComsEnabledSwitch;

  @NonNull
  public final Button qnAgentComsFullSettingsBtn;

  @NonNull
  public final LinearLayout qnAgentComsHeader;

  @NonNull
  public final SwitchCompat qnAgentComsImagesSwitch;

  @NonNull
  public final Button qnBrowseNotesBtn;

  @NonNull
  public final SwitchCompat qnClearOnSaveSwitch;

  @NonNull
  public final SwitchCompat qnContinuousSwitch;

  @NonNull
  public final SwitchCompat qnCopySwitch;

  @NonNull
  public final SwitchCompat qnDraftPersistenceSwitch;

  @NonNull
  public final TextView qnHeightLabel;

  @NonNull
  public final SeekBar qnHeightSeekBar;

  @NonNull
  public final RadioButton qnKeyboardModeRadio;

  @NonNull
  public final MaterialCardView qnNotesCard;

  @NonNull
  public final TextView qnNotesChevron;

  @NonNull
  public final LinearLayout qnNotesHeader;

  @NonNull
  public final TextView qnPaddingLabel;

  @NonNull
  public final SeekBar qnPaddingSeekBar;

  @NonNull
  public final SwitchCompat qnPttSwitch;

  @NonNull
  public final MaterialCardView qnSaveCard;

  @NonNull
  public final TextView qnSaveChevron;

  @NonNull
  public final LinearLayout qnSaveHeader;

  @NonNull
  public final SwitchCompat qnSaveNewSwitch;

  @NonNull
  public final SwitchCompat qnScrollbarSwitch;

  @NonNull
  public final SwitchCompat qnSelectAllSwitch;

  @NonNull
  public final MaterialCardView qnSpeechCard;

  @NonNull
  public final TextView qnSpeechChevron;

  @NonNull
  public final LinearLayout qnSpeechHeader;

  @NonNull
  public final RadioButton qnSpeechModeRadio;

  @NonNull
  public final SwitchCompat qnTimestampSwitch;

  /**
   * Private, so bind is the only way to obtain an instance. Arguments are positional and many
   * share a type, so swapping two SwitchCompat arguments here or in bind would still compile but
   * would wire the wrong views to the fields.
   */
  private DialogQuickNoteSettingsBinding(@NonNull ScrollView rootView,
      @NonNull MaterialCardView qnAccessibilityCard, @NonNull TextView qnAccessibilityChevron,
      @NonNull LinearLayout qnAccessibilityHeader,
      @NonNull SwitchCompat qnAgentComsAutoSendSwitch, @NonNull MaterialCardView qnAgentComsCard,
      @NonNull TextView qnAgentComsChevron, @NonNull SwitchCompat qnAgentComsEnabledSwitch,
      @NonNull Button qnAgentComsFullSettingsBtn, @NonNull LinearLayout qnAgentComsHeader,
      @NonNull SwitchCompat qnAgentComsImagesSwitch, @NonNull Button qnBrowseNotesBtn,
      @NonNull SwitchCompat qnClearOnSaveSwitch, @NonNull SwitchCompat qnContinuousSwitch,
      @NonNull SwitchCompat qnCopySwitch, @NonNull SwitchCompat qnDraftPersistenceSwitch,
      @NonNull TextView qnHeightLabel, @NonNull SeekBar qnHeightSeekBar,
      @NonNull RadioButton qnKeyboardModeRadio, @NonNull MaterialCardView qnNotesCard,
      @NonNull TextView qnNotesChevron, @NonNull LinearLayout qnNotesHeader,
      @NonNull TextView qnPaddingLabel, @NonNull SeekBar qnPaddingSeekBar,
      @NonNull SwitchCompat qnPttSwitch, @NonNull MaterialCardView qnSaveCard,
      @NonNull TextView qnSaveChevron, @NonNull LinearLayout qnSaveHeader,
      @NonNull SwitchCompat qnSaveNewSwitch, @NonNull SwitchCompat qnScrollbarSwitch,
      @NonNull SwitchCompat qnSelectAllSwitch, @NonNull MaterialCardView qnSpeechCard,
      @NonNull TextView qnSpeechChevron, @NonNull LinearLayout qnSpeechHeader,
      @NonNull RadioButton qnSpeechModeRadio, @NonNull SwitchCompat qnTimestampSwitch) {
    this.rootView = rootView;
    this.qnAccessibilityCard = qnAccessibilityCard;
    this.qnAccessibilityChevron = qnAccessibilityChevron;
    this.qnAccessibilityHeader = qnAccessibilityHeader;
    this.qnAgentComsAutoSendSwitch = qnAgentComsAutoSendSwitch;
    this.qnAgentComsCard = qnAgentComsCard;
    this.qnAgentComsChevron = qnAgentComsChevron;
    this.qnAgentComsEnabledSwitch = qnAgentComsEnabledSwitch;
    this.qnAgentComsFullSettingsBtn = qnAgentComsFullSettingsBtn;
    this.qnAgentComsHeader = qnAgentComsHeader;
    this.qnAgentComsImagesSwitch = qnAgentComsImagesSwitch;
    this.qnBrowseNotesBtn = qnBrowseNotesBtn;
    this.qnClearOnSaveSwitch = qnClearOnSaveSwitch;
    this.qnContinuousSwitch = qnContinuousSwitch;
    this.qnCopySwitch = qnCopySwitch;
    this.qnDraftPersistenceSwitch = qnDraftPersistenceSwitch;
    this.qnHeightLabel = qnHeightLabel;
    this.qnHeightSeekBar = qnHeightSeekBar;
    this.qnKeyboardModeRadio = qnKeyboardModeRadio;
    this.qnNotesCard = qnNotesCard;
    this.qnNotesChevron = qnNotesChevron;
    this.qnNotesHeader = qnNotesHeader;
    this.qnPaddingLabel = qnPaddingLabel;
    this.qnPaddingSeekBar = qnPaddingSeekBar;
    this.qnPttSwitch = qnPttSwitch;
    this.qnSaveCard = qnSaveCard;
    this.qnSaveChevron = qnSaveChevron;
    this.qnSaveHeader = qnSaveHeader;
    this.qnSaveNewSwitch = qnSaveNewSwitch;
    this.qnScrollbarSwitch = qnScrollbarSwitch;
    this.qnSelectAllSwitch = qnSelectAllSwitch;
    this.qnSpeechCard = qnSpeechCard;
    this.qnSpeechChevron = qnSpeechChevron;
    this.qnSpeechHeader = qnSpeechHeader;
    this.qnSpeechModeRadio = qnSpeechModeRadio;
    this.qnTimestampSwitch = qnTimestampSwitch;
  }

  /**
   * Returns the same root instance that was passed to bind, typed as ScrollView so callers need no
   * cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the inflated root gets no layout params from a container and is not
   * attached anywhere; the caller decides where to place it.
   */
  @NonNull
  public static DialogQuickNoteSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogQuickNoteSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so that the root gets matching layout params, and attachment is
    // always false. With attachment true, LayoutInflater would return the parent instead of the
    // layout root, and bind would then search from and cast the wrong view.
    View root = inflater.inflate(R.layout.dialog_quick_note_settings, parent, false);
    // Precondition: parent must be non-null when attachToParent is true, otherwise the addView
    // call throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Attachment happens before binding, so if a required view is missing, bind throws after the
    // root has already been added to the parent.
    return bind(root);
  }

  /**
   * Accepts any view, but it must be this layout's root. The lookups search beneath it, and the
   * final cast requires a ScrollView. This method never returns null.
   */
  @NonNull
  public static DialogQuickNoteSettingsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Any failed lookup breaks out of this block, which skips the return and falls through to the
    // throw while id still holds the failing id. For example, if qnHeightSeekBar is absent, the
    // first sixteen lookups succeed, id becomes R.id.qnHeightSeekBar, the break runs, and the
    // message names that id; the views after it are never looked up.
    missingId: {
      // Lookups follow the same order as the fields, so when several views are absent only the
      // first one in this order is reported.
      id = R.id.qnAccessibilityCard;
      // findChildViewById returns null instead of throwing when nothing beneath the root has this
      // id. Its generic return lets the result be assigned without an explicit cast, but a view of
      // a different class under this id fails here with a ClassCastException.
      MaterialCardView qnAccessibilityCard = ViewBindings.findChildViewById(rootView, id);
      if (qnAccessibilityCard == null) {
        break missingId;
      }

      id = R.id.qnAccessibilityChevron;
      TextView qnAccessibilityChevron = ViewBindings.findChildViewById(rootView, id);
      if (qnAccessibilityChevron == null) {
        break missingId;
      }

      id = R.id.qnAccessibilityHeader;
      LinearLayout qnAccessibilityHeader = ViewBindings.findChildViewById(rootView, id);
      if (qnAccessibilityHeader == null) {
        break missingId;
      }

      id = R.id.qnAgentComsAutoSendSwitch;
      SwitchCompat qnAgentComsAutoSendSwitch = ViewBindings.findChildViewById(rootView, id);
      if (qnAgentComsAutoSendSwitch == null) {
        break missingId;
      }

      id = R.id.qnAgentComsCard;
      MaterialCardView qnAgentComsCard = ViewBindings.findChildViewById(rootView, id);
      if (qnAgentComsCard == null) {
        break missingId;
      }

      id = R.id.qnAgentComsChevron;
      TextView qnAgentComsChevron = ViewBindings.findChildViewById(rootView, id);
      if (qnAgentComsChevron == null) {
        break missingId;
      }

      id = R.id.qnAgentComsEnabledSwitch;
      SwitchCompat qnAgentComsEnabledSwitch = ViewBindings.findChildViewById(rootView, id);
      if (qnAgentComsEnabledSwitch == null) {
        break missingId;
      }

      id = R.id.qnAgentComsFullSettingsBtn;
      Button qnAgentComsFullSettingsBtn = ViewBindings.findChildViewById(rootView, id);
      if (qnAgentComsFullSettingsBtn == null) {
        break missingId;
      }

      id = R.id.qnAgentComsHeader;
      LinearLayout qnAgentComsHeader = ViewBindings.findChildViewById(rootView, id);
      if (qnAgentComsHeader == null) {
        break missingId;
      }

      id = R.id.qnAgentComsImagesSwitch;
      SwitchCompat qnAgentComsImagesSwitch = ViewBindings.findChildViewById(rootView, id);
      if (qnAgentComsImagesSwitch == null) {
        break missingId;
      }

      id = R.id.qnBrowseNotesBtn;
      Button qnBrowseNotesBtn = ViewBindings.findChildViewById(rootView, id);
      if (qnBrowseNotesBtn == null) {
        break missingId;
      }

      id = R.id.qnClearOnSaveSwitch;
      SwitchCompat qnClearOnSaveSwitch = ViewBindings.findChildViewById(rootView, id);
      if (qnClearOnSaveSwitch == null) {
        break missingId;
      }

      id = R.id.qnContinuousSwitch;
      SwitchCompat qnContinuousSwitch = ViewBindings.findChildViewById(rootView, id);
      if (qnContinuousSwitch == null) {
        break missingId;
      }

      id = R.id.qnCopySwitch;
      SwitchCompat qnCopySwitch = ViewBindings.findChildViewById(rootView, id);
      if (qnCopySwitch == null) {
        break missingId;
      }

      id = R.id.qnDraftPersistenceSwitch;
      SwitchCompat qnDraftPersistenceSwitch = ViewBindings.findChildViewById(rootView, id);
      if (qnDraftPersistenceSwitch == null) {
        break missingId;
      }

      id = R.id.qnHeightLabel;
      TextView qnHeightLabel = ViewBindings.findChildViewById(rootView, id);
      if (qnHeightLabel == null) {
        break missingId;
      }

      id = R.id.qnHeightSeekBar;
      SeekBar qnHeightSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (qnHeightSeekBar == null) {
        break missingId;
      }

      id = R.id.qnKeyboardModeRadio;
      RadioButton qnKeyboardModeRadio = ViewBindings.findChildViewById(rootView, id);
      if (qnKeyboardModeRadio == null) {
        break missingId;
      }

      id = R.id.qnNotesCard;
      MaterialCardView qnNotesCard = ViewBindings.findChildViewById(rootView, id);
      if (qnNotesCard == null) {
        break missingId;
      }

      id = R.id.qnNotesChevron;
      TextView qnNotesChevron = ViewBindings.findChildViewById(rootView, id);
      if (qnNotesChevron == null) {
        break missingId;
      }

      id = R.id.qnNotesHeader;
      LinearLayout qnNotesHeader = ViewBindings.findChildViewById(rootView, id);
      if (qnNotesHeader == null) {
        break missingId;
      }

      id = R.id.qnPaddingLabel;
      TextView qnPaddingLabel = ViewBindings.findChildViewById(rootView, id);
      if (qnPaddingLabel == null) {
        break missingId;
      }

      id = R.id.qnPaddingSeekBar;
      SeekBar qnPaddingSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (qnPaddingSeekBar == null) {
        break missingId;
      }

      id = R.id.qnPttSwitch;
      SwitchCompat qnPttSwitch = ViewBindings.findChildViewById(rootView, id);
      if (qnPttSwitch == null) {
        break missingId;
      }

      id = R.id.qnSaveCard;
      MaterialCardView qnSaveCard = ViewBindings.findChildViewById(rootView, id);
      if (qnSaveCard == null) {
        break missingId;
      }

      id = R.id.qnSaveChevron;
      TextView qnSaveChevron = ViewBindings.findChildViewById(rootView, id);
      if (qnSaveChevron == null) {
        break missingId;
      }

      id = R.id.qnSaveHeader;
      LinearLayout qnSaveHeader = ViewBindings.findChildViewById(rootView, id);
      if (qnSaveHeader == null) {
        break missingId;
      }

      id = R.id.qnSaveNewSwitch;
      SwitchCompat qnSaveNewSwitch = ViewBindings.findChildViewById(rootView, id);
      if (qnSaveNewSwitch == null) {
        break missingId;
      }

      id = R.id.qnScrollbarSwitch;
      SwitchCompat qnScrollbarSwitch = ViewBindings.findChildViewById(rootView, id);
      if (qnScrollbarSwitch == null) {
        break missingId;
      }

      id = R.id.qnSelectAllSwitch;
      SwitchCompat qnSelectAllSwitch = ViewBindings.findChildViewById(rootView, id);
      if (qnSelectAllSwitch == null) {
        break missingId;
      }

      id = R.id.qnSpeechCard;
      MaterialCardView qnSpeechCard = ViewBindings.findChildViewById(rootView, id);
      if (qnSpeechCard == null) {
        break missingId;
      }

      id = R.id.qnSpeechChevron;
      TextView qnSpeechChevron = ViewBindings.findChildViewById(rootView, id);
      if (qnSpeechChevron == null) {
        break missingId;
      }

      id = R.id.qnSpeechHeader;
      LinearLayout qnSpeechHeader = ViewBindings.findChildViewById(rootView, id);
      if (qnSpeechHeader == null) {
        break missingId;
      }

      id = R.id.qnSpeechModeRadio;
      RadioButton qnSpeechModeRadio = ViewBindings.findChildViewById(rootView, id);
      if (qnSpeechModeRadio == null) {
        break missingId;
      }

      // This is the last lookup. Only after it succeeds are all thirty-five views known to be
      // non-null.
      id = R.id.qnTimestampSwitch;
      SwitchCompat qnTimestampSwitch = ViewBindings.findChildViewById(rootView, id);
      if (qnTimestampSwitch == null) {
        break missingId;
      }

      // The cast throws a ClassCastException if the root is not a ScrollView, even though every
      // child lookup succeeded.
      return new DialogQuickNoteSettingsBinding((ScrollView) rootView, qnAccessibilityCard,
          qnAccessibilityChevron, qnAccessibilityHeader, qnAgentComsAutoSendSwitch,
          qnAgentComsCard, qnAgentComsChevron, qnAgentComsEnabledSwitch, qnAgentComsFullSettingsBtn,
          qnAgentComsHeader, qnAgentComsImagesSwitch, qnBrowseNotesBtn, qnClearOnSaveSwitch,
          qnContinuousSwitch, qnCopySwitch, qnDraftPersistenceSwitch, qnHeightLabel,
          qnHeightSeekBar, qnKeyboardModeRadio, qnNotesCard, qnNotesChevron, qnNotesHeader,
          qnPaddingLabel, qnPaddingSeekBar, qnPttSwitch, qnSaveCard, qnSaveChevron, qnSaveHeader,
          qnSaveNewSwitch, qnScrollbarSwitch, qnSelectAllSwitch, qnSpeechCard, qnSpeechChevron,
          qnSpeechHeader, qnSpeechModeRadio, qnTimestampSwitch);
    }
    // Turns the failing id into its full resource name in package:type/entry form. This itself
    // throws Resources.NotFoundException if the id is not known to the root's resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers get this exception rather than a partly filled binding, so code that wants to
    // recover from a missing view must catch NullPointerException.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
