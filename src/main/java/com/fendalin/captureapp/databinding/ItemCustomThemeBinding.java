/*
 * Wraps one custom theme card, a CardView root with three colour swatch views, two TextViews for
 * name and colours, and apply, edit and delete Buttons. Both inflate overloads read the
 * item_custom_theme layout and pass the root to bind. bind finds all eight children by id and only
 * then builds the binding, otherwise it throws naming the first missing id. Callers colour the
 * swatches, fill in the text and wire the buttons through the public fields, and use getRoot to
 * place the card.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class ItemCustomThemeBinding implements ViewBinding {
  /**
   * Private root, exposed through getRoot typed as CardView.
   */
  @NonNull
  private final CardView rootView;

  /**
   * The three swatch fields are typed as plain View, so any widget class with the matching id
   * satisfies them, unlike the Button and TextView fields.
   */
  @NonNull
  public final View customThemeItemAccentSwatch;

  @NonNull
  public final Button customThemeItemApplyBtn;

  @NonNull
  public final TextView customThemeItemColors;

  @NonNull
  public final Button customThemeItemDeleteBtn;

  @NonNull
  public final Button customThemeItemEditBtn;

  @NonNull
  public final TextView customThemeItemName;

  @NonNull
  public final View customThemeItemPrimarySwatch;

  @NonNull
  public final View customThemeItemSurfaceSwatch;

  private ItemCustomThemeBinding(@NonNull CardView rootView,
      @NonNull View customThemeItemAccentSwatch, @NonNull Button customThemeItemApplyBtn,
      @NonNull TextView customThemeItemColors, @NonNull Button customThemeItemDeleteBtn,
      @NonNull Button customThemeItemEditBtn, @NonNull TextView customThemeItemName,
      @NonNull View customThemeItemPrimarySwatch, @NonNull View customThemeItemSurfaceSwatch) {
    this.rootView = rootView;
    this.customThemeItemAccentSwatch = customThemeItemAccentSwatch;
    this.customThemeItemApplyBtn = customThemeItemApplyBtn;
    this.customThemeItemColors = customThemeItemColors;
    this.customThemeItemDeleteBtn = customThemeItemDeleteBtn;
    this.customThemeItemEditBtn = customThemeItemEditBtn;
    this.customThemeItemName = customThemeItemName;
    this.customThemeItemPrimarySwatch = customThemeItemPrimarySwatch;
    this.customThemeItemSurfaceSwatch = customThemeItemSurfaceSwatch;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCustomThemeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the card gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCustomThemeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with false gives the card layout params for that parent, and the
    // check below does the attaching, so the card is added once at most.
    View root = inflater.inflate(R.layout.item_custom_theme, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCustomThemeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is overwritten before every lookup, so a break leaves it naming the first absent child in
    // the order accent swatch, apply, colours, delete, edit, name, primary swatch, surface swatch.
    missingId: {
      id = R.id.customThemeItemAccentSwatch;
      View customThemeItemAccentSwatch = ViewBindings.findChildViewById(rootView, id);
      if (customThemeItemAccentSwatch == null) {
        break missingId;
      }

      id = R.id.customThemeItemApplyBtn;
      Button customThemeItemApplyBtn = ViewBindings.findChildViewById(rootView, id);
      if (customThemeItemApplyBtn == null) {
        break missingId;
      }

      id = R.id.customThemeItemColors;
      TextView customThemeItemColors = ViewBindings.findChildViewById(rootView, id);
      if (customThemeItemColors == null) {
        break missingId;
      }

      id = R.id.customThemeItemDeleteBtn;
      Button customThemeItemDeleteBtn = ViewBindings.findChildViewById(rootView, id);
      if (customThemeItemDeleteBtn == null) {
        break missingId;
      }

      id = R.id.customThemeItemEditBtn;
      Button customThemeItemEditBtn = ViewBindings.findChildViewById(rootView, id);
      if (customThemeItemEditBtn == null) {
        break missingId;
      }

      id = R.id.customThemeItemName;
      TextView customThemeItemName = ViewBindings.findChildViewById(rootView, id);
      if (customThemeItemName == null) {
        break missingId;
      }

      id = R.id.customThemeItemPrimarySwatch;
      View customThemeItemPrimarySwatch = ViewBindings.findChildViewById(rootView, id);
      if (customThemeItemPrimarySwatch == null) {
        break missingId;
      }

      id = R.id.customThemeItemSurfaceSwatch;
      View customThemeItemSurfaceSwatch = ViewBindings.findChildViewById(rootView, id);
      if (customThemeItemSurfaceSwatch == null) {
        break missingId;
      }

      // The root is cast to CardView only after all eight lookups succeed, so a wrong root type
      // shows up as ClassCastException, not as a missing id.
      return new ItemCustomThemeBinding((CardView) rootView, customThemeItemAccentSwatch,
          customThemeItemApplyBtn, customThemeItemColors, customThemeItemDeleteBtn,
          customThemeItemEditBtn, customThemeItemName, customThemeItemPrimarySwatch,
          customThemeItemSurfaceSwatch);
    }
    // The resource name has the form package:type/entry, for example
    // "com.fendalin.captureapp:id/customThemeItemEditBtn" when the edit button is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
