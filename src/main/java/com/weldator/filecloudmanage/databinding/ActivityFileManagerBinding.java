/*
 * View binding for activity_file_manager: bind looks up five child views by id and exposes them as
 * final fields alongside the RelativeLayout root. inflate first inflates the layout without
 * attaching it, adds it to parent when asked, and then calls bind. The constructor is private, so
 * every route to an instance goes through the same id checks.
 */
package com.weldator.filecloudmanage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.weldator.filecloudmanage.R;

public final class ActivityFileManagerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatButton btnDone;

  @NonNull
  public final RelativeLayout llToolbar;

  @NonNull
  public final RecyclerView rcvAllFile;

  @NonNull
  public final Toolbar toolbarDeteail;

  @NonNull
  public final Toolbar toolbarSelect;

  private ActivityFileManagerBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatButton btnDone, @NonNull RelativeLayout llToolbar,
      @NonNull RecyclerView rcvAllFile, @NonNull Toolbar toolbarDeteail,
      @NonNull Toolbar toolbarSelect) {
    this.rootView = rootView;
    this.btnDone = btnDone;
    this.llToolbar = llToolbar;
    this.rcvAllFile = rcvAllFile;
    this.toolbarDeteail = toolbarDeteail;
    this.toolbarSelect = toolbarSelect;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFileManagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFileManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the root gets layout params from parent without being added
    // twice; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_file_manager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFileManagerBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets each failed lookup jump straight to the error path; id always holds
    // the last id tried, which is the missing one.
    missingId: {
      id = R.id.btn_done;
      AppCompatButton btnDone = rootView.findViewById(id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.ll_toolbar;
      RelativeLayout llToolbar = rootView.findViewById(id);
      if (llToolbar == null) {
        break missingId;
      }

      // Example: if btn_done and ll_toolbar are found but rcv_all_file is not, the break leaves id
      // on rcv_all_file and the exception reads "Missing required view with ID:
      // <package>:id/rcv_all_file".
      id = R.id.rcv_all_file;
      RecyclerView rcvAllFile = rootView.findViewById(id);
      if (rcvAllFile == null) {
        break missingId;
      }

      id = R.id.toolbar_deteail;
      Toolbar toolbarDeteail = rootView.findViewById(id);
      if (toolbarDeteail == null) {
        break missingId;
      }

      id = R.id.toolbar_select;
      Toolbar toolbarSelect = rootView.findViewById(id);
      if (toolbarSelect == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded; the cast requires the layout root to be a
      // RelativeLayout.
      return new ActivityFileManagerBinding((RelativeLayout) rootView, btnDone, llToolbar,
          rcvAllFile, toolbarDeteail, toolbarSelect);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
