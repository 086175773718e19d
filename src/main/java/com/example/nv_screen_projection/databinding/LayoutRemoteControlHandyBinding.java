/*
 * Binds the handy remote-control screen, with a close image, a title text, mouse-pad and touch-pad
 * views, back, home and menu images, a status spacer and a custom seek bar for volume. inflate
 * builds the layout with its own ConstraintLayout root, adds it to a parent only when asked, and
 * then calls bind. bind looks up nine child ids in a fixed order and throws a NullPointerException
 * naming the first one that is missing. The root is kept both privately for getRoot and in the
 * public rootView field.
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
import com.example.nv_screen_projection.remotecontrol.view.ControlMousePadView;
import com.example.nv_screen_projection.remotecontrol.view.ControlTouchPadView;
import com.example.nv_screen_projection.remotecontrol.view.CustomSeekbar;

public final class LayoutRemoteControlHandyBinding implements ViewBinding {
  /**
   * Typed root returned by getRoot; it is the same object as the public rootView field.
   */
  @NonNull
  private final ConstraintLayout rootView_;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final TextView controlTitle;

  @NonNull
  public final ControlMousePadView layoutMousePad;

  @NonNull
  public final ControlTouchPadView layoutTouchPad;

  @NonNull
  public final ImageView remoteKeyBack;

  @NonNull
  public final ImageView remoteKeyHome;

  @NonNull
  public final ImageView remoteKeyMenu;

  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final View statusSpace;

  /**
   * The lookup result is assigned to CustomSeekbar, so a view of another type under volume_seekbar
   * fails in bind with ClassCastException.
   */
  @NonNull
  public final CustomSeekbar volumeSeekbar;

  /**
   * Only bind calls this, after all nine lookups have returned views, so every field is non-null.
   */
  private LayoutRemoteControlHandyBinding(@NonNull ConstraintLayout rootView_,
      @NonNull ImageView btnClose, @NonNull TextView controlTitle,
      @NonNull ControlMousePadView layoutMousePad, @NonNull ControlTouchPadView layoutTouchPad,
      @NonNull ImageView remoteKeyBack, @NonNull ImageView remoteKeyHome,
      @NonNull ImageView remoteKeyMenu, @NonNull ConstraintLayout rootView,
      @NonNull View statusSpace, @NonNull CustomSeekbar volumeSeekbar) {
    this.rootView_ = rootView_;
    this.btnClose = btnClose;
    this.controlTitle = controlTitle;
    this.layoutMousePad = layoutMousePad;
    this.layoutTouchPad = layoutTouchPad;
    this.remoteKeyBack = remoteKeyBack;
    this.remoteKeyHome = remoteKeyHome;
    this.remoteKeyMenu = remoteKeyMenu;
    this.rootView = rootView;
    this.statusSpace = statusSpace;
    this.volumeSeekbar = volumeSeekbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView_;
  }

  /**
   * Creates a view tree with no parent; the caller must add getRoot() to a container itself.
   */
  @NonNull
  public static LayoutRemoteControlHandyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRemoteControlHandyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters because attachToRoot is false; attaching is done
    // by addView below. With attachToParent true the parent must be non-null.
    View root = inflater.inflate(R.layout.layout_remote_control_handy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRemoteControlHandyBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the exception can name the missing view.
    int id;
    // The fixed order decides which id is reported. For example, if remote_key_back and
    // remote_key_home exist but remote_key_menu does not, id is left at R.id.remote_key_menu,
    // status_space and volume_seekbar are never looked up, and the message names remote_key_menu.
    missingId: {
      id = R.id.btn_close;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.control_title;
      TextView controlTitle = ViewBindings.findChildViewById(rootView, id);
      if (controlTitle == null) {
        break missingId;
      }

      id = R.id.layout_mouse_pad;
      ControlMousePadView layoutMousePad = ViewBindings.findChildViewById(rootView, id);
      if (layoutMousePad == null) {
        break missingId;
      }

      id = R.id.layout_touch_pad;
      ControlTouchPadView layoutTouchPad = ViewBindings.findChildViewById(rootView, id);
      if (layoutTouchPad == null) {
        break missingId;
      }

      id = R.id.remote_key_back;
      ImageView remoteKeyBack = ViewBindings.findChildViewById(rootView, id);
      if (remoteKeyBack == null) {
        break missingId;
      }

      id = R.id.remote_key_home;
      ImageView remoteKeyHome = ViewBindings.findChildViewById(rootView, id);
      if (remoteKeyHome == null) {
        break missingId;
      }

      id = R.id.remote_key_menu;
      ImageView remoteKeyMenu = ViewBindings.findChildViewById(rootView, id);
      if (remoteKeyMenu == null) {
        break missingId;
      }

      // If an earlier id is missing, the NullPointerException comes first; otherwise a root that
      // is not a ConstraintLayout fails here with ClassCastException before status_space is
      // checked.
      ConstraintLayout rootView_ = (ConstraintLayout) rootView;

      id = R.id.status_space;
      View statusSpace = ViewBindings.findChildViewById(rootView, id);
      if (statusSpace == null) {
        break missingId;
      }

      id = R.id.volume_seekbar;
      CustomSeekbar volumeSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (volumeSeekbar == null) {
        break missingId;
      }

      // rootView_ is passed twice, filling both the private root and the public rootView field
      // with the same object.
      return new LayoutRemoteControlHandyBinding(rootView_, btnClose, controlTitle,
          layoutMousePad, layoutTouchPad, remoteKeyBack, remoteKeyHome, remoteKeyMenu, rootView_,
          statusSpace, volumeSeekbar);
    }
    // getResourceName turns the id left by the failed lookup into its package:type/name form for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
