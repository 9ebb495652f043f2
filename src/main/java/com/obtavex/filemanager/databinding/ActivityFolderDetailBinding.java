/*
 * Binds the activity_folder_detail layout: an empty-folder image, a list and the included toolbar.
 * Either inflate overload parses the layout without attaching it, adds it to the parent if asked,
 * and then calls bind. bind looks up the three views in order, wraps the toolbar view in
 * LayoutToolbarBinding, and builds the binding only once every lookup has succeeded. The first
 * missing id ends binding with a NullPointerException that gives its resource name.
 */
package com.obtavex.filemanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obtavex.filemanager.R;

/**
 * Binding for activity_folder_detail; toolbar is the included layout_toolbar as a nested binding.
 */
public final class ActivityFolderDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView ivEmptyFolder;

  @NonNull
  public final RecyclerView rcvFolder;

  @NonNull
  public final LayoutToolbarBinding toolbar;

  private ActivityFolderDetailBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView ivEmptyFolder, @NonNull RecyclerView rcvFolder,
      @NonNull LayoutToolbarBinding toolbar) {
    this.rootView = rootView;
    this.ivEmptyFolder = ivEmptyFolder;
    this.rcvFolder = rcvFolder;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFolderDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attaching, the caller gets a detached root to set as content.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFolderDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached keeps the returned view as the layout root, which is the view bind
    // searches from.
    View root = inflater.inflate(R.layout.activity_folder_detail, parent, false);
    // addView on a null parent throws, so a true flag needs a real container.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFolderDetailBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so the error can name the missing view.
    int id;
    // Breaking out of this labelled block is the only way to reach the error below, and id then
    // holds the lookup that failed.
    missingId: {
      id = R.id.iv_empty_folder;
      AppCompatImageView ivEmptyFolder = rootView.findViewById(id);
      if (ivEmptyFolder == null) {
        break missingId;
      }

      id = R.id.rcv_folder;
      RecyclerView rcvFolder = rootView.findViewById(id);
      if (rcvFolder == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      // The nested bind checks the toolbar's eight children and throws its own error if any is
      // missing.
      LayoutToolbarBinding binding_toolbar = LayoutToolbarBinding.bind(toolbar);

      // Reached only when all three lookups succeed. The cast needs a LinearLayout root, or it
      // throws ClassCastException.
      return new ActivityFolderDetailBinding((LinearLayout) rootView, ivEmptyFolder, rcvFolder,
          binding_toolbar);
    }
    // getResourceName gives the package, type and entry name for the failed id, so the message
    // points at the exact view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
