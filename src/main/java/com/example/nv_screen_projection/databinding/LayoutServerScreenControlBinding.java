/*
 * Holds typed references to the 28 child views of the layout_server_screen_control layout plus its
 * ConstraintLayout root, so callers read fields instead of repeating findViewById. Each inflate
 * method inflates the layout and hands the inflated root to bind, and bind can also be called
 * directly on a view that was already inflated. bind looks up every required ID in a fixed order
 * and builds the object only once all of them are found. The first absent ID aborts the whole bind
 * with a NullPointerException that names it. Every field is final and set once in the private
 * constructor, so a binding never changes which views it points to.
 */
package com.example.nv_screen_projection.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.nv_screen_projection.R;

public final class LayoutServerScreenControlBinding implements ViewBinding {
  /**
   * Root of the inflated layout, private and reachable only through getRoot. bind casts the view
   * it receives to ConstraintLayout before it is stored here.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final ImageView btnKeyBack;

  @NonNull
  public final ImageView btnKeyHome;

  @NonNull
  public final ImageView btnMark;

  @NonNull
  public final ImageView btnMarkClear;

  @NonNull
  public final ImageView btnMarkExit;

  @NonNull
  public final ImageView btnMenuOsd;

  @NonNull
  public final ImageView btnWhiteBoard;

  @NonNull
  public final View colorSpace;

  @NonNull
  public final View leftActionArea;

  /**
   * Typed as LinearLayout, so the assignment in bind throws ClassCastException if the view with
   * this ID is some other kind of view.
   */
  @NonNull
  public final LinearLayout llyoutMirrorControllView;

  @NonNull
  public final ImageView penColor1;

  @NonNull
  public final ImageView penColor2;

  @NonNull
  public final ImageView penColor3;

  @NonNull
  public final ImageView penColor4;

  @NonNull
  public final ImageView penColor5;

  @NonNull
  public final ImageView penColor6;

  @NonNull
  public final ImageView penColor7;

  @NonNull
  public final ImageView penColor8;

  @NonNull
  public final View penColorSelectArea;

  @NonNull
  public final View penColorSelectBg;

  /**
   * A ConstraintLayout Group: setting its visibility applies to every view it references in the
   * layout, so one call shows or hides those views together.
   */
  @NonNull
  public final Group penColorSelectGroup;

  @NonNull
  public final ImageView penStroke1;

  @NonNull
  public final ImageView penStroke2;

  @NonNull
  public final ImageView penStroke3;

  @NonNull
  public final View rightActionArea;

  @NonNull
  public final View rightActionAreaBg;

  /**
   * A second Group, whose visibility is set independently of penColorSelectGroup.
   */
  @NonNull
  public final Group rightActionGroup;

