/*
 * Inflates the item_theme layout and binds nine child views under a CardView root: a Button, three
 * TextViews, four plain Views and a LinearLayout. The two inflate overloads funnel into bind,
 * which looks up every ID in a fixed order before calling the private constructor. Any absent view
 * aborts binding with an exception that names the first one missing, so partial bindings are never
 * returned.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

/**
 * The constructor is private, so bind is the only way to obtain an instance. bind runs after every
 * required view has been found.
 */
public final class ItemThemeBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button itemThemeApplyBtn;

  @NonNull
  public final TextView itemThemeName;

  @NonNull
  public final TextView itemThemeNoPreview;

  /**
   * The four swatch fields are typed as plain View, so bind accepts a view of any class at those
   * IDs.
   */
  @NonNull
  public final View itemThemeSwatch1;

  @NonNull
  public final View itemThemeSwatch2;

  @NonNull
  public final View itemThemeSwatch3;

  @NonNull
  public final View itemThemeSwatch4;

  @NonNull
  public final LinearLayout itemThemeSwatchRow;

  @NonNull
  public final TextView itemThemeVersion;

  /**
   * The parameters arrive in the same order as the lookups in bind. Adding a view means changing
   * the field, this signature and the call in bind together.
   */
  private ItemThemeBinding(@NonNull CardView rootView, @NonNull Button itemThemeApplyBtn,
      @NonNull TextView itemThemeName, @NonNull TextView itemThemeNoPreview,
      @NonNull View itemThemeSwatch1, @NonNull View itemThemeSwatch2,
      @NonNull View itemThemeSwatch3, @NonNull View itemThemeSwatch4,
      @NonNull LinearLayout itemThemeSwatchRow, @NonNull TextView itemThemeVersion) {
    this.rootView = rootView;
    this.itemThemeApplyBtn = itemThemeApplyBtn;
    this.itemThemeName = itemThemeName;
    this.itemThemeNoPreview = itemThemeNoPreview;
    this.itemThemeSwatch1 = itemThemeSwatch1;
    this.itemThemeSwatch2 = itemThemeSwatch2;
    this.itemThemeSwatch3 = itemThemeSwatch3;
    this.itemThemeSwatch4 = itemThemeSwatch4;
    this.itemThemeSwatchRow = itemThemeSwatchRow;
    this.itemThemeVersion = itemThemeVersion;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemThemeBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent with false yields a detached root that has no parent-supplied layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemThemeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is handed to the inflater only for layout params. The false flag keeps the
    // inflater from attaching, because attaching is done by addView below when requested.
    // Requesting attachment with a null parent throws there.
    View root = inflater.inflate(R.layout.item_theme, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the order button, name, no-preview text, swatches 1 to 4, swatch row, version.
   * The order decides which ID is reported when several are missing.
   */
  @NonNull
  public static ItemThemeBinding bind(@NonNull View rootView) {
    // Breaks out at the first missing view so its ID can be reported.
    int id;
    missingId: {
      id = R.id.itemThemeApplyBtn;
      Button itemThemeApplyBtn = ViewBindings.findChildViewById(rootView, id);
      if (itemThemeApplyBtn == null) {
        break missingId;
      }

      id = R.id.itemThemeName;
      TextView itemThemeName = ViewBindings.findChildViewById(rootView, id);
      if (itemThemeName == null) {
        break missingId;
      }

      id = R.id.itemThemeNoPreview;
      TextView itemThemeNoPreview = ViewBindings.findChildViewById(rootView, id);
      if (itemThemeNoPreview == null) {
        break missingId;
      }

      // If swatches 3 and 4 and the version text are all missing, the checks for swatches 1 and 2
      // pass. The break at swatch 3 leaves id as R.id.itemThemeSwatch3, and that name is reported.
      id = R.id.itemThemeSwatch1;
      View itemThemeSwatch1 = ViewBindings.findChildViewById(rootView, id);
      if (itemThemeSwatch1 == null) {
        break missingId;
      }

      id = R.id.itemThemeSwatch2;
      View itemThemeSwatch2 = ViewBindings.findChildViewById(rootView, id);
      if (itemThemeSwatch2 == null) {
        break missingId;
      }

      id = R.id.itemThemeSwatch3;
      View itemThemeSwatch3 = ViewBindings.findChildViewById(rootView, id);
      if (itemThemeSwatch3 == null) {
        break missingId;
      }

      id = R.id.itemThemeSwatch4;
      View itemThemeSwatch4 = ViewBindings.findChildViewById(rootView, id);
      if (itemThemeSwatch4 == null) {
        break missingId;
      }

      id = R.id.itemThemeSwatchRow;
      LinearLayout itemThemeSwatchRow = ViewBindings.findChildViewById(rootView, id);
      if (itemThemeSwatchRow == null) {
        break missingId;
      }

      id = R.id.itemThemeVersion;
      TextView itemThemeVersion = ViewBindings.findChildViewById(rootView, id);
      if (itemThemeVersion == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the inflated root is not a CardView, even when all
      // nine children are present.
      return new ItemThemeBinding((CardView) rootView, itemThemeApplyBtn, itemThemeName,
          itemThemeNoPreview, itemThemeSwatch1, itemThemeSwatch2, itemThemeSwatch3,
          itemThemeSwatch4, itemThemeSwatchRow, itemThemeVersion);
    }
    // id can only reach here through a break, so it holds a real view ID from the block above.
    // getResourceName turns it into a readable package:id/entry string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
