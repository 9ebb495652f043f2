/*
 * Gives typed access to the four child views of the dialog_input_name layout: an edit field, a
 * title and two text views named as negative and positive actions. inflate builds the tree and
 * passes its root to bind. bind looks up each view by id in a fixed order and returns a binding
 * only once all four are found, so callers never see a null field. A layout missing any of them
 * ends in a NullPointerException that names the first absent id.
 */
package com.obtavex.filemanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.obtavex.filemanager.R;

public final class DialogInputNameBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatEditText edtInputName;

  @NonNull
  public final AppCompatTextView tvNegative;

  @NonNull
  public final AppCompatTextView tvPositive;

  @NonNull
  public final AppCompatTextView tvTitle;

  private DialogInputNameBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatEditText edtInputName, @NonNull AppCompatTextView tvNegative,
      @NonNull AppCompatTextView tvPositive, @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.edtInputName = edtInputName;
    this.tvNegative = tvNegative;
    this.tvPositive = tvPositive;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogInputNameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogInputNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated against parent but not attached, so the returned view is the layout
    // root itself; attaching, if asked, happens in the next step and requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_input_name, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogInputNameBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so the error can name the missing view.
    int id;
    // The labelled block sends every failed lookup to the shared error path below, and only a
    // complete set reaches the return. For example, if edt_input_name and tv_negative exist but
    // tv_positive does not, id holds R.id.tv_positive when the break runs, so the message names
    // that id even if tv_title is missing too.
    missingId: {
      id = R.id.edt_input_name;
      AppCompatEditText edtInputName = rootView.findViewById(id);
      if (edtInputName == null) {
        break missingId;
      }

      id = R.id.tv_negative;
      AppCompatTextView tvNegative = rootView.findViewById(id);
      if (tvNegative == null) {
        break missingId;
      }

      id = R.id.tv_positive;
      AppCompatTextView tvPositive = rootView.findViewById(id);
      if (tvPositive == null) {
        break missingId;
      }

      id = R.id.tv_title;
      AppCompatTextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout, otherwise ClassCastException is
      // thrown.
      return new DialogInputNameBinding((ConstraintLayout) rootView, edtInputName, tvNegative,
          tvPositive, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
