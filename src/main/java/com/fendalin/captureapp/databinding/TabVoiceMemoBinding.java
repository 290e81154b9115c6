/*
 * Wraps the view tree of the tab_voice_memo layout, holding typed, non-null references to eighteen
 * child controls plus its ScrollView root, so callers can reach them without repeated lookups. An
 * instance comes from inflate, which inflates the layout and hands the root to bind, or from bind
 * called directly on a tree the caller already holds. bind resolves the children by id in a fixed
 * order. It either builds the binding or throws an error naming the first id it could not find.
 * All references are final and never change after construction.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class TabVoiceMemoBinding implements ViewBinding {
  /**
   * The layout's top view, which bind casts to ScrollView; it is the same object exposed as
   * voiceMemoTabContent.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button voiceHotwordExportBtn;

  @NonNull
  public final EditText voiceHotwordInput;

  @NonNull
  public final CheckBox voiceHotwordListenCycleSoundCheck;

  @NonNull
  public final Button voiceHotwordPauseBtn;

  @NonNull
  public final EditText voiceHotwordSavePhraseInput;

  @NonNull
  public final Button voiceHotwordStartBtn;

  @NonNull
  public final TextView voiceHotwordStatusText;

  @NonNull
  public final Button voiceHotwordStopBtn;

  @NonNull
  public final EditText voiceHotwordStopWordInput;

  @NonNull
  public final Button voiceHotwordTranscriptClearBtn;

  @NonNull
  public final TextView voiceHotwordTranscriptEntryCount;

  @NonNull
  public final TextView voiceHotwordTranscriptLog;

  @NonNull
  public final Button voiceHotwordTranscriptSaveBtn;

  @NonNull
  public final Button voiceMemoManualPlayBtn;

  @NonNull
  public final Button voiceMemoManualRecordBtn;

  @NonNull
  public final Button voiceMemoManualSaveBtn;

  @NonNull
  public final TextView voiceMemoManualStatusText;

  @NonNull
  public final Button voiceMemoManualStopBtn;

  /**
   * Not looked up by id: bind assigns the root itself here, so this field and getRoot() return one
   * and the same view.
   */
  @NonNull
  public final ScrollView voiceMemoTabContent;

  /**
   * Private, so instances come only from bind, which has already checked every child for null; the
   * constructor just stores the references.
   */
  private TabVoiceMemoBinding(@NonNull ScrollView rootView, @NonNull Button voiceHotwordExportBtn,
      @NonNull EditText voiceHotwordInput, @NonNull CheckBox voiceHotwordListenCycleSoundCheck,
      @NonNull Button voiceHotwordPauseBtn, @NonNull EditText voiceHotwordSavePhraseInput,
      @NonNull Button voiceHotwordStartBtn, @NonNull TextView voiceHotwordStatusText,
      @NonNull Button voiceHotwordStopBtn, @NonNull EditText voiceHotwordStopWordInput,
      @NonNull Button voiceHotwordTranscriptClearBtn,
      @NonNull TextView voiceHotwordTranscriptEntryCount,
      @NonNull TextView voiceHotwordTranscriptLog, @NonNull Button voiceHotwordTranscriptSaveBtn,
      @NonNull Button voiceMemoManualPlayBtn, @NonNull Button voiceMemoManualRecordBtn,
      @NonNull Button voiceMemoManualSaveBtn, @NonNull TextView voiceMemoManualStatusText,
      @NonNull Button voiceMemoManualStopBtn, @NonNull ScrollView voiceMemoTabContent) {
    this.rootView = rootView;
    this.voiceHotwordExportBtn = voiceHotwordExportBtn;
    this.voiceHotwordInput = voiceHotwordInput;
    this.voiceHotwordListenCycleSoundCheck = voiceHotwordListenCycleSoundCheck;
    this.voiceHotwordPauseBtn = voiceHotwordPauseBtn;
    this.voiceHotwordSavePhraseInput = voiceHotwordSavePhraseInput;
    this.voiceHotwordStartBtn = voiceHotwordStartBtn;
    this.voiceHotwordStatusText = voiceHotwordStatusText;
    this.voiceHotwordStopBtn = voiceHotwordStopBtn;
    this.voiceHotwordStopWordInput = voiceHotwordStopWordInput;
    this.voiceHotwordTranscriptClearBtn = voiceHotwordTranscriptClearBtn;
    this.voiceHotwordTranscriptEntryCount = voiceHotwordTranscriptEntryCount;
    this.voiceHotwordTranscriptLog = voiceHotwordTranscriptLog;
    this.voiceHotwordTranscriptSaveBtn = voiceHotwordTranscriptSaveBtn;
    this.voiceMemoManualPlayBtn = voiceMemoManualPlayBtn;
    this.voiceMemoManualRecordBtn = voiceMemoManualRecordBtn;
    this.voiceMemoManualSaveBtn = voiceMemoManualSaveBtn;
    this.voiceMemoManualStatusText = voiceMemoManualStatusText;
    this.voiceMemoManualStopBtn = voiceMemoManualStopBtn;
    this.voiceMemoTabContent = voiceMemoTabContent;
  }

  /**
   * Narrows the ViewBinding return type to ScrollView, so callers need no cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * With a null parent the inflater builds no LayoutParams for the root from its layout
   * attributes, and the caller must attach the returned root to a container itself.
   */
  @NonNull
  public static TabVoiceMemoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabVoiceMemoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false so the inflater returns the layout's own root rather than
    // the parent, which is what bind needs; a non-null parent here only shapes the root's
    // LayoutParams.
    View root = inflater.inflate(R.layout.tab_voice_memo, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, since addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any tree whose top view is a ScrollView with descendants carrying the eighteen ids
   * below. findChildViewById searches the root's children and their subtrees, not the root itself,
   * which is why the root is taken by cast rather than by id.
   */
  @NonNull
  public static TabVoiceMemoBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id" for the error below.
    int id;
    missingId: {
      // Lookups run in this fixed order and stop at the first miss. If both voiceHotwordInput and
      // voiceMemoManualStopBtn are absent, the error names only voiceHotwordInput.
      id = R.id.voiceHotwordExportBtn;
      Button voiceHotwordExportBtn = ViewBindings.findChildViewById(rootView, id);
      if (voiceHotwordExportBtn == null) {
        break missingId;
      }

      id = R.id.voiceHotwordInput;
      EditText voiceHotwordInput = ViewBindings.findChildViewById(rootView, id);
      if (voiceHotwordInput == null) {
        break missingId;
      }

      id = R.id.voiceHotwordListenCycleSoundCheck;
      CheckBox voiceHotwordListenCycleSoundCheck = ViewBindings.findChildViewById(rootView, id);
      if (voiceHotwordListenCycleSoundCheck == null) {
        break missingId;
      }

      id = R.id.voiceHotwordPauseBtn;
      Button voiceHotwordPauseBtn = ViewBindings.findChildViewById(rootView, id);
      if (voiceHotwordPauseBtn == null) {
        break missingId;
      }

      id = R.id.voiceHotwordSavePhraseInput;
      EditText voiceHotwordSavePhraseInput = ViewBindings.findChildViewById(rootView, id);
      if (voiceHotwordSavePhraseInput == null) {
        break missingId;
      }

      id = R.id.voiceHotwordStartBtn;
      Button voiceHotwordStartBtn = ViewBindings.findChildViewById(rootView, id);
      if (voiceHotwordStartBtn == null) {
        break missingId;
      }

      id = R.id.voiceHotwordStatusText;
      TextView voiceHotwordStatusText = ViewBindings.findChildViewById(rootView, id);
      if (voiceHotwordStatusText == null) {
        break missingId;
      }

      id = R.id.voiceHotwordStopBtn;
      Button voiceHotwordStopBtn = ViewBindings.findChildViewById(rootView, id);
      if (voiceHotwordStopBtn == null) {
        break missingId;
      }

      id = R.id.voiceHotwordStopWordInput;
      EditText voiceHotwordStopWordInput = ViewBindings.findChildViewById(rootView, id);
      if (voiceHotwordStopWordInput == null) {
        break missingId;
      }

      id = R.id.voiceHotwordTranscriptClearBtn;
      Button voiceHotwordTranscriptClearBtn = ViewBindings.findChildViewById(rootView, id);
      if (voiceHotwordTranscriptClearBtn == null) {
        break missingId;
      }

      id = R.id.voiceHotwordTranscriptEntryCount;
      TextView voiceHotwordTranscriptEntryCount = ViewBindings.findChildViewById(rootView, id);
      if (voiceHotwordTranscriptEntryCount == null) {
        break missingId;
      }

      id = R.id.voiceHotwordTranscriptLog;
      TextView voiceHotwordTranscriptLog = ViewBindings.findChildViewById(rootView, id);
      if (voiceHotwordTranscriptLog == null) {
        break missingId;
      }

      id = R.id.voiceHotwordTranscriptSaveBtn;
      Button voiceHotwordTranscriptSaveBtn = ViewBindings.findChildViewById(rootView, id);
      if (voiceHotwordTranscriptSaveBtn == null) {
        break missingId;
      }

      id = R.id.voiceMemoManualPlayBtn;
      Button voiceMemoManualPlayBtn = ViewBindings.findChildViewById(rootView, id);
      if (voiceMemoManualPlayBtn == null) {
        break missingId;
      }

      id = R.id.voiceMemoManualRecordBtn;
      Button voiceMemoManualRecordBtn = ViewBindings.findChildViewById(rootView, id);
      if (voiceMemoManualRecordBtn == null) {
        break missingId;
      }

      id = R.id.voiceMemoManualSaveBtn;
      Button voiceMemoManualSaveBtn = ViewBindings.findChildViewById(rootView, id);
      if (voiceMemoManualSaveBtn == null) {
        break missingId;
      }

      id = R.id.voiceMemoManualStatusText;
      TextView voiceMemoManualStatusText = ViewBindings.findChildViewById(rootView, id);
      if (voiceMemoManualStatusText == null) {
        break missingId;
      }

      id = R.id.voiceMemoManualStopBtn;
      Button voiceMemoManualStopBtn = ViewBindings.findChildViewById(rootView, id);
      if (voiceMemoManualStopBtn == null) {
        break missingId;
      }

      // A root that is not a ScrollView makes this cast throw ClassCastException, and that happens
      // only after all eighteen lookups have succeeded.
      ScrollView voiceMemoTabContent = (ScrollView) rootView;

      // The root is passed twice, once as rootView and once as voiceMemoTabContent, so both fields
      // refer to the same ScrollView.
      return new TabVoiceMemoBinding((ScrollView) rootView, voiceHotwordExportBtn, voiceHotwordInput,
          voiceHotwordListenCycleSoundCheck, voiceHotwordPauseBtn, voiceHotwordSavePhraseInput,
          voiceHotwordStartBtn, voiceHotwordStatusText, voiceHotwordStopBtn,
          voiceHotwordStopWordInput, voiceHotwordTranscriptClearBtn,
          voiceHotwordTranscriptEntryCount, voiceHotwordTranscriptLog, voiceHotwordTranscriptSaveBtn,
          voiceMemoManualPlayBtn, voiceMemoManualRecordBtn, voiceMemoManualSaveBtn,
          voiceMemoManualStatusText, voiceMemoManualStopBtn, voiceMemoTabContent);
    }
    // Reached only through a break, because the success path returns inside the block.
    // getResourceName turns the integer id into its package:type/entry name, so the message names
    // the missing view rather than showing a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // Fails at bind time when the layout lacks a required child, instead of leaving a null in a
    // field marked non-null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
