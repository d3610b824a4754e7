package com.selvolio.chainup.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.facade.template.ISyringe;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * The app's screens: onCreate sets the layout of getLayoutId(); each screen runs its initView()
 * and initData() itself, in the order it needs. Requests added with addDisposable are disposed
 * when the screen is destroyed.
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
        injectExtras();
        setContentView(getLayoutId());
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

    /** This screen, and its context, under the names the screens call them by. */
    public Activity getHostActivity() {
        return this;
    }

    public Context getAppContext() {
        return getApplicationContext();
    }

    public Context getActivityContext() {
        return this;
    }

    /**
     * Fills the screen's @Autowired fields from its extras, with the injector ARouter's annotation
     * processor makes for the class (ClassName$$ARouter$$Autowired), when there is one.
     */
    private void injectExtras() {
        try {
            ((ISyringe) Class.forName(getClass().getName() + "$$ARouter$$Autowired").getConstructor().newInstance()).inject(this);
        } catch (ReflectiveOperationException ignored) {
        }
    }
}
