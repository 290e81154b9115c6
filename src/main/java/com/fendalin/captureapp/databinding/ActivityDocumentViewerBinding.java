/*
 * Binds the document viewer layout, R.layout.activity_document_viewer, to typed fields for its
 * toolbar, header card, share button, and the image, text and PDF sections with their page
 * controls. Both inflate overloads funnel into bind. bind looks up fifteen children by id and
 * hands them, with the LinearLayout root, to the private constructor. A lookup that finds nothing
 * ends bind with an exception naming the resource, so a returned binding has every field set.
 */
package com.fendalin.captureapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendalin.captureapp.R;

public final class ActivityDocumentViewerBinding implements ViewBinding {
  /**
   * bind casts its argument to LinearLayout before it reaches this field, so binding a tree whose
   * root is another view class fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView documentImageView;

  @NonNull
  public final Button documentShareBtn;

  @NonNull
  public final TextView documentTextView;

  @NonNull
  public final Toolbar documentViewerToolbar;

  @NonNull
  public final CardView headerCard;

  @NonNull
  public final NestedScrollView imageSection;

  @NonNull
  public final TextView pdfCurrentPage;

  @NonNull
  public final Button pdfMergeBtn;

  @NonNull
  public final Button pdfNextBtn;

  @NonNull
  public final TextView pdfPageCount;

  @NonNull
  public final ImageView pdfPageImage;

  @NonNull
  public final Button pdfPrevBtn;

  @NonNull
  public final LinearLayout pdfSection;

  @NonNull
  public final Button pdfSplitBtn;

  @NonNull
  public final NestedScrollView textSection;

  /**
   * Only bind calls this. The fields are final and public, so callers read views directly, and the
   * constructor stores the references without checking them.
   */
  private ActivityDocumentViewerBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView documentImageView, @NonNull Button documentShareBtn,
      @NonNull TextView documentTextView, @NonNull Toolbar documentViewerToolbar,
      @NonNull CardView headerCard, @NonNull NestedScrollView imageSection,
      @NonNull TextView pdfCurrentPage, @NonNull Button pdfMergeBtn, @NonNull Button pdfNextBtn,
      @NonNull TextView pdfPageCount, @NonNull ImageView pdfPageImage, @NonNull Button pdfPrevBtn,
      @NonNull LinearLayout pdfSection, @NonNull Button pdfSplitBtn,
      @NonNull NestedScrollView textSection) {
    this.rootView = rootView;
    this.documentImageView = documentImageView;
    this.documentShareBtn = documentShareBtn;
    this.documentTextView = documentTextView;
    this.documentViewerToolbar = documentViewerToolbar;
    this.headerCard = headerCard;
    this.imageSection = imageSection;
    this.pdfCurrentPage = pdfCurrentPage;
    this.pdfMergeBtn = pdfMergeBtn;
    this.pdfNextBtn = pdfNextBtn;
    this.pdfPageCount = pdfPageCount;
    this.pdfPageImage = pdfPageImage;
    this.pdfPrevBtn = pdfPrevBtn;
    this.pdfSection = pdfSection;
    this.pdfSplitBtn = pdfSplitBtn;
    this.textSection = textSection;
  }

  /**
   * Returns the same LinearLayout given to the constructor on every call.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as passing a null parent and false, so the root is neither attached nor given layout
   * parameters from a parent.
   */
  @NonNull
  public static ActivityDocumentViewerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDocumentViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the returned view as the layout root. Adding it to parent
    // afterwards gives the same result as attaching, while still letting bind start from the root.
    View root = inflater.inflate(R.layout.activity_document_viewer, parent, false);
    // If attachToParent is true, parent must be non-null despite its @Nullable mark, or addView
    // throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDocumentViewerBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Lookups run in alphabetical order of resource name, and every break exits to the throw
    // below; views found before the failing one are discarded.
    missingId: {
      // Resource ids use snake_case while fields use camelCase, so document_image_view fills
      // documentImageView; headerCard keeps its name because its id is already camelCase.
      id = R.id.document_image_view;
      ImageView documentImageView = ViewBindings.findChildViewById(rootView, id);
      if (documentImageView == null) {
        break missingId;
      }

      id = R.id.document_share_btn;
      Button documentShareBtn = ViewBindings.findChildViewById(rootView, id);
      if (documentShareBtn == null) {
        break missingId;
      }

      id = R.id.document_text_view;
      TextView documentTextView = ViewBindings.findChildViewById(rootView, id);
      if (documentTextView == null) {
        break missingId;
      }

      id = R.id.document_viewer_toolbar;
      Toolbar documentViewerToolbar = ViewBindings.findChildViewById(rootView, id);
      if (documentViewerToolbar == null) {
        break missingId;
      }

      id = R.id.headerCard;
      CardView headerCard = ViewBindings.findChildViewById(rootView, id);
      if (headerCard == null) {
        break missingId;
      }

      id = R.id.image_section;
      NestedScrollView imageSection = ViewBindings.findChildViewById(rootView, id);
      if (imageSection == null) {
        break missingId;
      }

      id = R.id.pdf_current_page;
      TextView pdfCurrentPage = ViewBindings.findChildViewById(rootView, id);
      if (pdfCurrentPage == null) {
        break missingId;
      }

      id = R.id.pdf_merge_btn;
      Button pdfMergeBtn = ViewBindings.findChildViewById(rootView, id);
      if (pdfMergeBtn == null) {
        break missingId;
      }

      id = R.id.pdf_next_btn;
      Button pdfNextBtn = ViewBindings.findChildViewById(rootView, id);
      if (pdfNextBtn == null) {
        break missingId;
      }

      id = R.id.pdf_page_count;
      TextView pdfPageCount = ViewBindings.findChildViewById(rootView, id);
      if (pdfPageCount == null) {
        break missingId;
      }

      id = R.id.pdf_page_image;
      ImageView pdfPageImage = ViewBindings.findChildViewById(rootView, id);
      if (pdfPageImage == null) {
        break missingId;
      }

      id = R.id.pdf_prev_btn;
      Button pdfPrevBtn = ViewBindings.findChildViewById(rootView, id);
      if (pdfPrevBtn == null) {
        break missingId;
      }

      id = R.id.pdf_section;
      LinearLayout pdfSection = ViewBindings.findChildViewById(rootView, id);
      if (pdfSection == null) {
        break missingId;
      }

      id = R.id.pdf_split_btn;
      Button pdfSplitBtn = ViewBindings.findChildViewById(rootView, id);
      if (pdfSplitBtn == null) {
        break missingId;
      }

      id = R.id.text_section;
      NestedScrollView textSection = ViewBindings.findChildViewById(rootView, id);
      if (textSection == null) {
        break missingId;
      }

      // All fifteen views were found when control gets here; the argument order must follow the
      // constructor's parameter list exactly.
      return new ActivityDocumentViewerBinding((LinearLayout) rootView, documentImageView,
          documentShareBtn, documentTextView, documentViewerToolbar, headerCard, imageSection,
          pdfCurrentPage, pdfMergeBtn, pdfNextBtn, pdfPageCount, pdfPageImage, pdfPrevBtn,
          pdfSection, pdfSplitBtn, textSection);
    }
    // For example, if pdf_next_btn is absent, the eight lookups before it succeed, the ninth
    // breaks, and the message ends with id/pdf_next_btn. getResourceName itself throws if the id
    // is not in the resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
