/*
 * Binds the activity_float_item layout to typed fields: a LinearLayout root holding an ImageView
 * and an AppCompatTextView. Both inflate overloads end in bind, which looks up each child by id
 * and throws if one is absent; otherwise it builds a holder whose fields never change afterward.
 */
package com.example.nv_screen_projection.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.nv_screen_projection.R;

public final class ActivityFloatItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found under R.id.icon_projection; if the view under that id is not an ImageView, the
   * assignment in bind fails with a ClassCastException.
   */
  @NonNull
  public final ImageView iconProjection;

  @NonNull
  public final AppCompatTextView projectionStatus;

  private ActivityFloatItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView iconProjection, @NonNull AppCompatTextView projectionStatus) {
    this.rootView = rootView;
    this.iconProjection = iconProjection;
    this.projectionStatus = projectionStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFloatItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFloatItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for the root, while false keeps it
    // detached so the add below happens at most once; with attachToParent true, parent must not be
    // null or addView throws.
    View root = inflater.inflate(R.layout.activity_float_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFloatItemBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be named in the error.
    int id;
    missingId: {
      id = R.id.icon_projection;
      ImageView iconProjection = ViewBindings.findChildViewById(rootView, id);
      if (iconProjection == null) {
        break missingId;
      }

      id = R.id.projection_status;
      AppCompatTextView projectionStatus = ViewBindings.findChildViewById(rootView, id);
      if (projectionStatus == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; any other root type throws
      // ClassCastException here.
      return new ActivityFloatItemBinding((LinearLayout) rootView, iconProjection,
          projectionStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
