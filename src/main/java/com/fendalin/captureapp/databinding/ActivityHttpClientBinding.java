/*
 * Gives typed, non-null access to the views of the activity_http_client layout, so callers need no
 * per-view lookups or casts. Either inflate overload inflates the layout, optionally adds its root
 * to a parent, and hands the root to bind. bind looks up twenty-five child views by id in a fixed
 * order and, only if every one is found, passes them with the root to the private constructor. The
 * first missing id stops the lookup and is reported as a NullPointerException carrying its
 * resource name, so a layout edit that drops or renames an id fails when binding rather than at
 * first use. Beyond these final references the object holds no state.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fendalin.captureapp.R;

public final class ActivityHttpClientBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; bind casts the view it receives to FrameLayout,
   * so the layout's top-level view must be a FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Every public view field is final and assigned exactly once by the constructor, so a binding
   * keeps referring to the same view objects for its whole life, even if a view is later removed
   * from the hierarchy.
   */
  @NonNull
  public final CardView headerCard;

  @NonNull
  public final Button httpAddHeaderBtn;

  @NonNull
  public final TextInputEditText httpBodyInput;

  @NonNull
  public final TextInputLayout httpBodyInputLayout;

  @NonNull
  public final LinearLayout httpBodySection;

  @NonNull
  public final RadioButton httpBodyTypeForm;

  @NonNull
  public final RadioButton httpBodyTypeJson;

  @NonNull
  public final RadioButton httpBodyTypeNone;

  /**
   * The group and its three buttons are bound as separate fields, and bind requires all four ids
   * to resolve, so a layout that drops one button fails even though the group is still present.
   */
  @NonNull
  public final RadioGroup httpBodyTypeRadio;

  @NonNull
  public final Button httpClearHistoryBtn;

  @NonNull
  public final Toolbar httpClientToolbar;

  @NonNull
  public final RecyclerView httpHeadersRecycler;

  @NonNull
  public final LinearLayout httpHeadersSection;

  @NonNull
  public final TextView httpHistoryEmpty;

  @NonNull
  public final RecyclerView httpHistoryRecycler;

  @NonNull
  public final Spinner httpMethodSpinner;

  @NonNull
  public final ProgressBar httpProgressBar;

  @NonNull
  public final TextView httpResponseBody;

  @NonNull
  public final CardView httpResponseCard;

  @NonNull
  public final TextView httpResponseCode;

  @NonNull
  public final TextView httpResponseTime;

  @NonNull
  public final Button httpSendBtn;

  @NonNull
  public final Button httpToggleHeadersBtn;

  @NonNull
  public final TextInputEditText httpUrlInput;

  @NonNull
  public final FloatingActionButton quickAddFab;

  /**
   * Private so that instances come only from bind, which has already checked that none of the
   * arguments is null; the body just copies each argument into its field.
   */
  private ActivityHttpClientBinding(@NonNull FrameLayout rootView, @NonNull CardView headerCard,
      @NonNull Button httpAddHeaderBtn, @NonNull TextInputEditText httpBodyInput,
      @NonNull TextInputLayout httpBodyInputLayout, @NonNull LinearLayout httpBodySection,
      @NonNull RadioButton httpBodyTypeForm, @NonNull RadioButton httpBodyTypeJson,
      @NonNull RadioButton httpBodyTypeNone, @NonNull RadioGroup httpBodyTypeRadio,
      @NonNull Button httpClearHistoryBtn, @NonNull Toolbar httpClientToolbar,
      @NonNull RecyclerView httpHeadersRecycler, @NonNull LinearLayout httpHeadersSection,
      @NonNull TextView httpHistoryEmpty, @NonNull RecyclerView httpHistoryRecycler,
      @NonNull Spinner httpMethodSpinner, @NonNull ProgressBar httpProgressBar,
      @NonNull TextView httpResponseBody, @NonNull CardView httpResponseCard,
      @NonNull TextView httpResponseCode, @NonNull TextView httpResponseTime,
      @NonNull Button httpSendBtn, @NonNull Button httpToggleHeadersBtn,
      @NonNull TextInputEditText httpUrlInput, @NonNull FloatingActionButton quickAddFab) {
    this.rootView = rootView;
    this.headerCard = headerCard;
    this.httpAddHeaderBtn = httpAddHeaderBtn;
    this.httpBodyInput = httpBodyInput;
    this.httpBodyInputLayout = httpBodyInputLayout;
    this.httpBodySection = httpBodySection;
    this.httpBodyTypeForm = httpBodyTypeForm;
    this.httpBodyTypeJson = httpBodyTypeJson;
    this.httpBodyTypeNone = httpBodyTypeNone;
    this.httpBodyTypeRadio = httpBodyTypeRadio;
    this.httpClearHistoryBtn = httpClearHistoryBtn;
    this.httpClientToolbar = httpClientToolbar;
    this.httpHeadersRecycler = httpHeadersRecycler;
    this.httpHeadersSection = httpHeadersSection;
    this.httpHistoryEmpty = httpHistoryEmpty;
    this.httpHistoryRecycler = httpHistoryRecycler;
    this.httpMethodSpinner = httpMethodSpinner;
    this.httpProgressBar = httpProgressBar;
    this.httpResponseBody = httpResponseBody;
    this.httpResponseCard = httpResponseCard;
    this.httpResponseCode = httpResponseCode;
    this.httpResponseTime = httpResponseTime;
    this.httpSendBtn = httpSendBtn;
    this.httpToggleHeadersBtn = httpToggleHeadersBtn;
    this.httpUrlInput = httpUrlInput;
    this.quickAddFab = quickAddFab;
  }

  /**
   * Returns the same root view that bind received, typed as FrameLayout, which narrows the return
   * type declared by ViewBinding.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root's own layout_* attributes get no parent
   * to be resolved against and the caller must place the root itself.
   */
  @NonNull
  public static ActivityHttpClientBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation always runs with attachToRoot false, because LayoutInflater then returns the
   * layout's own root rather than the parent, and that root is what bind needs; a given parent
   * still supplies layout parameters. If attachToParent is true, parent must be non-null, since
   * addView is called on it directly.
   */
  @NonNull
  public static ActivityHttpClientBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_http_client, parent, false);
    // Attaching happens only after inflation, and addView appends the root as the parent's last
    // child.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHttpClientBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block lets any failed lookup jump straight to the error code below with one
    // break; reaching the return inside means every lookup succeeded.
    missingId: {
      // id is assigned before each lookup so that, after a break, it still holds the id of the
      // first view not found; for example, if only http_body_section is absent, the four lookups
      // before it succeed and id ends as R.id.http_body_section.
      id = R.id.headerCard;
      // The view's type comes from the local variable, so a view with this id but of a different
      // class fails here with ClassCastException instead of the missing-view error.
      CardView headerCard = ViewBindings.findChildViewById(rootView, id);
      if (headerCard == null) {
        break missingId;
      }

      id = R.id.http_add_header_btn;
      Button httpAddHeaderBtn = ViewBindings.findChildViewById(rootView, id);
      if (httpAddHeaderBtn == null) {
        break missingId;
      }

      id = R.id.http_body_input;
      TextInputEditText httpBodyInput = ViewBindings.findChildViewById(rootView, id);
      if (httpBodyInput == null) {
        break missingId;
      }

      id = R.id.http_body_input_layout;
      TextInputLayout httpBodyInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (httpBodyInputLayout == null) {
        break missingId;
      }

      id = R.id.http_body_section;
      LinearLayout httpBodySection = ViewBindings.findChildViewById(rootView, id);
      if (httpBodySection == null) {
        break missingId;
      }

      id = R.id.http_body_type_form;
      RadioButton httpBodyTypeForm = ViewBindings.findChildViewById(rootView, id);
      if (httpBodyTypeForm == null) {
        break missingId;
      }

      id = R.id.http_body_type_json;
      RadioButton httpBodyTypeJson = ViewBindings.findChildViewById(rootView, id);
      if (httpBodyTypeJson == null) {
        break missingId;
      }

      id = R.id.http_body_type_none;
      RadioButton httpBodyTypeNone = ViewBindings.findChildViewById(rootView, id);
      if (httpBodyTypeNone == null) {
        break missingId;
      }

      id = R.id.http_body_type_radio;
      RadioGroup httpBodyTypeRadio = ViewBindings.findChildViewById(rootView, id);
      if (httpBodyTypeRadio == null) {
        break missingId;
      }

      id = R.id.http_clear_history_btn;
      Button httpClearHistoryBtn = ViewBindings.findChildViewById(rootView, id);
      if (httpClearHistoryBtn == null) {
        break missingId;
      }

      id = R.id.http_client_toolbar;
      Toolbar httpClientToolbar = ViewBindings.findChildViewById(rootView, id);
      if (httpClientToolbar == null) {
        break missingId;
      }

      id = R.id.http_headers_recycler;
      RecyclerView httpHeadersRecycler = ViewBindings.findChildViewById(rootView, id);
      if (httpHeadersRecycler == null) {
        break missingId;
      }

      id = R.id.http_headers_section;
      LinearLayout httpHeadersSection = ViewBindings.findChildViewById(rootView, id);
      if (httpHeadersSection == null) {
        break missingId;
      }

      id = R.id.http_history_empty;
      TextView httpHistoryEmpty = ViewBindings.findChildViewById(rootView, id);
      if (httpHistoryEmpty == null) {
        break missingId;
      }

      id = R.id.http_history_recycler;
      RecyclerView httpHistoryRecycler = ViewBindings.findChildViewById(rootView, id);
      if (httpHistoryRecycler == null) {
        break missingId;
      }

      id = R.id.http_method_spinner;
      Spinner httpMethodSpinner = ViewBindings.findChildViewById(rootView, id);
      if (httpMethodSpinner == null) {
        break missingId;
      }

      id = R.id.http_progress_bar;
      ProgressBar httpProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (httpProgressBar == null) {
        break missingId;
      }

      id = R.id.http_response_body;
      TextView httpResponseBody = ViewBindings.findChildViewById(rootView, id);
      if (httpResponseBody == null) {
        break missingId;
      }

      id = R.id.http_response_card;
      CardView httpResponseCard = ViewBindings.findChildViewById(rootView, id);
      if (httpResponseCard == null) {
        break missingId;
      }

      id = R.id.http_response_code;
      TextView httpResponseCode = ViewBindings.findChildViewById(rootView, id);
      if (httpResponseCode == null) {
        break missingId;
      }

      id = R.id.http_response_time;
      TextView httpResponseTime = ViewBindings.findChildViewById(rootView, id);
      if (httpResponseTime == null) {
        break missingId;
      }

      id = R.id.http_send_btn;
      Button httpSendBtn = ViewBindings.findChildViewById(rootView, id);
      if (httpSendBtn == null) {
        break missingId;
      }

      id = R.id.http_toggle_headers_btn;
      Button httpToggleHeadersBtn = ViewBindings.findChildViewById(rootView, id);
      if (httpToggleHeadersBtn == null) {
        break missingId;
      }

      id = R.id.http_url_input;
      TextInputEditText httpUrlInput = ViewBindings.findChildViewById(rootView, id);
      if (httpUrlInput == null) {
        break missingId;
      }

      // The last lookup; once it passes, all twenty-five references are non-null.
      id = R.id.quickAddFab;
      FloatingActionButton quickAddFab = ViewBindings.findChildViewById(rootView, id);
      if (quickAddFab == null) {
        break missingId;
      }

      // The cast on rootView is checked only here, so a root that is not a FrameLayout throws
      // ClassCastException after every child lookup has already succeeded.
      return new ActivityHttpClientBinding((FrameLayout) rootView, headerCard, httpAddHeaderBtn,
          httpBodyInput, httpBodyInputLayout, httpBodySection, httpBodyTypeForm, httpBodyTypeJson,
          httpBodyTypeNone, httpBodyTypeRadio, httpClearHistoryBtn, httpClientToolbar,
          httpHeadersRecycler, httpHeadersSection, httpHistoryEmpty, httpHistoryRecycler,
          httpMethodSpinner, httpProgressBar, httpResponseBody, httpResponseCard, httpResponseCode,
          httpResponseTime, httpSendBtn, httpToggleHeadersBtn, httpUrlInput, quickAddFab);
    }
    // getResourceName turns the numeric id into a readable package:type/entry name, for example
    // "com.fendalin.captureapp:id/http_send_btn".
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown instead of returning null, so a caller never receives a
    // partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
