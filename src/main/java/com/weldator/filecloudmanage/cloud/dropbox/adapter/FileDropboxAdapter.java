/*
 * Binds a list of Dropbox entries into rows of one vertical layout. Files show a type icon, their
 * size and a more button; folders show a folder icon and hide both size and button. The host sets
 * two optional listeners. A row tap reports any entry, and a more-button tap reports the entry as
 * a file together with the button view.
 */
package com.weldator.filecloudmanage.cloud.dropbox.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.weldator.baseproject.adapter.BaseRecyclerAdapter;
import com.weldator.baseproject.listener.EzItemListener;
import com.weldator.filecloudmanage.R;
import com.weldator.filecloudmanage.databinding.ItemFileVerticalBinding;
import com.weldator.filecloudmanage.listener.ItemOptionListener;
import com.weldator.filecloudmanage.utlis.Toolbox;

import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class FileDropboxAdapter extends BaseRecyclerAdapter<Metadata, RecyclerView.ViewHolder> {

    /**
     * Optional, so a tap with none set does nothing. The field is read when the tap happens, so
     * setting it after rows are bound still takes effect.
     */
    private EzItemListener<Metadata> itemClickListener;
    private ItemOptionListener<FileMetadata> itemMoreListener;

    public FileDropboxAdapter(Context context, List<Metadata> list) {
        super(context, list);
    }

    public void setItemClickListener(EzItemListener<Metadata> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemMoreListener(ItemOptionListener<FileMetadata> itemMoreListener) {
        this.itemMoreListener = itemMoreListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every row comes from onCreateViewHolder as a ViewHolderVertical and there is one view
        // type, so the cast holds.
        ViewHolderVertical viewHolderVertical = (ViewHolderVertical) holder;
        viewHolderVertical.binData(list.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_file_vertical, parent, false);
        return new ViewHolderVertical(view);
    }

    public class ViewHolderVertical extends RecyclerView.ViewHolder {
        private ItemFileVerticalBinding verticalBinding;

        public ViewHolderVertical(@NonNull View itemView) {
            super(itemView);
            verticalBinding = ItemFileVerticalBinding.bind(itemView);
        }

        /**
         * Rows are recycled, so each branch sets the icon, its background and the visibility of
         * size and more, which undoes what a row of the other kind left behind.
         */
        public void binData(Metadata item) {
            if (item == null) {
                return;
            }
            if (!TextUtils.isEmpty(item.getName())) {
                // Shows the name without its extension, e.g. "report.pdf" becomes "report".
                verticalBinding.tvTitle.setText(FilenameUtils.getBaseName(item.getName()));
            }

            if (item instanceof FileMetadata) {
                verticalBinding.imIcon.setImageResource(Toolbox.getResourceWithDocumentType(item.getName()));
                verticalBinding.imMore.setVisibility(View.VISIBLE);
                verticalBinding.tvSize.setVisibility(View.VISIBLE);
                // The size is the byte count from the Dropbox file metadata, which Toolbox turns
                // into display text.
                verticalBinding.tvSize.setText(Toolbox.getFileLength(((FileMetadata) item).getSize()));
                verticalBinding.imIcon.setBackgroundResource(R.drawable.bg_icon_file);
            } else if (item instanceof FolderMetadata) {
                verticalBinding.imIcon.setImageResource(R.drawable.ic_folder_manager);
                verticalBinding.imIcon.setBackgroundResource(R.drawable.bg_folder);
                verticalBinding.imMore.setVisibility(View.GONE);
                verticalBinding.tvSize.setVisibility(View.GONE);
            }
            // Listeners are set again on every bind so each one captures the item now shown in
            // this row.
            itemView.setOnClickListener(view -> {
                if (itemClickListener != null) {
                    itemClickListener.onListener(item);
                }
            });
            // The more button is visible only for file entries, so in practice the cast to
            // FileMetadata meets file entries.
            verticalBinding.imMore.setOnClickListener(view -> {
                if (itemMoreListener != null) {
                    itemMoreListener.onItemOptionSelectListener((FileMetadata) item, verticalBinding.imMore);
                }
            });
        }
    }
}
