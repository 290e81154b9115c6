/*
 * Wraps the item_ftp_file layout so that its date, icon, name and size views can be used through
 * final typed fields instead of repeated lookups. Both inflate overloads end in bind, which checks
 * each of the four children in turn and only then calls the private constructor. Because of this
 * order, a partially bound instance can never exist: either all fields are non-null or an
 * exception is thrown.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class ItemFtpFileBinding implements ViewBinding {
  /**
   * Private field; callers reach the root through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView ftpFileDate;

  @NonNull
  public final ImageView ftpFileIcon;

  @NonNull
  public final TextView ftpFileName;

  @NonNull
  public final TextView ftpFileSize;

  private ItemFtpFileBinding(@NonNull LinearLayout rootView, @NonNull TextView ftpFileDate,
      @NonNull ImageView ftpFileIcon, @NonNull TextView ftpFileName,
      @NonNull TextView ftpFileSize) {
    this.rootView = rootView;
    this.ftpFileDate = ftpFileDate;
    this.ftpFileIcon = ftpFileIcon;
    this.ftpFileName = ftpFileName;
    this.ftpFileSize = ftpFileSize;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFtpFileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFtpFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is only consulted for layout params here; attachToRoot stays false so the
    // inflater returns the item's root, which bind needs.
    View root = inflater.inflate(R.layout.item_ftp_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFtpFileBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its ID.
    int id;
    // The labeled block gives all four failed checks a single exit to the exception below, and id
    // names the check that failed.
    missingId: {
      id = R.id.ftp_file_date;
      TextView ftpFileDate = ViewBindings.findChildViewById(rootView, id);
      if (ftpFileDate == null) {
        break missingId;
      }

      id = R.id.ftp_file_icon;
      ImageView ftpFileIcon = ViewBindings.findChildViewById(rootView, id);
      if (ftpFileIcon == null) {
        break missingId;
      }

      id = R.id.ftp_file_name;
      TextView ftpFileName = ViewBindings.findChildViewById(rootView, id);
      if (ftpFileName == null) {
        break missingId;
      }

      id = R.id.ftp_file_size;
      TextView ftpFileSize = ViewBindings.findChildViewById(rootView, id);
      if (ftpFileSize == null) {
        break missingId;
      }

      // The cast to LinearLayout happens only after every child lookup has passed, so a wrong root
      // type surfaces as ClassCastException rather than as a missing-ID error.
      return new ItemFtpFileBinding((LinearLayout) rootView, ftpFileDate, ftpFileIcon, ftpFileName,
          ftpFileSize);
    }
    // For example, a layout without ftp_file_icon yields a message ending in that resource's name;
    // the date is checked first and would be reported instead if it were also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
