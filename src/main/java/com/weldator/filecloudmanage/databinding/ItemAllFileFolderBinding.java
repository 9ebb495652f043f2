/*
 * Binds the views of the item_all_file_folder layout to typed fields. The inflate overloads
 * inflate that layout, optionally add it to a parent, and hand the root to bind. bind looks up
 * each child by id and builds the binding through the private constructor. Callers then read the
 * public final fields or getRoot instead of calling findViewById themselves. The root must be a
 * ConstraintLayout, and both the root field and llContainer point at that same view.
 */
package com.weldator.filecloudmanage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.weldator.filecloudmanage.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ItemAllFileFolderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CircleImageView imChecked;

  @NonNull
  public final AppCompatImageView imIcon;

  @NonNull
  public final AppCompatImageView imNext;

  @NonNull
  public final ConstraintLayout llContainer;

  @NonNull
  public final RelativeLayout llIcon;

  @NonNull
  public final AppCompatTextView tvDescription;

  @NonNull
  public final AppCompatTextView tvTitle;

  @NonNull
  public final AppCompatTextView tvTotal;

  private ItemAllFileFolderBinding(@NonNull ConstraintLayout rootView,
      @NonNull CircleImageView imChecked, @NonNull AppCompatImageView imIcon,
      @NonNull AppCompatImageView imNext, @NonNull ConstraintLayout llContainer,
      @NonNull RelativeLayout llIcon, @NonNull AppCompatTextView tvDescription,
      @NonNull AppCompatTextView tvTitle, @NonNull AppCompatTextView tvTotal) {
    this.rootView = rootView;
    this.imChecked = imChecked;
    this.imIcon = imIcon;
    this.imNext = imNext;
    this.llContainer = llContainer;
    this.llIcon = llIcon;
    this.tvDescription = tvDescription;
    this.tvTitle = tvTitle;
    this.tvTotal = tvTotal;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAllFileFolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAllFileFolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false and adds the view by hand afterwards, so the
    // returned root is the inflated item itself rather than the parent, which is what bind casts.
    View root = inflater.inflate(R.layout.item_all_file_folder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAllFileFolderBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.im_checked;
      CircleImageView imChecked = rootView.findViewById(id);
      if (imChecked == null) {
        break missingId;
      }

      id = R.id.im_icon;
      AppCompatImageView imIcon = rootView.findViewById(id);
      if (imIcon == null) {
        break missingId;
      }

      id = R.id.im_next;
      AppCompatImageView imNext = rootView.findViewById(id);
      if (imNext == null) {
        break missingId;
      }

      // llContainer needs no lookup because it is the root view itself, so it is the same object
      // as the rootView field.
      ConstraintLayout llContainer = (ConstraintLayout) rootView;

      id = R.id.ll_icon;
      RelativeLayout llIcon = rootView.findViewById(id);
      if (llIcon == null) {
        break missingId;
      }

      id = R.id.tv_description;
      AppCompatTextView tvDescription = rootView.findViewById(id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_title;
      AppCompatTextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_total;
      AppCompatTextView tvTotal = rootView.findViewById(id);
      if (tvTotal == null) {
        break missingId;
      }

      return new ItemAllFileFolderBinding((ConstraintLayout) rootView, imChecked, imIcon, imNext,
          llContainer, llIcon, tvDescription, tvTitle, tvTotal);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
