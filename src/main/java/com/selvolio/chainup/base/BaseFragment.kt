package com.selvolio.chainup.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/** PROVISIONAL (owned by core): inflates the layout the subclass names, then lets it set up its views. */
abstract class BaseFragment : Fragment() {
    protected abstract fun getLayoutResId(): Int

    abstract fun initView()

    open fun clearCache() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutResId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }
}
