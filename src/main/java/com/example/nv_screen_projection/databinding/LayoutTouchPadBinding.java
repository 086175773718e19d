/*
 * Binds the views of the layout_touch_pad layout, which is inflated straight into a parent
 * supplied by the caller rather than under a root of its own. Because of that, the parent becomes
 * the binding's root: inflate attaches the layout to it and then passes the parent to bind, which
 * finds the nine required children below it. Unlike the other bindings there is no parentless
 * inflate and no cast of the root, so getRoot is typed as a plain View.
 */
package com.example.nv_screen_projection.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.nv_screen_projection.R;
import com.torsavel.mobile.component.view.TouchPadView;

public final class LayoutTouchPadBinding implements ViewBinding {
  /**
   * For a binding made by inflate, this is the caller's parent container, not a view that came
   * from the layout itself.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final View bottomView;

  @NonNull
  public final TextView doubleFinger;

  @NonNull
  public final LinearLayout operation;

  @NonNull
  public final LinearLayout operationDoubleFinger;

  @NonNull
  public final AppCompatTextView singleFinger;

  @NonNull
  public final LinearLayout singleFingerOperation;

  @NonNull
  public final View topView;

  /**
   * The view with this ID must be a TouchPadView, or the assignment in bind throws
   * ClassCastException.
   */
  @NonNull
  public final TouchPadView touchPad;

  @NonNull
  public final View view;

  private LayoutTouchPadBinding(@NonNull View rootView, @NonNull View bottomView,
      @NonNull TextView doubleFinger, @NonNull LinearLayout operation,
      @NonNull LinearLayout operationDoubleFinger, @NonNull AppCompatTextView singleFinger,
      @NonNull LinearLayout singleFingerOperation, @NonNull View topView,
      @NonNull TouchPadView touchPad, @NonNull View view) {
    this.rootView = rootView;
    this.bottomView = bottomView;
    this.doubleFinger = doubleFinger;
    this.operation = operation;
    this.operationDoubleFinger = operationDoubleFinger;
    this.singleFinger = singleFinger;
    this.singleFingerOperation = singleFingerOperation;
    this.topView = topView;
    this.touchPad = touchPad;
    this.view = view;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTouchPadBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked explicitly because @NonNull is not enforced at run time, and without a parent the
    // inflated views would not be attached anywhere and bind would have nothing to search.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null parent and no attach flag, inflate adds the layout's views to parent. Its
    // return value is ignored because parent is the root.
    inflater.inflate(R.layout.layout_touch_pad, parent);
    // Binding parent means getRoot later returns the same container the caller passed in.
    return bind(parent);
  }

  @NonNull
  public static LayoutTouchPadBinding bind(@NonNull View rootView) {
    int id;
    // Same fail-fast pattern as the other bindings: the first ID not found under rootView breaks
    // out of the block with id left at that value.
    missingId: {
      id = R.id.bottomView;
      View bottomView = ViewBindings.findChildViewById(rootView, id);
      if (bottomView == null) {
        break missingId;
      }

      id = R.id.double_finger;
      TextView doubleFinger = ViewBindings.findChildViewById(rootView, id);
      if (doubleFinger == null) {
        break missingId;
      }

      id = R.id.operation;
      LinearLayout operation = ViewBindings.findChildViewById(rootView, id);
      if (operation == null) {
        break missingId;
      }

      id = R.id.operation_double_finger;
      LinearLayout operationDoubleFinger = ViewBindings.findChildViewById(rootView, id);
      if (operationDoubleFinger == null) {
        break missingId;
      }

      id = R.id.single_finger;
      AppCompatTextView singleFinger = ViewBindings.findChildViewById(rootView, id);
      if (singleFinger == null) {
        break missingId;
      }

      id = R.id.single_finger_operation;
      LinearLayout singleFingerOperation = ViewBindings.findChildViewById(rootView, id);
      if (singleFingerOperation == null) {
        break missingId;
      }

      id = R.id.topView;
      View topView = ViewBindings.findChildViewById(rootView, id);
      if (topView == null) {
        break missingId;
      }

      id = R.id.touch_pad;
      TouchPadView touchPad = ViewBindings.findChildViewById(rootView, id);
      if (touchPad == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // No cast here: rootView is stored as the plain View it was given.
      return new LayoutTouchPadBinding(rootView, bottomView, doubleFinger, operation,
          operationDoubleFinger, singleFinger, singleFingerOperation, topView, touchPad, view);
    }
    // For example, if topView is absent, id is still R.id.topView and the message ends in
    // :id/topView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
