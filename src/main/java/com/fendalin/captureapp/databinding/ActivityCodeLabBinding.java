/*
 * Holds direct references to the views of the code-lab screen layout: a toolbar, a header card, an
 * editor, two text views, six buttons and a floating action button. Both inflate methods create
 * the view tree and then hand it to bind. Callers that already have a tree can call bind directly.
 * bind resolves every child id before it builds the instance, so a finished binding never holds a
 * partly filled set of views. The references are final and are never looked up again, so changing
 * the layout means changing the lookups here to match.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fendalin.captureapp.R;

/**
 * Its constructor is private, so bind is the only way to get an instance, and every field is
 * non-null once one exists.
 */
public final class ActivityCodeLabBinding implements ViewBinding {
  /**
   * The top view of the layout, returned by getRoot; bind casts it from its argument rather than
   * finding it by id.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button codeLabClearOutput;

  @NonNull
  public final EditText codeLabEditor;

  @NonNull
  public final TextView codeLabFileLabel;

  @NonNull
  public final Button codeLabOpen;

  @NonNull
  public final TextView codeLabOutput;

  @NonNull
  public final Button codeLabRunLocal;

  @NonNull
  public final Button codeLabRunRemote;

  @NonNull
  public final Button codeLabSave;

  @NonNull
  public final Toolbar codeLabToolbar;

  @NonNull
  public final CardView headerCard;

  @NonNull
  public final FloatingActionButton quickAddFab;

  private ActivityCodeLabBinding(@NonNull FrameLayout rootView, @NonNull Button codeLabClearOutput,
      @NonNull EditText codeLabEditor, @NonNull TextView codeLabFileLabel,
      @NonNull Button codeLabOpen, @NonNull TextView codeLabOutput, @NonNull Button codeLabRunLocal,
      @NonNull Button codeLabRunRemote, @NonNull Button codeLabSave,
      @NonNull Toolbar codeLabToolbar, @NonNull CardView headerCard,
      @NonNull FloatingActionButton quickAddFab) {
    this.rootView = rootView;
    this.codeLabClearOutput = codeLabClearOutput;
    this.codeLabEditor = codeLabEditor;
    this.codeLabFileLabel = codeLabFileLabel;
    this.codeLabOpen = codeLabOpen;
    this.codeLabOutput = codeLabOutput;
    this.codeLabRunLocal = codeLabRunLocal;
    this.codeLabRunRemote = codeLabRunRemote;
    this.codeLabSave = codeLabSave;
    this.codeLabToolbar = codeLabToolbar;
    this.headerCard = headerCard;
    this.quickAddFab = quickAddFab;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCodeLabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCodeLabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching is requested. The parent still supplies layout params, and
    // the call returns the inflated root itself; passing true would return parent, and bind would
    // then search the wrong view.
    View root = inflater.inflate(R.layout.activity_code_lab, parent, false);
    // The view is attached by hand here; passing true with a null parent throws
    // NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCodeLabBinding bind(@NonNull View rootView) {
    // Each lookup that fails leaves the block with its id for the error message.
    int id;
    missingId: {
      id = R.id.codeLabClearOutput;
      // findChildViewById searches below rootView, not rootView itself. Assigning its generic
      // result to a Button local inserts a cast, so a view with this id but a different class
      // fails with ClassCastException instead of the missing-id error.
      Button codeLabClearOutput = ViewBindings.findChildViewById(rootView, id);
      if (codeLabClearOutput == null) {
        break missingId;
      }

      id = R.id.codeLabEditor;
      EditText codeLabEditor = ViewBindings.findChildViewById(rootView, id);
      if (codeLabEditor == null) {
        break missingId;
      }

      id = R.id.codeLabFileLabel;
      TextView codeLabFileLabel = ViewBindings.findChildViewById(rootView, id);
      if (codeLabFileLabel == null) {
        break missingId;
      }

      id = R.id.codeLabOpen;
      Button codeLabOpen = ViewBindings.findChildViewById(rootView, id);
      if (codeLabOpen == null) {
        break missingId;
      }

      id = R.id.codeLabOutput;
      TextView codeLabOutput = ViewBindings.findChildViewById(rootView, id);
      if (codeLabOutput == null) {
        break missingId;
      }

      id = R.id.codeLabRunLocal;
      Button codeLabRunLocal = ViewBindings.findChildViewById(rootView, id);
      if (codeLabRunLocal == null) {
        break missingId;
      }

      id = R.id.codeLabRunRemote;
      Button codeLabRunRemote = ViewBindings.findChildViewById(rootView, id);
      if (codeLabRunRemote == null) {
        break missingId;
      }

      id = R.id.codeLabSave;
      Button codeLabSave = ViewBindings.findChildViewById(rootView, id);
      if (codeLabSave == null) {
        break missingId;
      }

      id = R.id.codeLabToolbar;
      Toolbar codeLabToolbar = ViewBindings.findChildViewById(rootView, id);
      if (codeLabToolbar == null) {
        break missingId;
      }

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

      // Reached only when every lookup succeeded; the cast throws ClassCastException if the
      // layout's top view is not a FrameLayout.
      return new ActivityCodeLabBinding((FrameLayout) rootView, codeLabClearOutput, codeLabEditor,
          codeLabFileLabel, codeLabOpen, codeLabOutput, codeLabRunLocal, codeLabRunRemote,
          codeLabSave, codeLabToolbar, headerCard, quickAddFab);
    }
    // Reached only through a break, with id still holding the failed lookup; getResourceName
    // expands it into the full package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
