/*
 * Wraps layout_files_caregories, a ConstraintLayout holding a RecyclerView and a title text view,
 * and checks that both are present before handing out a binding.
 */
package com.obtavex.filemanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obtavex.filemanager.R;

public final class LayoutFilesCaregoriesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rcvCategories;

  @NonNull
  public final AppCompatTextView tvTitle;

  private LayoutFilesCaregoriesBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rcvCategories, @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.rcvCategories = rcvCategories;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFilesCaregoriesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFilesCaregoriesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is built with parent's layout params but not attached by the inflater, so the
    // returned view is the layout's root. addView attaches it when asked and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.layout_files_caregories, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFilesCaregoriesBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // rcv_categories is checked before tv_title, so if both are missing, only rcv_categories is
      // named in the error.
      id = R.id.rcv_categories;
      RecyclerView rcvCategories = rootView.findViewById(id);
      if (rcvCategories == null) {
        break missingId;
      }

      id = R.id.tv_title;
      AppCompatTextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new LayoutFilesCaregoriesBinding((ConstraintLayout) rootView, rcvCategories, tvTitle);
    }
    // Runs only after a break, when id holds the missing view's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
