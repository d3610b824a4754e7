/*
 * Base class for the app's fragment pages. It inflates the subclass's layout; when the view exists
 * it registers with the event bus and runs initView, initViews and initData in that order.
 * onDestroyView undoes this: it unregisters, closes the loading dialog, disposes the tracked
 * requests and calls clearCache. Between attach and detach it keeps the host activity, the
 * application context and the parent fragment's name. It reports resume and pause through
 * fragmentVisibile.
 */
package com.selvolio.chainup.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selvolio.chainup.api.ApiService;
import com.selvolio.chainup.api.HttpClient;
import com.selvolio.chainup.event.bus.EventBusUtil;
import com.selvolio.chainup.event.bus.EventMessage;
import com.selvolio.chainup.net.api.ContractApi;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * The app's pages: the view is the layout of getLayoutId(); initView() then initData() run once it exists. While
 * the view exists the page gets the event bus's messages in onMessageEvent, on the posting thread.
 * Requests added with addDisposable are disposed with the view.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Holds the subscriptions given to addDisposable. onDestroyView clears it instead of disposing
     * it, so the same container still accepts requests from a later view.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Created on the first showLoadingDialog and dropped with the view, so each view gets a dialog
     * bound to the activity of that time.
     */
    private LoadingDialog loadingDialog;

    protected abstract int getLayoutId();

    protected void initView() {
    }

    // ---- What the contract pages (new_contract) use. ----

    protected final String TAG = getClass().getSimpleName();
    /** The host activity while attached. */
    protected Activity currentActivity;
    protected Activity mActivity;
    protected Context chainUpApp;
    /** The simple name of the parent fragment, if any. */
    protected String parentName = "";
    /** The contract HTTP API (positions and trades). */
    protected final ContractApi tradeService = new ContractApi();

    /** Runs after initView. */
    protected void initViews() {
    }

    /** Told true when the page is resumed (shown), false when it is paused. */
    protected void fragmentVisibile(boolean isVisibleToUser) {
    }

    public ContractApi getContractApi() {
        return tradeService;
    }

    public void loadingShow() {
        showLoadingDialog();
    }

    public void loadingHide() {
        closeLoadingDialog();
    }

    protected boolean isEmptyText(String text) {
        return TextUtils.isEmpty(text);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // currentActivity and mActivity hold the same activity; this class sets them here and
        // nowhere else.
        currentActivity = getActivity();
        mActivity = getActivity();
        chainUpApp = context.getApplicationContext();
        // Read once at attach: a page nested in another fragment gets that fragment's class name,
        // and a top-level page gets the empty string.
        parentName = getParentFragment() == null ? "" : getParentFragment().getClass().getSimpleName();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after super.onResume, so the page is already resumed when subclasses are told it is
        // visible.
        fragmentVisibile(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        fragmentVisibile(false);
    }

    /** The one client for the pages' requests. */
    public ApiService apiService() {
        return HttpClient.instance.createApi();
    }

    /** The key of the page's main argument. */
    public String getArgumentKey() {
        return "argument";
    }

    /** Runs after initView(): loads what the page shows. */
    protected void initData() {
    }

    /** Drops what the page keeps for its view; runs when the view goes. */
    public void clearCache() {
    }

    /**
     * An empty subscriber in the base class, so every page registered in onViewCreated has at
     * least one subscriber method, which greenrobot EventBus requires; pages override it to react.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(EventMessage event) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registering before the init hooks lets events posted while initData loads reach
        // onMessageEvent.
        EventBusUtil.register(this);
        initView();
        initViews();
        initData();
    }

    public void addDisposable(Disposable disposable) {
        // A null disposable is ignored.
        if (disposable != null) disposables.add(disposable);
    }

    public void showLoadingDialog() {
        // Does nothing while the page is detached, because the dialog needs an activity.
        if (getActivity() == null) return;
        if (loadingDialog == null) loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
    }

    public void closeLoadingDialog() {
        // Does nothing if the dialog was never created.
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    @Override
    public void onDestroyView() {
        // Runs before super.onDestroyView, so events and tracked requests stop before the view is
        // torn down.
        EventBusUtil.unregister(this);
        closeLoadingDialog();
        loadingDialog = null;
        // clear disposes every tracked request and leaves the container usable, unlike dispose.
        disposables.clear();
        clearCache();
        super.onDestroyView();
    }

    /** The host activity and context, under the names the pages call them by. */
    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    public FragmentActivity hostActivity() {
        return getActivity();
    }

    public FragmentActivity getMActivity() {
        return getActivity();
    }

    public Context getMContext() {
        return getContext();
    }

    public Context getAppContext() {
        // Returns getContext(), the host's context, like the other context getters here; the
        // application context is kept in chainUpApp. All of them return null while detached.
        return getContext();
    }

    public Context apiContext() {
        return getContext();
    }

    public Context loginContext() {
        return getContext();
    }
}
