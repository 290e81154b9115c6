/*
 * Holds typed references to the views of the item_note layout, whose root is a CardView, so
 * callers can reach its title, text fields, sync and pin markers, tag container, selection
 * checkbox and action buttons without looking each one up. The inflate overloads build the view
 * tree from R.layout.item_note and hand it to bind. bind locates the seventeen required children
 * by id and passes them, with the root, to the private constructor. Fields are final and set once,
 * and any required child absent from the tree makes bind throw instead of returning a partial
 * binding.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class ItemNoteBinding implements ViewBinding {
  /**
   * Root of the bound tree. bind casts the given view to CardView, so a layout with a different
   * root type fails there with a ClassCastException.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final LinearLayout itemNoteActionsGrid;

  @NonNull
  public final TextView itemNoteBodyFull;

  @NonNull
  public final TextView itemNoteCreated;

  @NonNull
  public final Button itemNoteDeleteBtn;

  @NonNull
  public final Button itemNoteEditBtn;

  @NonNull
  public final TextView itemNoteEdited;

  @NonNull
  public final TextView itemNoteExpandHint;

  @NonNull
  public final Button itemNoteExportBtn;

  @NonNull
  public final TextView itemNotePinIndicator;

  @NonNull
  public final CheckBox itemNoteSelectCheckbox;

  @NonNull
  public final Button itemNoteShareBtn;

  @NonNull
  public final TextView itemNoteSnippet;

  @NonNull
  public final TextView itemNoteStatus;

  @NonNull
  public final TextView itemNoteSyncBadge;

  @NonNull
  public final TextView itemNoteSyncedIcon;

  @NonNull
  public final LinearLayout itemNoteTagsContainer;

  @NonNull
  public final TextView itemNoteTitle;

  private ItemNoteBinding(@NonNull CardView rootView, @NonNull LinearLayout itemNoteActionsGrid,
      @NonNull TextView itemNoteBodyFull, @NonNull TextView itemNoteCreated,
      @NonNull Button itemNoteDeleteBtn, @NonNull Button itemNoteEditBtn,
      @NonNull TextView itemNoteEdited, @NonNull TextView itemNoteExpandHint,
      @NonNull Button itemNoteExportBtn, @NonNull TextView itemNotePinIndicator,
      @NonNull CheckBox itemNoteSelectCheckbox, @NonNull Button itemNoteShareBtn,
      @NonNull TextView itemNoteSnippet, @NonNull TextView itemNoteStatus,
      @NonNull TextView itemNoteSyncBadge, @NonNull TextView itemNoteSyncedIcon,
      @NonNull LinearLayout itemNoteTagsContainer, @NonNull TextView itemNoteTitle) {
    this.rootView = rootView;
    this.itemNoteActionsGrid = itemNoteActionsGrid;
    this.itemNoteBodyFull = itemNoteBodyFull;
    this.itemNoteCreated = itemNoteCreated;
    this.itemNoteDeleteBtn = itemNoteDeleteBtn;
    this.itemNoteEditBtn = itemNoteEditBtn;
    this.itemNoteEdited = itemNoteEdited;
    this.itemNoteExpandHint = itemNoteExpandHint;
    this.itemNoteExportBtn = itemNoteExportBtn;
    this.itemNotePinIndicator = itemNotePinIndicator;
    this.itemNoteSelectCheckbox = itemNoteSelectCheckbox;
    this.itemNoteShareBtn = itemNoteShareBtn;
    this.itemNoteSnippet = itemNoteSnippet;
    this.itemNoteStatus = itemNoteStatus;
    this.itemNoteSyncBadge = itemNoteSyncBadge;
    this.itemNoteSyncedIcon = itemNoteSyncedIcon;
    this.itemNoteTagsContainer = itemNoteTagsContainer;
    this.itemNoteTitle = itemNoteTitle;
  }

  /**
   * Returns the same CardView that was passed to bind; this is the view to place into a parent or
   * list cell.
   */
  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root gets no layout params from a container;
   * use the three-argument form when a parent is known.
   */
  @NonNull
  public static ItemNoteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates R.layout.item_note and binds it. Passing parent lets the inflater build layout params
   * suited to that container even when the view is not attached to it.
   */
  @NonNull
  public static ItemNoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here so that inflate returns the layout root itself rather than
    // parent; attaching, if requested, happens on the next lines.
    View root = inflater.inflate(R.layout.item_note, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, since addView is called on it.
      parent.addView(root);
    }
    // Binding runs after any attachment, so if a child is missing, the exception is thrown after
    // the view has already been added to parent.
    return bind(root);
  }

  @NonNull
  public static ItemNoteBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always holds the id being looked up, so a break out of this block leaves the failing id
    // for the error message below. Example: if every lookup before itemNoteDeleteBtn succeeds but
    // that button is absent, the block exits with id equal to R.id.itemNoteDeleteBtn, and the
    // later views are never searched.
    missingId: {
      id = R.id.itemNoteActionsGrid;
      // ViewBindings.findChildViewById searches beneath rootView and returns null, rather than
      // throwing, when nothing has this id.
      LinearLayout itemNoteActionsGrid = ViewBindings.findChildViewById(rootView, id);
      if (itemNoteActionsGrid == null) {
        break missingId;
      }

      id = R.id.itemNoteBodyFull;
      TextView itemNoteBodyFull = ViewBindings.findChildViewById(rootView, id);
      if (itemNoteBodyFull == null) {
        break missingId;
      }

      id = R.id.itemNoteCreated;
      TextView itemNoteCreated = ViewBindings.findChildViewById(rootView, id);
      if (itemNoteCreated == null) {
        break missingId;
      }

      id = R.id.itemNoteDeleteBtn;
      Button itemNoteDeleteBtn = ViewBindings.findChildViewById(rootView, id);
      if (itemNoteDeleteBtn == null) {
        break missingId;
      }

      id = R.id.itemNoteEditBtn;
      Button itemNoteEditBtn = ViewBindings.findChildViewById(rootView, id);
      if (itemNoteEditBtn == null) {
        break missingId;
      }

      id = R.id.itemNoteEdited;
      TextView itemNoteEdited = ViewBindings.findChildViewById(rootView, id);
      if (itemNoteEdited == null) {
        break missingId;
      }

      id = R.id.itemNoteExpandHint;
      TextView itemNoteExpandHint = ViewBindings.findChildViewById(rootView, id);
      if (itemNoteExpandHint == null) {
        break missingId;
      }

      id = R.id.itemNoteExportBtn;
      Button itemNoteExportBtn = ViewBindings.findChildViewById(rootView, id);
      if (itemNoteExportBtn == null) {
        break missingId;
      }

      id = R.id.itemNotePinIndicator;
      TextView itemNotePinIndicator = ViewBindings.findChildViewById(rootView, id);
      if (itemNotePinIndicator == null) {
        break missingId;
      }

      id = R.id.itemNoteSelectCheckbox;
      CheckBox itemNoteSelectCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (itemNoteSelectCheckbox == null) {
        break missingId;
      }

      id = R.id.itemNoteShareBtn;
      Button itemNoteShareBtn = ViewBindings.findChildViewById(rootView, id);
      if (itemNoteShareBtn == null) {
        break missingId;
      }

      id = R.id.itemNoteSnippet;
      TextView itemNoteSnippet = ViewBindings.findChildViewById(rootView, id);
      if (itemNoteSnippet == null) {
        break missingId;
      }

      id = R.id.itemNoteStatus;
      TextView itemNoteStatus = ViewBindings.findChildViewById(rootView, id);
      if (itemNoteStatus == null) {
        break missingId;
      }

      id = R.id.itemNoteSyncBadge;
      TextView itemNoteSyncBadge = ViewBindings.findChildViewById(rootView, id);
      if (itemNoteSyncBadge == null) {
        break missingId;
      }

      id = R.id.itemNoteSyncedIcon;
      TextView itemNoteSyncedIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemNoteSyncedIcon == null) {
        break missingId;
      }

      id = R.id.itemNoteTagsContainer;
      LinearLayout itemNoteTagsContainer = ViewBindings.findChildViewById(rootView, id);
      if (itemNoteTagsContainer == null) {
        break missingId;
      }

      id = R.id.itemNoteTitle;
      TextView itemNoteTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemNoteTitle == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups succeeded; the cast requires the root to be a
      // CardView.
      return new ItemNoteBinding((CardView) rootView, itemNoteActionsGrid, itemNoteBodyFull,
          itemNoteCreated, itemNoteDeleteBtn, itemNoteEditBtn, itemNoteEdited, itemNoteExpandHint,
          itemNoteExportBtn, itemNotePinIndicator, itemNoteSelectCheckbox, itemNoteShareBtn,
          itemNoteSnippet, itemNoteStatus, itemNoteSyncBadge, itemNoteSyncedIcon,
          itemNoteTagsContainer, itemNoteTitle);
    }
    // Turns the failing numeric id into its resource name, in package:type/entry form, so the
    // exception names the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    // Lookups run in the order listed, so only the first absent view is reported even if several
    // are missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
