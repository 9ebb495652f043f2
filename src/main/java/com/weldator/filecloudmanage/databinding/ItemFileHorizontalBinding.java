/*
 * Binds the two children of the item_file_horizontal layout, an image view and a text view, to
 * typed fields. The inflate overloads inflate the layout without attaching and add it to the
 * parent only on request. They then pass the root to bind, which resolves the children by id and
 * calls the private constructor.
 */
package com.weldator.filecloudmanage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.weldator.filecloudmanage.R;

public final class ItemFileHorizontalBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView imIcon;

  @NonNull
  public final AppCompatTextView tvName;

  private ItemFileHorizontalBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView imIcon, @NonNull AppCompatTextView tvName) {
    this.rootView = rootView;
    this.imIcon = imIcon;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFileHorizontalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFileHorizontalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false keeps the returned view as the item root, which bind casts to
    // ConstraintLayout.
    View root = inflater.inflate(R.layout.item_file_horizontal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFileHorizontalBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.im_icon;
      AppCompatImageView imIcon = rootView.findViewById(id);
      if (imIcon == null) {
        break missingId;
      }

      id = R.id.tv_name;
      AppCompatTextView tvName = rootView.findViewById(id);
      if (tvName == null) {
        break missingId;
      }

      return new ItemFileHorizontalBinding((ConstraintLayout) rootView, imIcon, tvName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
