/*
 * Hosts the apps screen, a three-page ViewPager2 for installed apps, APK files and APK backups,
 * with its tabs shown in the shared toolbar. initView sets up the toolbar, initData builds the
 * pager and links it to the tabs, and initListener wires toolbar clicks and a package receiver.
 * When a package with a launcher activity is added, a LocalApp for it is pushed into the injected
 * MainViewModel. The receiver is started in initListener and stopped in onDestroy. Back from any
 * page but the first returns to the first page before the screen is left.
 */
package com.obtavex.filemanager.screen.apps

import android.content.Intent
import android.content.pm.ResolveInfo
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.weldator.baseproject.adapter.BaseViewPager2Adapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.obtavex.filemanager.R
import com.obtavex.filemanager.broadcast.PackageReceiver
import com.obtavex.filemanager.databinding.ActivityAppsBinding
import com.obtavex.filemanager.databinding.LayoutToolbarBinding
import com.obtavex.filemanager.model.LocalApp
import com.obtavex.filemanager.screen.BaseFileManagerActivity
import com.obtavex.filemanager.screen.apps.apkfile.AppApkFileFragment
import com.obtavex.filemanager.screen.apps.backup.AppBackupFragment
import com.obtavex.filemanager.screen.apps.installed.AppInstalledFragment
import com.obtavex.filemanager.screen.main.MainViewModel
import org.koin.android.ext.android.inject

class AppsActivity : BaseFileManagerActivity<ActivityAppsBinding>(), View.OnClickListener {
    /**
     * This is assigned in initData, so it must not be read before that runs.
     */
    private lateinit var viewPager2Adapter: BaseViewPager2Adapter

    private val packageReceiver = PackageReceiver()
    private val mainViewModel: MainViewModel by inject()
    /**
     * This binds the included toolbar view once, on first access, which needs binding to be ready;
     * the first use is in initView.
     */
    private val bindingToolbar: LayoutToolbarBinding by lazy { LayoutToolbarBinding.bind(binding.toolbar.root) }

    override fun viewBinding(): ActivityAppsBinding {
        return ActivityAppsBinding.inflate(LayoutInflater.from(this))
    }

    override fun initView() {
        bindingToolbar.apply {
            ivMore.visibility = View.GONE
            tablayout.visibility = View.VISIBLE
            tablayout.tabMode = TabLayout.MODE_SCROLLABLE
            tvTitle.text = getString(R.string.apps)
        }
    }

    override fun initData() {
        viewPager2Adapter = BaseViewPager2Adapter(this).apply {
            addFragment(AppInstalledFragment(), getString(R.string.installed_app))
            addFragment(AppApkFileFragment(), getString(R.string.apk_file))
            addFragment(AppBackupFragment(), getString(R.string.apk_backup))
        }
        binding.viewpager.apply {
            adapter = viewPager2Adapter
            // A limit of 3 with three pages keeps every page alive, so switching tabs does not
            // recreate the fragments.
            offscreenPageLimit = 3
            orientation = ViewPager2.ORIENTATION_HORIZONTAL
            // The first child of a ViewPager2 is its internal RecyclerView, and turning off its
            // overscroll removes the edge glow.
            val recyclerView = this.getChildAt(0) as RecyclerView
            recyclerView.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        }

        // Titles are chosen by position and must follow the order the fragments were added in: 0
        // installed, 1 APK file, 2 backup. A position outside 0..2 leaves the tab untitled.
        TabLayoutMediator(bindingToolbar.tablayout, binding.viewpager) { tab, position ->
            when (position) {
                0 -> {
                    tab.text = getString(R.string.installed_app)
                }
                1 -> {
                    tab.text = getString(R.string.apk_file)
                }
                2 -> {
                    tab.text = getString(R.string.apk_backup)
                }
            }
        }.attach()
    }

    override fun initListener() {
        bindingToolbar.ivBack.setOnClickListener(this)
        bindingToolbar.ivMenu.setOnClickListener(this)
        bindingToolbar.ivMenu.setOnClickListener(this)
        packageReceiver.apply {
            onCreate(this@AppsActivity)
            // A launcher intent limited to the added package finds that package's launchable
            // activity. A package without one resolves to null and is skipped.
            pgkAddedListener = {
                val intent = Intent(Intent.ACTION_MAIN, null)
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                intent.setPackage(it)
                val resolveInfo: ResolveInfo? = packageManager.resolveActivity(intent, 0)
                if (resolveInfo != null) {
                    val appInstall = LocalApp(resolveInfo, this@AppsActivity)
                    mainViewModel.addLocalAppItem(appInstall)
                }
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with packageReceiver.onCreate in initListener, so the receiver stops being
        // handled when the activity is destroyed.
        packageReceiver.onDestroy(this)
    }

    override fun onBackPressed() {
        // For example, on the backup page (2) back moves to page 0, and a second back uses the
        // default handling.
        if (binding.viewpager.currentItem != 0) {
            binding.viewpager.currentItem = 0
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(v: View?) {
        // Only the back icon has a branch, so clicks from any other view do nothing here.
        when (v?.id) {
            R.id.iv_back -> onBackPressed()
        }
    }
}
