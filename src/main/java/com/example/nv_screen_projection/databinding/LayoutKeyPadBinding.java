/*
 * Binds the key-pad layout by inflating it straight into a caller-given parent and then finding
 * its single image view under that parent, so the parent itself becomes the binding root. inflate
 * needs a non-null parent; bind can also be called on its own with any view that already holds the
 * layout's children.
 */
package com.example.nv_screen_projection.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.nv_screen_projection.R;

public final class LayoutKeyPadBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView keyLayoutBg;

  private LayoutKeyPadBinding(@NonNull View rootView, @NonNull ImageView keyLayoutBg) {
    this.rootView = rootView;
    this.keyLayoutBg = keyLayoutBg;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutKeyPadBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parameter is annotated non-null but still checked, so a null parent fails here with the
    // message "parent" instead of later inside the inflater.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the new views to parent, which is why bind runs on parent
    // rather than on a separate returned view.
    inflater.inflate(R.layout.layout_key_pad, parent);
    return bind(parent);
  }

  @NonNull
  public static LayoutKeyPadBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.key_layout_bg;
      ImageView keyLayoutBg = ViewBindings.findChildViewById(rootView, id);
      if (keyLayoutBg == null) {
        break missingId;
      }

      return new LayoutKeyPadBinding(rootView, keyLayoutBg);
    }
    // A failed lookup jumps here with id still set, and getResourceName turns it into the
    // package:type/name form shown in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
