/*
 * Exposes the views of layout_files_storage as typed, non-null fields: a CircleImageView, three
 * LinearLayout children, a nested ConstraintLayout, four text views and the ConstraintLayout root.
 * The inflate overloads create the tree and pass it to bind. bind resolves nine ids in order and
 * either builds the binding or throws, naming the first id it could not find.
 */
package com.obtavex.filemanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obtavex.filemanager.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class LayoutFilesStorageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CircleImageView ivIcon;

  @NonNull
  public final LinearLayout lnDropbox;

  @NonNull
  public final LinearLayout lnGoogleDrive;

  /**
   * Typed as ConstraintLayout, unlike the other ln fields, so the view with this id must be a
   * ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout lnInternalStorage;

  @NonNull
  public final LinearLayout lnOneDrive;

  @NonNull
  public final AppCompatTextView tvSize;

  @NonNull
  public final AppCompatTextView tvStorageCloud;

  @NonNull
  public final AppCompatTextView tvStorageDevices;

  @NonNull
  public final AppCompatTextView tvTitle;

  private LayoutFilesStorageBinding(@NonNull ConstraintLayout rootView,
      @NonNull CircleImageView ivIcon, @NonNull LinearLayout lnDropbox,
      @NonNull LinearLayout lnGoogleDrive, @NonNull ConstraintLayout lnInternalStorage,
      @NonNull LinearLayout lnOneDrive, @NonNull AppCompatTextView tvSize,
      @NonNull AppCompatTextView tvStorageCloud, @NonNull AppCompatTextView tvStorageDevices,
      @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.ivIcon = ivIcon;
    this.lnDropbox = lnDropbox;
    this.lnGoogleDrive = lnGoogleDrive;
    this.lnInternalStorage = lnInternalStorage;
    this.lnOneDrive = lnOneDrive;
    this.tvSize = tvSize;
    this.tvStorageCloud = tvStorageCloud;
    this.tvStorageDevices = tvStorageDevices;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFilesStorageBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the XML layout params on the root are not applied and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFilesStorageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is not asked to attach, which keeps the return value as the layout root.
    // addView below does the attaching and requires parent to be non-null.
    View root = inflater.inflate(R.layout.layout_files_storage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFilesStorageBinding bind(@NonNull View rootView) {
    int id;
    // There are nine lookups, each setting id first. The first null breaks out with id still
    // naming it, e.g. ln_google_drive when iv_icon and ln_dropbox are found but it is not.
    missingId: {
      id = R.id.iv_icon;
      CircleImageView ivIcon = rootView.findViewById(id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.ln_dropbox;
      LinearLayout lnDropbox = rootView.findViewById(id);
      if (lnDropbox == null) {
        break missingId;
      }

      id = R.id.ln_google_drive;
      LinearLayout lnGoogleDrive = rootView.findViewById(id);
      if (lnGoogleDrive == null) {
        break missingId;
      }

      id = R.id.ln_internal_storage;
      // If ln_internal_storage is on a view that is not a ConstraintLayout, this assignment throws
      // ClassCastException instead of taking the missing-id path.
      ConstraintLayout lnInternalStorage = rootView.findViewById(id);
      if (lnInternalStorage == null) {
        break missingId;
      }

      id = R.id.ln_one_drive;
      LinearLayout lnOneDrive = rootView.findViewById(id);
      if (lnOneDrive == null) {
        break missingId;
      }

      id = R.id.tv_size;
      AppCompatTextView tvSize = rootView.findViewById(id);
      if (tvSize == null) {
        break missingId;
      }

      id = R.id.tv_storage_cloud;
      AppCompatTextView tvStorageCloud = rootView.findViewById(id);
      if (tvStorageCloud == null) {
        break missingId;
      }

      id = R.id.tv_storage_devices;
      AppCompatTextView tvStorageDevices = rootView.findViewById(id);
      if (tvStorageDevices == null) {
        break missingId;
      }

      id = R.id.tv_title;
      AppCompatTextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all nine views are found. The root must itself be a ConstraintLayout for
      // the cast.
      return new LayoutFilesStorageBinding((ConstraintLayout) rootView, ivIcon, lnDropbox,
          lnGoogleDrive, lnInternalStorage, lnOneDrive, tvSize, tvStorageCloud, tvStorageDevices,
          tvTitle);
    }
    // Builds the error message from the full resource name of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
