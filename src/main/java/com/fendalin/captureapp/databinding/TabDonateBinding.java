/*
 * Binds the views of the tab_donate layout to typed fields, so callers can reach them without
 * repeated lookups. Both inflate overloads build the view tree and hand it to bind. bind fetches
 * each required child by id, casts the root to FrameLayout, and passes everything to the private
 * constructor. A binding is returned only when every listed view exists; otherwise bind throws an
 * error naming the first id it could not find. Fields are final and set once, so a binding stays
 * tied to the tree it was built from.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class TabDonateBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind assigns the same object to donateTabContent, so both fields refer to
   * one view.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button buymeacoffeeBtn;

  @NonNull
  public final LinearLayout donateEcosystemContent;

  @NonNull
  public final Button donateEcosystemToggleBtn;

  @NonNull
  public final LinearLayout donateHowContent;

  @NonNull
  public final Button donateHowToggleBtn;

  @NonNull
  public final LinearLayout donateMissionContent;

  @NonNull
  public final Button donateMissionToggleBtn;

  /**
   * Not looked up by id: bind fills it with the root view cast to FrameLayout.
   */
  @NonNull
  public final FrameLayout donateTabContent;

  @NonNull
  public final LinearLayout donateWhyContent;

  @NonNull
  public final Button donateWhyToggleBtn;

  @NonNull
  public final Button githubSponsorsBtn;

  @NonNull
  public final Button kofiBtn;

  @NonNull
  public final Button patreonBtn;

  @NonNull
  public final Button paypalBtn;

  private TabDonateBinding(@NonNull FrameLayout rootView, @NonNull Button buymeacoffeeBtn,
      @NonNull LinearLayout donateEcosystemContent, @NonNull Button donateEcosystemToggleBtn,
      @NonNull LinearLayout donateHowContent, @NonNull Button donateHowToggleBtn,
      @NonNull LinearLayout donateMissionContent, @NonNull Button donateMissionToggleBtn,
      @NonNull FrameLayout donateTabContent, @NonNull LinearLayout donateWhyContent,
      @NonNull Button donateWhyToggleBtn, @NonNull Button githubSponsorsBtn,
      @NonNull Button kofiBtn, @NonNull Button patreonBtn, @NonNull Button paypalBtn) {
    this.rootView = rootView;
    this.buymeacoffeeBtn = buymeacoffeeBtn;
    this.donateEcosystemContent = donateEcosystemContent;
    this.donateEcosystemToggleBtn = donateEcosystemToggleBtn;
    this.donateHowContent = donateHowContent;
    this.donateHowToggleBtn = donateHowToggleBtn;
    this.donateMissionContent = donateMissionContent;
    this.donateMissionToggleBtn = donateMissionToggleBtn;
    this.donateTabContent = donateTabContent;
    this.donateWhyContent = donateWhyContent;
    this.donateWhyToggleBtn = donateWhyToggleBtn;
    this.githubSponsorsBtn = githubSponsorsBtn;
    this.kofiBtn = kofiBtn;
    this.patreonBtn = patreonBtn;
    this.paypalBtn = paypalBtn;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabDonateBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the tree is built without parent layout params and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabDonateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, so the returned View is the layout root itself;
    // passing parent still lets the inflater build layout params for it, and attaching is done by
    // hand below only when asked.
    View root = inflater.inflate(R.layout.tab_donate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabDonateBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Any break leaves this block with id still holding the id that failed, skipping the return
    // and falling through to the exception below. For example, if donateHowContent is missing, the
    // three earlier lookups succeed and the message names donateHowContent's resource.
    missingId: {
      id = R.id.buymeacoffeeBtn;
      Button buymeacoffeeBtn = ViewBindings.findChildViewById(rootView, id);
      if (buymeacoffeeBtn == null) {
        break missingId;
      }

      id = R.id.donateEcosystemContent;
      LinearLayout donateEcosystemContent = ViewBindings.findChildViewById(rootView, id);
      if (donateEcosystemContent == null) {
        break missingId;
      }

      id = R.id.donateEcosystemToggleBtn;
      Button donateEcosystemToggleBtn = ViewBindings.findChildViewById(rootView, id);
      if (donateEcosystemToggleBtn == null) {
        break missingId;
      }

      id = R.id.donateHowContent;
      LinearLayout donateHowContent = ViewBindings.findChildViewById(rootView, id);
      if (donateHowContent == null) {
        break missingId;
      }

      id = R.id.donateHowToggleBtn;
      Button donateHowToggleBtn = ViewBindings.findChildViewById(rootView, id);
      if (donateHowToggleBtn == null) {
        break missingId;
      }

      id = R.id.donateMissionContent;
      LinearLayout donateMissionContent = ViewBindings.findChildViewById(rootView, id);
      if (donateMissionContent == null) {
        break missingId;
      }

      id = R.id.donateMissionToggleBtn;
      Button donateMissionToggleBtn = ViewBindings.findChildViewById(rootView, id);
      if (donateMissionToggleBtn == null) {
        break missingId;
      }

      FrameLayout donateTabContent = (FrameLayout) rootView;

      id = R.id.donateWhyContent;
      LinearLayout donateWhyContent = ViewBindings.findChildViewById(rootView, id);
      if (donateWhyContent == null) {
        break missingId;
      }

      id = R.id.donateWhyToggleBtn;
      Button donateWhyToggleBtn = ViewBindings.findChildViewById(rootView, id);
      if (donateWhyToggleBtn == null) {
        break missingId;
      }

      id = R.id.githubSponsorsBtn;
      Button githubSponsorsBtn = ViewBindings.findChildViewById(rootView, id);
      if (githubSponsorsBtn == null) {
        break missingId;
      }

      id = R.id.kofiBtn;
      Button kofiBtn = ViewBindings.findChildViewById(rootView, id);
      if (kofiBtn == null) {
        break missingId;
      }

      id = R.id.patreonBtn;
      Button patreonBtn = ViewBindings.findChildViewById(rootView, id);
      if (patreonBtn == null) {
        break missingId;
      }

      id = R.id.paypalBtn;
      Button paypalBtn = ViewBindings.findChildViewById(rootView, id);
      if (paypalBtn == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups succeed, so no constructor argument is null.
      return new TabDonateBinding((FrameLayout) rootView, buymeacoffeeBtn, donateEcosystemContent,
          donateEcosystemToggleBtn, donateHowContent, donateHowToggleBtn, donateMissionContent,
          donateMissionToggleBtn, donateTabContent, donateWhyContent, donateWhyToggleBtn,
          githubSponsorsBtn, kofiBtn, patreonBtn, paypalBtn);
    }
    // getResourceName gives the full package:type/entry name, so the message identifies the view
    // rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
