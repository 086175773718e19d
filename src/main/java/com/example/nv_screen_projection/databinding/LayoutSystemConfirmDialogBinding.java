/*
 * Gives typed access to the six child views of the layout_system_confirm_dialog layout, four
 * TextViews and two plain Views, plus its ConstraintLayout root. inflate inflates the layout and
 * delegates to bind. bind resolves every ID in order and either builds the binding or throws an
 * exception naming the first ID it could not find.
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

public final class LayoutSystemConfirmDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView dialogCancelBtn;

  @NonNull
  public final TextView dialogContentMsg;

  @NonNull
  public final TextView dialogContentTitle;

  @NonNull
  public final TextView dialogOkBtn;

  @NonNull
  public final View lineHor;

  @NonNull
  public final View lineVer;

  /**
   * Private; only bind calls it, after checking that each view is non-null.
   */
  private LayoutSystemConfirmDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView dialogCancelBtn, @NonNull TextView dialogContentMsg,
      @NonNull TextView dialogContentTitle, @NonNull TextView dialogOkBtn, @NonNull View lineHor,
      @NonNull View lineVer) {
    this.rootView = rootView;
    this.dialogCancelBtn = dialogCancelBtn;
    this.dialogContentMsg = dialogContentMsg;
    this.dialogContentTitle = dialogContentTitle;
    this.dialogOkBtn = dialogOkBtn;
    this.lineHor = lineHor;
    this.lineVer = lineVer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSystemConfirmDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSystemConfirmDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies LayoutParams here; attaching happens separately below, so that bind
    // receives the inflated root rather than parent. parent must be non-null if attachToParent is
    // true.
    View root = inflater.inflate(R.layout.layout_system_confirm_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSystemConfirmDialogBinding bind(@NonNull View rootView) {
    int id;
    // Any null lookup breaks out of this block with id still holding the missing ID; the binding
    // is returned only when all six lookups succeed.
    missingId: {
      id = R.id.dialog_cancel_btn;
      TextView dialogCancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (dialogCancelBtn == null) {
        break missingId;
      }

      id = R.id.dialog_content_msg;
      TextView dialogContentMsg = ViewBindings.findChildViewById(rootView, id);
      if (dialogContentMsg == null) {
        break missingId;
      }

      id = R.id.dialog_content_title;
      TextView dialogContentTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogContentTitle == null) {
        break missingId;
      }

      id = R.id.dialog_ok_btn;
      TextView dialogOkBtn = ViewBindings.findChildViewById(rootView, id);
      if (dialogOkBtn == null) {
        break missingId;
      }

      id = R.id.line_hor;
      View lineHor = ViewBindings.findChildViewById(rootView, id);
      if (lineHor == null) {
        break missingId;
      }

      id = R.id.line_ver;
      View lineVer = ViewBindings.findChildViewById(rootView, id);
      if (lineVer == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout, or this cast throws ClassCastException.
      return new LayoutSystemConfirmDialogBinding((ConstraintLayout) rootView, dialogCancelBtn,
          dialogContentMsg, dialogContentTitle, dialogOkBtn, lineHor, lineVer);
    }
    // Turns the failed ID into its resource name, so the error says which view is missing; for
    // example, if only dialog_ok_btn is absent, the message ends in :id/dialog_ok_btn.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
