/*
 * Wraps the root of layout_rate in a binding, with no child looked up. inflate parses the layout
 * unattached, adds it to the parent on request, and calls bind, which rejects null and casts the
 * root.
 */
package com.obtavex.filemanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.obtavex.filemanager.R;

/**
 * Binding for layout_rate, the rate card included by fragment_files. It has no view looked up
 * by id.
 */
public final class LayoutRateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private LayoutRateBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRateBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the caller receives a detached root to attach itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false, inflate returns the layout root and not parent, so the cast in bind
    // applies to it.
    View root = inflater.inflate(R.layout.layout_rate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRateBinding bind(@NonNull View rootView) {
    // Casting null would succeed, so this explicit check is the only thing that stops a binding
    // with a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // A root other than LinearLayout throws ClassCastException.
    return new LayoutRateBinding((LinearLayout) rootView);
  }
}
