/*
 * Gives fragments a fixed setup order. The activity is captured on attach, the fragment joins the
 * default EventBus in onCreate, the view is inflated from getLayoutId, and initData runs once the
 * view exists. onDestroy ends the bus registration and disposes every request passed to
 * addDisposable.
 */
package com.selvolio.chainup.dialog

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.selvolio.chainup.event.message.EventMessage
import com.selvolio.chainup.net.api.ContractApi
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Inflates getLayoutId, then runs initData;
 * receives app events while it exists; disposes its requests when destroyed.
 */
abstract class BaseFragment : Fragment() {
    var mActivity: Activity? = null
    private val contractModel = ContractApi()
    private val disposables = CompositeDisposable()

    abstract fun getLayoutId(): Int

    open fun initData() {}

    @Subscribe
    open fun onMessageEvent(event: EventMessage) {
    }

    fun getContractModel(): ContractApi = contractModel

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered for the fragment's whole life, not just while its view exists, so events also
        // arrive while it sits in the back stack.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs again each time the view is recreated, for example on return from the back stack.
        initData()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        // clear disposes the requests but leaves the container usable.
        disposables.clear()
        super.onDestroy()
    }
}
