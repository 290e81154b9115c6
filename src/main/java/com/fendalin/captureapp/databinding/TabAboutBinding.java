/*
 * Wraps the views of the about-tab layout so callers reach them through typed final fields instead
 * of repeated ID lookups. A caller either inflates the layout through one of the inflate methods
 * or hands an already-inflated root to bind. Both paths end in bind, which looks up each required
 * child by ID, stops at the first one that is absent, and otherwise passes every view to the
 * private constructor. The finished object only holds references and does no further lookups, so
 * the view tree it mirrors must come from the same layout resource.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

/**
 * Instances exist only through bind, so every public field is non-null once construction succeeds.
 */
public final class TabAboutBinding implements ViewBinding {
  /**
   * Layout root returned by getRoot; it is the same object as aboutTabContent, since bind uses the
   * root view for both.
   */
  private final FrameLayout rootView;

  /**
   * The three content and toggle pairs are only exposed side by side; nothing here links a toggle
   * button to its content panel.
   */
  public final LinearLayout aboutConsolidationContent;

  public final Button aboutConsolidationToggleBtn;

  public final LinearLayout aboutEcosystemContent;

  public final Button aboutEcosystemToggleBtn;

  public final LinearLayout aboutMissionContent;

  public final Button aboutMissionToggleBtn;

  /**
   * Not filled by a child lookup: bind passes the root view itself, so this mirrors rootView
   * rather than a distinct view.
   */
  public final FrameLayout aboutTabContent;

  public final TextView aboutVersionText;

  public final Button aboutWebsiteBtn;

  public final Button dashboardBtn;

  public final Button downloadPageBtn;

  public final Button facebookBtn;

  public final Button githubBtn;

  public final Button linkedinBtn;

  public final Button publicIndexBtn;

  public final Button supportBtn;

  public final Button twitterBtn;

  public final Button youtubeBtn;

