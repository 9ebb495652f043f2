/*
 * Turns an inflated fragment_app_backup view tree into an object with direct references to its
 * empty-folder image and its RecyclerView. inflate creates the tree and delegates to bind. bind
 * runs one findViewById per child, in declaration order, and either constructs the binding or
 * throws a NullPointerException naming the id that was not found. The fields are assigned once in
 * the private constructor, so a binding never changes which views it points to.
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

public final class FragmentAppBackupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivEmptyFolder;

  @NonNull
  public final RecyclerView rcvApp;

  private FragmentAppBackupBinding(@NonNull ConstraintLayout rootView,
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
  public static FragmentAppBackupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAppBackupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false returns the layout root rather than parent, so bind
    // receives the view it casts; attaching is done separately afterwards.
    View root = inflater.inflate(R.layout.fragment_app_backup, parent, false);
    // A true flag needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAppBackupBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so the error can name the missing view.
    int id;
    // The image is checked before the list, so when both are absent the error names
    // iv_empty_folder.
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

      // The root must be a ConstraintLayout for this cast to succeed.
      return new FragmentAppBackupBinding((ConstraintLayout) rootView, ivEmptyFolder, rcvApp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
