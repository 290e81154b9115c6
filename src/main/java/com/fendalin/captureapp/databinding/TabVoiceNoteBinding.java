/*
 * Wraps the view tree of the tab_voice_note layout, holding typed, non-null references to nine
 * child views plus its ScrollView root. inflate inflates the layout and passes the root to bind.
 * bind resolves each child by id in a fixed order and either builds the binding or throws an error
 * naming the first id it could not find. The references are final and are set once.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class TabVoiceNoteBinding implements ViewBinding {
  /**
   * Same object as voiceNoteTabContent; both come from casting the view handed to bind.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final RecyclerView voiceNoteListRecyclerView;

  @NonNull
  public final Button voiceNotePttBtn;

  @NonNull
  public final TextView voiceNoteSavedListExpandCollapse;

  @NonNull
  public final LinearLayout voiceNoteSavedListHeader;

  @NonNull
  public final ScrollView voiceNoteTabContent;

  @NonNull
  public final Button voiceNoteTranscribeBtn;

  @NonNull
  public final Button voiceNoteTranscriptionCopyBtn;

  @NonNull
  public final LinearLayout voiceNoteTranscriptionPreviewActions;

  @NonNull
  public final TextView voiceNoteTranscriptionPreviewText;

  @NonNull
  public final Button voiceNoteTranscriptionSaveAsNoteBtn;

  /**
   * Private, so only bind creates instances, and only after every lookup has returned a view.
   */
  private TabVoiceNoteBinding(@NonNull ScrollView rootView,
      @NonNull RecyclerView voiceNoteListRecyclerView, @NonNull Button voiceNotePttBtn,
      @NonNull TextView voiceNoteSavedListExpandCollapse,
      @NonNull LinearLayout voiceNoteSavedListHeader, @NonNull ScrollView voiceNoteTabContent,
      @NonNull Button voiceNoteTranscribeBtn, @NonNull Button voiceNoteTranscriptionCopyBtn,
      @NonNull LinearLayout voiceNoteTranscriptionPreviewActions,
      @NonNull TextView voiceNoteTranscriptionPreviewText,
      @NonNull Button voiceNoteTranscriptionSaveAsNoteBtn) {
    this.rootView = rootView;
    this.voiceNoteListRecyclerView = voiceNoteListRecyclerView;
    this.voiceNotePttBtn = voiceNotePttBtn;
    this.voiceNoteSavedListExpandCollapse = voiceNoteSavedListExpandCollapse;
    this.voiceNoteSavedListHeader = voiceNoteSavedListHeader;
    this.voiceNoteTabContent = voiceNoteTabContent;
    this.voiceNoteTranscribeBtn = voiceNoteTranscribeBtn;
    this.voiceNoteTranscriptionCopyBtn = voiceNoteTranscriptionCopyBtn;
    this.voiceNoteTranscriptionPreviewActions = voiceNoteTranscriptionPreviewActions;
    this.voiceNoteTranscriptionPreviewText = voiceNoteTranscriptionPreviewText;
    this.voiceNoteTranscriptionSaveAsNoteBtn = voiceNoteTranscriptionSaveAsNoteBtn;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no parent-derived LayoutParams and the caller
   * attaches it to a container itself.
   */
  @NonNull
  public static TabVoiceNoteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabVoiceNoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so the inflater returns the layout's own root instead of
    // parent; parent, if given, only shapes the root's LayoutParams.
    View root = inflater.inflate(R.layout.tab_voice_note, parent, false);
    // attachToParent true requires a non-null parent, since addView is then called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findChildViewById searches below the root, not the root itself, so the root enters by cast
   * instead of by id, and the first missing id in lookup order is the one reported.
   */
  @NonNull
  public static TabVoiceNoteBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id" for the error below.
    int id;
    missingId: {
      id = R.id.voiceNoteListRecyclerView;
      RecyclerView voiceNoteListRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (voiceNoteListRecyclerView == null) {
        break missingId;
      }

      id = R.id.voiceNotePttBtn;
      Button voiceNotePttBtn = ViewBindings.findChildViewById(rootView, id);
      if (voiceNotePttBtn == null) {
        break missingId;
      }

      id = R.id.voiceNoteSavedListExpandCollapse;
      TextView voiceNoteSavedListExpandCollapse = ViewBindings.findChildViewById(rootView, id);
      if (voiceNoteSavedListExpandCollapse == null) {
        break missingId;
      }

      id = R.id.voiceNoteSavedListHeader;
      LinearLayout voiceNoteSavedListHeader = ViewBindings.findChildViewById(rootView, id);
      if (voiceNoteSavedListHeader == null) {
        break missingId;
      }

      // This cast sits between lookups. A root that is not a ScrollView throws ClassCastException
      // once the first four ids are found, before voiceNoteTranscribeBtn and the later ids are
      // checked. So a tree with the wrong root type and no voiceNoteTranscribeBtn fails on the
      // cast, not on the id.
      ScrollView voiceNoteTabContent = (ScrollView) rootView;

      id = R.id.voiceNoteTranscribeBtn;
      Button voiceNoteTranscribeBtn = ViewBindings.findChildViewById(rootView, id);
      if (voiceNoteTranscribeBtn == null) {
        break missingId;
      }

      id = R.id.voiceNoteTranscriptionCopyBtn;
      Button voiceNoteTranscriptionCopyBtn = ViewBindings.findChildViewById(rootView, id);
      if (voiceNoteTranscriptionCopyBtn == null) {
        break missingId;
      }

      id = R.id.voiceNoteTranscriptionPreviewActions;
      LinearLayout voiceNoteTranscriptionPreviewActions = ViewBindings.findChildViewById(rootView, id);
      if (voiceNoteTranscriptionPreviewActions == null) {
        break missingId;
      }

      id = R.id.voiceNoteTranscriptionPreviewText;
      TextView voiceNoteTranscriptionPreviewText = ViewBindings.findChildViewById(rootView, id);
      if (voiceNoteTranscriptionPreviewText == null) {
        break missingId;
      }

      id = R.id.voiceNoteTranscriptionSaveAsNoteBtn;
      Button voiceNoteTranscriptionSaveAsNoteBtn = ViewBindings.findChildViewById(rootView, id);
      if (voiceNoteTranscriptionSaveAsNoteBtn == null) {
        break missingId;
      }

      // rootView and voiceNoteTabContent receive the same ScrollView, so getRoot() and the field
      // return one view.
      return new TabVoiceNoteBinding((ScrollView) rootView, voiceNoteListRecyclerView,
          voiceNotePttBtn, voiceNoteSavedListExpandCollapse, voiceNoteSavedListHeader,
          voiceNoteTabContent, voiceNoteTranscribeBtn, voiceNoteTranscriptionCopyBtn,
          voiceNoteTranscriptionPreviewActions, voiceNoteTranscriptionPreviewText,
          voiceNoteTranscriptionSaveAsNoteBtn);
    }
    // Reached only through a break, since the block returns on success. The id is turned into its
    // package:type/entry name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
