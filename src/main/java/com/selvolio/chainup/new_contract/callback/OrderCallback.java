/*
 * Handles the response of one create-order request. Success shows a success toast and then asks
 * the refresh callback to reload; failure shows either a message dialog or a failure toast.
 */
package com.selvolio.chainup.new_contract.callback;

import android.app.Activity;

import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.base.BaseActivity;
import com.selvolio.chainup.net.callback.ApiCallback;
import com.selvolio.chainup.ui.dialog.DialogHelper;
import com.selvolio.chainup.util.ResultToastUtil;

import org.json.JSONObject;

/**
 * 描述:下单结果回调
 *
 */
public final class OrderCallback extends ApiCallback {
     final RefreshCallback refreshCallback;
     final BaseActivity baseActivity;
     OrderCallback(BaseActivity baseActivity, RefreshCallback refreshCallback, Activity activity, boolean showLoading) {
        super(activity, showLoading);
        this.baseActivity = baseActivity;
        this.refreshCallback = refreshCallback;
    }
    @Override
    public void onFailure(int code, String msg) {
        // Only these two codes get a modal dialog with the server text; a null msg becomes an
        // empty string, and with no activity nothing is shown at all.
        if (code == 10102 || code == 10103) {
            Activity activity = getActivity();
            if (activity != null) {
                if (msg == null) {
                    msg = "";
                }
                DialogHelper.showMessageDialog(activity, msg, null);
                return;
            }
            return;
        }
        // Every other failure code ends in a failure toast carrying msg.
        ResultToastUtil.showActivityToast(getActivity(), false, msg);
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        ResultToastUtil.showActivityToast(getActivity(), true, baseActivity.getResources().getString(R.string.toast_trade_success));
        refreshCallback.onRefresh();
    }
}
