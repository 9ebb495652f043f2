/*
 * Collects the views of layout_drawer_left: five LinearLayout children, three text views and the
 * LinearLayout root. inflate builds the tree and calls bind, which looks up the eight ids in a
 * fixed order. Any miss ends in a NullPointerException naming that id, so a caller either gets
 * every field set or no binding at all.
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

public final class LayoutDrawerLeftBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout lnClean;

  @NonNull
  public final LinearLayout lnHelp;

  @NonNull
  public final LinearLayout lnSafeFolder;

  @NonNull
  public final LinearLayout lnSetting;

  @NonNull
  public final LinearLayout lnShareFile;

  @NonNull
  public final AppCompatTextView tvPolicy;

  @NonNull
  public final AppCompatTextView tvSubTitle;

  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * Only bind calls this, after checking that every argument was found.
   */
  private LayoutDrawerLeftBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout lnClean,
      @NonNull LinearLayout lnHelp, @NonNull LinearLayout lnSafeFolder,
      @NonNull LinearLayout lnSetting, @NonNull LinearLayout lnShareFile,
      @NonNull AppCompatTextView tvPolicy, @NonNull AppCompatTextView tvSubTitle,
      @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.lnClean = lnClean;
    this.lnHelp = lnHelp;
    this.lnSafeFolder = lnSafeFolder;
    this.lnSetting = lnSetting;
    this.lnShareFile = lnShareFile;
    this.tvPolicy = tvPolicy;
    this.tvSubTitle = tvSubTitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDrawerLeftBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent. The view is neither given parent layout params nor
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDrawerLeftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done below rather than by the inflater so that the returned view is the layout
    // root passed to bind. With attachToParent true, parent must not be null.
    View root = inflater.inflate(R.layout.layout_drawer_left, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDrawerLeftBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup assigns id first. On a miss, the break skips the remaining lookups and the
    // constructor, leaving id on the missing view, e.g. ln_setting if the first three are present.
    missingId: {
      id = R.id.ln_clean;
      LinearLayout lnClean = rootView.findViewById(id);
      if (lnClean == null) {
        break missingId;
      }

      id = R.id.ln_help;
      LinearLayout lnHelp = rootView.findViewById(id);
      if (lnHelp == null) {
        break missingId;
      }

      id = R.id.ln_safe_folder;
      LinearLayout lnSafeFolder = rootView.findViewById(id);
      if (lnSafeFolder == null) {
        break missingId;
      }

      id = R.id.ln_setting;
      LinearLayout lnSetting = rootView.findViewById(id);
      if (lnSetting == null) {
        break missingId;
      }

      id = R.id.ln_share_file;
      LinearLayout lnShareFile = rootView.findViewById(id);
      if (lnShareFile == null) {
        break missingId;
      }

      id = R.id.tv_policy;
      AppCompatTextView tvPolicy = rootView.findViewById(id);
      if (tvPolicy == null) {
        break missingId;
      }

      id = R.id.tv_sub_title;
      AppCompatTextView tvSubTitle = rootView.findViewById(id);
      if (tvSubTitle == null) {
        break missingId;
      }

      id = R.id.tv_title;
      AppCompatTextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout.
      return new LayoutDrawerLeftBinding((LinearLayout) rootView, lnClean, lnHelp, lnSafeFolder,
          lnSetting, lnShareFile, tvPolicy, tvSubTitle, tvTitle);
    }
    // getResourceName gives the full name of the id for the error text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
