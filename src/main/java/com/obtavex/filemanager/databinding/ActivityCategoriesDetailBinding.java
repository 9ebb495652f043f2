/*
 * Binds the activity_categories_detail layout, which holds an empty-folder image, a tab bar, the
 * included toolbar and a pager. inflate parses the layout unattached, adds it to the parent only
 * when asked, and hands the root to bind. bind finds the four views in a fixed order and stops at
 * the first one missing, throwing NullPointerException with that view's resource name. The toolbar
 * view it finds is bound again through LayoutToolbarBinding.bind, so the toolbar's own children
 * are checked before the pager is looked up.
 */
package com.obtavex.filemanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.tabs.TabLayout;

import com.obtavex.filemanager.R;

/**
 * Binding for activity_categories_detail; toolbar is the included layout_toolbar as a nested
 * binding.
 */
public final class ActivityCategoriesDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView ivEmptyFolder;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final LayoutToolbarBinding toolbar;

  @NonNull
  public final ViewPager2 viewpager;

  private ActivityCategoriesDetailBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView ivEmptyFolder, @NonNull TabLayout tabLayout,
      @NonNull LayoutToolbarBinding toolbar, @NonNull ViewPager2 viewpager) {
    this.rootView = rootView;
    this.ivEmptyFolder = ivEmptyFolder;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
    this.viewpager = viewpager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCategoriesDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false leaves the root detached and without parent layout params, so the
    // caller has to attach it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCategoriesDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so that inflate returns the layout root rather than the parent, because
    // bind has to search from that root.
    View root = inflater.inflate(R.layout.activity_categories_detail, parent, false);
    // If the flag is true, parent must not be null, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCategoriesDetailBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so the error can name the missing view.
    int id;
    // Each lookup either fills its local or breaks to the throw below, so reaching the return
    // means all four views exist.
    missingId: {
      id = R.id.iv_empty_folder;
      AppCompatImageView ivEmptyFolder = rootView.findViewById(id);
      if (ivEmptyFolder == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      // This tab_layout is a different id from the tablayout inside the included toolbar, and each
      // is kept in its own field.
      TabLayout tabLayout = rootView.findViewById(id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      LayoutToolbarBinding binding_toolbar = LayoutToolbarBinding.bind(toolbar);

      id = R.id.viewpager;
      ViewPager2 viewpager = rootView.findViewById(id);
      if (viewpager == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a LinearLayout.
      return new ActivityCategoriesDetailBinding((LinearLayout) rootView, ivEmptyFolder, tabLayout,
          binding_toolbar, viewpager);
    }
    // For example, if the image is found but the tab bar is not, id still holds R.id.tab_layout,
    // and that is the name the message shows.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
