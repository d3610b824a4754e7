/*
 * Holds one contract account's balances, kept as the decimal strings read from a JSON object, and
 * derives available, withdrawable and unrealised amounts from them. fromJson fills the fields.
 * Each derived getter then fetches the open positions for the account's coin_code from
 * ContractApi. For each position it looks up the contract and its ticker in ContractManager and
 * adds the long or short profit from ContractCalc. Positions whose contract or ticker has not
 * loaded yet are skipped, so the results can change once that data arrives. toJson and toString
 * write the stored fields back under the same keys.
 */
package com.selvolio.chainup.contract.data.bean;

import com.selvolio.chainup.contract.api2.ContractApi;
import com.selvolio.chainup.kline.cache.ContractManager;
import com.selvolio.chainup.swap.trade.calc.ContractCalc;
import com.selvolio.chainup.common.BigDecimalUtils;
import com.selvolio.chainup.common.NumberUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Balance fields are strings and are converted with BigDecimalUtils only when a derived value is
 * asked for, so the text received is what toJson writes back.
 */
public class ContractAccount {

    /**
     * 账户资金信息
     */
    private long account_id;
    private int contract_id;
    private String coin_code;
    private String freeze_vol;
    private String available_vol;
    private String cash_vol;
    private String realised_vol;
    private String earnings_vol;
    private String created_at;
    private String updated_at;

    /**
     * A null argument returns at once and keeps the current values. Missing keys give 0 for the
     * numeric fields and "" for the string fields, which are the org.json opt* defaults. coin_code
     * must be set, here or through setCoin_code, before the derived getters are used, because it
     * selects the positions they read.
     */
    public void fromJson(JSONObject jsObj) {

        if (jsObj == null) {
            return;
        }

        //账户标识
        this.account_id = jsObj.optLong("account_id");

        //合约ID
        this.contract_id = jsObj.optInt("contract_id");

        this.coin_code = jsObj.optString("coin_code");

        this.freeze_vol = jsObj.optString("freeze_vol");

        this.available_vol = jsObj.optString("available_vol");

        this.cash_vol = jsObj.optString("cash_vol");


        this.realised_vol = jsObj.optString("realised_vol");

        this.earnings_vol = jsObj.optString("earnings_vol");

        this.created_at = jsObj.optString("created_at");

        this.updated_at = jsObj.optString("updated_at");
    }

    public long getAccount_id() {
        return account_id;
    }

    public String getAvailable_vol() {
        return available_vol;
    }

    /**
     * Returns available_vol plus the net profit of positions with position_type 2, counting only a
     * net loss, and never returns less than 0. For example, available 100 with a long at -30 and a
     * short at +10 gives a sum of -20 and a result of 80. If the net sum were +10 instead, it
     * would be clamped to 0 and the result would be 100.
     */
    public double getAvailable_vol_real() {
        List<ContractPosition> pos = ContractApi.getInstance().getPositionsByCoin(coin_code);
        if (pos != null) {
            double sum = 0;
            for (int i = 0; i < pos.size(); i++) {
                ContractPosition one = pos.get(i);
                if (one == null) {
                    continue;
                }
                // Only positions with position_type 2 enter this sum; every other type is ignored.
                if (one.getPosition_type() == 2) {
                    Contract ct = ContractManager.getContract(one.getInstrument_id());
                    ContractTicker ticker = ContractManager.getTicker(one.getInstrument_id());
                    if (ct == null || ticker == null) {//还没有拉到数据
                        continue;
                    }

                    // Side 1 is priced with the long formula and side 2 with the short formula,
                    // using the ticker's fair price. Any other side adds nothing.
                    if (one.getSide() == 1) {
                        sum += ContractCalc.calcLongProfit(
                                one.getCur_qty(),
                                one.getAvg_cost_px(),
                                ticker.getFair_px(),
                                ct.getFace_value(),
                                ct.isReserve()
                        );

                    } else if (one.getSide() == 2) {

                        sum += ContractCalc.calcShortProfit(
                                one.getCur_qty(),
                                one.getAvg_cost_px(),
                                ticker.getFair_px(),
                                ct.getFace_value(),
                                ct.isReserve()
                        );
                    }

                }
            }

            // Clamping to at most 0 lets unrealised losses reduce the balance while unrealised
            // gains never raise it.
            sum = Math.min(0, sum);//盈利不参与

            return Math.max(BigDecimalUtils.scale(available_vol) + sum, 0);

        }

        // With no position list, the result is just available_vol, floored at 0.
        return Math.max(BigDecimalUtils.scale(available_vol), 0);
    }


