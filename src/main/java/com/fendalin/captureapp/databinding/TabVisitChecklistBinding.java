/*
 * Holds typed references to every view of the visit checklist tab layout, so callers can reach its
 * buttons, labels, item input and three recycler lists without looking up ids themselves. Callers
 * get an instance in one of two ways: inflate the layout through an inflate method, or pass an
 * already inflated root to bind. Both routes end in bind, which finds each view by id under the
 * root and hands them all to the private constructor. The root must be a ScrollView, and it also
 * fills the tab content field. A built instance only stores the references and keeps no other
 * state.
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
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

/**
 * Every field is final and set once in the constructor. Because bind rejects any missing view
 * before construction, no field of a built instance is null.
 */
public final class TabVisitChecklistBinding implements ViewBinding {
/**
 * The layout root. The same object is also stored in visitChecklistTabContent.
 */
@NonNull
private final ScrollView rootView;

@NonNull
public final Button visitAddTaskBtn;

@NonNull
public final Button visitChecklistAddBtn;

@NonNull
public final Button visitChecklistCheckAllBtn;

@NonNull
public final Button visitChecklistClearAllBtn;

@NonNull
public final TextView visitChecklistCurrentSiteLabel;

@NonNull
public final LinearLayout visitChecklistHeightControls;

@NonNull
public final Button visitChecklistHeightDec;

@NonNull
public final Button visitChecklistHeightInc;

@NonNull
public final TextView visitChecklistHeightLabel;

@NonNull
public final EditText visitChecklistItemInput;

@NonNull
public final Button visitChecklistLoadPresetBtn;

@NonNull
public final Button visitChecklistModeToggle;

@NonNull
public final RecyclerView visitChecklistRecyclerView;

@NonNull
public final Button visitChecklistSaveAsNoteBtn;

@NonNull
public final Button visitChecklistSavePresetBtn;

/**
 * Found under the root, so this scrolling container sits inside the root ScrollView.
 */
@NonNull
public final NestedScrollView visitChecklistScrollContainer;

@NonNull
public final LinearLayout visitChecklistSectionContent;

@NonNull
public final LinearLayout visitChecklistSectionHeader;

@NonNull
public final Button visitChecklistSitePickerBtn;

/**
 * Not looked up by id: bind assigns the root itself here, so this is the same ScrollView that
 * getRoot returns.
 */
@NonNull
public final ScrollView visitChecklistTabContent;

@NonNull
public final TextView visitChecklistToggle;

@NonNull
public final Button visitChecklistUncheckAllBtn;

@NonNull
public final Button visitSiteChecklistAddItemBtn;

@NonNull
public final RecyclerView visitSiteChecklistRecyclerView;

@NonNull
public final LinearLayout visitSiteChecklistSection;

@NonNull
public final TextView visitTaskBadge;

@NonNull
public final RecyclerView visitTaskRecyclerView;

@NonNull
public final LinearLayout visitTaskSection;

/**
 * Private, so bind is the only way to build an instance. It receives every view already checked
 * for null, in field order, and only stores them.
 */
private TabVisitChecklistBinding(@NonNull ScrollView rootView, @NonNull Button visitAddTaskBtn,
    @NonNull Button visitChecklistAddBtn, @NonNull Button visitChecklistCheckAllBtn,
    @NonNull Button visitChecklistClearAllBtn, @NonNull TextView visitChecklistCurrentSiteLabel,
    @NonNull LinearLayout visitChecklistHeightControls, @NonNull Button visitChecklistHeightDec,
    @NonNull Button visitChecklistHeightInc, @NonNull TextView visitChecklistHeightLabel,
    @NonNull EditText visitChecklistItemInput, @NonNull Button visitChecklistLoadPresetBtn,
    @NonNull Button visitChecklistModeToggle, @NonNull RecyclerView visitChecklistRecyclerView,
    @NonNull Button visitChecklistSaveAsNoteBtn, @NonNull Button visitChecklistSavePresetBtn,
    @NonNull NestedScrollView visitChecklistScrollContainer,
    @NonNull LinearLayout visitChecklistSectionContent, @NonNull LinearLayout visitChecklistSectionHeader,
    @NonNull Button visitChecklistSitePickerBtn, @NonNull ScrollView visitChecklistTabContent,
    @NonNull TextView visitChecklistToggle, @NonNull Button visitChecklistUncheckAllBtn,
    @NonNull Button visitSiteChecklistAddItemBtn,
    @NonNull RecyclerView visitSiteChecklistRecyclerView,
    @NonNull LinearLayout visitSiteChecklistSection, @NonNull TextView visitTaskBadge,
    @NonNull RecyclerView visitTaskRecyclerView, @NonNull LinearLayout visitTaskSection) {
  this.rootView = rootView;
  this.visitAddTaskBtn = visitAddTaskBtn;
  this.visitChecklistAddBtn = visitChecklistAddBtn;
  this.visitChecklistCheckAllBtn = visitChecklistCheckAllBtn;
  this.visitChecklistClearAllBtn = visitChecklistClearAllBtn;
  this.visitChecklistCurrentSiteLabel = visitChecklistCurrentSiteLabel;
  this.visitChecklistHeightControls = visitChecklistHeightControls;
  this.visitChecklistHeightDec = visitChecklistHeightDec;
  this.visitChecklistHeightInc = visitChecklistHeightInc;
  this.visitChecklistHeightLabel = visitChecklistHeightLabel;
  this.visitChecklistItemInput = visitChecklistItemInput;
  this.visitChecklistLoadPresetBtn = visitChecklistLoadPresetBtn;
  this.visitChecklistModeToggle = visitChecklistModeToggle;
  this.visitChecklistRecyclerView = visitChecklistRecyclerView;
  this.visitChecklistSaveAsNoteBtn = visitChecklistSaveAsNoteBtn;
  this.visitChecklistSavePresetBtn = visitChecklistSavePresetBtn;
  this.visitChecklistScrollContainer = visitChecklistScrollContainer;
  this.visitChecklistSectionContent = visitChecklistSectionContent;
  this.visitChecklistSectionHeader = visitChecklistSectionHeader;
  this.visitChecklistSitePickerBtn = visitChecklistSitePickerBtn;
  this.visitChecklistTabContent = visitChecklistTabContent;
  this.visitChecklistToggle = visitChecklistToggle;
  this.visitChecklistUncheckAllBtn = visitChecklistUncheckAllBtn;
  this.visitSiteChecklistAddItemBtn = visitSiteChecklistAddItemBtn;
  this.visitSiteChecklistRecyclerView = visitSiteChecklistRecyclerView;
  this.visitSiteChecklistSection = visitSiteChecklistSection;
  this.visitTaskBadge = visitTaskBadge;
  this.visitTaskRecyclerView = visitTaskRecyclerView;
  this.visitTaskSection = visitTaskSection;
}

@Override
@NonNull
public ScrollView getRoot() {
  // Returns the layout root, which is the same ScrollView as visitChecklistTabContent.
  return rootView;
}

@NonNull
public static TabVisitChecklistBinding inflate(@NonNull LayoutInflater inflater) {
  // Passes no parent and no attaching, so the root gets no layout params from a container, and the
  // caller must add getRoot() to one itself.
  return inflate(inflater, null, false);
}

/**
 * Inflates the tab layout and binds it in one step, optionally adding the root to parent.
 */
@NonNull
public static TabVisitChecklistBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // Always inflates with attaching off. The parent is then used only to build the root's layout
  // params, and the inflater returns the layout root rather than the parent; attaching is done by
  // hand below.
  View root = inflater.inflate(R.layout.tab_visit_checklist, parent, false);
  // When attachToParent is true, parent must not be null because addView is called on it directly.
  // With false, parent may be null.
  if (attachToParent) {
    parent.addView(root);
  }
  // The root may already have been added to parent when bind runs. A layout lacking a required id
  // therefore throws here after attaching.
  return bind(root);
}

