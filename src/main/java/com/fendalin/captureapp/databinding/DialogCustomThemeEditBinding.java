/*
 * Binds the dialog_custom_theme_edit layout to typed view references. inflate builds the view tree
 * and hands its root to bind, which looks up eight required children by id and stops at the first
 * one it cannot find. Only when all eight are found does the private constructor store them, with
 * the ScrollView root, in final fields, so the references stay fixed for the life of the binding.
 * Callers either inflate a fresh tree or pass an already inflated one to bind, then use getRoot to
 * place the tree.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class DialogCustomThemeEditBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; its type is ScrollView because bind casts the layout
   * root to that class.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText customThemeAccentInput;

  @NonNull
  public final EditText customThemeNameInput;

  @NonNull
  public final EditText customThemeOnSurfaceInput;

  /**
   * Typed as plain View, so bind accepts any view class under this id, and callers get only View
   * methods without a cast.
   */
  @NonNull
  public final View customThemePreviewAccent;

  @NonNull
  public final View customThemePreviewPrimary;

  @NonNull
  public final LinearLayout customThemePreviewRow;

  @NonNull
  public final EditText customThemePrimaryInput;

  @NonNull
  public final EditText customThemeSurfaceInput;

  /**
   * Private, so every instance comes from bind, which has already checked each argument against
   * null.
   */
  private DialogCustomThemeEditBinding(@NonNull ScrollView rootView,
      @NonNull EditText customThemeAccentInput, @NonNull EditText customThemeNameInput,
      @NonNull EditText customThemeOnSurfaceInput, @NonNull View customThemePreviewAccent,
      @NonNull View customThemePreviewPrimary, @NonNull LinearLayout customThemePreviewRow,
      @NonNull EditText customThemePrimaryInput, @NonNull EditText customThemeSurfaceInput) {
    this.rootView = rootView;
    this.customThemeAccentInput = customThemeAccentInput;
    this.customThemeNameInput = customThemeNameInput;
    this.customThemeOnSurfaceInput = customThemeOnSurfaceInput;
    this.customThemePreviewAccent = customThemePreviewAccent;
    this.customThemePreviewPrimary = customThemePreviewPrimary;
    this.customThemePreviewRow = customThemePreviewRow;
    this.customThemePrimaryInput = customThemePrimaryInput;
    this.customThemeSurfaceInput = customThemeSurfaceInput;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCustomThemeEditBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the layout root gets no parent layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCustomThemeEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, because inflate would then return the parent
    // instead of the layout root that bind needs; parent still supplies layout params.
    View root = inflater.inflate(R.layout.dialog_custom_theme_edit, parent, false);
    // attachToParent true requires a non-null parent, since addView is then called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCustomThemeEditBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so a break leaves id holding the first missing view; views are
    // checked in alphabetical id order and later ones are never searched.
    missingId: {
      id = R.id.customThemeAccentInput;
      EditText customThemeAccentInput = ViewBindings.findChildViewById(rootView, id);
      if (customThemeAccentInput == null) {
        break missingId;
      }

      id = R.id.customThemeNameInput;
      EditText customThemeNameInput = ViewBindings.findChildViewById(rootView, id);
      if (customThemeNameInput == null) {
        break missingId;
      }

      id = R.id.customThemeOnSurfaceInput;
      EditText customThemeOnSurfaceInput = ViewBindings.findChildViewById(rootView, id);
      if (customThemeOnSurfaceInput == null) {
        break missingId;
      }

      id = R.id.customThemePreviewAccent;
      View customThemePreviewAccent = ViewBindings.findChildViewById(rootView, id);
      if (customThemePreviewAccent == null) {
        break missingId;
      }

      id = R.id.customThemePreviewPrimary;
      View customThemePreviewPrimary = ViewBindings.findChildViewById(rootView, id);
      if (customThemePreviewPrimary == null) {
        break missingId;
      }

      id = R.id.customThemePreviewRow;
      LinearLayout customThemePreviewRow = ViewBindings.findChildViewById(rootView, id);
      if (customThemePreviewRow == null) {
        break missingId;
      }

      id = R.id.customThemePrimaryInput;
      EditText customThemePrimaryInput = ViewBindings.findChildViewById(rootView, id);
      if (customThemePrimaryInput == null) {
        break missingId;
      }

      id = R.id.customThemeSurfaceInput;
      EditText customThemeSurfaceInput = ViewBindings.findChildViewById(rootView, id);
      if (customThemeSurfaceInput == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a ScrollView.
      return new DialogCustomThemeEditBinding((ScrollView) rootView, customThemeAccentInput,
          customThemeNameInput, customThemeOnSurfaceInput, customThemePreviewAccent,
          customThemePreviewPrimary, customThemePreviewRow, customThemePrimaryInput,
          customThemeSurfaceInput);
    }
    // getResourceName gives package:type/entry form, e.g.
    // "com.fendalin.captureapp:id/customThemeNameInput" when that input is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
