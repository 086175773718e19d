/*
 * Wraps the activity_float_item_expand layout, a ConstraintLayout root with a CardView and two
 * AppCompatTextViews, in a holder with one final field per view. inflate builds the view tree and
 * hands it to bind. bind checks the three ids in the order card, mirror status, stop, and names
 * the first one it cannot find in a NullPointerException, so a caller gets either a complete
 * holder or none.
 */
package com.example.nv_screen_projection.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.nv_screen_projection.R;

public final class ActivityFloatItemExpandBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView projectionCard;

  @NonNull
  public final AppCompatTextView projectionStatusMirror;

  @NonNull
  public final AppCompatTextView stopMirror;

  private ActivityFloatItemExpandBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView projectionCard, @NonNull AppCompatTextView projectionStatusMirror,
      @NonNull AppCompatTextView stopMirror) {
    this.rootView = rootView;
    this.projectionCard = projectionCard;
    this.projectionStatusMirror = projectionStatusMirror;
    this.stopMirror = stopMirror;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFloatItemExpandBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout params from a container, and the caller must add
    // getRoot() to a view hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFloatItemExpandBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_float_item_expand, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFloatItemExpandBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be named in the error.
    int id;
    missingId: {
      id = R.id.projection_card;
      CardView projectionCard = ViewBindings.findChildViewById(rootView, id);
      if (projectionCard == null) {
        break missingId;
      }

      id = R.id.projection_status_mirror;
      AppCompatTextView projectionStatusMirror = ViewBindings.findChildViewById(rootView, id);
      if (projectionStatusMirror == null) {
        break missingId;
      }

      id = R.id.stop_mirror;
      AppCompatTextView stopMirror = ViewBindings.findChildViewById(rootView, id);
      if (stopMirror == null) {
        break missingId;
      }

      return new ActivityFloatItemExpandBinding((ConstraintLayout) rootView, projectionCard,
          projectionStatusMirror, stopMirror);
    }
    // Reached only by a break, so id holds the first id whose lookup returned null; for example,
    // if the card exists but projection_status_mirror does not, the message names
    // projection_status_mirror.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
