/*
 * Binds the item_folder layout, a LinearLayout root holding a name text, a path text and a remove
 * button, to typed fields. inflate creates the layout and delegates to bind, and bind resolves the
 * three children in a fixed order before constructing the object. A missing child stops
 * construction with an exception that names it.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class ItemFolderBinding implements ViewBinding {
  /**
   * Typed as LinearLayout so that getRoot can return the concrete root type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView folderName;

  @NonNull
  public final TextView folderPath;

  @NonNull
  public final ImageButton folderRemoveBtn;

  private ItemFolderBinding(@NonNull LinearLayout rootView, @NonNull TextView folderName,
      @NonNull TextView folderPath, @NonNull ImageButton folderRemoveBtn) {
    this.rootView = rootView;
    this.folderName = folderName;
    this.folderPath = folderPath;
    this.folderRemoveBtn = folderRemoveBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the layout root rather than the parent;
    // attaching happens in the next step only when requested.
    View root = inflater.inflate(R.layout.item_folder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFolderBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its ID.
    int id;
    // A break from here skips the constructor call and lands on the error path, with id set to the
    // lookup that failed.
    missingId: {
      id = R.id.folder_name;
      TextView folderName = ViewBindings.findChildViewById(rootView, id);
      if (folderName == null) {
        break missingId;
      }

      id = R.id.folder_path;
      TextView folderPath = ViewBindings.findChildViewById(rootView, id);
      if (folderPath == null) {
        break missingId;
      }

      id = R.id.folder_remove_btn;
      ImageButton folderRemoveBtn = ViewBindings.findChildViewById(rootView, id);
      if (folderRemoveBtn == null) {
        break missingId;
      }

      // If the bound view is not a LinearLayout, the cast fails with ClassCastException, even when
      // all three children were found.
      return new ItemFolderBinding((LinearLayout) rootView, folderName, folderPath, folderRemoveBtn
          );
    }
    // When several children are missing, only folder_name, then folder_path, then
    // folder_remove_btn is reported, following the order of the checks above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
