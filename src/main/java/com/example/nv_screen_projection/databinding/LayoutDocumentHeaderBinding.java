/*
 * Binds layout_document_header, a ConstraintLayout root, to typed fields for its ten named
 * children: the docName and docType views, exit and play with their image and text views, an inner
 * ConstraintLayout, and rightBtn. inflate feeds the tree to bind, which must resolve every id in
 * order before constructing the holder, so a partial header never reaches callers. The same root
 * object ends up in two fields: rootView_ for getRoot and the public rootView.
 */
package com.example.nv_screen_projection.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.nv_screen_projection.R;

public final class LayoutDocumentHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView_;

  @NonNull
  public final TextView docName;

  @NonNull
  public final ImageView docType;

  @NonNull
  public final LinearLayout exit;

  @NonNull
  public final ImageView exitImage;

  @NonNull
  public final TextView exitText;

  /**
   * Typed ConstraintLayout; if the view under R.id.linearLayout is of another class, bind throws
   * ClassCastException.
   */
  @NonNull
  public final ConstraintLayout linearLayout;

  @NonNull
  public final LinearLayout play;

  @NonNull
  public final ImageView playImage;

  @NonNull
  public final AppCompatTextView playText;

  @NonNull
  public final LinearLayout rightBtn;

  /**
   * Public alias of the root, equal to what getRoot returns; no child lookup fills it.
   */
  @NonNull
  public final ConstraintLayout rootView;

  private LayoutDocumentHeaderBinding(@NonNull ConstraintLayout rootView_,
      @NonNull TextView docName, @NonNull ImageView docType, @NonNull LinearLayout exit,
      @NonNull ImageView exitImage, @NonNull TextView exitText,
      @NonNull ConstraintLayout linearLayout, @NonNull LinearLayout play,
      @NonNull ImageView playImage, @NonNull AppCompatTextView playText,
      @NonNull LinearLayout rightBtn, @NonNull ConstraintLayout rootView) {
    this.rootView_ = rootView_;
    this.docName = docName;
    this.docType = docType;
    this.exit = exit;
    this.exitImage = exitImage;
    this.exitText = exitText;
    this.linearLayout = linearLayout;
    this.play = play;
    this.playImage = playImage;
    this.playText = playText;
    this.rightBtn = rightBtn;
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the private field; the public rootView field would give the same object.
    return rootView_;
  }

  @NonNull
  public static LayoutDocumentHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDocumentHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false; addView below attaches the root only when asked.
    View root = inflater.inflate(R.layout.layout_document_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDocumentHeaderBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be named in the error.
    int id;
    missingId: {
      id = R.id.docName;
      TextView docName = ViewBindings.findChildViewById(rootView, id);
      if (docName == null) {
        break missingId;
      }

      id = R.id.docType;
      ImageView docType = ViewBindings.findChildViewById(rootView, id);
      if (docType == null) {
        break missingId;
      }

      id = R.id.exit;
      LinearLayout exit = ViewBindings.findChildViewById(rootView, id);
      if (exit == null) {
        break missingId;
      }

      id = R.id.exit_image;
      ImageView exitImage = ViewBindings.findChildViewById(rootView, id);
      if (exitImage == null) {
        break missingId;
      }

      id = R.id.exit_text;
      TextView exitText = ViewBindings.findChildViewById(rootView, id);
      if (exitText == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      ConstraintLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.play;
      LinearLayout play = ViewBindings.findChildViewById(rootView, id);
      if (play == null) {
        break missingId;
      }

      id = R.id.play_image;
      ImageView playImage = ViewBindings.findChildViewById(rootView, id);
      if (playImage == null) {
        break missingId;
      }

      // play_text must be an AppCompatTextView, while exit_text only needs to be a TextView; a
      // plain TextView under play_text makes this line throw ClassCastException.
      id = R.id.play_text;
      AppCompatTextView playText = ViewBindings.findChildViewById(rootView, id);
      if (playText == null) {
        break missingId;
      }

      id = R.id.rightBtn;
      LinearLayout rightBtn = ViewBindings.findChildViewById(rootView, id);
      if (rightBtn == null) {
        break missingId;
      }

      // The layout's root also carries the id rootView, so it fills both fields.
      ConstraintLayout rootView_ = (ConstraintLayout) rootView;

      return new LayoutDocumentHeaderBinding(rootView_, docName, docType, exit, exitImage, exitText,
          linearLayout, play, playImage, playText, rightBtn, rootView_);
    }
    // id here is always one of the ten child ids; the root's own id is never checked, so a layout
    // without the rootView id still binds.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
