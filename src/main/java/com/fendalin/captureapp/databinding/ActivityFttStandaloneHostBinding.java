/*
 * Binds the activity_ftt_standalone_host layout, whose root must be a LinearLayout, to three
 * required views: a card, a body text view and a toolbar. inflate builds the tree and calls bind,
 * which checks each id in turn. bind either builds the binding with all three views or throws a
 * NullPointerException naming the first id not found.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class ActivityFttStandaloneHostBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView headerCard;

  @NonNull
  public final TextView standaloneHostBody;

  @NonNull
  public final Toolbar standaloneHostToolbar;

  /**
   * Private; only bind calls it, after the three lookups have each returned a non-null view.
   */
  private ActivityFttStandaloneHostBinding(@NonNull LinearLayout rootView,
      @NonNull CardView headerCard, @NonNull TextView standaloneHostBody,
      @NonNull Toolbar standaloneHostToolbar) {
    this.rootView = rootView;
    this.headerCard = headerCard;
    this.standaloneHostBody = standaloneHostBody;
    this.standaloneHostToolbar = standaloneHostToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFttStandaloneHostBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFttStandaloneHostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attachToParent is true, because LayoutInflater would otherwise return
    // the parent rather than the layout root that bind needs. A true flag with a null parent fails
    // at addView.
    View root = inflater.inflate(R.layout.activity_ftt_standalone_host, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFttStandaloneHostBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is written before each lookup, so a break leaves it on the missing view. For example, if
    // standaloneHostBody is absent: headerCard is found, id becomes R.id.standaloneHostBody, the
    // lookup returns null, and control drops to the throw below.
    missingId: {
      id = R.id.headerCard;
      CardView headerCard = ViewBindings.findChildViewById(rootView, id);
      if (headerCard == null) {
        break missingId;
      }

      id = R.id.standaloneHostBody;
      TextView standaloneHostBody = ViewBindings.findChildViewById(rootView, id);
      if (standaloneHostBody == null) {
        break missingId;
      }

      id = R.id.standaloneHostToolbar;
      Toolbar standaloneHostToolbar = ViewBindings.findChildViewById(rootView, id);
      if (standaloneHostToolbar == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout.
      return new ActivityFttStandaloneHostBinding((LinearLayout) rootView, headerCard,
          standaloneHostBody, standaloneHostToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
