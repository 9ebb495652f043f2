/*
 * Lets the user browse external storage folder by folder and then pick one file, pick several
 * files, or open a file, with the mode taken from the launching intent's action. Navigation posts
 * a directory path to FileManagerViewModel. The url observer lists that directory, and the list
 * observer hands the rows to FileManagerAdapter. The activity and the adapter share one
 * lstUrlSelect list: the activity adds and removes selected paths, and the adapter reads the list
 * when binding rows to draw check marks. Picked paths go back to the caller as a string list extra
 * under Config.Constant.LIST_FILE_SELECT with RESULT_OK.
 */
package com.weldator.filecloudmanage.activity.fileManager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.lifecycle.ViewModelProvider;

import com.weldator.baseproject.activity.BaseActivity;
import com.weldator.baseproject.utils.PreferencesUtils;
import com.weldator.baseproject.utils.ViewUtils;
import com.weldator.filecloudmanage.R;
import com.weldator.filecloudmanage.databinding.ActivityFileManagerBinding;
import com.weldator.filecloudmanage.utlis.Config;
import com.weldator.filecloudmanage.utlis.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileManagerActivity extends BaseActivity<ActivityFileManagerBinding> {

    /**
     * Title of the folder last opened; a folder named "0" is titled with the internal storage
     * string instead.
     */
    private String fileNameFolder;
    /**
     * Paths of the currently selected files. The same instance is handed to the adapter, so it is
     * cleared or changed in place and never reassigned, otherwise the check marks would stop
     * matching the selection.
     */
    private List<String> lstUrlSelect = new ArrayList<>();
    /**
     * Mirrors the select-all icon; only setStageIconSelectAll writes it, and the select-all button
     * reads it to decide whether to fill or empty the selection.
     */
    private boolean selectAll;

    /**
     * When neither multiChoose nor openFile is true, tapping a file returns that single file to
     * the caller.
     */
    private boolean multiChoose;
    public static final String MULTI_CHOOSE = "multi choose";
    public static final String SINGLE_CHOOSE = "single choose";
    public static final String OPEN_FILE = "open file";
    private boolean openFile;

    private FileManagerViewModel allFileViewModel;
    private ActionMenuItemView menuItemSelect;

    private FileManagerAdapter mAllFileAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        // A missing or empty action leaves both flags false, which gives single-choose behaviour.
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getAction())) {
            multiChoose = getIntent().getAction().equals(MULTI_CHOOSE);
            openFile = getIntent().getAction().equals(OPEN_FILE);
        }
        setSupportActionBar(binding.toolbarDeteail);
        allFileViewModel = new ViewModelProvider(this).get(FileManagerViewModel.class);

        // Every posted path is listed again, so navigation only needs to call setUrl.
        allFileViewModel.getUrl().observe(this, url -> {
            allFileViewModel.getListFileWithUrl(url);
        });

        // Relies on mAllFileAdapter, which initData creates; the first list only arrives after
        // initData posts a starting path.
        allFileViewModel.getLstFile().observe(this, lstFile -> {
            mAllFileAdapter.addAll(lstFile);
        });

        // Selection mode swaps the detail toolbar for the selection toolbar and shows the done
        // button; leaving it drops the whole selection and redraws the check marks.
        allFileViewModel.getIsSelectFile().observe(this, isSelectFile -> {
            if (isSelectFile) {
                ViewUtils.hideView(true, binding.toolbarDeteail, 300);
                ViewUtils.showView(true, binding.toolbarSelect, 300);
                binding.btnDone.setVisibility(View.VISIBLE);
            } else {
                ViewUtils.showView(true, binding.toolbarDeteail, 300);
                ViewUtils.hideView(true, binding.toolbarSelect, 300);
                binding.btnDone.setVisibility(View.GONE);
            }
            if (!isSelectFile) {
                lstUrlSelect.clear();
                setStageIconSelectAll(false);
                mAllFileAdapter.updateItemView();
            }
        });

        binding.toolbarSelect.inflateMenu(R.menu.menu_select_all_file);

        setTitleToolbar(getResources().getString(R.string.internal_storage));

        // init menu
        menuItemSelect = binding.toolbarSelect.findViewById(R.id.action_select);
    }

    @Override
    protected void initData() {

        mAllFileAdapter = new FileManagerAdapter(new ArrayList<>(), lstUrlSelect, new FileManagerAdapter.ItemFileClick() {
            @Override
            public void onItemFileClickListener(FileManagerModel fileModel, int position) {
                // Parent rows also have isFolder set, so tapping the "..." row goes up one level;
                // during selection mode, taps on folders and parent rows do nothing.
                if (fileModel.isFolder && !allFileViewModel.getIsSelectFile().getValue()) {
                    lstUrlSelect.clear();
                    allFileViewModel.setUrl(fileModel.path);
                    fileNameFolder = "0".equals(fileModel.fileName) ? getString(R.string.internal_storage) : fileModel.fileName;
                    setTitleToolbar(fileNameFolder);
                } else if (!fileModel.isParentFolder && !fileModel.isFolder) {
                    // Toggle: a path already in the selection is removed, otherwise it is added.
                    boolean isAdded = false;
                    if (!lstUrlSelect.isEmpty()) {
                        for (String url : lstUrlSelect) {
                            if (url.equals(fileModel.path)) {
                                isAdded = true;
                                break;
                            }
                        }
                        if (isAdded) {
                            lstUrlSelect.remove(fileModel.path);
                        } else {
                            lstUrlSelect.add(fileModel.path);
                        }
                    } else {
                        lstUrlSelect.add(fileModel.path);
                    }
                    // Single and open modes clear the selection after acting, so the next tap
                    // starts fresh.
                    if (!multiChoose) {
                        if (openFile) {
                            File file = new File(fileModel.path);
                            if (file.exists()) {
                                FileUtils.openFile(FileManagerActivity.this, file);
                            }
                        } else {
                            //we only choose one file
                            ArrayList<String> pathResult = new ArrayList<>();
                            pathResult.add(fileModel.path);

                            Intent returnIntent = new Intent();
                            returnIntent.putExtra(Config.Constant.LIST_FILE_SELECT, pathResult);

                            setResult(RESULT_OK, returnIntent);
                            finish();
                        }
                        lstUrlSelect.clear();
                    } else {
                        //user select multiple file
                        binding.toolbarSelect.setTitle(lstUrlSelect.size() + "/" + mAllFileAdapter.getItemCountNotParent());
                        // The first pick enters selection mode and removing the last pick leaves
                        // it, which in turn clears the list through the isSelectFile observer.
                        allFileViewModel.setIsSelectFile(!lstUrlSelect.isEmpty());

                        // The selection is compared against every non-parent row, folders
                        // included; e.g. 3 files picked in a folder with 3 files and 2 subfolders
                        // gives the title 3/5 and an unchecked icon.
                        if (lstUrlSelect.size() == mAllFileAdapter.getItemCountNotParent()) {
                            setStageIconSelectAll(true);
                        } else {
                            setStageIconSelectAll(false);
                        }
                        // Only the tapped row is redrawn, at the position read when it was
                        // clicked.
                        mAllFileAdapter.notifyItemChanged(position);
                    }
                }
            }

            @Override
            public void onItemFileLongclickListener(FileManagerModel fileModel, int position) {
            }
        });
        binding.rcvAllFile.setAdapter(mAllFileAdapter);

        // Starts at the external storage root; for exactly this path the ViewModel adds no parent
        // row.
        allFileViewModel.setUrl(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    private void setTitleToolbar(String fileNameFolder) {

        // An empty name leaves the previous title in place.
        if (!TextUtils.isEmpty(fileNameFolder)) {
            binding.toolbarDeteail.setTitle(fileNameFolder);
        }
    }

    @Override
    protected void initListener() {

        // Select all adds only the plain files of the current listing, skipping the parent row and
        // folders; a second press empties the selection.
        menuItemSelect.setOnClickListener(item -> {
            if (!selectAll) {
                lstUrlSelect.clear();
                for (FileManagerModel model : mAllFileAdapter.getLstData()) {
                    if (!model.isParentFolder) {
                        if (!model.isFolder) {
                            lstUrlSelect.add(model.path);
                        }
                    }
                }
                setStageIconSelectAll(true);
            } else {
                lstUrlSelect.clear();
                setStageIconSelectAll(false);
            }
            binding.toolbarSelect.setTitle(lstUrlSelect.size() + "/" + mAllFileAdapter.getItemCountNotParent());
            mAllFileAdapter.updateItemView();
        });

        binding.btnDone.setOnClickListener(v -> {
            if (lstUrlSelect.isEmpty()) {
                toast(getString(R.string.error_choose_least_item));
            } else {
                ArrayList<String> lstResult = new ArrayList<>();
                for (String url : lstUrlSelect) {
                    // Each path is expanded recursively: a folder yields all files below it, a
                    // file yields itself, and a path that no longer exists yields nothing.
                    lstResult.addAll(FileManagerViewModel.getAllFileWithUrl(url));
                }

                Intent returnIntent = new Intent();
                returnIntent.putExtra(Config.Constant.LIST_FILE_SELECT, lstResult);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        binding.toolbarSelect.setNavigationOnClickListener(v -> {
            allFileViewModel.setIsSelectFile(false);
        });

        binding.toolbarDeteail.setNavigationOnClickListener(v -> onBackPressed());

    }

    /**
     * Keeps selectAll and the menu icon in step, so callers go through here rather than writing
     * selectAll directly.
     */
    private void setStageIconSelectAll(boolean isSelectAll) {
        selectAll = isSelectAll;
        menuItemSelect.setIcon(getResources().getDrawable(selectAll ? R.drawable.ic_baseline_check_circle_outline_24
                : R.drawable.ic_baseline_radio_button_unchecked_24));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_all_folder, menu);

        // The title names the action a tap will perform next, so it is chosen from the stored
        // preference.
        boolean isShowFileHiddens = PreferencesUtils.getBoolean(Config.PreferencesKey.IS_SHOW_FILE_HIDDEN, false);
        MenuItem menuHideFile = menu.findItem(R.id.action_show_hide_file);
        menuHideFile.setTitle(getString(isShowFileHiddens ? R.string.stop_show_hide_file
                : R.string.show_hide_file));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_show_hide_file) {
            boolean isShowHiddeFile = PreferencesUtils.getBoolean(Config.PreferencesKey.IS_SHOW_FILE_HIDDEN, false);

            // The title reflects the flipped value, which is stored on the next line.
            item.setTitle(getString(isShowHiddeFile ? R.string.show_hide_file
                    : R.string.stop_show_hide_file));
            PreferencesUtils.putBoolean(Config.PreferencesKey.IS_SHOW_FILE_HIDDEN, !isShowHiddeFile);

            // Lists the current folder again directly instead of posting the url, so the
            // preference change shows without navigating.
            allFileViewModel.getListFileWithUrl(allFileViewModel.getUrl().getValue());
            return true;
        } else if (id == R.id.action_home) {
            // No return here, so this case also falls through to super.onOptionsItemSelected.
            allFileViewModel.setUrl(Environment.getExternalStorageDirectory().getAbsolutePath());
            setTitleToolbar(getString(R.string.internal_storage));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back is handled in priority order: leave selection mode, else go up through the parent
        // row, else use the default back behaviour.
        boolean isShow = true;
        List<FileManagerModel> lstFile = allFileViewModel.getLstFile().getValue();
        if (allFileViewModel.getIsSelectFile().getValue()) {
            allFileViewModel.setIsSelectFile(false);
            isShow = false;
        } else if (lstFile == null || lstFile.size() == 0) {
            // An empty or not yet loaded listing falls back to the default behaviour.
            isShow = true;
        } else {
            FileManagerModel itemFirst = lstFile.get(0);
            // Only listings below the storage root start with a parent row, so at the root back
            // leaves the activity.
            if (itemFirst.isParentFolder) {
                allFileViewModel.setUrl(itemFirst.path);
                isShow = false;
                fileNameFolder = "0".equals(itemFirst.fileName) ? getString(R.string.internal_storage) : itemFirst.fileName;
                setTitleToolbar(fileNameFolder);
            }
        }
        if (isShow) {
            super.onBackPressed();
        }
    }

    @Override
    protected ActivityFileManagerBinding viewBinding() {
        return ActivityFileManagerBinding.inflate(LayoutInflater.from(this));
    }

}