    /**
     * Returns the smaller of available_vol and cash_vol minus max(0, freeze_vol minus
     * (realised_vol minus earnings_vol)). It then adds the loss-only sum for position_type 2
     * positions and floors the result at 0. For example, available 100, freeze 20, realised 15,
     * earnings 5 and cash 90 give 90 - (20 - 10) = 80 and min(100, 80) = 80. A -30 loss then
     * leaves 50.
     */
    public double getCanWithdraw() {

        NumberUtil.setPrecision(-1);

        double available_vol = BigDecimalUtils.scale(this.available_vol);

        double s1 = BigDecimalUtils.scale(this.freeze_vol);


        double s2 = BigDecimalUtils.subtractToDouble(this.realised_vol, this.earnings_vol);
        double s3 = BigDecimalUtils.subtract(s1, s2);
        // When realised minus earnings exceeds freeze_vol, the term is clamped to 0 rather than
        // going negative, so the cash-based limit can never rise above cash_vol.
        s3 = Math.max(0, s3);
        double s4 = BigDecimalUtils.scale(this.cash_vol);

        double s5 = BigDecimalUtils.subtract(s4, s3);

        // The withdrawable amount is capped by both available_vol and the cash-based limit,
        // whichever is lower.
        double canWithdraw = Math.min(available_vol, s5);
        List<ContractPosition> pos = ContractApi.getInstance().getPositionsByCoin(coin_code);
        if (pos != null) {
            double sum = 0;
            for (int i = 0; i < pos.size(); i++) {
                ContractPosition one = pos.get(i);
                if (one == null) {
                    continue;
                }
                if (one.getPosition_type() == 2) {
                    Contract ct = ContractManager.getContract(one.getInstrument_id());
                    ContractTicker ticker = ContractManager.getTicker(one.getInstrument_id());
                    if (ct == null || ticker == null) {//还没有拉到数据
                        continue;
                    }

                    if (one.getSide() == 1) {
                        sum += ContractCalc.calcLongProfit(
                                one.getCur_qty(),
                                one.getAvg_cost_px(),
                                ticker.getFair_px(),
                                ct.getFace_value(),
                                ct.isReserve()
                        );

                    } else if (one.getSide() == 2) {

                        sum += ContractCalc.calcShortProfit(
                                one.getCur_qty(),
                                one.getAvg_cost_px(),
                                ticker.getFair_px(),
                                ct.getFace_value(),
                                ct.isReserve()
                        );
                    }

                }
            }

            sum = Math.min(0, sum);//盈利不参与

            // Only a loss is applied here, since sum was clamped to at most 0 just above.
            canWithdraw += sum;
        }

        return Math.max(canWithdraw, 0);
    }

    public String getCash_vol() {
        return cash_vol;
    }

    public String getCoin_code() {
        return coin_code;
    }

