/*
 * Binds one row of the item_app layout, giving typed access to its icon, favorite and more images,
 * a title and a date, a radio button, two containers and a divider-like plain view. inflate builds
 * a row and passes its root to bind. Rows can also be bound directly from an existing view. bind
 * looks up nine ids in a fixed order and constructs the binding only when all nine resolve, so
 * every public field is non-null. Otherwise it throws a NullPointerException naming the first id
 * that was not found.
 */
package com.obtavex.filemanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

public final class ItemAppBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivFavorite;

  /**
   * Typed as RoundedImageView from the roundedimageview library, unlike the other images, which
   * are AppCompatImageView.
   */
  @NonNull
  public final RoundedImageView ivIcon;

  @NonNull
  public final AppCompatImageView ivMore;

  @NonNull
  public final LinearLayout lnInfor;

  @NonNull
  public final AppCompatRadioButton rdSelected;

  @NonNull
  public final RelativeLayout rnMore;

  @NonNull
  public final AppCompatTextView tvDate;

  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * Declared as plain View, so any view type under view_line satisfies the lookup.
   */
  @NonNull
  public final View viewLine;

  private ItemAppBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivFavorite, @NonNull RoundedImageView ivIcon,
      @NonNull AppCompatImageView ivMore, @NonNull LinearLayout lnInfor,
      @NonNull AppCompatRadioButton rdSelected, @NonNull RelativeLayout rnMore,
      @NonNull AppCompatTextView tvDate, @NonNull AppCompatTextView tvTitle,
      @NonNull View viewLine) {
    this.rootView = rootView;
    this.ivFavorite = ivFavorite;
    this.ivIcon = ivIcon;
    this.ivMore = ivMore;
    this.lnInfor = lnInfor;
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
  public static ItemAppBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false, inflate returns the row's own root, while parent still shapes its
    // layout params.
    View root = inflater.inflate(R.layout.item_app, parent, false);
    // parent must be non-null here; a null parent makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAppBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so the error can name the missing view.
    int id;
    // Lookups run in the order of the fields, so with several ids absent the message reports the
    // earliest. For example, if both rn_more and tv_date are missing, the break happens at rn_more
    // and the message names rn_more.
    missingId: {
      id = R.id.iv_favorite;
      AppCompatImageView ivFavorite = rootView.findViewById(id);
      if (ivFavorite == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      // This assignment fails if the layout declares a different view type under iv_icon.
      RoundedImageView ivIcon = rootView.findViewById(id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.iv_more;
      AppCompatImageView ivMore = rootView.findViewById(id);
      if (ivMore == null) {
        break missingId;
      }

      id = R.id.ln_infor;
      LinearLayout lnInfor = rootView.findViewById(id);
      if (lnInfor == null) {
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
      // Being a plain View, this lookup fails only when no view with the id exists, never because
      // of its type.
      View viewLine = rootView.findViewById(id);
      if (viewLine == null) {
        break missingId;
      }

      // The row root must be a ConstraintLayout for this cast to succeed.
      return new ItemAppBinding((ConstraintLayout) rootView, ivFavorite, ivIcon, ivMore, lnInfor,
          rdSelected, rnMore, tvDate, tvTitle, viewLine);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
