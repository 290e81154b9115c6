/*
 * Gives typed access to the views of the tab_network layout, so callers don't have to look each
 * one up themselves. A caller can use one of the inflate overloads, which end in bind, or pass an
 * already inflated root straight to bind. bind resolves every required ID under the root, wraps
 * the nested overview card in its own binding, and hands all results to the private constructor,
 * which stores them in final fields. The root must be a ScrollView; it is held both as rootView
 * and as networkTabContent, and getRoot returns it.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.fendalin.captureapp.R;

/**
 * Instances can't be changed: every field is final and set once by the private constructor. The
 * only way to get one is through the static inflate and bind methods, and each call yields a new
 * instance over the root it was given.
 */
public final class TabNetworkBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Value TextViews such as this one are only looked up here; nothing in this class writes text to
   * them, so their content is whatever the layout or the caller sets.
   */
  @NonNull
  public final TextView bssidValue;

  /**
   * capCaptiveValue, capInternetValue and capValidatedValue are three separate TextViews that bind
   * resolves by their own IDs; nothing in this class ties them to one another.
   */
  @NonNull
  public final TextView capCaptiveValue;

  @NonNull
  public final TextView capInternetValue;

  @NonNull
  public final TextView capValidatedValue;

  @NonNull
  public final TextView dnsServerValue;

  /**
   * The capabilities, VPN/ISP/location and Wi-Fi connection sections use GridLayout content
   * fields, but this content container and those of the interfaces and QR sections are
   * LinearLayouts. Code that adds children must therefore use the matching LayoutParams type.
   */
  @NonNull
  public final LinearLayout dnsServersContent;

  /**
   * The name prefixes dnsServers, networkCapabilities, networkInterfaces, networkQr,
   * vpnIspLocation and wifiConnection each group a header row LinearLayout, a toggle label
   * TextView and a content view; the matching MaterialCardView fields start with "section"
   * instead.
   */
  @NonNull
  public final LinearLayout dnsServersHeaderRow;

  @NonNull
  public final TextView dnsServersToggleLabel;

  @NonNull
  public final TextView frequencyValue;

  @NonNull
  public final GridLayout networkCapabilitiesContent;

  @NonNull
  public final LinearLayout networkCapabilitiesHeaderRow;

  @NonNull
  public final TextView networkCapabilitiesToggleLabel;

  @NonNull
  public final TextView networkCountryValue;

  /**
   * Declared as a TextView, so whatever is shown here is plain text set on that view; bind
   * requires it to be present in the layout like every other field.
   */
  @NonNull
  public final TextView networkErrorPanel;

  @NonNull
  public final LinearLayout networkInterfacesContent;

  @NonNull
  public final LinearLayout networkInterfacesHeaderRow;

  /**
   * bind only finds this RecyclerView and attaches no adapter or layout manager, so the caller has
   * to supply both before any rows appear.
   */
  @NonNull
  public final RecyclerView networkInterfacesRecyclerView;

  @NonNull
  public final TextView networkInterfacesToggleLabel;

  @NonNull
  public final TextView networkIspValue;

  /**
   * Holds a nested binding rather than a View; the card's own child views are reached through this
   * object, which bind builds from the view with ID networkOverviewCard.
   */
  @NonNull
  public final NetworkOverviewCardBinding networkOverviewCard;

  /**
   * Found like the other views; nothing here sets an image, so it shows only what the layout or
   * the caller provides.
   */
  @NonNull
  public final ImageView networkQrCodeImage;

  @NonNull
  public final LinearLayout networkQrContent;

  @NonNull
  public final LinearLayout networkQrHeaderRow;

  @NonNull
  public final TextView networkQrLabel;

  /**
   * Buttons are only looked up; this class registers no click listeners on this one or on
   * networkQrShareBtn, networkWifiSaveNoteBtn and networkWifiShareBtn.
   */
  @NonNull
  public final Button networkQrSaveBtn;

  @NonNull
  public final Button networkQrShareBtn;

  @NonNull
  public final TextView networkQrToggleLabel;

  /**
   * Refers to the root view itself, not a child. bind assigns it by casting the root instead of
   * searching by ID, so it is always the same object as rootView.
   */
  @NonNull
  public final ScrollView networkTabContent;

  @NonNull
  public final TextView networkTimezoneValue;

  @NonNull
  public final TextView networkVpnValue;

  @NonNull
  public final Button networkWifiSaveNoteBtn;

  @NonNull
  public final Button networkWifiShareBtn;

  /**
   * Six section cards are held as MaterialCardView. The generic lookup result is assigned to that
   * type, so a view with a matching ID that is not a MaterialCardView fails with a
   * ClassCastException in bind.
   */
  @NonNull
  public final MaterialCardView sectionDnsServers;

  @NonNull
  public final MaterialCardView sectionNetworkCapabilities;

  @NonNull
  public final MaterialCardView sectionNetworkInterfaces;

  @NonNull
  public final MaterialCardView sectionNetworkQrCode;

  @NonNull
  public final MaterialCardView sectionVpnIspLocation;

  @NonNull
  public final MaterialCardView sectionWifiConnection;

  @NonNull
  public final TextView securityStandardValue;

  @NonNull
  public final TextView ssidValue;

  @NonNull
  public final GridLayout vpnIspLocationContent;

  @NonNull
  public final LinearLayout vpnIspLocationHeaderRow;

  @NonNull
  public final TextView vpnIspLocationToggleLabel;

  @NonNull
  public final GridLayout wifiConnectionContent;

  @NonNull
  public final LinearLayout wifiConnectionHeaderRow;

  @NonNull
  public final TextView wifiConnectionToggleLabel;

  @NonNull
  public final TextView wifiSignalLinkValue;

  /**
   * Arguments arrive in the same alphabetical order as the fields, and many share a type. Swapping
   * two TextView arguments here or in the call inside bind would still compile, yet attach each
   * field to the wrong view.
   */
  private TabNetworkBinding(@NonNull ScrollView rootView, @NonNull TextView bssidValue,
      @NonNull TextView capCaptiveValue, @NonNull TextView capInternetValue,
      @NonNull TextView capValidatedValue, @NonNull TextView dnsServerValue,
      @NonNull LinearLayout dnsServersContent, @NonNull LinearLayout dnsServersHeaderRow,
      @NonNull TextView dnsServersToggleLabel, @NonNull TextView frequencyValue,
      @NonNull GridLayout networkCapabilitiesContent,
      @NonNull LinearLayout networkCapabilitiesHeaderRow,
      @NonNull TextView networkCapabilitiesToggleLabel, @NonNull TextView networkCountryValue,
      @NonNull TextView networkErrorPanel, @NonNull LinearLayout networkInterfacesContent,
      @NonNull LinearLayout networkInterfacesHeaderRow,
      @NonNull RecyclerView networkInterfacesRecyclerView,
      @NonNull TextView networkInterfacesToggleLabel, @NonNull TextView networkIspValue,
      @NonNull NetworkOverviewCardBinding networkOverviewCard,
      @NonNull ImageView networkQrCodeImage, @NonNull LinearLayout networkQrContent,
      @NonNull LinearLayout networkQrHeaderRow, @NonNull TextView networkQrLabel,
      @NonNull Button networkQrSaveBtn, @NonNull Button networkQrShareBtn,
      @NonNull TextView networkQrToggleLabel, @NonNull ScrollView networkTabContent,
      @NonNull TextView networkTimezoneValue, @NonNull TextView networkVpnValue,
      @NonNull Button networkWifiSaveNoteBtn, @NonNull Button networkWifiShareBtn,
      @NonNull MaterialCardView sectionDnsServers,
      @NonNull MaterialCardView sectionNetworkCapabilities,
      @NonNull MaterialCardView sectionNetworkInterfaces,
      @NonNull MaterialCardView sectionNetworkQrCode,
      @NonNull MaterialCardView sectionVpnIspLocation,
      @NonNull MaterialCardView sectionWifiConnection, @NonNull TextView securityStandardValue,
      @NonNull TextView ssidValue, @NonNull GridLayout vpnIspLocationContent,
      @NonNull LinearLayout vpnIspLocationHeaderRow,
      @NonNull TextView vpnIspLocationToggleLabel, @NonNull GridLayout wifiConnectionContent,
      @NonNull LinearLayout wifiConnectionHeaderRow,
      @NonNull TextView wifiConnectionToggleLabel, @NonNull TextView wifiSignalLinkValue) {
    // No checks happen here because bind has already stopped at any null lookup before calling, so
    // the NonNull annotations hold for every field.
    this.rootView = rootView;
    this.bssidValue = bssidValue;
    this.capCaptiveValue = capCaptiveValue;
    this.capInternetValue = capInternetValue;
    this.capValidatedValue = capValidatedValue;
    this.dnsServerValue = dnsServerValue;
    this.dnsServersContent = dnsServersContent;
    this.dnsServersHeaderRow = dnsServersHeaderRow;
    this.dnsServersToggleLabel = dnsServersToggleLabel;
    this.frequencyValue = frequencyValue;
    this.networkCapabilitiesContent = networkCapabilitiesContent;
    this.networkCapabilitiesHeaderRow = networkCapabilitiesHeaderRow;
    this.networkCapabilitiesToggleLabel = networkCapabilitiesToggleLabel;
    this.networkCountryValue = networkCountryValue;
    this.networkErrorPanel = networkErrorPanel;
    this.networkInterfacesContent = networkInterfacesContent;
    this.networkInterfacesHeaderRow = networkInterfacesHeaderRow;
    this.networkInterfacesRecyclerView = networkInterfacesRecyclerView;
    this.networkInterfacesToggleLabel = networkInterfacesToggleLabel;
    this.networkIspValue = networkIspValue;
    this.networkOverviewCard = networkOverviewCard;
    this.networkQrCodeImage = networkQrCodeImage;
    this.networkQrContent = networkQrContent;
    this.networkQrHeaderRow = networkQrHeaderRow;
    this.networkQrLabel = networkQrLabel;
    this.networkQrSaveBtn = networkQrSaveBtn;
    this.networkQrShareBtn = networkQrShareBtn;
    this.networkQrToggleLabel = networkQrToggleLabel;
    this.networkTabContent = networkTabContent;
    this.networkTimezoneValue = networkTimezoneValue;
    this.networkVpnValue = networkVpnValue;
    this.networkWifiSaveNoteBtn = networkWifiSaveNoteBtn;
    this.networkWifiShareBtn = networkWifiShareBtn;
    this.sectionDnsServers = sectionDnsServers;
    this.sectionNetworkCapabilities = sectionNetworkCapabilities;
    this.sectionNetworkInterfaces = sectionNetworkInterfaces;
    this.sectionNetworkQrCode = sectionNetworkQrCode;
    this.sectionVpnIspLocation = sectionVpnIspLocation;
    this.sectionWifiConnection = sectionWifiConnection;
    this.securityStandardValue = securityStandardValue;
    this.ssidValue = ssidValue;
    this.vpnIspLocationContent = vpnIspLocationContent;
    this.vpnIspLocationHeaderRow = vpnIspLocationHeaderRow;
    this.vpnIspLocationToggleLabel = vpnIspLocationToggleLabel;
    this.wifiConnectionContent = wifiConnectionContent;
    this.wifiConnectionHeaderRow = wifiConnectionHeaderRow;
    this.wifiConnectionToggleLabel = wifiConnectionToggleLabel;
    this.wifiSignalLinkValue = wifiSignalLinkValue;
  }

  /**
   * Narrows the return type from View to ScrollView, which Java allows for an override, so callers
   * get the scroll container without a cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static TabNetworkBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attachment, the root gets no LayoutParams from a parent. Layout
    // attributes on the root element that need a parent are not applied until the caller adds it
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabNetworkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout attributes become LayoutParams for that
    // parent type. Attachment is always false here and done by hand below, so inflate returns the
    // layout root rather than the parent, which is what bind and its ScrollView cast need.
    View root = inflater.inflate(R.layout.tab_network, parent, false);
    // attachToParent true with a null parent throws a NullPointerException at addView, so that
    // combination needs a non-null parent.
    if (attachToParent) {
      // addView keeps the LayoutParams that inflate generated from the parent, so the root's
      // layout attributes survive this manual attachment.
      parent.addView(root);
    }
    // bind runs after any attachment, so if a lookup fails and throws, the root has already been
    // added to parent.
    return bind(root);
  }

  /**
   * rootView must be the inflated tab_network root and must be a ScrollView. If every lookup up to
   * networkQrToggleLabel succeeds on a root of another type, the cast to ScrollView throws
   * ClassCastException.
   */
  @NonNull
  public static TabNetworkBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out to the error below.
    int id;
    // Lookups run in alphabetical order of ID name, which decides the report when several views
    // are missing. If both ssidValue and bssidValue were absent, bssidValue is tried first and is
    // the one named in the exception.
    missingId: {
      id = R.id.bssidValue;
      // findChildViewById searches below rootView and its generic result is assigned to the
      // declared type. A view with this ID but another class therefore fails with
      // ClassCastException instead of reaching the null check.
      TextView bssidValue = ViewBindings.findChildViewById(rootView, id);
      if (bssidValue == null) {
        break missingId;
      }

      id = R.id.capCaptiveValue;
      TextView capCaptiveValue = ViewBindings.findChildViewById(rootView, id);
      if (capCaptiveValue == null) {
        break missingId;
      }

      id = R.id.capInternetValue;
      TextView capInternetValue = ViewBindings.findChildViewById(rootView, id);
      if (capInternetValue == null) {
        break missingId;
      }

      id = R.id.capValidatedValue;
      TextView capValidatedValue = ViewBindings.findChildViewById(rootView, id);
      if (capValidatedValue == null) {
        break missingId;
      }

      id = R.id.dnsServerValue;
      TextView dnsServerValue = ViewBindings.findChildViewById(rootView, id);
      if (dnsServerValue == null) {
        break missingId;
      }

      id = R.id.dnsServersContent;
      LinearLayout dnsServersContent = ViewBindings.findChildViewById(rootView, id);
      if (dnsServersContent == null) {
        break missingId;
      }

      id = R.id.dnsServersHeaderRow;
      LinearLayout dnsServersHeaderRow = ViewBindings.findChildViewById(rootView, id);
      if (dnsServersHeaderRow == null) {
        break missingId;
      }

      id = R.id.dnsServersToggleLabel;
      TextView dnsServersToggleLabel = ViewBindings.findChildViewById(rootView, id);
      if (dnsServersToggleLabel == null) {
        break missingId;
      }

      id = R.id.frequencyValue;
      TextView frequencyValue = ViewBindings.findChildViewById(rootView, id);
      if (frequencyValue == null) {
        break missingId;
      }

      id = R.id.networkCapabilitiesContent;
      GridLayout networkCapabilitiesContent = ViewBindings.findChildViewById(rootView, id);
      if (networkCapabilitiesContent == null) {
        break missingId;
      }

      id = R.id.networkCapabilitiesHeaderRow;
      LinearLayout networkCapabilitiesHeaderRow = ViewBindings.findChildViewById(rootView, id);
      if (networkCapabilitiesHeaderRow == null) {
        break missingId;
      }

      id = R.id.networkCapabilitiesToggleLabel;
      TextView networkCapabilitiesToggleLabel = ViewBindings.findChildViewById(rootView, id);
      if (networkCapabilitiesToggleLabel == null) {
        break missingId;
      }

      id = R.id.networkCountryValue;
      TextView networkCountryValue = ViewBindings.findChildViewById(rootView, id);
      if (networkCountryValue == null) {
        break missingId;
      }

      id = R.id.networkErrorPanel;
      TextView networkErrorPanel = ViewBindings.findChildViewById(rootView, id);
      if (networkErrorPanel == null) {
        break missingId;
      }

      id = R.id.networkInterfacesContent;
      LinearLayout networkInterfacesContent = ViewBindings.findChildViewById(rootView, id);
      if (networkInterfacesContent == null) {
        break missingId;
      }

      id = R.id.networkInterfacesHeaderRow;
      LinearLayout networkInterfacesHeaderRow = ViewBindings.findChildViewById(rootView, id);
      if (networkInterfacesHeaderRow == null) {
        break missingId;
      }

      id = R.id.networkInterfacesRecyclerView;
      RecyclerView networkInterfacesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (networkInterfacesRecyclerView == null) {
        break missingId;
      }

      id = R.id.networkInterfacesToggleLabel;
      TextView networkInterfacesToggleLabel = ViewBindings.findChildViewById(rootView, id);
      if (networkInterfacesToggleLabel == null) {
        break missingId;
      }

      id = R.id.networkIspValue;
      TextView networkIspValue = ViewBindings.findChildViewById(rootView, id);
      if (networkIspValue == null) {
        break missingId;
      }

      id = R.id.networkOverviewCard;
      // Looked up as a plain View because only its presence is checked here; resolving the views
      // inside the card is left to NetworkOverviewCardBinding.bind on the next line.
      View networkOverviewCard = ViewBindings.findChildViewById(rootView, id);
      if (networkOverviewCard == null) {
        break missingId;
      }
      // The constructor receives this nested binding, not the card view. id is never set to the
      // card's inner view IDs, so a missing-view message built by this class never names one of
      // them.
      NetworkOverviewCardBinding binding_networkOverviewCard = NetworkOverviewCardBinding.bind(networkOverviewCard);

      id = R.id.networkQrCodeImage;
      ImageView networkQrCodeImage = ViewBindings.findChildViewById(rootView, id);
      if (networkQrCodeImage == null) {
        break missingId;
      }

      id = R.id.networkQrContent;
      LinearLayout networkQrContent = ViewBindings.findChildViewById(rootView, id);
      if (networkQrContent == null) {
        break missingId;
      }

      id = R.id.networkQrHeaderRow;
      LinearLayout networkQrHeaderRow = ViewBindings.findChildViewById(rootView, id);
      if (networkQrHeaderRow == null) {
        break missingId;
      }

      id = R.id.networkQrLabel;
      TextView networkQrLabel = ViewBindings.findChildViewById(rootView, id);
      if (networkQrLabel == null) {
        break missingId;
      }

      id = R.id.networkQrSaveBtn;
      Button networkQrSaveBtn = ViewBindings.findChildViewById(rootView, id);
      if (networkQrSaveBtn == null) {
        break missingId;
      }

      id = R.id.networkQrShareBtn;
      Button networkQrShareBtn = ViewBindings.findChildViewById(rootView, id);
      if (networkQrShareBtn == null) {
        break missingId;
      }

      id = R.id.networkQrToggleLabel;
      TextView networkQrToggleLabel = ViewBindings.findChildViewById(rootView, id);
      if (networkQrToggleLabel == null) {
        break missingId;
      }

      // The root itself is used here, not something found by ID: findChildViewById searches only
      // beneath rootView, so a lookup would not match the root. A root that is not a ScrollView
      // throws ClassCastException at this cast.
      ScrollView networkTabContent = (ScrollView) rootView;

      id = R.id.networkTimezoneValue;
      TextView networkTimezoneValue = ViewBindings.findChildViewById(rootView, id);
      if (networkTimezoneValue == null) {
        break missingId;
      }

      id = R.id.networkVpnValue;
      TextView networkVpnValue = ViewBindings.findChildViewById(rootView, id);
      if (networkVpnValue == null) {
        break missingId;
      }

      id = R.id.networkWifiSaveNoteBtn;
      Button networkWifiSaveNoteBtn = ViewBindings.findChildViewById(rootView, id);
      if (networkWifiSaveNoteBtn == null) {
        break missingId;
      }

      id = R.id.networkWifiShareBtn;
      Button networkWifiShareBtn = ViewBindings.findChildViewById(rootView, id);
      if (networkWifiShareBtn == null) {
        break missingId;
      }

      id = R.id.sectionDnsServers;
      MaterialCardView sectionDnsServers = ViewBindings.findChildViewById(rootView, id);
      if (sectionDnsServers == null) {
        break missingId;
      }

      id = R.id.sectionNetworkCapabilities;
      MaterialCardView sectionNetworkCapabilities = ViewBindings.findChildViewById(rootView, id);
      if (sectionNetworkCapabilities == null) {
        break missingId;
      }

      id = R.id.sectionNetworkInterfaces;
      MaterialCardView sectionNetworkInterfaces = ViewBindings.findChildViewById(rootView, id);
      if (sectionNetworkInterfaces == null) {
        break missingId;
      }

      id = R.id.sectionNetworkQrCode;
      MaterialCardView sectionNetworkQrCode = ViewBindings.findChildViewById(rootView, id);
      if (sectionNetworkQrCode == null) {
        break missingId;
      }

      id = R.id.sectionVpnIspLocation;
      MaterialCardView sectionVpnIspLocation = ViewBindings.findChildViewById(rootView, id);
      if (sectionVpnIspLocation == null) {
        break missingId;
      }

      id = R.id.sectionWifiConnection;
      MaterialCardView sectionWifiConnection = ViewBindings.findChildViewById(rootView, id);
      if (sectionWifiConnection == null) {
        break missingId;
      }

      id = R.id.securityStandardValue;
      TextView securityStandardValue = ViewBindings.findChildViewById(rootView, id);
      if (securityStandardValue == null) {
        break missingId;
      }

      id = R.id.ssidValue;
      TextView ssidValue = ViewBindings.findChildViewById(rootView, id);
      if (ssidValue == null) {
        break missingId;
      }

      id = R.id.vpnIspLocationContent;
      GridLayout vpnIspLocationContent = ViewBindings.findChildViewById(rootView, id);
      if (vpnIspLocationContent == null) {
        break missingId;
      }

      id = R.id.vpnIspLocationHeaderRow;
      LinearLayout vpnIspLocationHeaderRow = ViewBindings.findChildViewById(rootView, id);
      if (vpnIspLocationHeaderRow == null) {
        break missingId;
      }

      id = R.id.vpnIspLocationToggleLabel;
      TextView vpnIspLocationToggleLabel = ViewBindings.findChildViewById(rootView, id);
      if (vpnIspLocationToggleLabel == null) {
        break missingId;
      }

      id = R.id.wifiConnectionContent;
      GridLayout wifiConnectionContent = ViewBindings.findChildViewById(rootView, id);
      if (wifiConnectionContent == null) {
        break missingId;
      }

      id = R.id.wifiConnectionHeaderRow;
      LinearLayout wifiConnectionHeaderRow = ViewBindings.findChildViewById(rootView, id);
      if (wifiConnectionHeaderRow == null) {
        break missingId;
      }

      id = R.id.wifiConnectionToggleLabel;
      TextView wifiConnectionToggleLabel = ViewBindings.findChildViewById(rootView, id);
      if (wifiConnectionToggleLabel == null) {
        break missingId;
      }

      id = R.id.wifiSignalLinkValue;
      TextView wifiSignalLinkValue = ViewBindings.findChildViewById(rootView, id);
      if (wifiSignalLinkValue == null) {
        break missingId;
      }

      // Reached only when every lookup succeeds. rootView is cast again for the rootView field, so
      // rootView and networkTabContent end up as the same reference.
      return new TabNetworkBinding((ScrollView) rootView, bssidValue, capCaptiveValue,
          capInternetValue, capValidatedValue, dnsServerValue, dnsServersContent,
          dnsServersHeaderRow, dnsServersToggleLabel, frequencyValue, networkCapabilitiesContent,
          networkCapabilitiesHeaderRow, networkCapabilitiesToggleLabel, networkCountryValue,
          networkErrorPanel, networkInterfacesContent, networkInterfacesHeaderRow,
          networkInterfacesRecyclerView, networkInterfacesToggleLabel, networkIspValue,
          binding_networkOverviewCard, networkQrCodeImage, networkQrContent, networkQrHeaderRow,
          networkQrLabel, networkQrSaveBtn, networkQrShareBtn, networkQrToggleLabel,
          networkTabContent, networkTimezoneValue, networkVpnValue, networkWifiSaveNoteBtn,
          networkWifiShareBtn, sectionDnsServers, sectionNetworkCapabilities,
          sectionNetworkInterfaces, sectionNetworkQrCode, sectionVpnIspLocation,
          sectionWifiConnection, securityStandardValue, ssidValue, vpnIspLocationContent,
          vpnIspLocationHeaderRow, vpnIspLocationToggleLabel, wifiConnectionContent,
          wifiConnectionHeaderRow, wifiConnectionToggleLabel, wifiSignalLinkValue);
    }
    // id still holds the last ID that was tried, which is the first one that came back null.
    // getResourceName turns it into "package:type/entry" form, for example
    // "com.fendalin.captureapp:id/ssidValue", so the message names the missing view rather than a bare
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    // String.concat appends the resource name, giving for example "Missing required view with ID:
    // com.fendalin.captureapp:id/bssidValue". The exception is unchecked, so callers of bind and
    // inflate are not forced by the compiler to handle it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
