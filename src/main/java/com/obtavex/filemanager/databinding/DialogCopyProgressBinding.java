/*
 * Wraps the dialog_copy_progress layout so callers reach its progress bar and status text as typed
 * fields instead of repeating findViewById. Either inflate overload builds the view tree and
 * passes its root to bind, or a caller hands bind a tree it already holds. bind resolves both
 * child views by id in a fixed order and returns only when both are found, so the public fields
 * are never null. The binding holds these references and no other state.
 */
package com.obtavex.filemanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.obtavex.filemanager.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public final class DialogCopyProgressBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialProgressBar progressCopy;

  @NonNull
  public final AppCompatTextView tvProgressStatus;

  private DialogCopyProgressBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialProgressBar progressCopy, @NonNull AppCompatTextView tvProgressStatus) {
    this.rootView = rootView;
    this.progressCopy = progressCopy;
    this.tvProgressStatus = tvProgressStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCopyProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCopyProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params from it, while false makes inflate
    // return the layout's own root rather than parent, which is the view bind expects.
    View root = inflater.inflate(R.layout.dialog_copy_progress, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is then called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCopyProgressBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so the error can name the missing view.
    int id;
    missingId: {
      id = R.id.progressCopy;
      MaterialProgressBar progressCopy = rootView.findViewById(id);
      if (progressCopy == null) {
        break missingId;
      }

      id = R.id.tvProgressStatus;
      AppCompatTextView tvProgressStatus = rootView.findViewById(id);
      if (tvProgressStatus == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new DialogCopyProgressBinding((LinearLayout) rootView, progressCopy,
          tvProgressStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
