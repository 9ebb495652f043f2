/*
 * Shows OneDrive items from a list of FileModel in a RecyclerView and forwards taps to two
 * optional listeners. onCreateViewHolder inflates the row layout and wraps it in
 * ViewHolderVertical. onBindViewHolder hands the model at that position to binData, which fills in
 * the title, size and icon and attaches the click handlers. The listeners are fields on the
 * adapter and the lambdas read them when a tap happens, so a listener set after rows are bound
 * still reaches those rows.
 */
package com.weldator.filecloudmanage.cloud.oneDrive.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weldator.baseproject.adapter.BaseRecyclerAdapter;
import com.weldator.baseproject.listener.EzItemListener;
import com.weldator.filecloudmanage.R;
import com.weldator.filecloudmanage.cloud.oneDrive.api.model.FileModel;
import com.weldator.filecloudmanage.databinding.ItemFileVerticalBinding;
import com.weldator.filecloudmanage.listener.ItemOptionListener;
import com.weldator.filecloudmanage.utlis.Toolbox;

import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class FileOneDriveAdapter extends BaseRecyclerAdapter<FileModel, RecyclerView.ViewHolder> {

    private ItemOptionListener<FileModel> itemMoreListener;
    private EzItemListener<FileModel> itemClickListener;

    public FileOneDriveAdapter(Context context, List<FileModel> list) {
        super(context, list);
    }

    public void setItemMoreListener(ItemOptionListener<FileModel> itemMoreListener) {
        this.itemMoreListener = itemMoreListener;
    }

    public void setItemClickListener(EzItemListener<FileModel> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder is the only source of holders and it always
        // returns a ViewHolderVertical; adding a second view type would need a check here.
        ViewHolderVertical viewHolderVertical = (ViewHolderVertical) holder;
        viewHolderVertical.binData(list.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; passing parent still
        // gives the row its layout params.
        View view = layoutInflater.inflate(R.layout.item_file_vertical, parent, false);
        return new ViewHolderVertical(view);
    }


    public class ViewHolderVertical extends RecyclerView.ViewHolder {
        private ItemFileVerticalBinding verticalBinding;

        public ViewHolderVertical(@NonNull View itemView) {
            super(itemView);
            verticalBinding = ItemFileVerticalBinding.bind(itemView);
        }



        public void binData(FileModel file) {
            if(file == null){
                return;
            }
            // The title drops any path and the last extension, so "report.final.pdf" shows as
            // "report.final".
            if(!TextUtils.isEmpty(file.name)) {
                verticalBinding.tvTitle.setText(FilenameUtils.getBaseName(file.name));
            }
            verticalBinding.tvSize.setText(Toolbox.getFileLength(file.size));
            // Size and the more button are shown only for items that carry a file object; folders
            // hide both.
            verticalBinding.tvSize.setVisibility(file.file == null ? View.GONE : View.VISIBLE);
            verticalBinding.imMore.setVisibility(file.file == null ? View.GONE : View.VISIBLE);

            if(file.file != null){
                verticalBinding.imIcon.setImageResource(Toolbox.getResourceFileGoogleDrive(file.file.mimeType));
                verticalBinding.imIcon.setBackgroundResource(R.drawable.bg_icon_file);

            } else if(file.folder != null){
                verticalBinding.imIcon.setImageResource(R.drawable.ic_folder_manager);
                verticalBinding.imIcon.setBackgroundResource(R.drawable.bg_folder);
            }

            itemView.setOnClickListener(v -> {
                if(itemClickListener != null)
                    itemClickListener.onListener(file);
            });

            verticalBinding.imMore.setOnClickListener(v -> {
                if(itemMoreListener != null)
                    itemMoreListener.onItemOptionSelectListener(file, verticalBinding.imMore);
            });

        }
    }
}
