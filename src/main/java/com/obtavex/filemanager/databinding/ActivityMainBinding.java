/*
 * Binds activity_main, whose root view is a DrawerLayout, as the class comment notes. Both inflate
 * overloads parse the layout unattached, add it to the parent only when asked, and pass the root
 * to bind. bind casts the root first, then looks up the menu and search images, the left panel,
 * the tab bar and the pager in that order, and throws NullPointerException naming the first id it
 * cannot find. The left panel view is passed to LayoutDrawerLeftBinding.bind, and the result is
 * kept as layoutLeft.
 */
package com.obtavex.filemanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.tabs.TabLayout;

import com.obtavex.filemanager.R;

/**
 * Binding for activity_main. The root is the drawer itself, and layout_left is the included
 * layout_drawer_left exposed as its own nested binding.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  /**
   * Refers to the same object that getRoot returns. It is not looked up by id.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final AppCompatImageView ivMenu;

  @NonNull
  public final AppCompatImageView ivSearch;

  @NonNull
  public final LayoutDrawerLeftBinding layoutLeft;

  @NonNull
  public final TabLayout tablayout;

  @NonNull
  public final ViewPager2 viewpager;

  private ActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull DrawerLayout drawerLayout,
      @NonNull AppCompatImageView ivMenu, @NonNull AppCompatImageView ivSearch,
      @NonNull LayoutDrawerLeftBinding layoutLeft, @NonNull TabLayout tablayout,
      @NonNull ViewPager2 viewpager) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.ivMenu = ivMenu;
    this.ivSearch = ivSearch;
    this.layoutLeft = layoutLeft;
    this.tablayout = tablayout;
    this.viewpager = viewpager;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    // This is the same object as drawerLayout, so either one can be used to open or close the
    // drawer.
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // A detached root suits setContentView, which attaches it itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false, inflate returns the DrawerLayout itself, so the cast in bind holds. With
    // attach true it would return parent instead.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // If the flag is true, parent must be non-null, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so the error can name the missing view.
    int id;
    // The cast inside this block runs before any lookup, so a root that is not a DrawerLayout
    // throws ClassCastException instead of the missing-view error.
    missingId: {
      // drawerLayout is the root view itself, so it needs no lookup and no null check.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.iv_menu;
      AppCompatImageView ivMenu = rootView.findViewById(id);
      if (ivMenu == null) {
        break missingId;
      }

      id = R.id.iv_search;
      AppCompatImageView ivSearch = rootView.findViewById(id);
      if (ivSearch == null) {
        break missingId;
      }

      id = R.id.layout_left;
      View layoutLeft = rootView.findViewById(id);
      if (layoutLeft == null) {
        break missingId;
      }
      // The panel view is bound on its own, and the result is stored in place of the raw view.
      LayoutDrawerLeftBinding binding_layoutLeft = LayoutDrawerLeftBinding.bind(layoutLeft);

      // This tablayout belongs to the main screen, and findViewById returns the first match in the
      // tree for this id.
      id = R.id.tablayout;
      TabLayout tablayout = rootView.findViewById(id);
      if (tablayout == null) {
        break missingId;
      }

      id = R.id.viewpager;
      ViewPager2 viewpager = rootView.findViewById(id);
      if (viewpager == null) {
        break missingId;
      }

      // The root appears twice, once as the root and once as drawerLayout, so both fields refer to
      // one view.
      return new ActivityMainBinding((DrawerLayout) rootView, drawerLayout, ivMenu, ivSearch,
          binding_layoutLeft, tablayout, viewpager);
    }
    // id holds the last id tried, which is the one whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
