/*
 * Binds the tab_location layout to typed references. inflate builds the view tree from that layout
 * resource, attaches it to a parent if asked, and passes the root to bind. bind resolves twenty
 * views by ID in a fixed order, plus the root itself, and stops at the first one that is missing.
 * Only after all of them are found does it call the private constructor, so the resulting object
 * is immutable, holds no null field and returns its ScrollView root through getRoot.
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
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class TabLocationBinding implements ViewBinding {
  /**
   * The inflated root; locationTabContent refers to the same ScrollView object.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button locationBulkCancelBtn;

  @NonNull
  public final Button locationBulkDeleteBtn;

  @NonNull
  public final Button locationBulkMoveCategoryBtn;

  @NonNull
  public final Button locationBulkShareBtn;

  @NonNull
  public final LinearLayout locationBulkToolbar;

  @NonNull
  public final LinearLayout locationCategoryFilterContainer;

  @NonNull
  public final Button locationManageCategoriesBtn;

  @NonNull
  public final Button locationSaveSiteBtn;

  @NonNull
  public final LinearLayout locationSavedSitesHeightControls;

  @NonNull
  public final Button locationSavedSitesHeightDec;

  @NonNull
  public final Button locationSavedSitesHeightInc;

  @NonNull
  public final TextView locationSavedSitesHeightLabel;

  @NonNull
  public final Button locationSavedSitesModeToggle;

  @NonNull
  public final RecyclerView locationSavedSitesRecyclerView;

  @NonNull
  public final LinearLayout locationSectionContent;

  @NonNull
  public final TextView locationSectionHeader;

  @NonNull
  public final Button locationShareMyLocationBtn;

  @NonNull
  public final TextView locationStatusText;

  @NonNull
  public final ScrollView locationTabContent;

  @NonNull
  public final NestedScrollView savedSitesSectionContent;

  @NonNull
  public final TextView savedSitesSectionHeader;

  /**
   * Private, so bind is the only way to get an instance, and only once all twenty lookups have
   * succeeded. The constructor just stores the references and checks nothing itself.
   */
  private TabLocationBinding(@NonNull ScrollView rootView, @NonNull Button locationBulkCancelBtn,
      @NonNull Button locationBulkDeleteBtn, @NonNull Button locationBulkMoveCategoryBtn,
      @NonNull Button locationBulkShareBtn, @NonNull LinearLayout locationBulkToolbar,
      @NonNull LinearLayout locationCategoryFilterContainer,
      @NonNull Button locationManageCategoriesBtn, @NonNull Button locationSaveSiteBtn,
      @NonNull LinearLayout locationSavedSitesHeightControls,
      @NonNull Button locationSavedSitesHeightDec, @NonNull Button locationSavedSitesHeightInc,
      @NonNull TextView locationSavedSitesHeightLabel,
      @NonNull Button locationSavedSitesModeToggle,
      @NonNull RecyclerView locationSavedSitesRecyclerView,
      @NonNull LinearLayout locationSectionContent, @NonNull TextView locationSectionHeader,
      @NonNull Button locationShareMyLocationBtn, @NonNull TextView locationStatusText,
      @NonNull ScrollView locationTabContent, @NonNull NestedScrollView savedSitesSectionContent,
      @NonNull TextView savedSitesSectionHeader) {
    this.rootView = rootView;
    this.locationBulkCancelBtn = locationBulkCancelBtn;
    this.locationBulkDeleteBtn = locationBulkDeleteBtn;
    this.locationBulkMoveCategoryBtn = locationBulkMoveCategoryBtn;
    this.locationBulkShareBtn = locationBulkShareBtn;
    this.locationBulkToolbar = locationBulkToolbar;
    this.locationCategoryFilterContainer = locationCategoryFilterContainer;
    this.locationManageCategoriesBtn = locationManageCategoriesBtn;
    this.locationSaveSiteBtn = locationSaveSiteBtn;
    this.locationSavedSitesHeightControls = locationSavedSitesHeightControls;
    this.locationSavedSitesHeightDec = locationSavedSitesHeightDec;
    this.locationSavedSitesHeightInc = locationSavedSitesHeightInc;
    this.locationSavedSitesHeightLabel = locationSavedSitesHeightLabel;
    this.locationSavedSitesModeToggle = locationSavedSitesModeToggle;
    this.locationSavedSitesRecyclerView = locationSavedSitesRecyclerView;
    this.locationSectionContent = locationSectionContent;
    this.locationSectionHeader = locationSectionHeader;
    this.locationShareMyLocationBtn = locationShareMyLocationBtn;
    this.locationStatusText = locationStatusText;
    this.locationTabContent = locationTabContent;
    this.savedSitesSectionContent = savedSitesSectionContent;
    this.savedSitesSectionHeader = savedSitesSectionHeader;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static TabLocationBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and does not attach, so the caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the parent only supplies layout params for the root.
    // When attachment is asked for, the addView below does it. A null parent with attachToParent
    // true reaches addView and throws NullPointerException.
    View root = inflater.inflate(R.layout.tab_location, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view that is already inflated, not only one from inflate. The view must be a
   * ScrollView whose descendants carry all twenty IDs below; otherwise this throws instead of
   * returning a partial binding.
   */
  @NonNull
  public static TabLocationBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block so its ID can be reported.
    int id;
    missingId: {
      // id is set before each lookup so that, on break, it names the view that was not found. If
      // several views are missing, only the first in this order is reported.
      id = R.id.locationBulkCancelBtn;
      // findChildViewById is generic, so assigning its result to Button inserts a cast. A view
      // with this ID but of another class throws ClassCastException here, before the null check is
      // reached; the same holds for every lookup below.
      Button locationBulkCancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (locationBulkCancelBtn == null) {
        break missingId;
      }

      id = R.id.locationBulkDeleteBtn;
      Button locationBulkDeleteBtn = ViewBindings.findChildViewById(rootView, id);
      if (locationBulkDeleteBtn == null) {
        break missingId;
      }

      id = R.id.locationBulkMoveCategoryBtn;
      Button locationBulkMoveCategoryBtn = ViewBindings.findChildViewById(rootView, id);
      if (locationBulkMoveCategoryBtn == null) {
        break missingId;
      }

      id = R.id.locationBulkShareBtn;
      Button locationBulkShareBtn = ViewBindings.findChildViewById(rootView, id);
      if (locationBulkShareBtn == null) {
        break missingId;
      }

      id = R.id.locationBulkToolbar;
      LinearLayout locationBulkToolbar = ViewBindings.findChildViewById(rootView, id);
      if (locationBulkToolbar == null) {
        break missingId;
      }

      id = R.id.locationCategoryFilterContainer;
      LinearLayout locationCategoryFilterContainer = ViewBindings.findChildViewById(rootView, id);
      if (locationCategoryFilterContainer == null) {
        break missingId;
      }

      id = R.id.locationManageCategoriesBtn;
      Button locationManageCategoriesBtn = ViewBindings.findChildViewById(rootView, id);
      if (locationManageCategoriesBtn == null) {
        break missingId;
      }

      id = R.id.locationSaveSiteBtn;
      Button locationSaveSiteBtn = ViewBindings.findChildViewById(rootView, id);
      if (locationSaveSiteBtn == null) {
        break missingId;
      }

      id = R.id.locationSavedSitesHeightControls;
      LinearLayout locationSavedSitesHeightControls = ViewBindings.findChildViewById(rootView, id);
      if (locationSavedSitesHeightControls == null) {
        break missingId;
      }

      id = R.id.locationSavedSitesHeightDec;
      Button locationSavedSitesHeightDec = ViewBindings.findChildViewById(rootView, id);
      if (locationSavedSitesHeightDec == null) {
        break missingId;
      }

      id = R.id.locationSavedSitesHeightInc;
      Button locationSavedSitesHeightInc = ViewBindings.findChildViewById(rootView, id);
      if (locationSavedSitesHeightInc == null) {
        break missingId;
      }

      id = R.id.locationSavedSitesHeightLabel;
      TextView locationSavedSitesHeightLabel = ViewBindings.findChildViewById(rootView, id);
      if (locationSavedSitesHeightLabel == null) {
        break missingId;
      }

      id = R.id.locationSavedSitesModeToggle;
      Button locationSavedSitesModeToggle = ViewBindings.findChildViewById(rootView, id);
      if (locationSavedSitesModeToggle == null) {
        break missingId;
      }

      // The declared type is the androidx RecyclerView, so the layout must use that class or a
      // subclass for this ID, or the inserted cast fails.
      id = R.id.locationSavedSitesRecyclerView;
      RecyclerView locationSavedSitesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (locationSavedSitesRecyclerView == null) {
        break missingId;
      }

      id = R.id.locationSectionContent;
      LinearLayout locationSectionContent = ViewBindings.findChildViewById(rootView, id);
      if (locationSectionContent == null) {
        break missingId;
      }

      id = R.id.locationSectionHeader;
      TextView locationSectionHeader = ViewBindings.findChildViewById(rootView, id);
      if (locationSectionHeader == null) {
        break missingId;
      }

      id = R.id.locationShareMyLocationBtn;
      Button locationShareMyLocationBtn = ViewBindings.findChildViewById(rootView, id);
      if (locationShareMyLocationBtn == null) {
        break missingId;
      }

      id = R.id.locationStatusText;
      TextView locationStatusText = ViewBindings.findChildViewById(rootView, id);
      if (locationStatusText == null) {
        break missingId;
      }

      // The tab content is the root itself, cast to ScrollView, so it and rootView are the same
      // object. A root of any other type throws ClassCastException here, after all earlier lookups
      // have passed.
      ScrollView locationTabContent = (ScrollView) rootView;

      id = R.id.savedSitesSectionContent;
      // Declared as the androidx NestedScrollView, not the framework ScrollView; a framework
      // ScrollView under this ID would fail the inserted cast.
      NestedScrollView savedSitesSectionContent = ViewBindings.findChildViewById(rootView, id);
      if (savedSitesSectionContent == null) {
        break missingId;
      }

      id = R.id.savedSitesSectionHeader;
      TextView savedSitesSectionHeader = ViewBindings.findChildViewById(rootView, id);
      if (savedSitesSectionHeader == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null, which is what makes every field
      // non-null. Many parameters share the Button, TextView or LinearLayout type, so only the
      // argument order keeps each field tied to its ID; a swap would still compile.
      return new TabLocationBinding((ScrollView) rootView, locationBulkCancelBtn,
          locationBulkDeleteBtn, locationBulkMoveCategoryBtn, locationBulkShareBtn,
          locationBulkToolbar, locationCategoryFilterContainer, locationManageCategoriesBtn,
          locationSaveSiteBtn, locationSavedSitesHeightControls, locationSavedSitesHeightDec,
          locationSavedSitesHeightInc, locationSavedSitesHeightLabel, locationSavedSitesModeToggle,
          locationSavedSitesRecyclerView, locationSectionContent, locationSectionHeader,
          locationShareMyLocationBtn, locationStatusText, locationTabContent,
          savedSitesSectionContent, savedSitesSectionHeader);
    }
    // getResourceName turns the numeric ID into its package:type/entry name for the message. Any
    // missing view is reported as a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
