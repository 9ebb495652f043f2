/*
 * Binds the item_folder_manager layout to eight typed child fields plus its ConstraintLayout root.
 * Both inflate overloads inflate the layout and hand the root to bind, and bind may also be called
 * on a tree that already exists. bind checks the ids one after another and either returns a
 * complete binding or throws, so no field of a returned instance is null.
 */
package com.obtavex.filemanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.makeramen.roundedimageview.RoundedImageView;
import com.obtavex.filemanager.R;

public final class ItemFolderManagerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivFavorite;

  @NonNull
  public final RoundedImageView ivIcon;

  @NonNull
  public final AppCompatImageView ivMore;

  @NonNull
  public final AppCompatRadioButton rdSelected;

  @NonNull
  public final RelativeLayout rnMore;

  @NonNull
  public final AppCompatTextView tvDate;

  @NonNull
  public final AppCompatTextView tvTitle;

  @NonNull
  public final View viewLine;

  private ItemFolderManagerBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivFavorite, @NonNull RoundedImageView ivIcon,
      @NonNull AppCompatImageView ivMore, @NonNull AppCompatRadioButton rdSelected,
      @NonNull RelativeLayout rnMore, @NonNull AppCompatTextView tvDate,
      @NonNull AppCompatTextView tvTitle, @NonNull View viewLine) {
    this.rootView = rootView;
    this.ivFavorite = ivFavorite;
    this.ivIcon = ivIcon;
    this.ivMore = ivMore;
    this.rdSelected = rdSelected;
    this.rnMore = rnMore;
    this.tvDate = tvDate;
    this.tvTitle = tvTitle;
    this.viewLine = viewLine;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFolderManagerBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no layout params from one and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFolderManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by hand below rather than passed to the inflater, so the inflater
    // returns the layout's own root instead of parent. parent must be non-null when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.item_folder_manager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFolderManagerBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in declaration order and stop at the first failure, with id naming the view
    // being looked for. When all eight ids are found, control returns from inside the block and
    // never reaches the throw.
    missingId: {
      id = R.id.iv_favorite;
      AppCompatImageView ivFavorite = rootView.findViewById(id);
      if (ivFavorite == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      // The local type is RoundedImageView, so if the layout puts iv_icon on another view class,
      // this assignment throws ClassCastException rather than breaking out.
      RoundedImageView ivIcon = rootView.findViewById(id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.iv_more;
      AppCompatImageView ivMore = rootView.findViewById(id);
      if (ivMore == null) {
        break missingId;
      }

      id = R.id.rd_selected;
      AppCompatRadioButton rdSelected = rootView.findViewById(id);
      if (rdSelected == null) {
        break missingId;
      }

      id = R.id.rn_more;
      RelativeLayout rnMore = rootView.findViewById(id);
      if (rnMore == null) {
        break missingId;
      }

      id = R.id.tv_date;
      AppCompatTextView tvDate = rootView.findViewById(id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_title;
      AppCompatTextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_line;
      View viewLine = rootView.findViewById(id);
      if (viewLine == null) {
        break missingId;
      }

      // The root cast requires the layout's top view to be a ConstraintLayout.
      return new ItemFolderManagerBinding((ConstraintLayout) rootView, ivFavorite, ivIcon, ivMore,
          rdSelected, rnMore, tvDate, tvTitle, viewLine);
    }
    // Reached only through a break. The NullPointerException carries the full resource name of the
    // missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