    public int getContract_id() {
        return contract_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getEarnings_vol() {
        return earnings_vol;
    }

    public String getFreeze_vol() {
        return freeze_vol;
    }

    public String getRealised_vol() {
        return realised_vol;
    }

    /**
     * Unlike the other derived getters, this one skips only position_type 1, so every other type
     * is counted. It returns 0 when there is no position list; otherwise it returns the net sum
     * clamped to at most 0.
     */
    public double getUnrealised_vol() {
        List<ContractPosition> positions = ContractApi.getInstance().getPositionsByCoin(coin_code);
        if (positions != null) {
            double sum = 0;
            for (int i = 0; i < positions.size(); i++) {
                ContractPosition one = positions.get(i);
                if (one == null) {
                    continue;
                }

                // The contract and ticker are looked up before the type check, so positions of
                // type 1 still cause these lookups even though they are skipped right after.
                Contract ct = ContractManager.getContract(one.getInstrument_id());
                ContractTicker ticker = ContractManager.getTicker(one.getInstrument_id());
                if (ct == null || ticker == null) {//还没有拉到数据
                    continue;
                }

                if (one.getPosition_type() == 1) {//全仓不参与
                    continue;
                }

                if (one.getSide() == 1) {
                    sum += ContractCalc.calcLongProfit(
                            one.getCur_qty(),
                            one.getAvg_cost_px(),
                            ticker.getFair_px(),
                            ct.getFace_value(),
                            ct.isReserve()
                    );

                } else if (one.getSide() == 2) {

                    sum += ContractCalc.calcShortProfit(
                            one.getCur_qty(),
                            one.getAvg_cost_px(),
                            ticker.getFair_px(),
                            ct.getFace_value(),
                            ct.isReserve()
                    );
                }
            }
            // A net profit is reported as 0, so the result is always zero or negative.
            return Math.min(0, sum);//盈利不参与
        }


        return 0;
    }

    //只有逐仓参与计算
    public double getUnrealised_vol_real() {
        List<ContractPosition> pos = ContractApi.getInstance().getPositionsByCoin(coin_code);
        double sum = 0;
        if (pos != null) {
            for (int i = 0; i < pos.size(); i++) {
                ContractPosition one = pos.get(i);
                if (one == null) {
                    continue;
                }
                if (one.getPosition_type() == 2) {
                    Contract ct = ContractManager.getContract(one.getInstrument_id());
                    ContractTicker ticker = ContractManager.getTicker(one.getInstrument_id());
                    if (ct == null || ticker == null) {//还没有拉到数据
                        continue;
                    }

                    if (one.getSide() == 1) {
                        sum += ContractCalc.calcLongProfit(
                                one.getCur_qty(),
                                one.getAvg_cost_px(),
                                ticker.getFair_px(),
                                ct.getFace_value(),
                                ct.isReserve()
                        );

                    } else if (one.getSide() == 2) {

                        sum += ContractCalc.calcShortProfit(
                                one.getCur_qty(),
                                one.getAvg_cost_px(),
                                ticker.getFair_px(),
                                ct.getFace_value(),
                                ct.isReserve()
                        );
                    }

                }
            }
        }

        // Returned as is, gains included, unlike getUnrealised_vol and the balance getters.
        return sum;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setAccount_id(long account_id) {
        this.account_id = account_id;
    }

    public void setAvailable_vol(String available_vol) {
        this.available_vol = available_vol;
    }

    public void setCash_vol(String cash_vol) {
        this.cash_vol = cash_vol;
    }

    public void setCoin_code(String coin_code) {
        this.coin_code = coin_code;
    }

    public void setContract_id(int contract_id) {
        this.contract_id = contract_id;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setEarnings_vol(String earnings_vol) {
        this.earnings_vol = earnings_vol;
    }

    public void setFreeze_vol(String freeze_vol) {
        this.freeze_vol = freeze_vol;
    }

    public void setRealised_vol(String realised_vol) {
        this.realised_vol = realised_vol;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    /**
     * 将对象转换为json对象
     */
    public JSONObject toJson() {
        JSONObject jsObj = new JSONObject();

        try {
            jsObj.put("account_id", account_id);
            jsObj.put("contract_id", contract_id);
            jsObj.put("coin_code", coin_code);
            jsObj.put("freeze_vol", freeze_vol);
            jsObj.put("available_vol", available_vol);
            jsObj.put("cash_vol", cash_vol);
            jsObj.put("realised_vol", realised_vol);
            jsObj.put("earnings_vol", earnings_vol);
            jsObj.put("created_at", created_at);
            jsObj.put("updated_at", updated_at);
        } catch (JSONException e) {
        }

        return jsObj;
    }

    @Override
    public String toString() {

        JSONObject jsObj = this.toJson();
        if (jsObj == null) {
            return "";
        }

        return jsObj.toString();
    }

}
