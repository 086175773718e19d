/*
 * Binds layout_default_tip_view, a ConstraintLayout root holding an ArrowView from the
 * remotecontrol.view package and a TextView, into a holder with final fields. inflate creates the
 * views, and bind checks arrow_view then tip_text, throwing a NullPointerException that names
 * whichever is missing first.
 */
package com.example.nv_screen_projection.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.nv_screen_projection.R;
import com.example.nv_screen_projection.remotecontrol.view.ArrowView;

public final class LayoutDefaultTipViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as the custom ArrowView, so a plain View under arrow_view in the layout makes bind fail
   * with ClassCastException rather than the missing-view error.
   */
  @NonNull
  public final ArrowView arrowView;

  @NonNull
  public final TextView tipText;

  private LayoutDefaultTipViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ArrowView arrowView, @NonNull TextView tipText) {
    this.rootView = rootView;
    this.arrowView = arrowView;
    this.tipText = tipText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDefaultTipViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDefaultTipViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_default_tip_view, parent, false);
    // parent must be non-null when attachToParent is true; the inflater was told not to attach, so
    // this is the only add.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDefaultTipViewBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be named in the error.
    int id;
    missingId: {
      id = R.id.arrow_view;
      ArrowView arrowView = ViewBindings.findChildViewById(rootView, id);
      if (arrowView == null) {
        break missingId;
      }

      id = R.id.tip_text;
      TextView tipText = ViewBindings.findChildViewById(rootView, id);
      if (tipText == null) {
        break missingId;
      }

      // Both children were found; the root itself is not looked up by id, only cast.
      return new LayoutDefaultTipViewBinding((ConstraintLayout) rootView, arrowView, tipText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
