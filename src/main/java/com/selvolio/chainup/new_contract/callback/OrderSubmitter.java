/*
 * Turns the contract trade form into a create-order request. prepareOrder checks price and volume
 * for the chosen order type, converts the volume of opening market orders, checks the contract's
 * minimum and maximum limits and the balance. It then calls placeOrder directly, or it shows a
 * confirm dialog whose ConfirmListener calls placeOrder later. placeOrder forwards to submitOrder,
 * which converts the volume by the multiplier and sends the request with an OrderCallback.
 * calculateAmountText stands apart and computes a price-difference amount from a price typed into
 * an EditText.
 */
package com.selvolio.chainup.new_contract.callback;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import com.chainup.exchange.bikicoin.R;
import com.selvolio.chainup.base.BaseActivity;
import com.selvolio.chainup.contract.widget.CalculateDialog;
import com.selvolio.chainup.common.SharedPrefsUtils;
import com.selvolio.chainup.kline.cache.ConfigHelper;
import com.selvolio.chainup.net.api.ContractApi;
import com.selvolio.chainup.common.BigDecimalUtils;
import com.selvolio.chainup.util.ResultToastUtil;

import kotlin.jvm.internal.Ref;

import lib.app.base.AppHolder;

import org.json.JSONObject;

public final class OrderSubmitter {

    /**
     * Single shared instance; the static entry points take it as their first argument.
     */
    public static final OrderSubmitter instance = new OrderSubmitter();

    private OrderSubmitter() {

    }

    /**
     * 描述: 下单
     */
    public static void placeOrder(OrderSubmitter instance, BaseActivity activity, int contractId, String positionType, String openClose, String side, int priceType, int leverage, String price, String volume, String multiplier, int orderType, boolean isCondition, String triggerPrice, int mode, String showVolume, boolean withCoPosition, String coPositionId, RefreshCallback resultListener) {
        // Entry point both for immediate submission and for ConfirmListener after the dialog.
        instance.submitOrder(activity, contractId, positionType, openClose, side, priceType, leverage, price, volume, multiplier, orderType, isCondition, triggerPrice, mode, showVolume, withCoPosition, coPositionId, resultListener);
    }

    private void submitOrder(BaseActivity activity, int contractId, String positionType, String openClose, String side, int priceType, int leverage, String price, String volume, String multiplier, int orderType, boolean isCondition, String triggerPrice, int mode, String showVolume, boolean withCoPosition, String coPositionId, RefreshCallback resultListener) {
        ContractApi contractApi = new ContractApi();
        // The volume is converted with multiplier and orderType here, so callers pass the
        // form-level volume; the multiplier itself is not sent in the request.
        volume = BigDecimalUtils.getOrderVolume(volume, multiplier, orderType);
        // Loading display is off for this request, and the returned disposable is registered with
        // the activity.
        activity.addDisposable(contractApi.createOrder(contractId, positionType, openClose, side, priceType, leverage, price, volume, isCondition, triggerPrice, mode, showVolume, withCoPosition, coPositionId, new OrderCallback(activity, resultListener, activity, false)));
    }


    /**
     * 下单前的准备
     *
     * @param activity     activity
     * @param contractJson JSON_传递的信息
     * @param side         string_当前的方向
     * @param priceText    string_当前选中的价格
     */
    public static /* synthetic */ void prepareOrder(OrderSubmitter instance, BaseActivity activity, JSONObject contractJson, String side, String priceText, String triggerPrice, String volumeText, String canUseAmount, int orderType, int openType, boolean isCloseOrder, String lastPrice, String costValue, String positionType, int leverage, boolean withCoPosition, String coPositionId, boolean skipConfirmDialog, RefreshCallback resultListener, int mask, Object obj) {
        // Each set bit in mask swaps one argument for its default before delegating: 512 forces
        // isCloseOrder to false, 16384 forces withCoPosition to false, 32768 sets coPositionId to
        // an empty string and 65536 forces skipConfirmDialog to false. Other bits and obj are
        // ignored.
        instance.prepareOrder(activity, contractJson, side, priceText, triggerPrice, volumeText, canUseAmount, orderType, openType, (mask & 512) != 0 ? false : isCloseOrder, lastPrice, costValue, positionType, leverage, (mask & 16384) != 0 ? false : withCoPosition, (mask & 32768) != 0 ? "" : coPositionId, (mask & 65536) != 0 ? false : skipConfirmDialog, resultListener);
    }

