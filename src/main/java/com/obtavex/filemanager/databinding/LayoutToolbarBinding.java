/*
 * Binds the toolbar layout shared by ActivityAppsBinding, ActivityCategoriesDetailBinding,
 * ActivityFolderDetailBinding and ActivitySelectFolderBinding. Each of those calls bind on the
 * view found under R.id.toolbar. bind requires eight children: five images, a path list, a tab bar
 * and a title. It throws NullPointerException naming the first one missing, and that error passes
 * up through the outer binding's bind. inflate can also create the toolbar on its own, unattached
 * unless asked.
 */
package com.obtavex.filemanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.google.android.material.tabs.TabLayout;

import com.obtavex.filemanager.R;

/**
 * Binding for layout_toolbar, included by the folder, category, apps and folder-picker screens.
 */
public final class LayoutToolbarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The ivBack and ivDelete names also appear in ActivitySearchBinding, but those fields are
   * looked up from a different root and are separate views.
   */
  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final AppCompatImageView ivDelete;

  @NonNull
  public final AppCompatImageView ivMenu;

  @NonNull
  public final AppCompatImageView ivMore;

  @NonNull
  public final AppCompatImageView ivShare;

  /**
   * Looked up as rcv_folder_path, which is a different id from the rcv_folder lists in the screen
   * bindings.
   */
  @NonNull
  public final RecyclerView rcvFolderPath;

  @NonNull
  public final TabLayout tablayout;

  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * Private, so bind is the only way in, and every field is non-null once the binding is
   * constructed.
   */
  private LayoutToolbarBinding(@NonNull LinearLayout rootView, @NonNull AppCompatImageView ivBack,
      @NonNull AppCompatImageView ivDelete, @NonNull AppCompatImageView ivMenu,
      @NonNull AppCompatImageView ivMore, @NonNull AppCompatImageView ivShare,
      @NonNull RecyclerView rcvFolderPath, @NonNull TabLayout tablayout,
      @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.ivDelete = ivDelete;
    this.ivMenu = ivMenu;
    this.ivMore = ivMore;
    this.ivShare = ivShare;
    this.rcvFolderPath = rcvFolderPath;
    this.tablayout = tablayout;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached toolbar, for example to add to a container by hand.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so that the returned view is the toolbar's own root, which bind needs.
    View root = inflater.inflate(R.layout.layout_toolbar, parent, false);
    // Needs a non-null parent when the flag is true, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutToolbarBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so the error can name the missing view.
    int id;
    // The eight lookups run in alphabetical order of id name, so the first missing view in that
    // order is the one reported.
    missingId: {
      id = R.id.iv_back;
      AppCompatImageView ivBack = rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_delete;
      AppCompatImageView ivDelete = rootView.findViewById(id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.iv_menu;
      AppCompatImageView ivMenu = rootView.findViewById(id);
      if (ivMenu == null) {
        break missingId;
      }

      id = R.id.iv_more;
      AppCompatImageView ivMore = rootView.findViewById(id);
      if (ivMore == null) {
        break missingId;
      }

      id = R.id.iv_share;
      AppCompatImageView ivShare = rootView.findViewById(id);
      if (ivShare == null) {
        break missingId;
      }

      id = R.id.rcv_folder_path;
      RecyclerView rcvFolderPath = rootView.findViewById(id);
      if (rcvFolderPath == null) {
        break missingId;
      }

      // This tab bar is required even on screens that also have their own tab_layout, and a
      // toolbar without it fails to bind.
      id = R.id.tablayout;
      TabLayout tablayout = rootView.findViewById(id);
      if (tablayout == null) {
        break missingId;
      }

      id = R.id.tv_title;
      AppCompatTextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast expects the included root to be a LinearLayout, or it throws ClassCastException.
      return new LayoutToolbarBinding((LinearLayout) rootView, ivBack, ivDelete, ivMenu, ivMore,
          ivShare, rcvFolderPath, tablayout, tvTitle);
    }
    // id holds the failed lookup, so the message names the exact toolbar child that is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
