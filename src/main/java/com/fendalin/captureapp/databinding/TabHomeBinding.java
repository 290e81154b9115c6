/*
 * Gives typed, non-null access to the views of the tab_home layout, whose root must be a
 * FrameLayout. The one-argument inflate passes a null parent to the three-argument inflate, which
 * inflates the layout, optionally adds it to the parent, and passes the root to bind. bind looks
 * up each required descendant in a fixed order and throws a NullPointerException naming the first
 * id it cannot find; otherwise it builds the binding through the private constructor.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

/**
 * Every field is final and assigned once in the constructor, and only bind can create an instance.
 */
public final class TabHomeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Declared as the framework android.widget.Switch, so the layout element with this id must be
   * that class or a subclass, or bind fails with ClassCastException.
   */
  @NonNull
  public final Switch homeConfirmExitSwitch;

  @NonNull
  public final LinearLayout homeGettingStartedExpandableContent;

  @NonNull
  public final TextView homeGettingStartedSectionContent;

  @NonNull
  public final TextView homeGettingStartedSectionHeader;

  @NonNull
  public final RecyclerView homeNewsRecyclerView;

  @NonNull
  public final LinearLayout homeNewsSectionContent;

  @NonNull
  public final TextView homeNewsText;

  @NonNull
  public final TextView homeNewsTitle;

  @NonNull
  public final LinearLayout homeQuickLinksContainer;

  @NonNull
  public final NestedScrollView homeScrollView;

  @NonNull
  public final LinearLayout homeStatusExpandableContent;

  @NonNull
  public final TextView homeStatusSectionHeader;

  @NonNull
  public final TextView homeStatusText;

  @NonNull
  public final SwipeRefreshLayout homeSwipeRefresh;

  /**
   * The same object as rootView: bind assigns it by casting the root, not by searching for a
   * child.
   */
  @NonNull
  public final FrameLayout homeTabContent;

  @NonNull
  public final CardView sectionHomeAppNews;

  @NonNull
  public final CardView sectionHomeDeviceInfo;

  @NonNull
  public final CardView sectionHomeQuickActions;

  @NonNull
  public final CardView sectionHomeStatus;

  @NonNull
  public final CardView sectionHomeWifi;

  /**
   * Parameters are positional, and several types repeat (five CardViews, six TextViews, three
   * LinearLayouts), so a reordering of same-typed arguments in bind's call still compiles but
   * fills the wrong fields.
   */
  private TabHomeBinding(@NonNull FrameLayout rootView, @NonNull Switch homeConfirmExitSwitch,
      @NonNull LinearLayout homeGettingStartedExpandableContent,
      @NonNull TextView homeGettingStartedSectionContent,
      @NonNull TextView homeGettingStartedSectionHeader, @NonNull RecyclerView homeNewsRecyclerView,
      @NonNull LinearLayout homeNewsSectionContent, @NonNull TextView homeNewsText,
      @NonNull TextView homeNewsTitle, @NonNull LinearLayout homeQuickLinksContainer,
      @NonNull NestedScrollView homeScrollView,
      @NonNull LinearLayout homeStatusExpandableContent,
      @NonNull TextView homeStatusSectionHeader, @NonNull TextView homeStatusText,
      @NonNull SwipeRefreshLayout homeSwipeRefresh, @NonNull FrameLayout homeTabContent,
      @NonNull CardView sectionHomeAppNews, @NonNull CardView sectionHomeDeviceInfo,
      @NonNull CardView sectionHomeQuickActions, @NonNull CardView sectionHomeStatus,
      @NonNull CardView sectionHomeWifi) {
    this.rootView = rootView;
    this.homeConfirmExitSwitch = homeConfirmExitSwitch;
    this.homeGettingStartedExpandableContent = homeGettingStartedExpandableContent;
    this.homeGettingStartedSectionContent = homeGettingStartedSectionContent;
    this.homeGettingStartedSectionHeader = homeGettingStartedSectionHeader;
    this.homeNewsRecyclerView = homeNewsRecyclerView;
    this.homeNewsSectionContent = homeNewsSectionContent;
    this.homeNewsText = homeNewsText;
    this.homeNewsTitle = homeNewsTitle;
    this.homeQuickLinksContainer = homeQuickLinksContainer;
    this.homeScrollView = homeScrollView;
    this.homeStatusExpandableContent = homeStatusExpandableContent;
    this.homeStatusSectionHeader = homeStatusSectionHeader;
    this.homeStatusText = homeStatusText;
    this.homeSwipeRefresh = homeSwipeRefresh;
    this.homeTabContent = homeTabContent;
    this.sectionHomeAppNews = sectionHomeAppNews;
    this.sectionHomeDeviceInfo = sectionHomeDeviceInfo;
    this.sectionHomeQuickActions = sectionHomeQuickActions;
    this.sectionHomeStatus = sectionHomeStatus;
    this.sectionHomeWifi = sectionHomeWifi;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the root already cast to FrameLayout, a narrower return type than the interface's
    // View.
    return rootView;
  }

  @NonNull
  public static TabHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params from a parent and is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabHomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params; attachToRoot stays false
    // so the returned view is the layout root that bind expects, not the parent.
    View root = inflater.inflate(R.layout.tab_home, parent, false);
    // attachToParent true with a null parent throws a NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    // If bind throws here, the view has already been added to parent and remains there.
    return bind(root);
  }

  @NonNull
  public static TabHomeBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it names the view that was missing.
    int id;
    // Leaving this block by break is the only way to reach the throw after it; a complete set of
    // views returns from inside the block.
    missingId: {
      id = R.id.homeConfirmExitSwitch;
      // Each lookup searches below the root at any depth, so views nested inside homeSwipeRefresh
      // or homeScrollView are found the same way as direct children.
      Switch homeConfirmExitSwitch = ViewBindings.findChildViewById(rootView, id);
      if (homeConfirmExitSwitch == null) {
        break missingId;
      }

      id = R.id.homeGettingStartedExpandableContent;
      LinearLayout homeGettingStartedExpandableContent = ViewBindings.findChildViewById(rootView, id);
      if (homeGettingStartedExpandableContent == null) {
        break missingId;
      }

      id = R.id.homeGettingStartedSectionContent;
      TextView homeGettingStartedSectionContent = ViewBindings.findChildViewById(rootView, id);
      if (homeGettingStartedSectionContent == null) {
        break missingId;
      }

      id = R.id.homeGettingStartedSectionHeader;
      TextView homeGettingStartedSectionHeader = ViewBindings.findChildViewById(rootView, id);
      if (homeGettingStartedSectionHeader == null) {
        break missingId;
      }

      id = R.id.homeNewsRecyclerView;
      RecyclerView homeNewsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (homeNewsRecyclerView == null) {
        break missingId;
      }

      id = R.id.homeNewsSectionContent;
      LinearLayout homeNewsSectionContent = ViewBindings.findChildViewById(rootView, id);
      if (homeNewsSectionContent == null) {
        break missingId;
      }

      id = R.id.homeNewsText;
      TextView homeNewsText = ViewBindings.findChildViewById(rootView, id);
      if (homeNewsText == null) {
        break missingId;
      }

      id = R.id.homeNewsTitle;
      TextView homeNewsTitle = ViewBindings.findChildViewById(rootView, id);
      if (homeNewsTitle == null) {
        break missingId;
      }

      id = R.id.homeQuickLinksContainer;
      LinearLayout homeQuickLinksContainer = ViewBindings.findChildViewById(rootView, id);
      if (homeQuickLinksContainer == null) {
        break missingId;
      }

      id = R.id.homeScrollView;
      NestedScrollView homeScrollView = ViewBindings.findChildViewById(rootView, id);
      if (homeScrollView == null) {
        break missingId;
      }

      id = R.id.homeStatusExpandableContent;
      LinearLayout homeStatusExpandableContent = ViewBindings.findChildViewById(rootView, id);
      if (homeStatusExpandableContent == null) {
        break missingId;
      }

      id = R.id.homeStatusSectionHeader;
      TextView homeStatusSectionHeader = ViewBindings.findChildViewById(rootView, id);
      if (homeStatusSectionHeader == null) {
        break missingId;
      }

      id = R.id.homeStatusText;
      TextView homeStatusText = ViewBindings.findChildViewById(rootView, id);
      if (homeStatusText == null) {
        break missingId;
      }

      id = R.id.homeSwipeRefresh;
      SwipeRefreshLayout homeSwipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (homeSwipeRefresh == null) {
        break missingId;
      }

      // The root itself is this view, so it is cast instead of looked up; a non-FrameLayout root
      // gets past the earlier lookups and then throws ClassCastException here.
      FrameLayout homeTabContent = (FrameLayout) rootView;

      id = R.id.sectionHomeAppNews;
      CardView sectionHomeAppNews = ViewBindings.findChildViewById(rootView, id);
      if (sectionHomeAppNews == null) {
        break missingId;
      }

      id = R.id.sectionHomeDeviceInfo;
      CardView sectionHomeDeviceInfo = ViewBindings.findChildViewById(rootView, id);
      if (sectionHomeDeviceInfo == null) {
        break missingId;
      }

      id = R.id.sectionHomeQuickActions;
      CardView sectionHomeQuickActions = ViewBindings.findChildViewById(rootView, id);
      if (sectionHomeQuickActions == null) {
        break missingId;
      }

      id = R.id.sectionHomeStatus;
      CardView sectionHomeStatus = ViewBindings.findChildViewById(rootView, id);
      if (sectionHomeStatus == null) {
        break missingId;
      }

      id = R.id.sectionHomeWifi;
      CardView sectionHomeWifi = ViewBindings.findChildViewById(rootView, id);
      if (sectionHomeWifi == null) {
        break missingId;
      }

      // Casts the root a second time for the rootView argument; it is the same object already
      // passed as homeTabContent.
      return new TabHomeBinding((FrameLayout) rootView, homeConfirmExitSwitch,
          homeGettingStartedExpandableContent, homeGettingStartedSectionContent,
          homeGettingStartedSectionHeader, homeNewsRecyclerView, homeNewsSectionContent,
          homeNewsText, homeNewsTitle, homeQuickLinksContainer, homeScrollView,
          homeStatusExpandableContent, homeStatusSectionHeader, homeStatusText, homeSwipeRefresh,
          homeTabContent, sectionHomeAppNews, sectionHomeDeviceInfo, sectionHomeQuickActions,
          sectionHomeStatus, sectionHomeWifi);
    }
    // Turns the failing id into a readable name such as "com.fendalin.captureapp:id/homeSwipeRefresh".
    String missingId = rootView.getResources().getResourceName(id);
    // The unchecked exception lets bind and inflate declare no throws clause; the message carries
    // the resource name from the line above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
