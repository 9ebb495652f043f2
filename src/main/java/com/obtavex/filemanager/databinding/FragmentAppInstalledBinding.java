/*
 * Binds the fragment_app_installed layout, whose only required child is a RecyclerView. inflate
 * produces the tree and forwards its root to bind. bind checks that single id and either wraps the
 * root and list or throws a NullPointerException naming rcv_app.
 */
package com.obtavex.filemanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obtavex.filemanager.R;

public final class FragmentAppInstalledBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rcvApp;

  private FragmentAppInstalledBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rcvApp) {
    this.rootView = rootView;
    this.rcvApp = rcvApp;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAppInstalledBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAppInstalledBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the return value as the layout root instead of parent; parent only supplies
    // layout params here.
    View root = inflater.inflate(R.layout.fragment_app_installed, parent, false);
    // parent must be non-null when this branch runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAppInstalledBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so the error can name the missing view.
    int id;
    // With one lookup, any failure here always reports rcv_app.
    missingId: {
      id = R.id.rcv_app;
      RecyclerView rcvApp = rootView.findViewById(id);
      if (rcvApp == null) {
        break missingId;
      }

      // ClassCastException results if the layout root is not a ConstraintLayout.
      return new FragmentAppInstalledBinding((ConstraintLayout) rootView, rcvApp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
