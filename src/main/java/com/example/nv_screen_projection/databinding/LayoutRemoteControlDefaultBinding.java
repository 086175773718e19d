/*
 * Binds the default remote-control screen: close, app-list and keyboard buttons, key, mouse and
 * touch mode texts, back, clear and home keys, two volume texts with a progress bar, line and
 * background views, a view flipper, a mouse-pad view and an included key pad. inflate creates the
 * layout with its own root and adds it to the parent only when asked. bind then looks up
 * twenty-three child ids in a fixed order and builds the object, throwing on the first id that is
 * absent. The key pad is held as its own nested binding, and the root is held twice, privately for
 * getRoot and in the public rootView field.
 */
package com.example.nv_screen_projection.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.nv_screen_projection.R;
import com.example.nv_screen_projection.remotecontrol.view.ControlMousePadView;

public final class LayoutRemoteControlDefaultBinding implements ViewBinding {
  /**
   * Typed root returned by getRoot; it is the same object as the public rootView field, since both
   * come from one cast in bind.
   */
  @NonNull
  private final ConstraintLayout rootView_;

  @NonNull
  public final ImageButton btnClose;

  @NonNull
  public final TextView btnGetApps;

  @NonNull
  public final TextView btnKeyMode;

  @NonNull
  public final ImageButton btnKeyboard;

  @NonNull
  public final TextView btnMouseMode;

  @NonNull
  public final TextView btnTouchMode;

  @NonNull
  public final View keyBg;

  @NonNull
  public final View keyLine1;

  @NonNull
  public final View keyLine2;

  @NonNull
  public final View keyLine3;

  /**
   * Nested binding built from the view with id key_pad, not the raw view itself.
   */
  @NonNull
  public final LayoutDefaultKeyPadBinding keyPad;

  @NonNull
  public final ControlMousePadView layoutMousePad;

  @NonNull
  public final View line1;

  @NonNull
  public final View line2;

  @NonNull
  public final View modeBg;

  @NonNull
  public final ProgressBar progressbarVol;

  @NonNull
  public final ImageButton remoteKeyBack;

  @NonNull
  public final ImageButton remoteKeyClear;

  @NonNull
  public final ImageButton remoteKeyHome;

  @NonNull
  public final TextView remoteKeyVolDown;

  @NonNull
  public final TextView remoteKeyVolUp;

  /**
   * Public alias of the root, holding the same ConstraintLayout as rootView_.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ViewFlipper viewFlipper;

  @NonNull
  public final View volumeBg;

  /**
   * Only bind calls this, after every lookup has returned a view, so all fields are set once and
   * none is null.
   */
  private LayoutRemoteControlDefaultBinding(@NonNull ConstraintLayout rootView_,
      @NonNull ImageButton btnClose, @NonNull TextView btnGetApps, @NonNull TextView btnKeyMode,
      @NonNull ImageButton btnKeyboard, @NonNull TextView btnMouseMode,
      @NonNull TextView btnTouchMode, @NonNull View keyBg, @NonNull View keyLine1,
      @NonNull View keyLine2, @NonNull View keyLine3, @NonNull LayoutDefaultKeyPadBinding keyPad,
      @NonNull ControlMousePadView layoutMousePad, @NonNull View line1, @NonNull View line2,
      @NonNull View modeBg, @NonNull ProgressBar progressbarVol,
      @NonNull ImageButton remoteKeyBack, @NonNull ImageButton remoteKeyClear,
      @NonNull ImageButton remoteKeyHome, @NonNull TextView remoteKeyVolDown,
      @NonNull TextView remoteKeyVolUp, @NonNull ConstraintLayout rootView,
      @NonNull ViewFlipper viewFlipper, @NonNull View volumeBg) {
    this.rootView_ = rootView_;
    this.btnClose = btnClose;
    this.btnGetApps = btnGetApps;
    this.btnKeyMode = btnKeyMode;
    this.btnKeyboard = btnKeyboard;
    this.btnMouseMode = btnMouseMode;
    this.btnTouchMode = btnTouchMode;
    this.keyBg = keyBg;
    this.keyLine1 = keyLine1;
    this.keyLine2 = keyLine2;
    this.keyLine3 = keyLine3;
    this.keyPad = keyPad;
    this.layoutMousePad = layoutMousePad;
    this.line1 = line1;
    this.line2 = line2;
    this.modeBg = modeBg;
    this.progressbarVol = progressbarVol;
    this.remoteKeyBack = remoteKeyBack;
    this.remoteKeyClear = remoteKeyClear;
    this.remoteKeyHome = remoteKeyHome;
    this.remoteKeyVolDown = remoteKeyVolDown;
    this.remoteKeyVolUp = remoteKeyVolUp;
    this.rootView = rootView;
    this.viewFlipper = viewFlipper;
    this.volumeBg = volumeBg;
  }

