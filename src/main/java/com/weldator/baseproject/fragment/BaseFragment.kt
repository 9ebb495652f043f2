/*
 * Fragment counterpart of BaseActivity: onCreateView inflates the subclass's binding and returns
 * its root, then onViewCreated runs initView, initData and initListener in that order.
 */
package com.weldator.baseproject.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.weldator.baseproject.activity.ActivityLauncher

abstract class BaseFragment<B : ViewBinding> : Fragment() {
    /**
     * Assigned in onCreateView; after the view is destroyed it still holds the old binding until
     * the next onCreateView.
     */
    protected lateinit var binding: B

    // Registered while the fragment is created, as registration is not allowed later.
    private val launcher = ActivityLauncher(this)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = getViewBinding(inflater, container)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        initListener()
    }

    protected abstract fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): B

    protected abstract fun initView()

    protected abstract fun initData()

    protected abstract fun initListener()

    fun toast(message: String?) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Returns the same ActivityLauncher for the fragment's whole life, registered at construction.
     */
    fun getActivityLauncher(): ActivityLauncher = launcher
}
