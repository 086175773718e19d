/*
 * Binds the document remote-control screen, with a close image, a title text, a header view, a
 * linear layout under the mouse-pad id, a touch-pad view, two key texts and a status spacer.
 * inflate builds the layout with its own ConstraintLayout root, adds it to a parent only when
 * asked, and passes that root to bind. bind looks up eight child ids in a fixed order and throws
 * on the first one missing. The root is stored both privately for getRoot and in the public
 * rootView field.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.nv_screen_projection.R;
import com.example.nv_screen_projection.remotecontrol.view.ControlHeaderView;
import com.example.nv_screen_projection.remotecontrol.view.ControlTouchPadView;

public final class LayoutRemoteControlDocumentBinding implements ViewBinding {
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
  public final ControlHeaderView layoutHeader;

  /**
   * Declared as LinearLayout, so if the view under layout_mouse_pad were of another type, the
   * assignment in bind would fail with ClassCastException.
   */
  @NonNull
  public final LinearLayout layoutMousePad;

  @NonNull
  public final ControlTouchPadView layoutTouchPad;

  @NonNull
  public final TextView remoteKeyPageDown6;

  @NonNull
  public final TextView remoteKeyPageUp1;

  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final View statusSpace;

  /**
   * Only bind calls this, after every lookup has returned a view, so no field is ever null.
   */
  private LayoutRemoteControlDocumentBinding(@NonNull ConstraintLayout rootView_,
      @NonNull ImageView btnClose, @NonNull TextView controlTitle,
      @NonNull ControlHeaderView layoutHeader, @NonNull LinearLayout layoutMousePad,
      @NonNull ControlTouchPadView layoutTouchPad, @NonNull TextView remoteKeyPageDown6,
      @NonNull TextView remoteKeyPageUp1, @NonNull ConstraintLayout rootView,
      @NonNull View statusSpace) {
    this.rootView_ = rootView_;
    this.btnClose = btnClose;
    this.controlTitle = controlTitle;
    this.layoutHeader = layoutHeader;
    this.layoutMousePad = layoutMousePad;
    this.layoutTouchPad = layoutTouchPad;
    this.remoteKeyPageDown6 = remoteKeyPageDown6;
    this.remoteKeyPageUp1 = remoteKeyPageUp1;
    this.rootView = rootView;
    this.statusSpace = statusSpace;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView_;
  }

  /**
   * Creates a view tree with no parent; the caller must attach getRoot() itself.
   */
  @NonNull
  public static LayoutRemoteControlDocumentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRemoteControlDocumentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters because attachToRoot is false; attaching happens
    // in the next step. With attachToParent true the parent must be non-null, since addView is
    // called on it.
    View root = inflater.inflate(R.layout.layout_remote_control_document, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRemoteControlDocumentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the exception can name the missing view.
    int id;
    // The first id in this order that is absent is the one reported. For example, if control_title
    // is missing, id is left at R.id.control_title and layout_header is never looked up.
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

      id = R.id.layout_header;
      ControlHeaderView layoutHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeader == null) {
        break missingId;
      }

      id = R.id.layout_mouse_pad;
      LinearLayout layoutMousePad = ViewBindings.findChildViewById(rootView, id);
      if (layoutMousePad == null) {
        break missingId;
      }

      id = R.id.layout_touch_pad;
      ControlTouchPadView layoutTouchPad = ViewBindings.findChildViewById(rootView, id);
      if (layoutTouchPad == null) {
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

      // If an earlier id is missing, the NullPointerException comes first; otherwise a root that
      // is not a ConstraintLayout fails here with ClassCastException before status_space is
      // checked.
      ConstraintLayout rootView_ = (ConstraintLayout) rootView;

      id = R.id.status_space;
      View statusSpace = ViewBindings.findChildViewById(rootView, id);
      if (statusSpace == null) {
        break missingId;
      }

      // rootView_ is passed twice, filling both the private root and the public rootView field.
      return new LayoutRemoteControlDocumentBinding(rootView_, btnClose,
          controlTitle, layoutHeader, layoutMousePad, layoutTouchPad, remoteKeyPageDown6,
          remoteKeyPageUp1, rootView_, statusSpace);
    }
    // getResourceName turns the id left by the failed lookup into its package:type/name form for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