  /**
   * Narrows the ViewBinding return type from View to ConstraintLayout, so callers need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView_;
  }

  /**
   * Creates a view tree with no parent; the caller must add getRoot() to a container itself.
   */
  @NonNull
  public static LayoutRemoteControlDefaultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRemoteControlDefaultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout parameters for the root, but
    // attachToRoot is false so attaching is left to the next step. With attachToParent true the
    // parent must be non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.layout_remote_control_default, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind searches under the newly inflated root, whether or not it was just added to a parent.
    return bind(root);
  }

  @NonNull
  public static LayoutRemoteControlDefaultBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the exception can name the missing view.
    int id;
    // The fixed order decides the error: the first absent id in the sequence is the one reported,
    // and later ids are not looked up. For example, if btn_close exists but btn_get_apps does not,
    // id is left at R.id.btn_get_apps when the block is left, and the message names btn_get_apps.
    missingId: {
      id = R.id.btn_close;
      ImageButton btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_get_apps;
      TextView btnGetApps = ViewBindings.findChildViewById(rootView, id);
      if (btnGetApps == null) {
        break missingId;
      }

      id = R.id.btn_key_mode;
      TextView btnKeyMode = ViewBindings.findChildViewById(rootView, id);
      if (btnKeyMode == null) {
        break missingId;
      }

      id = R.id.btn_keyboard;
      ImageButton btnKeyboard = ViewBindings.findChildViewById(rootView, id);
      if (btnKeyboard == null) {
        break missingId;
      }

      id = R.id.btn_mouse_mode;
      TextView btnMouseMode = ViewBindings.findChildViewById(rootView, id);
      if (btnMouseMode == null) {
        break missingId;
      }

      id = R.id.btn_touch_mode;
      TextView btnTouchMode = ViewBindings.findChildViewById(rootView, id);
      if (btnTouchMode == null) {
        break missingId;
      }

      id = R.id.key_bg;
      View keyBg = ViewBindings.findChildViewById(rootView, id);
      if (keyBg == null) {
        break missingId;
      }

      id = R.id.key_line_1;
      View keyLine1 = ViewBindings.findChildViewById(rootView, id);
      if (keyLine1 == null) {
        break missingId;
      }

      id = R.id.key_line_2;
      View keyLine2 = ViewBindings.findChildViewById(rootView, id);
      if (keyLine2 == null) {
        break missingId;
      }

      id = R.id.key_line_3;
      View keyLine3 = ViewBindings.findChildViewById(rootView, id);
      if (keyLine3 == null) {
        break missingId;
      }

      id = R.id.key_pad;
      // key_pad is fetched as a plain View because the next step wraps it in its own binding class
      // instead of storing it directly.
      View keyPad = ViewBindings.findChildViewById(rootView, id);
      if (keyPad == null) {
        break missingId;
      }
      // This runs before layout_mouse_pad is checked, so any exception thrown by the nested bind
      // surfaces before the remaining ids are looked up.
      LayoutDefaultKeyPadBinding binding_keyPad = LayoutDefaultKeyPadBinding.bind(keyPad);

      id = R.id.layout_mouse_pad;
      ControlMousePadView layoutMousePad = ViewBindings.findChildViewById(rootView, id);
      if (layoutMousePad == null) {
        break missingId;
      }

      id = R.id.line_1;
      View line1 = ViewBindings.findChildViewById(rootView, id);
      if (line1 == null) {
        break missingId;
      }

      id = R.id.line_2;
      View line2 = ViewBindings.findChildViewById(rootView, id);
      if (line2 == null) {
        break missingId;
      }

      id = R.id.mode_bg;
      View modeBg = ViewBindings.findChildViewById(rootView, id);
      if (modeBg == null) {
        break missingId;
      }

      id = R.id.progressbar_vol;
      ProgressBar progressbarVol = ViewBindings.findChildViewById(rootView, id);
      if (progressbarVol == null) {
        break missingId;
      }

      id = R.id.remote_key_back;
      ImageButton remoteKeyBack = ViewBindings.findChildViewById(rootView, id);
      if (remoteKeyBack == null) {
        break missingId;
      }

      id = R.id.remote_key_clear;
      ImageButton remoteKeyClear = ViewBindings.findChildViewById(rootView, id);
      if (remoteKeyClear == null) {
        break missingId;
      }

      id = R.id.remote_key_home;
      ImageButton remoteKeyHome = ViewBindings.findChildViewById(rootView, id);
      if (remoteKeyHome == null) {
        break missingId;
      }

      id = R.id.remote_key_vol_down;
      TextView remoteKeyVolDown = ViewBindings.findChildViewById(rootView, id);
      if (remoteKeyVolDown == null) {
        break missingId;
      }

      id = R.id.remote_key_vol_up;
      TextView remoteKeyVolUp = ViewBindings.findChildViewById(rootView, id);
      if (remoteKeyVolUp == null) {
        break missingId;
      }

      // The cast sits between the lookups. If an earlier id is missing, the NullPointerException
      // below is thrown first; otherwise a root that is not a ConstraintLayout fails here with
      // ClassCastException before view_flipper is checked.
      ConstraintLayout rootView_ = (ConstraintLayout) rootView;

      id = R.id.view_flipper;
      ViewFlipper viewFlipper = ViewBindings.findChildViewById(rootView, id);
      if (viewFlipper == null) {
        break missingId;
      }

      id = R.id.volume_bg;
      View volumeBg = ViewBindings.findChildViewById(rootView, id);
      if (volumeBg == null) {
        break missingId;
      }

      // rootView_ is passed twice, filling both the private root and the public rootView field
      // with the same object.
      return new LayoutRemoteControlDefaultBinding(rootView_, btnClose,
          btnGetApps, btnKeyMode, btnKeyboard, btnMouseMode, btnTouchMode, keyBg, keyLine1, keyLine2,
          keyLine3, binding_keyPad, layoutMousePad, line1, line2, modeBg, progressbarVol,
          remoteKeyBack, remoteKeyClear, remoteKeyHome, remoteKeyVolDown, remoteKeyVolUp,
          rootView_, viewFlipper, volumeBg);
    }
    // getResourceName turns the id left by the failed lookup into its package:type/name form for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
