/*
 * Binds layout_handy_key_pad: a ConstraintLayout root with a background View, four
 * ConstraintLayouts under the up, down, left and right dpad ids, a TextView under
 * remote_key_dpad_ok, an ImageView under remote_key_dpad_up_img and a plain View under
 * remote_key_page_up1. inflate passes the tree to bind, which resolves eight ids in order. It
 * either builds the final-field holder or throws a NullPointerException naming the first absent
 * id. Several ids match those of the default key pad binding, but the view classes differ, so the
 * two holders are not interchangeable.
 */
package com.example.nv_screen_projection.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.nv_screen_projection.R;

public final class LayoutHandyKeyPadBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View layoutKeyPadBg;

  /**
   * Each dpad direction is a ConstraintLayout here, unlike the ImageButtons of the default pad, so
   * ImageButton-specific calls are not available on these fields.
   */
  @NonNull
  public final ConstraintLayout remoteKeyDpadDown;

  @NonNull
  public final ConstraintLayout remoteKeyDpadLeft;

  @NonNull
  public final TextView remoteKeyDpadOk;

  @NonNull
  public final ConstraintLayout remoteKeyDpadRight;

  @NonNull
  public final ConstraintLayout remoteKeyDpadUp;

  /**
   * Only the up direction has its own image view bound; the other directions expose only their
   * containers.
   */
  @NonNull
  public final ImageView remoteKeyDpadUpImg;

  @NonNull
  public final View remoteKeyPageUp1;

  private LayoutHandyKeyPadBinding(@NonNull ConstraintLayout rootView, @NonNull View layoutKeyPadBg,
      @NonNull ConstraintLayout remoteKeyDpadDown, @NonNull ConstraintLayout remoteKeyDpadLeft,
      @NonNull TextView remoteKeyDpadOk, @NonNull ConstraintLayout remoteKeyDpadRight,
      @NonNull ConstraintLayout remoteKeyDpadUp, @NonNull ImageView remoteKeyDpadUpImg,
      @NonNull View remoteKeyPageUp1) {
    this.rootView = rootView;
    this.layoutKeyPadBg = layoutKeyPadBg;
    this.remoteKeyDpadDown = remoteKeyDpadDown;
    this.remoteKeyDpadLeft = remoteKeyDpadLeft;
    this.remoteKeyDpadOk = remoteKeyDpadOk;
    this.remoteKeyDpadRight = remoteKeyDpadRight;
    this.remoteKeyDpadUp = remoteKeyDpadUp;
    this.remoteKeyDpadUpImg = remoteKeyDpadUpImg;
    this.remoteKeyPageUp1 = remoteKeyPageUp1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutHandyKeyPadBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the pad without a parent; the caller must add getRoot() to a hierarchy before it can
    // be shown.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutHandyKeyPadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here parent only shapes the root's layout params; attachToParent below decides whether the
    // root is attached.
    View root = inflater.inflate(R.layout.layout_handy_key_pad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutHandyKeyPadBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be named in the error.
    int id;
    missingId: {
      id = R.id.layout_key_pad_bg;
      View layoutKeyPadBg = ViewBindings.findChildViewById(rootView, id);
      if (layoutKeyPadBg == null) {
        break missingId;
      }

      id = R.id.remote_key_dpad_down;
      ConstraintLayout remoteKeyDpadDown = ViewBindings.findChildViewById(rootView, id);
      if (remoteKeyDpadDown == null) {
        break missingId;
      }

      id = R.id.remote_key_dpad_left;
      ConstraintLayout remoteKeyDpadLeft = ViewBindings.findChildViewById(rootView, id);
      if (remoteKeyDpadLeft == null) {
        break missingId;
      }

      id = R.id.remote_key_dpad_ok;
      TextView remoteKeyDpadOk = ViewBindings.findChildViewById(rootView, id);
      if (remoteKeyDpadOk == null) {
        break missingId;
      }

      id = R.id.remote_key_dpad_right;
      ConstraintLayout remoteKeyDpadRight = ViewBindings.findChildViewById(rootView, id);
      if (remoteKeyDpadRight == null) {
        break missingId;
      }

      id = R.id.remote_key_dpad_up;
      ConstraintLayout remoteKeyDpadUp = ViewBindings.findChildViewById(rootView, id);
      if (remoteKeyDpadUp == null) {
        break missingId;
      }

      id = R.id.remote_key_dpad_up_img;
      ImageView remoteKeyDpadUpImg = ViewBindings.findChildViewById(rootView, id);
      if (remoteKeyDpadUpImg == null) {
        break missingId;
      }

      // Typed as View, so any widget under remote_key_page_up1 is accepted, whereas the default
      // pad requires a TextView under the same id.
      id = R.id.remote_key_page_up1;
      View remoteKeyPageUp1 = ViewBindings.findChildViewById(rootView, id);
      if (remoteKeyPageUp1 == null) {
        break missingId;
      }

      // Reached only after eight successful lookups; a root that is not a ConstraintLayout fails
      // at this cast.
      return new LayoutHandyKeyPadBinding((ConstraintLayout) rootView, layoutKeyPadBg,
          remoteKeyDpadDown, remoteKeyDpadLeft, remoteKeyDpadOk, remoteKeyDpadRight,
          remoteKeyDpadUp, remoteKeyDpadUpImg, remoteKeyPageUp1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