/**
 * Accepts a root inflated from the tab layout elsewhere. It must be a ScrollView containing all
 * the listed ids.
 */
@NonNull
public static TabVisitChecklistBinding bind(@NonNull View rootView) {
  // Each lookup records its id so the first missing view can be reported below.
  int id;
  // Labelled block: a failed lookup breaks to the code after its closing brace, and the return at
  // its end is reached only when every lookup succeeds. The lookups run in the listed order, so
  // when several views are missing only the first in this order is reported.
  missingId: {
    id = R.id.visitAddTaskBtn;
    // findChildViewById searches below rootView and returns null when no view has the id. A view
    // with the right id but another class fails with a ClassCastException at this assignment, not
    // with the missing-id path.
    Button visitAddTaskBtn = ViewBindings.findChildViewById(rootView, id);
    if (visitAddTaskBtn == null) {
      break missingId;
    }

    id = R.id.visitChecklistAddBtn;
    Button visitChecklistAddBtn = ViewBindings.findChildViewById(rootView, id);
    if (visitChecklistAddBtn == null) {
      break missingId;
    }

    id = R.id.visitChecklistCheckAllBtn;
    Button visitChecklistCheckAllBtn = ViewBindings.findChildViewById(rootView, id);
    if (visitChecklistCheckAllBtn == null) {
      break missingId;
    }

    id = R.id.visitChecklistClearAllBtn;
    Button visitChecklistClearAllBtn = ViewBindings.findChildViewById(rootView, id);
    if (visitChecklistClearAllBtn == null) {
      break missingId;
    }

    id = R.id.visitChecklistCurrentSiteLabel;
    TextView visitChecklistCurrentSiteLabel = ViewBindings.findChildViewById(rootView, id);
    if (visitChecklistCurrentSiteLabel == null) {
      break missingId;
    }

    id = R.id.visitChecklistHeightControls;
    LinearLayout visitChecklistHeightControls = ViewBindings.findChildViewById(rootView, id);
    if (visitChecklistHeightControls == null) {
      break missingId;
    }

    id = R.id.visitChecklistHeightDec;
    Button visitChecklistHeightDec = ViewBindings.findChildViewById(rootView, id);
    if (visitChecklistHeightDec == null) {
      break missingId;
    }

    id = R.id.visitChecklistHeightInc;
    Button visitChecklistHeightInc = ViewBindings.findChildViewById(rootView, id);
    if (visitChecklistHeightInc == null) {
      break missingId;
    }

    id = R.id.visitChecklistHeightLabel;
    TextView visitChecklistHeightLabel = ViewBindings.findChildViewById(rootView, id);
    if (visitChecklistHeightLabel == null) {
      break missingId;
    }

    id = R.id.visitChecklistItemInput;
    EditText visitChecklistItemInput = ViewBindings.findChildViewById(rootView, id);
    if (visitChecklistItemInput == null) {
      break missingId;
    }

    id = R.id.visitChecklistLoadPresetBtn;
    Button visitChecklistLoadPresetBtn = ViewBindings.findChildViewById(rootView, id);
    if (visitChecklistLoadPresetBtn == null) {
      break missingId;
    }

    id = R.id.visitChecklistModeToggle;
    Button visitChecklistModeToggle = ViewBindings.findChildViewById(rootView, id);
    if (visitChecklistModeToggle == null) {
      break missingId;
    }

    id = R.id.visitChecklistRecyclerView;
    RecyclerView visitChecklistRecyclerView = ViewBindings.findChildViewById(rootView, id);
    if (visitChecklistRecyclerView == null) {
      break missingId;
    }

    id = R.id.visitChecklistSaveAsNoteBtn;
    Button visitChecklistSaveAsNoteBtn = ViewBindings.findChildViewById(rootView, id);
    if (visitChecklistSaveAsNoteBtn == null) {
      break missingId;
    }

    id = R.id.visitChecklistSavePresetBtn;
    Button visitChecklistSavePresetBtn = ViewBindings.findChildViewById(rootView, id);
    if (visitChecklistSavePresetBtn == null) {
      break missingId;
    }

    id = R.id.visitChecklistScrollContainer;
    NestedScrollView visitChecklistScrollContainer = ViewBindings.findChildViewById(rootView, id);
    if (visitChecklistScrollContainer == null) {
      break missingId;
    }

    id = R.id.visitChecklistSectionContent;
    LinearLayout visitChecklistSectionContent = ViewBindings.findChildViewById(rootView, id);
    if (visitChecklistSectionContent == null) {
      break missingId;
    }

    id = R.id.visitChecklistSectionHeader;
    LinearLayout visitChecklistSectionHeader = ViewBindings.findChildViewById(rootView, id);
    if (visitChecklistSectionHeader == null) {
      break missingId;
    }

    id = R.id.visitChecklistSitePickerBtn;
    Button visitChecklistSitePickerBtn = ViewBindings.findChildViewById(rootView, id);
    if (visitChecklistSitePickerBtn == null) {
      break missingId;
    }

    // The root itself is this section, so it is taken by cast instead of a lookup and cannot
    // trigger the missing-id path. If the root is not a ScrollView, the cast throws
    // ClassCastException before the remaining lookups run.
    ScrollView visitChecklistTabContent = (ScrollView) rootView;

    id = R.id.visitChecklistToggle;
    TextView visitChecklistToggle = ViewBindings.findChildViewById(rootView, id);
    if (visitChecklistToggle == null) {
      break missingId;
    }

    id = R.id.visitChecklistUncheckAllBtn;
    Button visitChecklistUncheckAllBtn = ViewBindings.findChildViewById(rootView, id);
    if (visitChecklistUncheckAllBtn == null) {
      break missingId;
    }

    id = R.id.visitSiteChecklistAddItemBtn;
    Button visitSiteChecklistAddItemBtn = ViewBindings.findChildViewById(rootView, id);
    if (visitSiteChecklistAddItemBtn == null) {
      break missingId;
    }

    id = R.id.visitSiteChecklistRecyclerView;
    RecyclerView visitSiteChecklistRecyclerView = ViewBindings.findChildViewById(rootView, id);
    if (visitSiteChecklistRecyclerView == null) {
      break missingId;
    }

    id = R.id.visitSiteChecklistSection;
    LinearLayout visitSiteChecklistSection = ViewBindings.findChildViewById(rootView, id);
    if (visitSiteChecklistSection == null) {
      break missingId;
    }

    id = R.id.visitTaskBadge;
    TextView visitTaskBadge = ViewBindings.findChildViewById(rootView, id);
    if (visitTaskBadge == null) {
      break missingId;
    }

    id = R.id.visitTaskRecyclerView;
    RecyclerView visitTaskRecyclerView = ViewBindings.findChildViewById(rootView, id);
    if (visitTaskRecyclerView == null) {
      break missingId;
    }

    id = R.id.visitTaskSection;
    LinearLayout visitTaskSection = ViewBindings.findChildViewById(rootView, id);
    if (visitTaskSection == null) {
      break missingId;
    }

    // Reached only after every lookup returned non-null. The root is cast again for the rootView
    // field, so both ScrollView fields hold one object.
    return new TabVisitChecklistBinding((ScrollView) rootView, visitAddTaskBtn,
        visitChecklistAddBtn, visitChecklistCheckAllBtn, visitChecklistClearAllBtn,
        visitChecklistCurrentSiteLabel, visitChecklistHeightControls, visitChecklistHeightDec,
        visitChecklistHeightInc, visitChecklistHeightLabel, visitChecklistItemInput,
        visitChecklistLoadPresetBtn, visitChecklistModeToggle, visitChecklistRecyclerView,
        visitChecklistSaveAsNoteBtn, visitChecklistSavePresetBtn, visitChecklistScrollContainer,
        visitChecklistSectionContent, visitChecklistSectionHeader, visitChecklistSitePickerBtn,
        visitChecklistTabContent, visitChecklistToggle, visitChecklistUncheckAllBtn,
        visitSiteChecklistAddItemBtn, visitSiteChecklistRecyclerView, visitSiteChecklistSection,
        visitTaskBadge, visitTaskRecyclerView, visitTaskSection);
  }
  // id still holds the resource id of the lookup that failed, and getResourceName turns it into a
  // full name in package:type/entry form. Example: if visitChecklistHeightDec is absent and every
  // earlier view is present, id is R.id.visitChecklistHeightDec here, so the message ends with
  // that entry.
  String missingId = rootView.getResources().getResourceName(id);
  // No partial binding is returned. The failure surfaces as a NullPointerException whose message
  // names the id the layout lacks.
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
