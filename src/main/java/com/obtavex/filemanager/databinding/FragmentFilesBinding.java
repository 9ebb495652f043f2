/*
 * Binds the fragment_files layout, whose root is a NestedScrollView, to typed fields for a detail
 * image, a title, two LinearLayouts, a folder RecyclerView and an included rate section. inflate
 * builds the tree and passes its root to bind. bind looks up six ids in order, returns only if all
 * are found, and otherwise throws a NullPointerException naming the first missing id. The
 * layout_rate view is not stored directly: bind hands it to LayoutRateBinding.bind and keeps the
 * resulting nested binding, so the rate section's own children are reached through layoutRate.
 */
package com.obtavex.filemanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.obtavex.filemanager.R;

public final class FragmentFilesBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final AppCompatImageView ivRecentDetail;

  /**
   * Holds a nested binding rather than a View, built from the view found under layout_rate.
   */
  @NonNull
  public final LayoutRateBinding layoutRate;

  @NonNull
  public final LinearLayout lnAds1;

  @NonNull
  public final LinearLayout lnAds2;

  @NonNull
  public final RecyclerView rcvFolder;

  @NonNull
  public final AppCompatTextView tvTitle;

  private FragmentFilesBinding(@NonNull NestedScrollView rootView,
      @NonNull AppCompatImageView ivRecentDetail, @NonNull LayoutRateBinding layoutRate,
      @NonNull LinearLayout lnAds1, @NonNull LinearLayout lnAds2, @NonNull RecyclerView rcvFolder,
      @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.ivRecentDetail = ivRecentDetail;
    this.layoutRate = layoutRate;
    this.lnAds1 = lnAds1;
    this.lnAds2 = lnAds2;
    this.rcvFolder = rcvFolder;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFilesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFilesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the layout root, which bind later casts to
    // NestedScrollView.
    View root = inflater.inflate(R.layout.fragment_files, parent, false);
    // parent has to be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFilesBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so the error can name the missing view.
    int id;
    missingId: {
      id = R.id.iv_recent_detail;
      AppCompatImageView ivRecentDetail = rootView.findViewById(id);
      if (ivRecentDetail == null) {
        break missingId;
      }

      id = R.id.layout_rate;
      // Fetched as a plain View because only its presence is checked here; its typed children are
      // resolved by the nested binding.
      View layoutRate = rootView.findViewById(id);
      if (layoutRate == null) {
        break missingId;
      }
      // This nested bind runs before the remaining lookups, so an exception thrown inside it ends
      // this method before ln_ads_1, ln_ads_2, rcv_folder or tv_title are checked.
      LayoutRateBinding binding_layoutRate = LayoutRateBinding.bind(layoutRate);

      id = R.id.ln_ads_1;
      LinearLayout lnAds1 = rootView.findViewById(id);
      if (lnAds1 == null) {
        break missingId;
      }

      id = R.id.ln_ads_2;
      LinearLayout lnAds2 = rootView.findViewById(id);
      if (lnAds2 == null) {
        break missingId;
      }

      id = R.id.rcv_folder;
      RecyclerView rcvFolder = rootView.findViewById(id);
      if (rcvFolder == null) {
        break missingId;
      }

      id = R.id.tv_title;
      AppCompatTextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast needs a NestedScrollView root; any other root type throws ClassCastException.
      return new FragmentFilesBinding((NestedScrollView) rootView, ivRecentDetail, binding_layoutRate,
          lnAds1, lnAds2, rcvFolder, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
