/*
 * Binds layout_default_key_pad: a ConstraintLayout root with one background View, five
 * ImageButtons under the remote_key_dpad ids and four TextViews under the remaining remote_key
 * ids. Both inflate overloads hand the tree to bind, which resolves the ten ids in a fixed
 * sequence and stops at the first one absent. The resulting holder keeps each view in a final
 * public field, and getRoot returns the ConstraintLayout for the caller to place.
 */
package com.example.nv_screen_projection.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.nv_screen_projection.R;

public final class LayoutDefaultKeyPadBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * LayoutHandyKeyPadBinding also looks up layout_key_pad_bg and the remote_key_dpad ids, but with
   * different view classes, so code shared between the two pads can only rely on the View type.
   */
  @NonNull
  public final View layoutKeyPadBg;

  @NonNull
  public final TextView remoteKeyDel1;

  @NonNull
  public final ImageButton remoteKeyDpadDown;

  @NonNull
  public final ImageButton remoteKeyDpadLeft;

  @NonNull
  public final ImageButton remoteKeyDpadOk;

  @NonNull
  public final ImageButton remoteKeyDpadRight;

  @NonNull
  public final ImageButton remoteKeyDpadUp;

  @NonNull
  public final TextView remoteKeyEnter1;

  @NonNull
  public final TextView remoteKeyPageDown6;

  /**
   * remote_key_page_up1 is a TextView here but only a plain View in the handy pad binding, even
   * though both read the same id.
   */
  @NonNull
  public final TextView remoteKeyPageUp1;

  private LayoutDefaultKeyPadBinding(@NonNull ConstraintLayout rootView,
      @NonNull View layoutKeyPadBg, @NonNull TextView remoteKeyDel1,
      @NonNull ImageButton remoteKeyDpadDown, @NonNull ImageButton remoteKeyDpadLeft,
      @NonNull ImageButton remoteKeyDpadOk, @NonNull ImageButton remoteKeyDpadRight,
      @NonNull ImageButton remoteKeyDpadUp, @NonNull TextView remoteKeyEnter1,
      @NonNull TextView remoteKeyPageDown6, @NonNull TextView remoteKeyPageUp1) {
    this.rootView = rootView;
    this.layoutKeyPadBg = layoutKeyPadBg;
    this.remoteKeyDel1 = remoteKeyDel1;
    this.remoteKeyDpadDown = remoteKeyDpadDown;
    this.remoteKeyDpadLeft = remoteKeyDpadLeft;
    this.remoteKeyDpadOk = remoteKeyDpadOk;
    this.remoteKeyDpadRight = remoteKeyDpadRight;
    this.remoteKeyDpadUp = remoteKeyDpadUp;
    this.remoteKeyEnter1 = remoteKeyEnter1;
    this.remoteKeyPageDown6 = remoteKeyPageDown6;
    this.remoteKeyPageUp1 = remoteKeyPageUp1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDefaultKeyPadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDefaultKeyPadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The resource passed here selects the keypad layout; the parent is used only for layout
    // params because attaching is handled below.
    View root = inflater.inflate(R.layout.layout_default_key_pad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDefaultKeyPadBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be named in the error.
    int id;
    missingId: {
      // Ten lookups follow in the same order as the constructor's parameters. A null at any step
      // skips the rest and jumps to the error path, so a layout lacking both remote_key_del_1 and
      // remote_key_page_up1 reports remote_key_del_1.
      id = R.id.layout_key_pad_bg;
      View layoutKeyPadBg = ViewBindings.findChildViewById(rootView, id);
      if (layoutKeyPadBg == null) {
        break missingId;
      }

      id = R.id.remote_key_del_1;
      TextView remoteKeyDel1 = ViewBindings.findChildViewById(rootView, id);
      if (remoteKeyDel1 == null) {
        break missingId;
      }

      id = R.id.remote_key_dpad_down;
      ImageButton remoteKeyDpadDown = ViewBindings.findChildViewById(rootView, id);
      if (remoteKeyDpadDown == null) {
        break missingId;
      }

      id = R.id.remote_key_dpad_left;
      ImageButton remoteKeyDpadLeft = ViewBindings.findChildViewById(rootView, id);
      if (remoteKeyDpadLeft == null) {
        break missingId;
      }

      id = R.id.remote_key_dpad_ok;
      ImageButton remoteKeyDpadOk = ViewBindings.findChildViewById(rootView, id);
      if (remoteKeyDpadOk == null) {
        break missingId;
      }

      id = R.id.remote_key_dpad_right;
      ImageButton remoteKeyDpadRight = ViewBindings.findChildViewById(rootView, id);
      if (remoteKeyDpadRight == null) {
        break missingId;
      }

      id = R.id.remote_key_dpad_up;
      ImageButton remoteKeyDpadUp = ViewBindings.findChildViewById(rootView, id);
      if (remoteKeyDpadUp == null) {
        break missingId;
      }

      id = R.id.remote_key_enter_1;
      TextView remoteKeyEnter1 = ViewBindings.findChildViewById(rootView, id);
      if (remoteKeyEnter1 == null) {
        break missingId;
      }

      id = R.id.remote_key_page_down_6;
      TextView remoteKeyPageDown6 = ViewBindings.findChildViewById(rootView, id);
      if (remoteKeyPageDown6 == null) {
        break missingId;
      }

      id = R.id.remote_key_page_up1;
      TextView remoteKeyPageUp1 = ViewBindings.findChildViewById(rootView, id);
      if (remoteKeyPageUp1 == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded; the cast of the root throws
      // ClassCastException if the layout's top element is not a ConstraintLayout.
      return new LayoutDefaultKeyPadBinding((ConstraintLayout) rootView, layoutKeyPadBg,
          remoteKeyDel1, remoteKeyDpadDown, remoteKeyDpadLeft, remoteKeyDpadOk, remoteKeyDpadRight,
          remoteKeyDpadUp, remoteKeyEnter1, remoteKeyPageDown6, remoteKeyPageUp1);
    }
    // getResourceName turns the int id back into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
