/*
 * Renders directory rows in a RecyclerView. Each row shows a name, a modification time and an
 * icon, and shows a check mark in place of the icon when its path is in the shared selection list.
 * Taps and long presses go to the ItemFileClick callback with the row's position at click time.
 * The row list is owned here and replaced as a whole through addAll; a leading parent row is left
 * out of counts and bulk redraws.
 */
package com.weldator.filecloudmanage.activity.fileManager;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.weldator.baseproject.utils.DateUtils;
import com.weldator.filecloudmanage.R;
import com.weldator.filecloudmanage.databinding.ItemAllFileFolderBinding;
import com.weldator.filecloudmanage.utlis.FileUtils;
import com.weldator.filecloudmanage.utlis.Toolbox;

import java.util.Date;
import java.util.List;

public class FileManagerAdapter extends RecyclerView.Adapter<FileManagerAdapter.ViewHolder> {


    /**
     * May begin with one parent row; every other row is a folder or file of the current directory.
     */
    private List<FileManagerModel> lstData;
    private ItemFileClick mItemFileClick;
    /**
     * Owned and changed by the caller and only read here, so changes show only after a redraw.
     */
    private List<String> lstUrlSelect;
    /**
     * Captured when a holder is created; binData uses it for the parent-row label.
     */
    private Context mContext;

    public FileManagerAdapter(List<FileManagerModel> lstData, List<String> lstUrlSelect, ItemFileClick mItemFileClick) {
        this.lstData = lstData;
        this.mItemFileClick = mItemFileClick;
        this.lstUrlSelect = lstUrlSelect;
    }

    public List<FileManagerModel> getLstData() {
        return lstData;
    }

    /**
     * Always clears first, so a null list leaves the adapter empty without any notify.
     */
    public void addAll(List<FileManagerModel> datas) {
        lstData.clear();
        if (datas != null)  {
            lstData.addAll(datas);
            notifyDataSetChanged();
        }
    }

    /**
     * Redraws every row except a leading parent row, for use after the selection changes in bulk.
     */
    public void updateItemView() {
        if (!lstData.isEmpty()) {

            int indexStart = 0;

            if (lstData.get(0).isParentFolder) {
                indexStart = 1;
            }
            for (int i = indexStart; i < lstData.size(); i++) {
                notifyItemChanged(i);
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_file_folder, parent, false);
        mContext = parent.getContext();
        return new ViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.binData(lstData.get(position));
    }

    @Override
    public int getItemCount() {
        return lstData.size();
    }

    /**
     * Row count without the parent row; e.g. a parent row plus 4 entries gives 4, and an empty
     * list gives 0.
     */
    public int getItemCountNotParent() {
        if (lstData.isEmpty()) {
            return lstData.size();
        } else if (lstData.get(0).isParentFolder) {
            return lstData.size() - 1;
        }
        return lstData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ItemAllFileFolderBinding binding;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            binding = ItemAllFileFolderBinding.bind(itemView);
        }

        public void binData(FileManagerModel fileModel) {
            if (fileModel == null) return;

            if (!TextUtils.isEmpty(fileModel.fileName)) {
                binding.tvTitle.setText(fileModel.fileName);
            }

            // A zero time leaves the description unset.
            if (fileModel.timeCreate != 0) {
                binding.tvDescription.setText(DateUtils.getStampByDate(new Date(fileModel.timeCreate), "MM/dd/yyyy HH:mm:ss"));
            }

            if (fileModel.isFolder) {
                binding.imNext.setVisibility(View.VISIBLE);
                binding.imIcon.setImageResource(R.drawable.ic_folder_manager);
                binding.imIcon.setBackgroundResource(R.drawable.bg_folder);

                // Parent rows keep the folder look but replace the title and description.
                if (fileModel.isParentFolder) {
                    binding.tvDescription.setText(mContext.getString(R.string.parent_folder));
                    binding.tvTitle.setText("...");
                }

            } else {
                binding.imNext.setVisibility(View.GONE);
                binding.imIcon.setBackgroundResource(R.drawable.bg_icon_file);
                // Images and videos show a preview loaded by Glide; other files get an icon chosen
                // from the path's document type.
                if (FileUtils.isFileImageVideo(fileModel.path)) {
                    Glide.with(binding.imIcon).load(fileModel.path).into(binding.imIcon);
                } else {
                    binding.imIcon.setImageResource(Toolbox.getResourceWithDocumentType(fileModel.path));
                }

                binding.imIcon.clearColorFilter();
            }

            // Hidden entries are dimmed to 30% opacity.
            binding.imIcon.setAlpha(fileModel.isHidden ? 0.3f : 1f);
            // Reset before the lookup because holders are reused; a match swaps the icon for the
            // check mark.
            binding.imChecked.setVisibility(View.GONE);
            binding.imIcon.setVisibility(View.VISIBLE);
            for (String url : lstUrlSelect) {
                if (fileModel.path.equals(url) && !fileModel.isParentFolder) {
                    binding.imChecked.setVisibility(View.VISIBLE);
                    binding.imIcon.setVisibility(View.GONE);
                    break;
                }
            }

            binding.llContainer.setOnClickListener(v -> {
                if (mItemFileClick != null) {
                    // The position is read at click time, so it stays current after rows are
                    // inserted or moved.
                    mItemFileClick.onItemFileClickListener(fileModel, getAdapterPosition());
                }
            });

            binding.llContainer.setOnLongClickListener(v -> {
                if (mItemFileClick != null) {
                    mItemFileClick.onItemFileLongclickListener(fileModel, getAdapterPosition());
                }
                return true;
            });
        }
    }

    public interface ItemFileClick {
        void onItemFileClickListener(FileManagerModel fileModel, int position);
        void onItemFileLongclickListener(FileManagerModel fileModel, int position);
    }
}
