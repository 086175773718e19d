/*
 * Binds the mouse-pad layout, which holds a pad view, a touch background, a card and a tip text.
 * inflate places the layout's views directly inside the given parent, and bind then resolves all
 * four views under that parent, so getRoot returns the parent and not a new view. bind checks the
 * views in a fixed order and stops at the first one that is missing. Calling bind alone works on
 * any view that already contains these ids.
 */
package com.example.nv_screen_projection.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.nv_screen_projection.R;
import com.torsavel.mobile.component.view.MousePadView;

public final class LayoutMousePadBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final MousePadView mousePad;

  @NonNull
  public final View mousePadTouchBg;

  @NonNull
  public final CardView mousePadTouchCard;

  @NonNull
  public final TextView mousePadTouchTips;

  private LayoutMousePadBinding(@NonNull View rootView, @NonNull MousePadView mousePad,
      @NonNull View mousePadTouchBg, @NonNull CardView mousePadTouchCard,
      @NonNull TextView mousePadTouchTips) {
    this.rootView = rootView;
    this.mousePad = mousePad;
    this.mousePadTouchBg = mousePadTouchBg;
    this.mousePadTouchCard = mousePadTouchCard;
    this.mousePadTouchTips = mousePadTouchTips;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMousePadBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parameter is annotated non-null but is still checked, so a null parent fails here with
    // the message "parent".
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root this inflate call attaches the inflated views to parent, so they are
    // searched for under parent in bind.
    inflater.inflate(R.layout.layout_mouse_pad, parent);
    return bind(parent);
  }

  @NonNull
  public static LayoutMousePadBinding bind(@NonNull View rootView) {
    // id always holds the id of the lookup in progress, and the first null result leaves the
    // labelled block with that id still set. For example, if mouse_pad and mouse_pad_touch_bg are
    // found but mouse_pad_touch_card is not, the message names mouse_pad_touch_card and
    // mouse_pad_touch_tips is never looked up.
    int id;
    missingId: {
      id = R.id.mouse_pad;
      MousePadView mousePad = ViewBindings.findChildViewById(rootView, id);
      if (mousePad == null) {
        break missingId;
      }

      id = R.id.mouse_pad_touch_bg;
      View mousePadTouchBg = ViewBindings.findChildViewById(rootView, id);
      if (mousePadTouchBg == null) {
        break missingId;
      }

      id = R.id.mouse_pad_touch_card;
      CardView mousePadTouchCard = ViewBindings.findChildViewById(rootView, id);
      if (mousePadTouchCard == null) {
        break missingId;
      }

      id = R.id.mouse_pad_touch_tips;
      TextView mousePadTouchTips = ViewBindings.findChildViewById(rootView, id);
      if (mousePadTouchTips == null) {
        break missingId;
      }

      // Reached only when all four lookups returned a view, so every field of the new binding is
      // non-null.
      return new LayoutMousePadBinding(rootView, mousePad, mousePadTouchBg, mousePadTouchCard,
          mousePadTouchTips);
    }
    // getResourceName turns the numeric id left by the failed lookup into its package:type/name
    // form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