  /**
   * Only assigns references; all checking of the views happens in bind before this runs.
   */
  private TabAboutBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout aboutConsolidationContent,
      @NonNull Button aboutConsolidationToggleBtn, @NonNull LinearLayout aboutEcosystemContent,
      @NonNull Button aboutEcosystemToggleBtn, @NonNull LinearLayout aboutMissionContent,
      @NonNull Button aboutMissionToggleBtn, @NonNull FrameLayout aboutTabContent,
      @NonNull TextView aboutVersionText, @NonNull Button aboutWebsiteBtn,
      @NonNull Button dashboardBtn, @NonNull Button downloadPageBtn, @NonNull Button facebookBtn,
      @NonNull Button githubBtn, @NonNull Button linkedinBtn, @NonNull Button publicIndexBtn,
      @NonNull Button supportBtn, @NonNull Button twitterBtn, @NonNull Button youtubeBtn) {
    this.rootView = rootView;
    this.aboutConsolidationContent = aboutConsolidationContent;
    this.aboutConsolidationToggleBtn = aboutConsolidationToggleBtn;
    this.aboutEcosystemContent = aboutEcosystemContent;
    this.aboutEcosystemToggleBtn = aboutEcosystemToggleBtn;
    this.aboutMissionContent = aboutMissionContent;
    this.aboutMissionToggleBtn = aboutMissionToggleBtn;
    this.aboutTabContent = aboutTabContent;
    this.aboutVersionText = aboutVersionText;
    this.aboutWebsiteBtn = aboutWebsiteBtn;
    this.dashboardBtn = dashboardBtn;
    this.downloadPageBtn = downloadPageBtn;
    this.facebookBtn = facebookBtn;
    this.githubBtn = githubBtn;
    this.linkedinBtn = linkedinBtn;
    this.publicIndexBtn = publicIndexBtn;
    this.supportBtn = supportBtn;
    this.twitterBtn = twitterBtn;
    this.youtubeBtn = youtubeBtn;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attachment, so the inflated root gets no layout
   * parameters from a parent.
   */
  @NonNull
  public static TabAboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false makes LayoutInflater return the layout's own root rather
    // than the parent, which bind needs to cast to FrameLayout.
    View root = inflater.inflate(R.layout.tab_about, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabAboutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its ID in id before searching, so a break leaves id naming the first
    // missing view in this listed order. For example, if the ecosystem toggle button is absent,
    // the three lookups before it succeed and id holds R.id.aboutEcosystemToggleBtn when control
    // leaves the block.
    missingId: {
      id = R.id.aboutConsolidationContent;
      LinearLayout aboutConsolidationContent = ViewBindings.findChildViewById(rootView, id);
      if (aboutConsolidationContent == null) {
        break missingId;
      }

      id = R.id.aboutConsolidationToggleBtn;
      Button aboutConsolidationToggleBtn = ViewBindings.findChildViewById(rootView, id);
      if (aboutConsolidationToggleBtn == null) {
        break missingId;
      }

      id = R.id.aboutEcosystemContent;
      LinearLayout aboutEcosystemContent = ViewBindings.findChildViewById(rootView, id);
      if (aboutEcosystemContent == null) {
        break missingId;
      }

      id = R.id.aboutEcosystemToggleBtn;
      Button aboutEcosystemToggleBtn = ViewBindings.findChildViewById(rootView, id);
      if (aboutEcosystemToggleBtn == null) {
        break missingId;
      }

      id = R.id.aboutMissionContent;
      LinearLayout aboutMissionContent = ViewBindings.findChildViewById(rootView, id);
      if (aboutMissionContent == null) {
        break missingId;
      }

      id = R.id.aboutMissionToggleBtn;
      Button aboutMissionToggleBtn = ViewBindings.findChildViewById(rootView, id);
      if (aboutMissionToggleBtn == null) {
        break missingId;
      }

      // The root itself serves as aboutTabContent; a root that is not a FrameLayout fails here
      // with ClassCastException rather than with the missing-view error below.
      FrameLayout aboutTabContent = (FrameLayout) rootView;

      id = R.id.aboutVersionText;
      TextView aboutVersionText = ViewBindings.findChildViewById(rootView, id);
      if (aboutVersionText == null) {
        break missingId;
      }

      id = R.id.aboutWebsiteBtn;
      Button aboutWebsiteBtn = ViewBindings.findChildViewById(rootView, id);
      if (aboutWebsiteBtn == null) {
        break missingId;
      }

      id = R.id.dashboardBtn;
      Button dashboardBtn = ViewBindings.findChildViewById(rootView, id);
      if (dashboardBtn == null) {
        break missingId;
      }

      id = R.id.downloadPageBtn;
      Button downloadPageBtn = ViewBindings.findChildViewById(rootView, id);
      if (downloadPageBtn == null) {
        break missingId;
      }

      id = R.id.facebookBtn;
      Button facebookBtn = ViewBindings.findChildViewById(rootView, id);
      if (facebookBtn == null) {
        break missingId;
      }

      id = R.id.githubBtn;
      Button githubBtn = ViewBindings.findChildViewById(rootView, id);
      if (githubBtn == null) {
        break missingId;
      }

      id = R.id.linkedinBtn;
      Button linkedinBtn = ViewBindings.findChildViewById(rootView, id);
      if (linkedinBtn == null) {
        break missingId;
      }

      id = R.id.publicIndexBtn;
      Button publicIndexBtn = ViewBindings.findChildViewById(rootView, id);
      if (publicIndexBtn == null) {
        break missingId;
      }

      id = R.id.supportBtn;
      Button supportBtn = ViewBindings.findChildViewById(rootView, id);
      if (supportBtn == null) {
        break missingId;
      }

      id = R.id.twitterBtn;
      Button twitterBtn = ViewBindings.findChildViewById(rootView, id);
      if (twitterBtn == null) {
        break missingId;
      }

      id = R.id.youtubeBtn;
      Button youtubeBtn = ViewBindings.findChildViewById(rootView, id);
      if (youtubeBtn == null) {
        break missingId;
      }

      // Reached only when every lookup above found its view, so no constructor argument is null.
      return new TabAboutBinding((FrameLayout) rootView, aboutConsolidationContent,
          aboutConsolidationToggleBtn, aboutEcosystemContent, aboutEcosystemToggleBtn,
          aboutMissionContent, aboutMissionToggleBtn, aboutTabContent, aboutVersionText,
          aboutWebsiteBtn, dashboardBtn, downloadPageBtn, facebookBtn, githubBtn, linkedinBtn,
          publicIndexBtn, supportBtn, twitterBtn, youtubeBtn);
    }
    // Turns the numeric ID left in id into its resource name so the error names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here makes a layout that lacks a required view fail at bind time, before any caller
    // can read a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
