/*
 * Binds the activity_search layout, which holds a text input, six AppCompatImageViews and two
 * RecyclerViews. inflate parses the layout unattached, adds it to the parent only on request, and
 * calls bind. bind looks up the nine views in a fixed order and builds the binding only when each
 * is present. Otherwise it throws NullPointerException with the resource name of the first view
 * that is missing. The private constructor means bind is the only way to get an instance, so every
 * public field is set and non-null.
 */
package com.obtavex.filemanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obtavex.filemanager.R;

/**
 * Binding for activity_search, all nine views required.
 */
public final class ActivitySearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatEditText edtInput;

  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final AppCompatImageView ivClean;

  @NonNull
  public final AppCompatImageView ivDelete;

  @NonNull
  public final AppCompatImageView ivEmptyFolder;

  @NonNull
  public final AppCompatImageView ivMore;

  @NonNull
  public final AppCompatImageView ivShare;

  @NonNull
  public final RecyclerView rcvFolder;

  @NonNull
  public final RecyclerView rcvTitleSearch;

  /**
   * Only bind calls this, after every lookup has succeeded, so none of the fields can be null.
   */
  private ActivitySearchBinding(@NonNull LinearLayout rootView, @NonNull AppCompatEditText edtInput,
      @NonNull AppCompatImageView ivBack, @NonNull AppCompatImageView ivClean,
      @NonNull AppCompatImageView ivDelete, @NonNull AppCompatImageView ivEmptyFolder,
      @NonNull AppCompatImageView ivMore, @NonNull AppCompatImageView ivShare,
      @NonNull RecyclerView rcvFolder, @NonNull RecyclerView rcvTitleSearch) {
    this.rootView = rootView;
    this.edtInput = edtInput;
    this.ivBack = ivBack;
    this.ivClean = ivClean;
    this.ivDelete = ivDelete;
    this.ivEmptyFolder = ivEmptyFolder;
    this.ivMore = ivMore;
    this.ivShare = ivShare;
    this.rcvFolder = rcvFolder;
    this.rcvTitleSearch = rcvTitleSearch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent gives a detached root that the caller installs, for example with
    // setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so that inflate returns the layout root, which bind searches and casts.
    View root = inflater.inflate(R.layout.activity_search, parent, false);
    // A true flag with a null parent throws NullPointerException in addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySearchBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so the error can name the missing view.
    int id;
    // Lookups run in alphabetical order of id name, from edt_input through rcv_title_search. So
    // when several views are missing, the error names the first of them in that order, for example
    // iv_back before iv_share.
    missingId: {
      id = R.id.edt_input;
      AppCompatEditText edtInput = rootView.findViewById(id);
      if (edtInput == null) {
        break missingId;
      }

      id = R.id.iv_back;
      AppCompatImageView ivBack = rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_clean;
      AppCompatImageView ivClean = rootView.findViewById(id);
      if (ivClean == null) {
        break missingId;
      }

      id = R.id.iv_delete;
      AppCompatImageView ivDelete = rootView.findViewById(id);
      if (ivDelete == null) {
        break missingId;
      }

      // The search screen has its own empty-folder image, looked up by the same id name that the
      // folder screens use.
      id = R.id.iv_empty_folder;
      AppCompatImageView ivEmptyFolder = rootView.findViewById(id);
      if (ivEmptyFolder == null) {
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

      // Two separate lists are required, one under rcv_folder and one under rcv_title_search, and
      // a layout lacking either is rejected.
      id = R.id.rcv_folder;
      RecyclerView rcvFolder = rootView.findViewById(id);
      if (rcvFolder == null) {
        break missingId;
      }

      id = R.id.rcv_title_search;
      RecyclerView rcvTitleSearch = rootView.findViewById(id);
      if (rcvTitleSearch == null) {
        break missingId;
      }

      // The cast to LinearLayout throws ClassCastException if the layout root has a different
      // type.
      return new ActivitySearchBinding((LinearLayout) rootView, edtInput, ivBack, ivClean, ivDelete,
          ivEmptyFolder, ivMore, ivShare, rcvFolder, rcvTitleSearch);
    }
    // getResourceName turns the int id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
