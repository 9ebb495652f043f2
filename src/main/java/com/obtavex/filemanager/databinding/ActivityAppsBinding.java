/*
 * Holds typed references to the views of the activity_apps layout, so callers don't have to look
 * views up by id again and again. Both inflate overloads parse the layout without attaching it,
 * add it to the parent only when asked, and then pass the root to bind. bind finds the toolbar and
 * the pager and builds the instance. If either view is missing, bind throws NullPointerException
 * naming the first id it could not find, so a broken layout fails when it is bound, not when a
 * view is first used.
 */
package com.obtavex.filemanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.obtavex.filemanager.R;

/**
 * Binding for activity_apps; the tabs live in the included layout_toolbar.
 */
public final class ActivityAppsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LayoutToolbarBinding toolbar;

  @NonNull
  public final ViewPager2 viewpager;

  private ActivityAppsBinding(@NonNull LinearLayout rootView, @NonNull LayoutToolbarBinding toolbar,
      @NonNull ViewPager2 viewpager) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.viewpager = viewpager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAppsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container, so the caller decides where
    // it goes, for example as an activity's content view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAppsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false makes inflate return the layout root and not the parent, and the
    // root is what bind needs. Passing parent still lets the root take that parent's layout
    // params.
    View root = inflater.inflate(R.layout.activity_apps, parent, false);
    // A true flag with a null parent fails here with NullPointerException, even though parent is
    // marked nullable.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAppsBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so the error can name the missing view.
    int id;
    // Each failed lookup breaks out to the throw after this block, so only a full set of views
    // reaches the return.
    missingId: {
      id = R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      // LayoutToolbarBinding.bind throws on its own missing children before viewpager is even
      // looked up.
      LayoutToolbarBinding binding_toolbar = LayoutToolbarBinding.bind(toolbar);

      id = R.id.viewpager;
      ViewPager2 viewpager = rootView.findViewById(id);
      if (viewpager == null) {
        break missingId;
      }

      return new ActivityAppsBinding((LinearLayout) rootView, binding_toolbar, viewpager);
    }
    // id still holds the id that failed, and getResourceName turns it into a readable name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