    /**
     * 下单前的准备
     *
     * @param activity     activity
     * @param contractJson JSON_传递的信息
     * @param side         string_当前的方向
     * @param priceText    string_当前选中的价格
     */
    public final void prepareOrder(BaseActivity activity, JSONObject contractJson, String side, String priceText, String triggerPrice, String volumeText, String canUseAmount, int orderType, int openType, boolean isCloseOrder, String lastPrice, String costValue, String positionType, int leverage, boolean withCoPosition, String coPositionId, boolean skipConfirmDialog, RefreshCallback resultListener) {
        // JSON 解析异常不做声明，原样抛出
        try {
            // These values live in Ref holders because ConfirmListener keeps the holders
            // themselves and reads them only when the user confirms.
            Ref.BooleanRef conditionRef = new Ref.BooleanRef();//是否是条件委托
            conditionRef.element = false;

            Ref.ObjectRef priceRef = new Ref.ObjectRef();//价格
            priceRef.element = priceText;

            Ref.ObjectRef volumeRef = new Ref.ObjectRef();//仓位
            volumeRef.element = volumeText;


            // orderString becomes the start of the dialog title, before the buy or sell word.
            String orderString = "";
            // Order type maps to the request priceType as 1 to 1, 2 to 2, 3 to 2 or 1 by trigger
            // setting, 4 to 5, 5 to 3 and 6 to 4. Any other orderType keeps priceType 1 with an
            // empty title and no price check.
            int priceType = 1;
            switch (orderType) {
                case 1://限价委托
                    if (TextUtils.isEmpty((String) priceRef.element)) {
                        ResultToastUtil.showToast(false, activity.getResources().getString(R.string.cl_please_enter_limited_price_str));
                        return;
                    }
                    orderString = activity.getResources().getString(R.string.contract_action_limitPrice);
                    priceType = 1;
                    break;
                case 2://市价
                    // Market orders send price "0"; the confirm dialog later shows the
                    // market-price label instead of a number when it sees "0".
                    priceRef.element = "0";
                    orderString = activity.getResources().getString(R.string.contract_action_marketPrice);
                    priceType = 2;
                    break;
                case 3://条件单
                    // A conditional order needs a trigger price even when it will execute at
                    // market.
                    if (TextUtils.isEmpty(triggerPrice)) {
                        ResultToastUtil.showToast(false, activity.getResources().getString(R.string.cl_please_enter_trigger_price_str));
                        return;
                    }
                    conditionRef.element = true;
                    // Trigger setting 1 makes the conditional order execute at market, so the
                    // typed price is dropped as for a plain market order; any other setting
                    // requires a limit price.
                    if (ConfigHelper.getTriggerPriceType(AppHolder.INSTANCE.getContext()) == 1) {//条件市价
                        priceRef.element = "0";
                        orderString = activity.getResources().getString(R.string.cl_conditional_market_price_str);
                        priceType = 2;
                    } else {//条件限价
                        if (TextUtils.isEmpty((String) priceRef.element)) {
                            ResultToastUtil.showToast(false, activity.getResources().getString(R.string.cl_please_enter_limited_price_str));
                            return;
                        }
                        orderString = activity.getResources().getString(R.string.cl_conditional_limit_price_str);
                        priceType = 1;
                    }
                    break;
                case 4://触发限价
                    if (TextUtils.isEmpty((String) priceRef.element)) {
                        ResultToastUtil.showToast(false, activity.getResources().getString(R.string.cl_please_enter_limited_price_str));
                        return;
                    }
                    orderString = activity.getResources().getString(R.string.contract_action_limitPrice);
                    priceType = 5;
                    break;
                case 5://冰山委托
                    if (TextUtils.isEmpty((String) priceRef.element)) {
                        ResultToastUtil.showToast(false, activity.getResources().getString(R.string.cl_please_enter_limited_price_str));
                        return;
                    }
                    orderString = activity.getResources().getString(R.string.contract_action_limitPrice);
                    priceType = 3;
                    break;
                case 6://隐藏委托
                    if (TextUtils.isEmpty((String) priceRef.element)) {
                        ResultToastUtil.showToast(false, activity.getResources().getString(R.string.cl_please_enter_limited_price_str));
                        return;
                    }
                    orderString = activity.getResources().getString(R.string.contract_action_limitPrice);
                    priceType = 4;
                    break;
            }
            // Checked after the price, so a missing price is reported first; every failed check
            // toasts and returns without sending anything.
            if (TextUtils.isEmpty((String) volumeRef.element)) {
                ResultToastUtil.showToast(false, activity.getResources().getString(R.string.transfer_tip_emptyVolume));
                return;
            }
            //合约数据
            /*合约信息*/
            Ref.ObjectRef multiplierRef = new Ref.ObjectRef();
            multiplierRef.element = contractJson == null ? null : contractJson.optString("multiplier");//单张张数

            // openType 0 opens, 1 closes, and 3 opens unless isCloseOrder is true; any other value
            // is treated as a close.
            boolean isOpen = false;
            switch (openType) {
                case 0:/* OPEN 开仓*/
                    isOpen = true;
                    break;
                case 1:/*close 直接平仓*/
                    break;
                case 3:
                    isOpen = !isCloseOrder;
                    break;
            }
            String contractSide = contractJson == null ? null : contractJson.optString("contractSide");//合约方向1正向2反向
            int contractId = contractJson == null ? null : contractJson.getInt("id");
            // This price precision is used only when converting the volume of opening market and
            // conditional-market orders below.
            int mPrecision = ConfigHelper.getSymbolPricePrecisionById(activity, contractId);//价格精度
            String subZeroAndDot = BigDecimalUtils.subZeroAndDot((String) multiplierRef.element);//格式化下单股数
            if (subZeroAndDot.indexOf(".") > 0) {//如果有小数位数，就进行分割
                String formattedMultiplier = BigDecimalUtils.subZeroAndDot((String) multiplierRef.element);
                String[] valueSplit = formattedMultiplier.split("\\.");
                valueSplit[1].length();
            }


            /*显示参数*/
            /*显示参数*/
            /*显示参数*/
            Ref.ObjectRef showVolumeRef = new Ref.ObjectRef();
            // contractSide "1" selects the forward calculation; any other value, including a
            // missing key, uses the other one.
            showVolumeRef.element = (TextUtils.equals(contractSide, "1")) ? (BigDecimalUtils.getShowVolume(true, (String) priceRef.element, (String) volumeRef.element, (String) multiplierRef.element)) : (BigDecimalUtils.getShowVolume(false, (String) priceRef.element, (String) volumeRef.element, (String) multiplierRef.element));//显示在底部的张数，根据投资屏设置决定

            /*条件市价信息，需要重新发送参考货币的张数作为数据*/
            /*条件市价信息，需要重新发送参考货币的张数作为数据*/
            /*条件市价信息，需要重新发送参考货币的张数作为数据*/

            /*开仓，条件市价  index = 3*/
            switch (orderType) {
                case 2://市价
                    if (isOpen) {
                        // An opening market order has no price, so the last price is used for the
                        // conversion. From here on volumeRef holds the converted volume, and the min/max
                        // checks and the request use that value. The dialog's confirmVolume still shows
                        // the raw volumeText.
                        showVolumeRef.element = (TextUtils.equals(contractSide, "1")) ? (BigDecimalUtils.getShowVolume(true, lastPrice, (String) volumeRef.element, (String) multiplierRef.element)) : (BigDecimalUtils.getShowVolume(false, lastPrice, (String) volumeRef.element, (String) multiplierRef.element));//显示在底部的张数，根据投资屏设置决定
                        volumeRef.element = BigDecimalUtils.getRealVolume((TextUtils.equals(contractSide, "1")), orderType, lastPrice, (String) volumeRef.element, (String) multiplierRef.element, mPrecision);//保存的是正着的张数，1为正向合约，需要做相乘计算
                    }
                    break;
                case 3://条件市价
                    // Only opening conditional orders that execute at market are converted, with
                    // triggerPrice in place of lastPrice; conditional-limit and closing orders
                    // keep the typed volume.
                    if (ConfigHelper.getTriggerPriceType(AppHolder.INSTANCE.getContext()) == 1) {//只有在条件市价的时候加上此条件
                        if (isOpen) {
                            //进行换算。由限价变更为市价
                            showVolumeRef.element = (TextUtils.equals(contractSide, "1")) ? (BigDecimalUtils.getShowVolume(true, triggerPrice, (String) volumeRef.element, (String) multiplierRef.element)) : (BigDecimalUtils.getShowVolume(false, triggerPrice, (String) volumeRef.element, (String) multiplierRef.element));//显示在底部的张数，根据投资屏设置决定
                            volumeRef.element = BigDecimalUtils.getRealVolume((TextUtils.equals(contractSide, "1")), orderType, triggerPrice, (String) volumeRef.element, (String) multiplierRef.element, mPrecision);//保存的是正着的张数，1为正向合约，需要做相乘计算
                        }
                    }
                    break;
            }

            /*数据部分，可以用作数据计算合法性*/
            /*数据部分，可以用作数据计算合法性*/
            /*数据部分，可以用作数据计算合法性*/
            JSONObject coinResult = new JSONObject(contractJson == null ? null : contractJson.optString("coinResultVo"));
            // Which of these five limits gets checked depends on the order type and on whether the
            // order opens.
            String minOrderVolume = BigDecimalUtils.subZeroAndDot(coinResult.optString("minOrderVolume"));
            String minOrderMoney = BigDecimalUtils.subZeroAndDot(coinResult.optString("minOrderMoney"));
            String maxMarketVolume = BigDecimalUtils.subZeroAndDot(coinResult.optString("maxMarketVolume"));
            String maxMarketMoney = BigDecimalUtils.subZeroAndDot(coinResult.optString("maxMarketMoney"));
            String maxLimitVolume = BigDecimalUtils.subZeroAndDot(coinResult.optString("maxLimitVolume"));


            // Limit-style types 1, 4, 5 and 6 check the volume against minOrderVolume and
            // maxLimitVolume.
            switch (orderType) {
                case 1://限价委托
                case 4://触发限价
                case 5://冰山委托
                case 6://隐藏委托
                    if (BigDecimalUtils.isLessThanMinVolume((String) volumeRef.element, minOrderVolume, (String) multiplierRef.element)) {//判断最小限价数量
                        ResultToastUtil.showToast(false, activity.getResources().getString(R.string.cl_minimum_order_quantity_str) + minOrderVolume + activity.getResources().getString(R.string.contract_text_volumeUnit));
                        return;
                    } else if (BigDecimalUtils.isMoreThanMaxVolume((String) volumeRef.element, maxLimitVolume, (String) multiplierRef.element)) {//判断最大限价数量
                        ResultToastUtil.showToast(false, activity.getResources().getString(R.string.cl_exceeding_the_maximum_single_order_quantity_str) + maxLimitVolume + activity.getResources().getString(R.string.contract_text_volumeUnit));
                        return;
                    }
                    break;
                case 2://市价
                    /*市价不算最小限价*/
                    String orderVolume = (String) volumeRef.element;
                    // An opening market volume was already converted above, so it is checked
                    // against the money limits; a closing one is checked as a volume against
                    // minOrderVolume and maxMarketVolume.
                    if (isOpen) {
                        if (BigDecimalUtils.isLessThanMinMoney(orderVolume, minOrderMoney, (String) multiplierRef.element)) {//判断最小市价数量
                            ResultToastUtil.showToast(false, activity.getResources().getString(R.string.cl_minimum_order_amount_str) + minOrderMoney + (contractJson == null ? null : contractJson.optString("quote")));
                            return;
                        } else if (BigDecimalUtils.isMoreThanMaxMoney((String) volumeRef.element, maxMarketMoney, (String) multiplierRef.element)) {//判断最大市价数量
                            ResultToastUtil.showToast(false, activity.getResources().getString(R.string.cl_Exceeding_the_maximum_single_order_amount_str) + maxMarketMoney + (contractJson == null ? null : contractJson.optString("quote")));
                            return;
                        }

                    } else {
                        if (BigDecimalUtils.isLessThanMinVolume(orderVolume, minOrderVolume, (String) multiplierRef.element)) {//判断最小市价数量
                            ResultToastUtil.showToast(false, activity.getResources().getString(R.string.cl_minimum_order_quantity_str) + minOrderVolume + activity.getResources().getString(R.string.contract_text_volumeUnit));
                            return;
                        }

                        if (BigDecimalUtils.isMoreThanMaxVolume((String) volumeRef.element, maxMarketVolume, (String) multiplierRef.element)) {//判断最大市价数量
                            ResultToastUtil.showToast(false, activity.getResources().getString(R.string.cl_exceeding_the_maximum_single_order_quantity_str) + maxMarketVolume + activity.getResources().getString(R.string.contract_text_volumeUnit));
                            return;
                        }
                    }
                    break;
                case 3://条件委托
                    // Conditional orders at market follow the market money rules when opening, but
                    // cap a closing order with maxLimitVolume rather than maxMarketVolume;
                    // conditional-limit orders use the plain limit rules.
                    if (ConfigHelper.getTriggerPriceType(AppHolder.INSTANCE.getContext()) == 1) {//只有在条件市价的时候加上此条件
                        if (isOpen) {
                            if (BigDecimalUtils.isLessThanMinMoney((String) volumeRef.element, minOrderMoney, (String) multiplierRef.element)) {//判断最小市价数量
                                ResultToastUtil.showToast(false, activity.getResources().getString(R.string.cl_minimum_order_amount_str) + minOrderMoney + (contractJson == null ? null : contractJson.optString("quote")));
                                return;
                            } else if (BigDecimalUtils.isMoreThanMaxMoney((String) volumeRef.element, maxMarketMoney, (String) multiplierRef.element)) {//判断最大市价数量
                                ResultToastUtil.showToast(false, activity.getResources().getString(R.string.cl_Exceeding_the_maximum_single_order_amount_str) + maxMarketMoney + (contractJson == null ? null : contractJson.optString("quote")));
                                return;
                            }
                        } else {
                            if (BigDecimalUtils.isLessThanMinVolume((String) volumeRef.element, minOrderVolume, (String) multiplierRef.element)) {//判断最小限价数量
                                ResultToastUtil.showToast(false, activity.getResources().getString(R.string.cl_minimum_order_quantity_str) + minOrderVolume + activity.getResources().getString(R.string.contract_text_volumeUnit));
                                return;
                            } else if (BigDecimalUtils.isMoreThanMaxVolume((String) volumeRef.element, maxLimitVolume, (String) multiplierRef.element)) {//判断最大限价数量
                                ResultToastUtil.showToast(false, activity.getResources().getString(R.string.cl_exceeding_the_maximum_single_order_quantity_str) + maxLimitVolume + activity.getResources().getString(R.string.contract_text_volumeUnit));
                                return;
                            }
                        }
                    } else {
                        if (BigDecimalUtils.isLessThanMinVolume((String) volumeRef.element, minOrderVolume, (String) multiplierRef.element)) {//判断最小限价数量
                            ResultToastUtil.showToast(false, activity.getResources().getString(R.string.cl_minimum_order_quantity_str) + minOrderVolume + activity.getResources().getString(R.string.contract_text_volumeUnit));
                            return;
                        } else if (BigDecimalUtils.isMoreThanMaxVolume((String) volumeRef.element, maxLimitVolume, (String) multiplierRef.element)) {//判断最大限价数量
                            ResultToastUtil.showToast(false, activity.getResources().getString(R.string.cl_exceeding_the_maximum_single_order_quantity_str) + maxLimitVolume + activity.getResources().getString(R.string.contract_text_volumeUnit));
                            return;
                        }
                    }
                    break;
            }
            // Only a compareTo result of 1, meaning costValue above canUseAmount, blocks the order
            // here.
            if (BigDecimalUtils.compareTo(costValue, canUseAmount) == 1) {
                ResultToastUtil.showToast(false, activity.getResources().getString(R.string.common_tip_balanceNotEnough));
                return;
            }

            //订单交易提醒的判断
            Ref.ObjectRef openCloseRef = new Ref.ObjectRef();
            // Derived the same way as isOpen: openType 0 gives OPEN, 3 follows isCloseOrder, and
            // every other value gives CLOSE.
            openCloseRef.element = (openType == 0) ? "OPEN" : "CLOSE";
            switch (openType) {
                case 3:
                    /*开平仓 0 开仓 1 平仓 3 由 isCloseOrder 决定*/
                    openCloseRef.element = isCloseOrder ? "CLOSE" : "OPEN";
                    break;
            }

            Ref.ObjectRef sideRef = new Ref.ObjectRef();//下单方向
            sideRef.element = side;

            Ref.IntRef priceTypeRef = new Ref.IntRef();//价格类型
            priceTypeRef.element = priceType;

            Ref.IntRef modeRef = new Ref.IntRef();//上限模式
            // The trade mode is read from config at this point, not passed in, and travels with
            // the order as mode.
            modeRef.element = ConfigHelper.getTradeMode(activity);//上限模式

            // Only side "BUY" is colored green and titled as a buy; any other side is treated as a
            // sell.
            int color = activity.getResources().getColor(TextUtils.equals((String) sideRef.element, "BUY") ? R.color.main_green : R.color.main_red);
            String confirmTitle = orderString + (TextUtils.equals((String) sideRef.element, "BUY") ? activity.getResources().getString(R.string.contract_action_buy) : activity.getResources().getString(R.string.contract_action_sell));//抬头信息的文字
            SharedPrefsUtils sharedPrefs = SharedPrefsUtils.getInstance(AppHolder.INSTANCE.getContext());
            // TradeConfirm defaults to true, so the confirmation branch runs unless false was
            // stored.
            boolean tradeConfirm = sharedPrefs.getBoolean("TradeConfirm", true);//获取交易确认信息

            Ref.IntRef contractIdRef = new Ref.IntRef();
            contractIdRef.element = (contractJson == null ? null : contractJson.getInt("id"));


            if (!tradeConfirm) {//关闭交易提醒
                // With confirmation off, the order goes out at once and skipConfirmDialog is not
                // consulted.
                placeOrder(this, activity, contractIdRef.element, positionType, (String) openCloseRef.element, (String) sideRef.element, priceTypeRef.element, leverage, (String) priceRef.element, (String) volumeRef.element, (String) multiplierRef.element, orderType, conditionRef.element, triggerPrice, modeRef.element, (String) showVolumeRef.element, withCoPosition, coPositionId, resultListener);
            } else {//打开交易提醒
                boolean isShowUnit = false;
                String positionText = "";
                String confirmVolume;
                // For opening market and conditional-market orders the dialog also shows the
                // converted volumeRef in marginCoin as positionText, with the unit display on;
                // other orders show volumeRef directly as confirmVolume.
                if (orderType == 2 && isOpen) {
                    // The unit is the contracts label when getContractStatus is 0, otherwise the
                    // contract's multiplierCoin.
                    confirmVolume = volumeText + " " + (ConfigHelper.getContractStatus(AppHolder.INSTANCE.getContext()) == 0 ? activity.getResources().getString(R.string.sl_str_contracts_unit) : (contractJson == null ? null : contractJson.optString("multiplierCoin")));

                    positionText = (String) volumeRef.element + " " + (contractJson == null ? null : contractJson.optString("marginCoin"));
                    isShowUnit = true;

                } else if (orderType == 3 && ConfigHelper.getTriggerPriceType(AppHolder.INSTANCE.getContext()) == 1 && isOpen) {
                    confirmVolume = volumeText + " " + (ConfigHelper.getContractStatus(AppHolder.INSTANCE.getContext()) == 0 ? activity.getResources().getString(R.string.sl_str_contracts_unit) : (contractJson == null ? null : contractJson.optString("multiplierCoin")));
                    positionText = (String) volumeRef.element + " " + (contractJson == null ? null : contractJson.optString("marginCoin"));
                    isShowUnit = true;
                } else {
                    confirmVolume = (String) volumeRef.element + " " + (ConfigHelper.getContractStatus(AppHolder.INSTANCE.getContext()) == 0 ? activity.getResources().getString(R.string.sl_str_contracts_unit) : (contractJson == null ? null : contractJson.optString("multiplierCoin")));
                }


                // skipConfirmDialog only counts while the preference is on; it sends the same
                // values the dialog path would send.
                if (skipConfirmDialog) {//不显示交易对话框
                    placeOrder(this, activity, contractIdRef.element, positionType, (String) openCloseRef.element, (String) sideRef.element, priceTypeRef.element, leverage, (String) priceRef.element, (String) volumeRef.element, (String) multiplierRef.element, orderType, conditionRef.element, triggerPrice, modeRef.element, (String) showVolumeRef.element, withCoPosition, coPositionId, resultListener);
                } else {
                    // The pair name is looked up by optInt, while the request id comes from
                    // getInt, which throws a JSONException when the key is missing.
                    String pairsName = ConfigHelper.getPairName(activity, contractJson == null ? null : contractJson.optInt("id"));//获取交易对的名字
                    String confirmPrice = ((String) priceRef.element).equals("0") ? activity.getResources().getString(R.string.cl_tradeform_mprice) : ((String) priceRef.element + " " + (contractJson == null ? null : contractJson.optString("quote")));
                    // The dialog only collects the confirmation; the order is sent later from
                    // ConfirmListener.onConfirm with the holders built above.
                    CalculateDialog.INSTANCE.showOrderConfirmDialog(activity, color, confirmTitle, pairsName, confirmPrice, (triggerPrice + " " + (contractJson == null ? null : contractJson.optString("quote"))), costValue, confirmVolume, orderType, positionText, isShowUnit, new ConfirmListener(activity, contractIdRef, positionType, openCloseRef, sideRef, priceTypeRef, leverage, priceRef, volumeRef, multiplierRef, orderType, conditionRef, triggerPrice, modeRef, showVolumeRef, withCoPosition, coPositionId, resultListener));
                }
            }
        } catch (Throwable throwable) {
            // Any throwable, including a checked JSONException from getInt or the JSONObject
            // constructor, is rethrown as is, without wrapping.
            throw sneakyThrow(throwable);
        }

    }

