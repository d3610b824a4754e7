/*
 * Base for dialogs in which a subclass supplies the layout id, initView and initData. The layout
 * is inflated once and the cached view is reused when the view is recreated. Each new view
 * registers the fragment on the event bus, hides the keyboard and runs initData; onDestroyView
 * unregisters it. By default a click dismisses the dialog when it is visible.
 */
package com.selvolio.chainup.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selvolio.chainup.event.bus.EventBusUtil;
import com.selvolio.chainup.event.bus.EventMessage;
import com.selvolio.chainup.util.KeyboardUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * dialog基类，继承DialogFragment
 */

public abstract class BaseDialogFragment extends DialogFragment implements View.OnClickListener {

    protected View contentView;    //在onCreateView中创建，之后复用

    private void hideKeyboard() {
        KeyboardUtil.hideKeyboard(getDialog().getCurrentFocus());
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();


    @Override
    public void onClick(View v) {
        dismissIfVisible();
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessageEvent(EventMessage event) {

    }

    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    public void onMessageStickyEvent(EventMessage event) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The first call inflates without attaching and runs initView once. Later calls detach the
        // cached view from its old parent, because a view that has a parent cannot be added again.
        if (contentView == null) {
            contentView = inflater.inflate(getLayoutId(), container, false);
            initView();
        } else {
            ViewParent parent = contentView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(contentView);
            }
        }
        return contentView;
    }


    //显示此DialogFragment
    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // Commits even after the host has saved its state, so showing does not throw then.
        ft.commitAllowingStateLoss();
    }

    //可见时关闭此DialogFragment
    protected void dismissIfVisible() {
        if (isVisible()) {
            dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation and is balanced by the unregister in onDestroyView.
        EventBusUtil.register(this);
        hideKeyboard();
        initData();
    }

    /**
     * 基类查找控件的方法，直接拿
     */
    protected <T extends View> T findView(int id) {
        return contentView.findViewById(id);
    }

    /**
     * 需要显示的时候用这个显示
     */
    protected void showDialog(FragmentManager manager, String tag) {
        this.show(manager, tag);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusUtil.unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void dismiss() {
        hideKeyboard();
        super.dismiss();
    }
}
