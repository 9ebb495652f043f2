/*
 * Binds the fragment_app_apkfile layout, exposing its RecyclerView and an empty-folder image as
 * final fields. Both inflate overloads end in bind. bind looks the two views up by id, image
 * first, and builds the binding only when both resolve. Otherwise it throws a NullPointerException
 * carrying the resource name of the first missing id. The same R.id constants are used by
 * FragmentAppBackupBinding, so each of these layouts has to declare views under both ids.
 */
package com.obtavex.filemanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obtavex.filemanager.R;

public final class FragmentAppApkfileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivEmptyFolder;

  @NonNull
  public final RecyclerView rcvApp;

  private FragmentAppApkfileBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivEmptyFolder, @NonNull RecyclerView rcvApp) {
    this.rootView = rootView;
    this.ivEmptyFolder = ivEmptyFolder;
    this.rcvApp = rcvApp;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAppApkfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAppApkfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag keeps inflate returning the layout's own root, which bind needs to cast;
    // passing parent still lets layout params be derived from it.
    View root = inflater.inflate(R.layout.fragment_app_apkfile, parent, false);
    // With attachToParent true and parent null, addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAppApkfileBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so the error can name the missing view.
    int id;
    missingId: {
      id = R.id.iv_empty_folder;
      AppCompatImageView ivEmptyFolder = rootView.findViewById(id);
      if (ivEmptyFolder == null) {
        break missingId;
      }

      id = R.id.rcv_app;
      RecyclerView rcvApp = rootView.findViewById(id);
      if (rcvApp == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout.
      return new FragmentAppApkfileBinding((ConstraintLayout) rootView, ivEmptyFolder, rcvApp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
