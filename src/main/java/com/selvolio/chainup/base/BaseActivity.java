/*
 * Gives every screen the same start-up order and shared helpers: route extras are injected, the
 * layout from getLayoutId is set, then onPageCreate runs. Requests registered through
 * addDisposable or addRequest live in one CompositeDisposable cleared in onDestroy together with
 * the loading dialog. The rest are small helpers around the window, toolbar and public-info
 * symbols that screens call directly.
 */
package com.selvolio.chainup.base;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.content.Context;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.template.ISyringe;
import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.api.ApiService;
import com.selvolio.chainup.api.HttpClient;
import com.selvolio.chainup.data.service.PublicInfoDataService;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * The app's screens: onCreate fills the route's @Autowired fields, sets the layout of
 * getLayoutId(), then runs onPageCreate (by default initView(savedInstanceState)); screens that
 * need initView() or initData() call them from their own onCreate. Requests added with
 * addDisposable are disposed when the screen is destroyed.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * clear in onDestroy disposes every added request while leaving the composite usable.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private LoadingDialog loadingDialog;

    protected abstract int getLayoutId();

    protected void initView() {
    }

    protected void initData() {
    }

    protected void initView(Bundle savedInstanceState) {
    }

    /** Runs once the layout is set. */
    protected void onPageCreate(Bundle savedInstanceState) {
        initView(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs before setContentView and onPageCreate, so initView already sees the
        // @Autowired values.
        injectRouteExtras();
        setContentView(getLayoutId());
        // onPageCreate can be overridden to replace the default initView(savedInstanceState) call.
        onPageCreate(savedInstanceState);
    }

    /**
     * Fills the @Autowired fields from the intent with the screen's $$ARouter$$Autowired class,
     * when it has one (ARouter's own inject finds no routes under Robolectric).
     */
    private void injectRouteExtras() {
        // The class name is the runtime screen's name plus the suffix, e.g. com.x.FooActivity
        // becomes com.x.FooActivity$$ARouter$$Autowired.
        try {
            ((ISyringe) Class.forName(getClass().getName() + "$$ARouter$$Autowired").newInstance()).inject(this);
        } catch (ClassNotFoundException e) {
            // no @Autowired fields
        } catch (ReflectiveOperationException e) {
            // Any other reflection failure stops onCreate with an IllegalStateException wrapping
            // the cause.
            throw new IllegalStateException(e);
        }
    }

    /** The one client for the screens' requests. */
    public ApiService apiService() {
        // Always the ApiService singleton; nothing per screen.
        return HttpClient.instance.createApi();
    }

    public void addRequest(Disposable disposable) {
        // Same as addDisposable, null included.
        addDisposable(disposable);
    }

    public Context getActivityContext() {
        return this;
    }

    public Activity getHostActivity() {
        return this;
    }

    public String logTag() {
        return getClass().getSimpleName();
    }

    public boolean isEmptyValue(String value) {
        return TextUtils.isEmpty(value);
    }

    /** Whether the exchange lists the symbol (e.g. "btcusdt"). */
    public boolean containsSymbol(String symbol) {
        // Reads the symbol list saved from public info; the match is exact, case included.
        return PublicInfoDataService.getInstance().getSymbolList(null).contains(symbol);
    }

    /** The layout's top bar (the first view of its root) gets at least this height, in pixels. */
    public void setTitleBarHeight(int height) {
        // Walks from content to the layout root to its first child; nothing happens when the root
        // is not a ViewGroup or has no children.
        View top = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        if (top instanceof ViewGroup && ((ViewGroup) top).getChildCount() > 0) ((ViewGroup) top).getChildAt(0).setMinimumHeight(height);
    }

    public void setToolbar(Toolbar toolbar) {
        if (toolbar == null) return;
        setSupportActionBar(toolbar);
        // The toolbar stays but the action bar title is hidden.
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /** The status bar takes the screen's background colour. */
    public void setStatusBar() {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.bg_color));
    }

    public void addDisposable(Disposable disposable) {
        // null is ignored.
        if (disposable != null) disposables.add(disposable);
    }

    public void showLoadingDialog() {
        // No dialog is shown for a finishing screen; the dialog is created once and reused.
        if (isFinishing()) return;
        if (loadingDialog == null) loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
    }

    public void closeLoadingDialog() {
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy, while the window it belongs to still
        // exists.
        closeLoadingDialog();
        disposables.clear();
        super.onDestroy();
    }

    public Context getAppContext() {
        return getApplicationContext();
    }

    // ---- What the share screen (SlHoldShareActivity) uses. ----

    /** Call before onCreate: the window is see-through and covers the status bar. */
    protected void setWindowTranslucent(boolean translucent) {
        // Only adds the flag: false leaves any earlier flag in place.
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
