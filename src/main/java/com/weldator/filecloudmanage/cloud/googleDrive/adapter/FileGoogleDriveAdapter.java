/*
 * Shows a list of Drive file metadata objects as rows in a RecyclerView, with one row layout for
 * every item. onCreateViewHolder inflates the row and wraps it in ViewHolderVertical, which
 * reaches the views through view binding. onBindViewHolder hands that holder the file at its
 * position. Binding picks the icon from the MIME type and hides the size and the more button for
 * folders. Row taps and more-button taps go to the listeners set through the two setters. These
 * listeners are read only when a tap happens, so they can be set before or after binding.
 */
package com.weldator.filecloudmanage.cloud.googleDrive.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weldator.baseproject.adapter.BaseRecyclerAdapter;
import com.weldator.baseproject.listener.EzItemListener;
import com.weldator.filecloudmanage.R;
import com.weldator.filecloudmanage.databinding.ItemFileVerticalBinding;
import com.weldator.filecloudmanage.listener.ItemOptionListener;
import com.weldator.filecloudmanage.utlis.Toolbox;
import com.google.api.services.drive.model.File;

import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class FileGoogleDriveAdapter extends BaseRecyclerAdapter<File, RecyclerView.ViewHolder> {
    /**
     * Read at tap time, not bind time; while null, row taps do nothing.
     */
    private EzItemListener<File> itemClickListener;
    /**
     * Gets the file and the more button view, so a menu can be placed against that button; while
     * null, taps on it are ignored.
     */
    private ItemOptionListener<File> itemMoreListener;

    public FileGoogleDriveAdapter(Context context, List<File> list) {
        super(context, list);
    }

    public void setItemClickListener(EzItemListener<File> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemMoreListener(ItemOptionListener<File> itemMoreListener) {
        this.itemMoreListener = itemMoreListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only ViewHolderVertical, whatever the
        // view type.
        ViewHolderVertical viewHolderVertical = (ViewHolderVertical) holder;
        viewHolderVertical.binData(list.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_file_vertical, parent, false);
        return new ViewHolderVertical(view);
    }

    /**
     * Not static, so its click lambdas can read the adapter's current listener fields.
     */
    public class ViewHolderVertical extends RecyclerView.ViewHolder {
        private ItemFileVerticalBinding verticalBinding;

        public ViewHolderVertical(@NonNull View itemView) {
            super(itemView);
            verticalBinding = ItemFileVerticalBinding.bind(itemView);
        }

        public void binData(File file) {

            // A null file leaves the row as it is, so a recycled row keeps whatever it last
            // showed.
            if (file != null) {
                if (!TextUtils.isEmpty(file.getName())) {
                    // Shows the name without its extension, so "report.pdf" becomes "report"; an
                    // empty name skips this and a recycled row keeps its old title.
                    verticalBinding.tvTitle.setText(FilenameUtils.getBaseName(file.getName()));
                }

                verticalBinding.imIcon.setImageResource(Toolbox.getResourceFileGoogleDrive(file.getMimeType()));
                if (Toolbox.getFileTypeGoogleDrive(file.getMimeType()).equals("folder")) {
                    verticalBinding.imMore.setVisibility(View.GONE);
                    // The visibility of the size set here is overridden below by whether the file
                    // has a size.
                    verticalBinding.tvSize.setVisibility(View.GONE);
                    verticalBinding.imIcon.setBackgroundResource(R.drawable.bg_folder);

                } else {
                    verticalBinding.imMore.setVisibility(View.VISIBLE);
                    verticalBinding.tvSize.setVisibility(View.VISIBLE);
                    verticalBinding.imIcon.setBackgroundResource(R.drawable.bg_icon_file);
                }

                if (file.getSize() != null) {
                    verticalBinding.tvSize.setText(Toolbox.getFileLength(file.getSize()));
                }

                // Size presence decides last: a file without a size hides it even in the
                // non-folder branch.
                verticalBinding.tvSize.setVisibility(file.getSize() != null ? View.VISIBLE : View.GONE);

                // Listeners are attached again on every bind, so a recycled row reports the file
                // it now shows.
                itemView.setOnClickListener(v -> {
                    if (itemClickListener != null) {
                        itemClickListener.onListener(file);
                    }
                });

                verticalBinding.imMore.setOnClickListener(v -> {
                    if (itemMoreListener != null) {
                        itemMoreListener.onItemOptionSelectListener(file, verticalBinding.imMore);
                    }
                });
            }
        }
    }
}
