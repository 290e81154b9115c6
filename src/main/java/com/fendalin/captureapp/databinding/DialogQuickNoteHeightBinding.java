/*
 * Binds the dialog_quick_note_height layout, whose LinearLayout root must hold a TextView and a
 * SeekBar under the ids bind looks up. inflate creates the tree and passes its root to bind, which
 * checks the label first, then the SeekBar, and throws NullPointerException for the first one
 * missing.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class DialogQuickNoteHeightBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView quickNoteHeightLabel;

  /**
   * The binding sets no range or progress and adds no change listener; keeping the label in step
   * with the SeekBar is up to the caller.
   */
  @NonNull
  public final SeekBar quickNoteHeightSeekBar;

  private DialogQuickNoteHeightBinding(@NonNull LinearLayout rootView,
      @NonNull TextView quickNoteHeightLabel, @NonNull SeekBar quickNoteHeightSeekBar) {
    this.rootView = rootView;
    this.quickNoteHeightLabel = quickNoteHeightLabel;
    this.quickNoteHeightSeekBar = quickNoteHeightSeekBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogQuickNoteHeightBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogQuickNoteHeightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout root rather than the parent; a true
    // attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_quick_note_height, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogQuickNoteHeightBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.quickNoteHeightLabel;
      TextView quickNoteHeightLabel = ViewBindings.findChildViewById(rootView, id);
      if (quickNoteHeightLabel == null) {
        break missingId;
      }

      id = R.id.quickNoteHeightSeekBar;
      SeekBar quickNoteHeightSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (quickNoteHeightSeekBar == null) {
        break missingId;
      }

      // Reached only when both lookups succeeded; the cast throws ClassCastException if the root
      // is not a LinearLayout.
      return new DialogQuickNoteHeightBinding((LinearLayout) rootView, quickNoteHeightLabel,
          quickNoteHeightSeekBar);
    }
    // The message reads e.g. "Missing required view with ID:
    // com.fendalin.captureapp:id/quickNoteHeightSeekBar".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