    /**
     * 描述: 计算consumption的值
     *
     * @param volume 选中的仓位数量
     */
    public final String calculateAmountText(Context context, int contractId, String orderSide, EditText etDepositAmount, String volume, String openPrice, int scale) {

        // Mode 0 uses the inverse formula and gives the result in the base coin; modes 1 to 3 use
        // a linear price difference in marginCoin; any other mode or orderSide returns an empty
        // string.
        int mode = ConfigHelper.getContractType(context, contractId);//获取合约方向的模式
        JSONObject contractAllInfo = ConfigHelper.getContractJsonById(context, contractId);

        String multiplier = String.valueOf(contractAllInfo == null ? null : contractAllInfo.optString("multiplier"));//单张张数
        // The text of this field is read as the second price in the difference.
        String etDepositSellBaseAmount = etDepositAmount.getText().toString();//保证金基础币 ：如 btc
        // Only openPrice is formatted to scale; the text from the field is used as typed.
        String openPriceValue = BigDecimalUtils.formatPrice(openPrice, scale);
        String formulaText = "";
        switch (mode) {
            case 0:
                switch (orderSide) {
                    case "BUY"://买单
                        // BUY in mode 0 gives (1/open - 1/entered) × multiplier × volume, rounded
                        // to scale. For example, open 100, entered 200, multiplier 100 and volume
                        // 2 give (0.01 - 0.005) × 100 × 2 = 1 base.
                        formulaText = String.valueOf(BigDecimalUtils.formatDouble(Double.valueOf(BigDecimalUtils.round(String.valueOf(BigDecimalUtils.multiply(String.valueOf(BigDecimalUtils.multiply(String.valueOf(BigDecimalUtils
                                .sub(BigDecimalUtils.divide("1", openPriceValue), BigDecimalUtils.divide("1", etDepositSellBaseAmount))), multiplier)), volume)), scale)))) + " " +
                                (contractAllInfo == null ? null : contractAllInfo.optString("base"));
                        break;
                    case "SELL"://卖单
                        // SELL reverses the terms to (1/entered - 1/open).
                        formulaText = String.valueOf(BigDecimalUtils.formatDouble(Double.valueOf(BigDecimalUtils.round(String.valueOf(BigDecimalUtils.multiply(String.valueOf(BigDecimalUtils.multiply(String.valueOf(BigDecimalUtils
                                .sub(BigDecimalUtils.divide("1", etDepositSellBaseAmount), BigDecimalUtils.divide("1", openPriceValue))), multiplier)), volume)), scale)))) + " " +
                                (contractAllInfo == null ? null : contractAllInfo.optString("base"));
                        break;
                }
                break;
            case 1:
            case 2:
            case 3:
                switch (orderSide) {
                    case "BUY"://买单
                        // Linear BUY gives (entered - open) × multiplier × volume. For example,
                        // entered 110, open 100, multiplier 0.01 and volume 5 give 10 × 0.01 × 5 =
                        // 0.5 marginCoin before rounding to scale.
                        formulaText = String.valueOf(BigDecimalUtils.formatDouble(Double.valueOf(BigDecimalUtils.round(String.valueOf(BigDecimalUtils.multiply(String.valueOf(BigDecimalUtils.multiply(String.valueOf(BigDecimalUtils
                                .sub(etDepositSellBaseAmount, openPriceValue)), multiplier)), volume)), scale)))) + " " +
                                (contractAllInfo == null ? null : contractAllInfo.optString("marginCoin"));
                        break;
                    case "SELL"://卖单
                        // SELL uses (open - entered), so a lower entered price gives a positive
                        // result.
                        formulaText = String.valueOf(BigDecimalUtils.formatDouble(Double.valueOf(BigDecimalUtils.round(String.valueOf(BigDecimalUtils.multiply(String.valueOf(BigDecimalUtils.multiply(String.valueOf(BigDecimalUtils
                                .sub(openPriceValue, etDepositSellBaseAmount)), multiplier)), volume)), scale)))) + " " +
                                (contractAllInfo == null ? null : contractAllInfo.optString("marginCoin"));
                        break;
                }
                break;
        }

        return formulaText;
    }

    /**
     * The unchecked cast to the erased type T lets a checked throwable leave with no throws
     * clause. The RuntimeException return type only lets callers write throw at the call site,
     * since the method never returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
