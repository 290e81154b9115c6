/*
 * Binds the DNS explorer screen's layout to typed fields. inflate loads
 * R.layout.activity_dns_explorer and hands the resulting tree to bind. bind looks up fourteen
 * child views by id and passes them, with the root, to the private constructor. bind either
 * returns a binding in which every field is set or throws, so callers never see a partly filled
 * object. All fields are final and set once, and no other state is kept.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.fendalin.captureapp.R;

public final class ActivityDnsExplorerBinding implements ViewBinding {
  /**
   * Root of the inflated tree, exposed only through getRoot; bind casts the view it is given to
   * FrameLayout before it is stored here.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EditText dnsCustomServer;

  @NonNull
  public final EditText dnsDomainInput;

  @NonNull
  public final Button dnsLookupBtn;

  @NonNull
  public final LinearLayout dnsPanelDns;

  @NonNull
  public final ScrollView dnsPanelHistory;

  @NonNull
  public final ScrollView dnsPanelWhois;

  @NonNull
  public final Spinner dnsRecordType;

  @NonNull
  public final RecyclerView dnsRecycler;

  @NonNull
  public final TextView dnsStatus;

  @NonNull
  public final TabLayout dnsTabLayout;

  @NonNull
  public final Toolbar dnsToolbar;

  @NonNull
  public final TextView dnsWhoisOutput;

  @NonNull
  public final CardView headerCard;

  @NonNull
  public final FloatingActionButton quickAddFab;

  /**
   * Private, so bind is the only way to build an instance; it copies references without checking
   * them, relying on bind to have rejected nulls already.
   */
  private ActivityDnsExplorerBinding(@NonNull FrameLayout rootView,
      @NonNull EditText dnsCustomServer, @NonNull EditText dnsDomainInput,
      @NonNull Button dnsLookupBtn, @NonNull LinearLayout dnsPanelDns,
      @NonNull ScrollView dnsPanelHistory, @NonNull ScrollView dnsPanelWhois,
      @NonNull Spinner dnsRecordType, @NonNull RecyclerView dnsRecycler,
      @NonNull TextView dnsStatus, @NonNull TabLayout dnsTabLayout, @NonNull Toolbar dnsToolbar,
      @NonNull TextView dnsWhoisOutput, @NonNull CardView headerCard,
      @NonNull FloatingActionButton quickAddFab) {
    this.rootView = rootView;
    this.dnsCustomServer = dnsCustomServer;
    this.dnsDomainInput = dnsDomainInput;
    this.dnsLookupBtn = dnsLookupBtn;
    this.dnsPanelDns = dnsPanelDns;
    this.dnsPanelHistory = dnsPanelHistory;
    this.dnsPanelWhois = dnsPanelWhois;
    this.dnsRecordType = dnsRecordType;
    this.dnsRecycler = dnsRecycler;
    this.dnsStatus = dnsStatus;
    this.dnsTabLayout = dnsTabLayout;
    this.dnsToolbar = dnsToolbar;
    this.dnsWhoisOutput = dnsWhoisOutput;
    this.headerCard = headerCard;
    this.quickAddFab = quickAddFab;
  }

  /**
   * Narrows ViewBinding's View return type to FrameLayout so callers need no cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout_* attributes have no parent to be resolved against, and the
   * tree is left unattached.
   */
  @NonNull
  public static ActivityDnsExplorerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDnsExplorerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, because with true LayoutInflater would return the
    // parent instead of the layout root, and bind must start from the root.
    View root = inflater.inflate(R.layout.activity_dns_explorer, parent, false);
    // Attaching is done by hand after inflation; passing true with a null parent fails here with a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDnsExplorerBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Each break leaves this labeled block and skips the return, landing on the throw below with
    // id still holding the resource id that failed.
    missingId: {
      // id is assigned before each lookup, not after, so that a break reports the view that was
      // not found.
      id = R.id.dnsCustomServer;
      EditText dnsCustomServer = ViewBindings.findChildViewById(rootView, id);
      if (dnsCustomServer == null) {
        break missingId;
      }

      id = R.id.dnsDomainInput;
      EditText dnsDomainInput = ViewBindings.findChildViewById(rootView, id);
      if (dnsDomainInput == null) {
        break missingId;
      }

      id = R.id.dnsLookupBtn;
      Button dnsLookupBtn = ViewBindings.findChildViewById(rootView, id);
      if (dnsLookupBtn == null) {
        break missingId;
      }

      id = R.id.dnsPanelDns;
      LinearLayout dnsPanelDns = ViewBindings.findChildViewById(rootView, id);
      if (dnsPanelDns == null) {
        break missingId;
      }

      id = R.id.dnsPanelHistory;
      ScrollView dnsPanelHistory = ViewBindings.findChildViewById(rootView, id);
      if (dnsPanelHistory == null) {
        break missingId;
      }

      id = R.id.dnsPanelWhois;
      ScrollView dnsPanelWhois = ViewBindings.findChildViewById(rootView, id);
      if (dnsPanelWhois == null) {
        break missingId;
      }

      id = R.id.dnsRecordType;
      Spinner dnsRecordType = ViewBindings.findChildViewById(rootView, id);
      if (dnsRecordType == null) {
        break missingId;
      }

      id = R.id.dnsRecycler;
      RecyclerView dnsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (dnsRecycler == null) {
        break missingId;
      }

      id = R.id.dnsStatus;
      TextView dnsStatus = ViewBindings.findChildViewById(rootView, id);
      if (dnsStatus == null) {
        break missingId;
      }

      id = R.id.dnsTabLayout;
      TabLayout dnsTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (dnsTabLayout == null) {
        break missingId;
      }

      id = R.id.dnsToolbar;
      Toolbar dnsToolbar = ViewBindings.findChildViewById(rootView, id);
      if (dnsToolbar == null) {
        break missingId;
      }

      id = R.id.dnsWhoisOutput;
      TextView dnsWhoisOutput = ViewBindings.findChildViewById(rootView, id);
      if (dnsWhoisOutput == null) {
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

      // Reached only when all fourteen lookups succeeded; the cast throws ClassCastException if
      // rootView is not a FrameLayout, and the argument order must match the constructor's
      // parameters.
      return new ActivityDnsExplorerBinding((FrameLayout) rootView, dnsCustomServer, dnsDomainInput,
          dnsLookupBtn, dnsPanelDns, dnsPanelHistory, dnsPanelWhois, dnsRecordType, dnsRecycler,
          dnsStatus, dnsTabLayout, dnsToolbar, dnsWhoisOutput, headerCard, quickAddFab);
    }
    // Turns the numeric id into its full resource name of the form package:id/entry. For example,
    // a layout lacking dnsRecordType yields a message ending in id/dnsRecordType, and later ids
    // such as dnsRecycler are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
