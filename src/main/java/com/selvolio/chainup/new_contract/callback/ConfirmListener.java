/*
 * Holds the order values that prepareOrder has already validated and converted, and hands them to
 * OrderSubmitter.placeOrder when the confirm dialog reports a confirmation. Most values arrive as
 * Kotlin Ref holders, not plain values, so onConfirm reads each element only when the user
 * confirms and casts the object holders to String. The plain int, boolean and String fields are
 * fixed when the listener is built.
 */
package com.selvolio.chainup.new_contract.callback;

import com.selvolio.chainup.base.BaseActivity;
import com.selvolio.chainup.ui.dialog.DialogHelper.ConfirmCallback;

import kotlin.jvm.internal.Ref;

public final class ConfirmListener implements ConfirmCallback {

     final BaseActivity activity;
     final Ref.IntRef contractIdRef;
     final String positionType;

     final Ref.ObjectRef openCloseRef;

     final Ref.ObjectRef sideRef;

     final Ref.IntRef priceTypeRef;

     final int leverage;

     final Ref.ObjectRef priceRef;

     final Ref.ObjectRef volumeRef;

     final Ref.ObjectRef multiplierRef;

     final int orderType;

     final Ref.BooleanRef conditionRef;

     final String triggerPrice;

     final Ref.IntRef modeRef;

     final Ref.ObjectRef showVolumeRef;

     final boolean withCoPosition;

     final String coPositionId;

     /**
      * Passed on to OrderCallback, whose onSuccess calls onRefresh after the success toast; it is
      * not called on failure.
      */
     final RefreshCallback resultListener;




     /**
      * The order of the fields matches placeOrder.
      */
     ConfirmListener(BaseActivity activity,
                     Ref.IntRef contractIdRef,
                     String positionType,
                     Ref.ObjectRef openCloseRef,
                     Ref.ObjectRef sideRef,
                     Ref.IntRef priceTypeRef,
                     int leverage,
                     Ref.ObjectRef priceRef,
                     Ref.ObjectRef volumeRef,
                     Ref.ObjectRef multiplierRef,
                     int orderType,
                     Ref.BooleanRef conditionRef,
                     String triggerPrice,
                     Ref.IntRef modeRef,
                     Ref.ObjectRef showVolumeRef,
                     boolean withCoPosition,
                     String coPositionId,
                     RefreshCallback resultListener) {

        this.activity = activity;
        this.contractIdRef = contractIdRef;
        this.positionType = positionType;
        this.openCloseRef = openCloseRef;
        this.sideRef = sideRef;
        this.priceTypeRef = priceTypeRef;
        this.leverage = leverage;
        this.priceRef = priceRef;
        this.volumeRef = volumeRef;
        this.multiplierRef = multiplierRef;
        this.orderType = orderType;
        this.conditionRef = conditionRef;
        this.triggerPrice = triggerPrice;
        this.modeRef = modeRef;
        this.showVolumeRef = showVolumeRef;
        this.withCoPosition = withCoPosition;
        this.coPositionId = coPositionId;
        this.resultListener = resultListener;

    }
    /**
     * 确认后提交订单
     */
    @Override
    public void onConfirm() {
        // Uses the shared OrderSubmitter.instance, so a confirmed order takes the same submit
        // path, with the same volume conversion, as an order sent without the dialog.
        OrderSubmitter.placeOrder(OrderSubmitter.instance, activity, contractIdRef.element, positionType, (String) openCloseRef.element, (String) sideRef.element,
                priceTypeRef.element,
                leverage, (String) priceRef.element, (String) volumeRef.element, (String) multiplierRef.element,
                orderType, conditionRef.element,
                triggerPrice, modeRef.element,
                (String) showVolumeRef.element, withCoPosition, coPositionId, resultListener);

    }

}
