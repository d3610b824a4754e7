package com.selvolio.chainup.base;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * The app's screens: onCreate sets the layout of getLayoutId(), then runs initView() and
 * initData(). Requests added with addDisposable are disposed when the screen is destroyed.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private final CompositeDisposable disposables = new CompositeDisposable();
    private LoadingDialog loadingDialog;

    protected abstract int getLayoutId();

    protected void initView() {
    }

    protected void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initView();
        initData();
    }

    public void addDisposable(Disposable disposable) {
        if (disposable != null) disposables.add(disposable);
    }

    public void showLoadingDialog() {
        if (isFinishing()) return;
        if (loadingDialog == null) loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
    }

    public void closeLoadingDialog() {
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        closeLoadingDialog();
        disposables.clear();
        super.onDestroy();
    }

    // ---- What the share screen (SlHoldShareActivity) uses. ----

    /** Call before onCreate: the window is see-through and covers the status bar. */
    protected void setWindowTranslucent(boolean translucent) {
        if (translucent) getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public void onClick(View view) {
    }

    public Activity getActivity() {
        return this;
    }

    protected boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }
}
