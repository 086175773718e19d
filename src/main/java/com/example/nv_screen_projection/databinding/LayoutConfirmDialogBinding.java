/*
 * Binds layout_confirm_dialog: a CardView root with title, message, OK and cancel TextViews plus
 * two plain Views under line_hor and line_ver. inflate produces the tree and passes it to bind,
 * which must find all six ids beneath the root before the constructor runs. The holder exposes
 * them as final public fields and returns the CardView from getRoot.
 */
package com.example.nv_screen_projection.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.nv_screen_projection.R;

public final class LayoutConfirmDialogBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView dialogCancelBtn;

  @NonNull
  public final TextView dialogContentMsg;

  @NonNull
  public final TextView dialogContentTitle;

  @NonNull
  public final TextView dialogOkBtn;

  /**
   * Typed only as View, so bind accepts any view class under line_hor and line_ver; callers that
   * need more must cast.
   */
  @NonNull
  public final View lineHor;

  @NonNull
  public final View lineVer;

  private LayoutConfirmDialogBinding(@NonNull CardView rootView,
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
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutConfirmDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutConfirmDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_confirm_dialog, parent, false);
    if (attachToParent) {
      // Runs after inflation with attachToParent false, so the root joins parent exactly once; a
      // null parent with attachToParent true fails here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutConfirmDialogBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be named in the error.
    int id;
    missingId: {
      // Lookups run in field order with the cancel button first, so when several ids are absent
      // the error reports the earliest in this sequence, e.g. dialog_cancel_btn before
      // dialog_ok_btn.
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

      // Casting the root to CardView requires the layout's top element to be a CardView; otherwise
      // a ClassCastException is thrown instead of the missing-view error.
      return new LayoutConfirmDialogBinding((CardView) rootView, dialogCancelBtn, dialogContentMsg,
          dialogContentTitle, dialogOkBtn, lineHor, lineVer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
