/*
 * View binding for activity_manager, holding the ConstraintLayout root and the six child views the
 * screen needs. bind resolves them in a fixed order and throws on the first one it cannot find,
 * naming it in the message. inflate only produces the root and then defers to bind.
 */
package com.weldator.filecloudmanage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.weldator.filecloudmanage.R;
import com.google.android.gms.ads.ez.BannerAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public final class ActivityManagerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BannerAd bannerAd;

  @NonNull
  public final FloatingActionButton imUpload;

  @NonNull
  public final RecyclerView rcvFile;

  @NonNull
  public final SmoothProgressBar smoothProgressBar;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final Toolbar toolbar;

  private ActivityManagerBinding(@NonNull ConstraintLayout rootView, @NonNull BannerAd bannerAd,
      @NonNull FloatingActionButton imUpload, @NonNull RecyclerView rcvFile,
      @NonNull SmoothProgressBar smoothProgressBar,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.bannerAd = bannerAd;
    this.imUpload = imUpload;
    this.rcvFile = rcvFile;
    this.smoothProgressBar = smoothProgressBar;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityManagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; when attachToParent is true it must be non-null, and the
    // view is added after inflation rather than by the inflater.
    View root = inflater.inflate(R.layout.activity_manager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityManagerBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup updates id before searching, so when a break exits the block, id names the view
    // that was not found.
    missingId: {
      id = R.id.bannerAd;
      BannerAd bannerAd = rootView.findViewById(id);
      if (bannerAd == null) {
        break missingId;
      }

      id = R.id.im_upload;
      FloatingActionButton imUpload = rootView.findViewById(id);
      if (imUpload == null) {
        break missingId;
      }

      id = R.id.rcv_file;
      RecyclerView rcvFile = rootView.findViewById(id);
      if (rcvFile == null) {
        break missingId;
      }

      // Example: a layout without smoothProgressBar passes the first three checks and breaks here,
      // and getResourceName yields "<package>:id/smoothProgressBar" for the message.
      id = R.id.smoothProgressBar;
      SmoothProgressBar smoothProgressBar = rootView.findViewById(id);
      if (smoothProgressBar == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // findViewById searches the whole subtree, so these views may sit at any depth under the
      // root, but an id repeated in the layout resolves to the first match.
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast without a check, so the layout's top element must be a ConstraintLayout
      // or this throws ClassCastException.
      return new ActivityManagerBinding((ConstraintLayout) rootView, bannerAd, imUpload, rcvFile,
          smoothProgressBar, swipeRefreshLayout, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