  private LayoutServerScreenControlBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnClose, @NonNull ImageView btnKeyBack, @NonNull ImageView btnKeyHome,
      @NonNull ImageView btnMark, @NonNull ImageView btnMarkClear,
      @NonNull ImageView btnMarkExit, @NonNull ImageView btnMenuOsd,
      @NonNull ImageView btnWhiteBoard, @NonNull View colorSpace, @NonNull View leftActionArea,
      @NonNull LinearLayout llyoutMirrorControllView, @NonNull ImageView penColor1,
      @NonNull ImageView penColor2, @NonNull ImageView penColor3, @NonNull ImageView penColor4,
      @NonNull ImageView penColor5, @NonNull ImageView penColor6, @NonNull ImageView penColor7,
      @NonNull ImageView penColor8, @NonNull View penColorSelectArea, @NonNull View penColorSelectBg,
      @NonNull Group penColorSelectGroup, @NonNull ImageView penStroke1,
      @NonNull ImageView penStroke2, @NonNull ImageView penStroke3,
      @NonNull View rightActionArea, @NonNull View rightActionAreaBg,
      @NonNull Group rightActionGroup) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnKeyBack = btnKeyBack;
    this.btnKeyHome = btnKeyHome;
    this.btnMark = btnMark;
    this.btnMarkClear = btnMarkClear;
    this.btnMarkExit = btnMarkExit;
    this.btnMenuOsd = btnMenuOsd;
    this.btnWhiteBoard = btnWhiteBoard;
    this.colorSpace = colorSpace;
    this.leftActionArea = leftActionArea;
    this.llyoutMirrorControllView = llyoutMirrorControllView;
    this.penColor1 = penColor1;
    this.penColor2 = penColor2;
    this.penColor3 = penColor3;
    this.penColor4 = penColor4;
    this.penColor5 = penColor5;
    this.penColor6 = penColor6;
    this.penColor7 = penColor7;
    this.penColor8 = penColor8;
    this.penColorSelectArea = penColorSelectArea;
    this.penColorSelectBg = penColorSelectBg;
    this.penColorSelectGroup = penColorSelectGroup;
    this.penStroke1 = penStroke1;
    this.penStroke2 = penStroke2;
    this.penStroke3 = penStroke3;
    this.rightActionArea = rightActionArea;
    this.rightActionAreaBg = rightActionAreaBg;
    this.rightActionGroup = rightActionGroup;
  }

  /**
   * Narrows the ViewBinding return type to ConstraintLayout, so callers can use
   * constraint-specific APIs without casting.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes get no container to produce
   * LayoutParams and nothing is attached; the caller must add getRoot() to a hierarchy itself.
   */
  @NonNull
  public static LayoutServerScreenControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutServerScreenControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false here even when attachToParent is true. parent only supplies LayoutParams, and
    // attaching is done by the addView below, so the returned view is the inflated root rather
    // than parent, which is what bind needs.
    View root = inflater.inflate(R.layout.layout_server_screen_control, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutServerScreenControlBinding bind(@NonNull View rootView) {
    // Holds the ID currently being looked up. After a break it still names the view that was not
    // found, and the code after the block uses that for the error message.
    int id;
    // Labelled block: every lookup breaks out on null and so skips the constructor call, which
    // means no binding is ever built with a missing view. Lookups run in field order and stop at
    // the first miss.
    missingId: {
      id = R.id.btn_close;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_key_back;
      ImageView btnKeyBack = ViewBindings.findChildViewById(rootView, id);
      if (btnKeyBack == null) {
        break missingId;
      }

      id = R.id.btn_key_home;
      ImageView btnKeyHome = ViewBindings.findChildViewById(rootView, id);
      if (btnKeyHome == null) {
        break missingId;
      }

      id = R.id.btn_mark;
      ImageView btnMark = ViewBindings.findChildViewById(rootView, id);
      if (btnMark == null) {
        break missingId;
      }

      id = R.id.btn_mark_clear;
      ImageView btnMarkClear = ViewBindings.findChildViewById(rootView, id);
      if (btnMarkClear == null) {
        break missingId;
      }

      id = R.id.btn_mark_exit;
      ImageView btnMarkExit = ViewBindings.findChildViewById(rootView, id);
      if (btnMarkExit == null) {
        break missingId;
      }

      id = R.id.btn_menu_osd;
      ImageView btnMenuOsd = ViewBindings.findChildViewById(rootView, id);
      if (btnMenuOsd == null) {
        break missingId;
      }

      id = R.id.btn_white_board;
      ImageView btnWhiteBoard = ViewBindings.findChildViewById(rootView, id);
      if (btnWhiteBoard == null) {
        break missingId;
      }

      id = R.id.color_space;
      View colorSpace = ViewBindings.findChildViewById(rootView, id);
      if (colorSpace == null) {
        break missingId;
      }

      id = R.id.left_action_area;
      View leftActionArea = ViewBindings.findChildViewById(rootView, id);
      if (leftActionArea == null) {
        break missingId;
      }

      id = R.id.llyout_mirror_controll_view;
      LinearLayout llyoutMirrorControllView = ViewBindings.findChildViewById(rootView, id);
      if (llyoutMirrorControllView == null) {
        break missingId;
      }

      id = R.id.pen_color_1;
      ImageView penColor1 = ViewBindings.findChildViewById(rootView, id);
      if (penColor1 == null) {
        break missingId;
      }

      id = R.id.pen_color_2;
      ImageView penColor2 = ViewBindings.findChildViewById(rootView, id);
      if (penColor2 == null) {
        break missingId;
      }

      id = R.id.pen_color_3;
      ImageView penColor3 = ViewBindings.findChildViewById(rootView, id);
      if (penColor3 == null) {
        break missingId;
      }

      id = R.id.pen_color_4;
      ImageView penColor4 = ViewBindings.findChildViewById(rootView, id);
      if (penColor4 == null) {
        break missingId;
      }

      id = R.id.pen_color_5;
      ImageView penColor5 = ViewBindings.findChildViewById(rootView, id);
      if (penColor5 == null) {
        break missingId;
      }

      id = R.id.pen_color_6;
      ImageView penColor6 = ViewBindings.findChildViewById(rootView, id);
      if (penColor6 == null) {
        break missingId;
      }

      id = R.id.pen_color_7;
      ImageView penColor7 = ViewBindings.findChildViewById(rootView, id);
      if (penColor7 == null) {
        break missingId;
      }

      id = R.id.pen_color_8;
      ImageView penColor8 = ViewBindings.findChildViewById(rootView, id);
      if (penColor8 == null) {
        break missingId;
      }

      id = R.id.pen_color_select_area;
      View penColorSelectArea = ViewBindings.findChildViewById(rootView, id);
      if (penColorSelectArea == null) {
        break missingId;
      }

      id = R.id.pen_color_select_bg;
      View penColorSelectBg = ViewBindings.findChildViewById(rootView, id);
      if (penColorSelectBg == null) {
        break missingId;
      }

      id = R.id.pen_color_select_group;
      Group penColorSelectGroup = ViewBindings.findChildViewById(rootView, id);
      if (penColorSelectGroup == null) {
        break missingId;
      }

      id = R.id.pen_stroke_1;
      ImageView penStroke1 = ViewBindings.findChildViewById(rootView, id);
      if (penStroke1 == null) {
        break missingId;
      }

      id = R.id.pen_stroke_2;
      ImageView penStroke2 = ViewBindings.findChildViewById(rootView, id);
      if (penStroke2 == null) {
        break missingId;
      }

      id = R.id.pen_stroke_3;
      ImageView penStroke3 = ViewBindings.findChildViewById(rootView, id);
      if (penStroke3 == null) {
        break missingId;
      }

      id = R.id.right_action_area;
      View rightActionArea = ViewBindings.findChildViewById(rootView, id);
      if (rightActionArea == null) {
        break missingId;
      }

      id = R.id.right_action_area_bg;
      View rightActionAreaBg = ViewBindings.findChildViewById(rootView, id);
      if (rightActionAreaBg == null) {
        break missingId;
      }

      id = R.id.right_action_group;
      Group rightActionGroup = ViewBindings.findChildViewById(rootView, id);
      if (rightActionGroup == null) {
        break missingId;
      }

      // Reached only when all 28 lookups succeeded. The cast still throws ClassCastException if
      // rootView is not a ConstraintLayout, even though every child was found.
      return new LayoutServerScreenControlBinding((ConstraintLayout) rootView, btnClose, btnKeyBack,
          btnKeyHome, btnMark, btnMarkClear, btnMarkExit, btnMenuOsd, btnWhiteBoard, colorSpace,
          leftActionArea, llyoutMirrorControllView, penColor1, penColor2, penColor3, penColor4,
          penColor5, penColor6, penColor7, penColor8, penColorSelectArea, penColorSelectBg,
          penColorSelectGroup, penStroke1, penStroke2, penStroke3, rightActionArea,
          rightActionAreaBg, rightActionGroup);
    }
    // getResourceName returns the package:type/entry form. For example, if btn_close is found but
    // btn_key_back is not, id is still R.id.btn_key_back and the message ends in :id/btn_key_back.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning null, so a caller never receives a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
