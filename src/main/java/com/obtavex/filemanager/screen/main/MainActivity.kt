/*
 * Sets up the main screen: a horizontal two-page pager, with files and favorites pages linked to a
 * tab bar, and a side drawer. Every click goes through one onClick. The back button closes the
 * drawer first, then moves from favorites back to files, and only after that leaves the screen.
 */
package com.obtavex.filemanager.screen.main

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.weldator.baseproject.adapter.BaseViewPager2Adapter
import com.google.android.material.tabs.TabLayoutMediator
import com.obtavex.filemanager.R
import com.obtavex.filemanager.databinding.ActivityMainBinding
import com.obtavex.filemanager.databinding.LayoutDrawerLeftBinding
import com.obtavex.filemanager.screen.BaseFileManagerActivity
import com.obtavex.filemanager.screen.main.favorites.FavoriteFragment
import com.obtavex.filemanager.screen.main.files.FilesFragment
import com.obtavex.filemanager.screen.search.SearchActivity

class MainActivity : BaseFileManagerActivity<ActivityMainBinding>(), View.OnClickListener {

    /**
     * Binds the drawer's included layout only on first access, so binding must already be inflated
     * when initListener first uses it.
     */
    private val bindingLeft by lazy { LayoutDrawerLeftBinding.bind(binding.layoutLeft.root) }
    private var viewPager2Adapter: BaseViewPager2Adapter? = null

    override fun initView() {

    }

    override fun initData() {
        // The order of the pages here sets positions 0 and 1, which the tab titles below and
        // onBackPressed rely on.
        viewPager2Adapter = BaseViewPager2Adapter(this).apply {
            addFragment(FilesFragment(), getString(R.string.files))
            addFragment(FavoriteFragment(), getString(R.string.favorites))
        }
        // Child 0 of ViewPager2 is its inner RecyclerView, and the cast below turns off its
        // overscroll effect at the page ends.
        binding.viewpager.apply {
            adapter = viewPager2Adapter
            orientation = ViewPager2.ORIENTATION_HORIZONTAL
            (getChildAt(0) as RecyclerView).overScrollMode = View.OVER_SCROLL_NEVER
        }

        // The mediator asks for each tab's text by position, and positions other than 0 and 1 get
        // none. attach() builds the tabs and keeps tab selection and page scrolling in step.
        TabLayoutMediator(binding.tablayout, binding.viewpager) { tab, position ->
            when (position) {
                0 -> {
                    tab.text = getString(R.string.files)
                }
                1 -> {
                    tab.text = getString(R.string.favorites)
                }
            }
        }.attach()
    }

    override fun initListener() {
        // This activity is the single listener for every clickable view, and onClick tells the
        // views apart by id.
        binding.ivMenu.setOnClickListener(this)
        binding.ivSearch.setOnClickListener(this)
        bindingLeft.lnClean.setOnClickListener(this)
        bindingLeft.lnShareFile.setOnClickListener(this)
        bindingLeft.lnSafeFolder.setOnClickListener(this)
        bindingLeft.lnSetting.setOnClickListener(this)
        bindingLeft.lnHelp.setOnClickListener(this)
        bindingLeft.tvPolicy.setOnClickListener(this)
    }

    override fun viewBinding(): ActivityMainBinding {
        return ActivityMainBinding.inflate(LayoutInflater.from(this))
    }

    /**
     * Each drawer entry only closes the drawer. Search starts SearchActivity through
     * launchActivity, with requestCode -1 and an empty setup block.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_menu -> {
                binding.drawerLayout.openDrawer(Gravity.START)
            }
            R.id.ln_clean -> {
                binding.drawerLayout.closeDrawers()
            }
            R.id.ln_share_file -> {
                binding.drawerLayout.closeDrawers()
            }
            R.id.ln_safe_folder -> {
                binding.drawerLayout.closeDrawers()
            }
            R.id.ln_setting -> {
                binding.drawerLayout.closeDrawers()
            }
            R.id.ln_help -> {
                binding.drawerLayout.closeDrawers()
            }
            R.id.tv_policy -> {
                binding.drawerLayout.closeDrawers()
            }
            R.id.iv_search -> {
                launchActivity<SearchActivity>(requestCode = -1) {

                }
            }
        }
    }

    /**
     * For example, with the drawer closed on page 1, the first back press goes to page 0 and the
     * second falls through to super.
     */
    override fun onBackPressed() {
        if (binding.drawerLayout.isDrawerOpen(Gravity.START))
            binding.drawerLayout.closeDrawers()
        else
            if (binding.viewpager.currentItem == 1)
                binding.viewpager.setCurrentItem(0)
            else
                super.onBackPressed()
    }
}
