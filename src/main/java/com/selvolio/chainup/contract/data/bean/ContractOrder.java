/*
 * Models one contract order and moves it between three forms: server JSON (fromJson/toJson),
 * Android Parcels (the Parcel constructor and writeToParcel), and plain getters and setters. A few
 * members derive values rather than just store them: getLife_cycle, getLogicPositionType,
 * isForceClose, isLatestItem, BTR and setStopProfitAndLoss. getLogicPositionType is the only one
 * that also reads shared state, through the contract cache in ContractManager. The Parcel
 * constructor and writeToParcel must list fields in the same order and with the same types. imr
 * and mmr are not read from JSON, so they hold values only after a setter call or a Parcel round
 * trip.
 */
package com.selvolio.chainup.contract.data.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.selvolio.chainup.kline.cache.ContractManager;
import com.selvolio.chainup.common.BigDecimalUtils;
import com.selvolio.chainup.common.DateUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ContractOrder implements Parcelable {
    public static final int ORDER_ERRNO_NOERR = 0;
    public static final int ORDER_ERRNO_CANCEL = 1;
    /**
     * 超时
     */
    public static final int ORDER_ERRNO_TIMEOUT = 2;
    /**
     * 资产错误
     */
    public static final int ORDER_ERRNO_ASSETS = 3;
    public static final int ORDER_STATE_APPROVAL = 1;
    public static final int ORDER_STATE_ENTRUST = 2;
    public static final int ORDER_STATE_FINISH = 4;
    public static final int ORDER_PART_FILLED = 4;
    /**
     * 普通
     */
    public static final int ORDER_CATEGORY_NORMAL = 1;
    /**
     * 市价
     */
    public static final int ORDER_CATEGORY_MARKET = 2;
    /**
     * 开多
     */
    public static final int CONTRACT_ORDER_WAY_BUY_OPEN_LONG = 1;
    /**
     * 平空
     */
    public static final int CONTRACT_ORDER_WAY_BUY_CLOSE_SHORT = 2;
    /**
     * 平多
     */
    public static final int CONTRACT_ORDER_WAY_SELL_CLOSE_LONG = 3;
    /**
     * 开空
     */
    public static final int CONTRACT_ORDER_WAY_SELL_OPEN_SHORT = 4;
    /**
     * Used as a bit set: isForceClose tests the 0x80, 0x100 and 0x200 bits rather than comparing
     * the whole value.
     */
    private int category;
    private String make_fee;
    private String take_fee;
    private String created_at;
    private String finished_at;
    private String origin;
    private int status;
    private long oid;
    private int instrument_id;
    private String px;
    private String qty;
    private String avg_px;
    private String cum_qty;
    /**
     * Holds one of the CONTRACT_ORDER_WAY_* values, which BTR and getLogicPositionType branch on.
     */
    private int side;
    private int errno;
    private String mfr;
    private String tfr;
    private String self_mfr;
    private String self_tfr;
    private String imr;//逐仓开仓需要的保证金比例
    private String mmr;//维持保证金
    private int position_type;
    private int leverage;
    private long nonce;
    private long pid;
    private long custom_id;
    private int trigger_type;
    private int trend;
    private String exec_px;
    private int life_cycle;
    private int cycle;
    private int time_in_force;
    private int type;
    private String updated_at;

    /**
     * Bit field set by setStopProfitAndLoss: 1 means a profit price is set, 2 means a loss price
     * is set, and 3 means both.
     */
    private int with_mission;
    private int profit_price_type;
    private String profit_price;
    private String profit_ex_price;
    private int profit_category;
    private int loss_price_type;
    private String loss_price;
    private String loss_ex_price;
    private int loss_category;
    /**
     * Android calls this to rebuild orders from a Parcel, through the protected constructor.
     */
    public static final Creator<ContractOrder> CREATOR = new Creator<ContractOrder>() {
        @Override
        public ContractOrder createFromParcel(Parcel source) {
            return new ContractOrder(source);
        }

        @Override
        public ContractOrder[] newArray(int size) {
            return new ContractOrder[size];
        }
    };

    /**
     * For every side except open-long, returns the value from scale(tfr) multiplied by the value
     * from addToDouble("1", imr), formatted as text. For open-long it returns tfr unchanged. imr
     * comes only from setImr or a Parcel, so it must be set before this is called on the other
     * sides.
     */
    public String BTR() {

        // The pattern uses no grouping separator and keeps at most 11 fraction digits, dropping
        // trailing zeros, so 2.50 becomes "2.5" and 12345 stays "12345". The English symbols keep
        // '.' as the decimal mark whatever the device locale.
        DecimalFormat format = new DecimalFormat("###################.###########", new DecimalFormatSymbols(Locale.ENGLISH));
        if (getSide() != ContractOrder.CONTRACT_ORDER_WAY_BUY_OPEN_LONG) {
            return format.format(BigDecimalUtils.multiply(BigDecimalUtils.scale(getTfr()), BigDecimalUtils.addToDouble("1",getImr())));
        }
        return getTfr();
    }
    public ContractOrder() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. If a field is added, moved or
     * retyped in one place without the other, every later field is misread.
     */
    protected ContractOrder(Parcel in) {
        this.oid = in.readLong();
        this.instrument_id = in.readInt();
        this.px = in.readString();
        this.qty = in.readString();
        this.avg_px = in.readString();
        this.cum_qty = in.readString();
        this.side = in.readInt();
        this.category = in.readInt();
        this.make_fee = in.readString();
        this.take_fee = in.readString();
        this.origin = in.readString();
        this.status = in.readInt();
        this.created_at = in.readString();
        this.finished_at = in.readString();
        this.errno = in.readInt();
        this.mfr = in.readString();
        this.tfr = in.readString();
        this.self_mfr = in.readString();
        this.self_tfr = in.readString();
        this.imr = in.readString();
        this.mmr = in.readString();
        this.position_type = in.readInt();
        this.leverage = in.readInt();
        this.nonce = in.readLong();
        this.pid = in.readLong();
        this.custom_id = in.readLong();
        this.trigger_type = in.readInt();
        this.trend = in.readInt();
        this.exec_px = in.readString();
        this.life_cycle = in.readInt();
        this.cycle = in.readInt();
        this.time_in_force = in.readInt();
        this.type = in.readInt();
        this.updated_at = in.readString();
        this.with_mission = in.readInt();
        this.profit_price_type = in.readInt();
        this.profit_price = in.readString();
        this.profit_ex_price = in.readString();
        this.profit_category = in.readInt();
        this.loss_price_type = in.readInt();
        this.loss_price = in.readString();
        this.loss_ex_price = in.readString();
        this.loss_category = in.readInt();
    }

    /**
     * A null argument leaves every field untouched. Otherwise each key is read with opt*, so a
     * missing key gives "" for strings and 0 (or 0L) for numbers instead of throwing. imr and mmr
     * are not among the keys read, so they keep their earlier values.
     */
    public void fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        this.oid = jsonObject.optLong("oid");
        this.instrument_id = jsonObject.optInt("instrument_id");
        this.px = jsonObject.optString("px");
        this.qty = jsonObject.optString("qty");
        this.avg_px = jsonObject.optString("avg_px");
        this.cum_qty = jsonObject.optString("cum_qty");
        this.side = jsonObject.optInt("side");
        this.category = jsonObject.optInt("category");
        this.make_fee = jsonObject.optString("make_fee");
        this.take_fee = jsonObject.optString("take_fee");
        this.origin = jsonObject.optString("origin");
        this.status = jsonObject.optInt("status");
        this.created_at = jsonObject.optString("created_at");
        this.finished_at = jsonObject.optString("finished_at");
        this.errno = jsonObject.optInt("errno");

        this.position_type = jsonObject.optInt("position_type");
        this.leverage = jsonObject.optInt("leverage");
        this.nonce = jsonObject.optLong("nonce");
        this.pid = jsonObject.optLong("pid");
        this.custom_id = jsonObject.optLong("custom_id");
        this.trigger_type = jsonObject.optInt("trigger_type");
        this.trend = jsonObject.optInt("trend");
        this.exec_px = jsonObject.optString("exec_px");
        this.life_cycle = jsonObject.optInt("life_cycle");
        this.cycle = jsonObject.optInt("cycle");
        this.time_in_force = jsonObject.optInt("time_in_force");
        this.mfr = jsonObject.optString("mfr");
        this.tfr = jsonObject.optString("tfr");
        this.self_mfr = jsonObject.optString("self_mfr");
        this.self_tfr = jsonObject.optString("self_tfr");
        this.updated_at = jsonObject.optString("updated_at");
        this.type = jsonObject.optInt("type");
        this.with_mission = jsonObject.optInt("with_mission");
        this.profit_price_type = jsonObject.optInt("profit_price_type");
        this.profit_price = jsonObject.optString("profit_price");
        this.profit_ex_price = jsonObject.optString("profit_ex_price");
        this.profit_category = jsonObject.optInt("profit_category");
        this.loss_category = jsonObject.optInt("loss_category");
        this.loss_price = jsonObject.optString("loss_price");
        this.loss_ex_price = jsonObject.optString("loss_ex_price");
        this.loss_price_type = jsonObject.optInt("loss_price_type");
    }

    public String getAvg_px() {
        return avg_px;
    }

    public int getCategory() {
        return category;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getCum_qty() {
        return cum_qty;
    }

    public long getCustom_id() {
        return custom_id;
    }

    public int getCycle() {
        return cycle;
    }


    public int getErrno() {
        return errno;
    }

    public String getExec_px() {
        return exec_px;
    }

    public String getFinished_at() {
        return finished_at;
    }

    public String getImr() {
        return imr;
    }

    public int getInstrument_id() {
        return instrument_id;
    }

    public int getLeverage() {
        return leverage;
    }

    /**
     * A life_cycle of 0 is treated as unset and falls back to cycle. For example, JSON with
     * life_cycle 0 and cycle 7 gives 7.
     */
    public int getLife_cycle() {
        return life_cycle == 0 ? cycle : life_cycle;
    }

    /**
     * Maps side to 1 or 2, and the contract's isReserve flag flips the mapping. On a non-reserve
     * contract, open-long and close-short give 1 and every other side gives 2. On a reserve
     * contract, side 3 (close-long) gives 1.
     */
    public int getLogicPositionType() {

        Contract model = ContractManager.getContract(instrument_id);
        // When the contract is not in the ContractManager cache, the answer defaults to 1 whatever
        // the side.
        if (model == null) return 1;

        if (model.isReserve() == false) {
            if (side == CONTRACT_ORDER_WAY_BUY_OPEN_LONG || side == CONTRACT_ORDER_WAY_BUY_CLOSE_SHORT)
                return 1;
            return 2;
        } else {
            if (side == CONTRACT_ORDER_WAY_BUY_OPEN_LONG || side == CONTRACT_ORDER_WAY_BUY_CLOSE_SHORT)
                return 2;
            return 1;
        }

    }

    public int getLoss_category() {
        return loss_category;
    }

    public String getLoss_ex_price() {
        return loss_ex_price;
    }

    public String getLoss_price() {
        return loss_price;
    }

    public int getLoss_price_type() {
        return loss_price_type;
    }

    public String getMake_fee() {
        return make_fee;
    }

    public String getMfr() {
        return mfr;
    }

    public String getMmr() {
        return mmr;
    }

    public long getNonce() {
        return nonce;
    }

    public long getOid() {
        return oid;
    }

    public String getOrigin() {
        return origin;
    }

    public long getPid() {
        return pid;
    }

    public int getPosition_type() {
        return position_type;
    }

    public int getProfit_category() {
        return profit_category;
    }

    public String getProfit_ex_price() {
        return profit_ex_price;
    }

    public String getProfit_price() {
        return profit_price;
    }

    public int getProfit_price_type() {
        return profit_price_type;
    }

    public String getPx() {
        return px;
    }

    public String getQty() {
        return qty;
    }

    public String getSelf_mfr() {
        return self_mfr;
    }

    public String getSelf_tfr() {
        return self_tfr;
    }

    public int getSide() {
        return side;
    }

    public int getStatus() {
        return status;
    }

    public String getTake_fee() {
        return take_fee;
    }

    public String getTfr() {
        return tfr;
    }

    public int getTime_in_force() {
        return time_in_force;
    }

    public int getTrend() {
        return trend;
    }

    public int getTrigger_type() {
        return trigger_type;
    }

    public int getType() {
        return type;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public int getWith_mission() {
        return with_mission;
    }

    /**
     * Checks three category bits in order. 0x80 or 0x100 alone is enough. 0x200 counts only when
     * take_fee is positive after scale. So 0x280 is true from the first test, while 0x200 with a
     * zero fee is false.
     */
    public boolean isForceClose() {

        //actively liquidate
        if ((this.category & 0x80) > 0)
            return true;

        //Delisting Closing
        if ((this.category & 0x100) > 0)
            return true;

        // Unlike the two bits above, this bit depends on the fee value as well as the category.
        if ((this.category & 0x200) > 0) {
            // 被系统管理平仓(手续费不为零,按照隐藏中立仓处理)
            if (BigDecimalUtils.scale(take_fee) > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true when no time is given, or when the given time parses to a value no earlier than
     * updated_at. Equal times count as latest, so an update with the same timestamp is not treated
     * as stale.
     */
    public boolean isLatestItem(String time){
        return TextUtils.isEmpty(time) || DateUtils.parseTimestamp(time) >= DateUtils.parseTimestamp(updated_at);
    }
    public void setAvg_px(String avg_px) {
        this.avg_px = avg_px;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setCum_qty(String cum_qty) {
        this.cum_qty = cum_qty;
    }

    public void setCustom_id(long custom_id) {
        this.custom_id = custom_id;
    }

    public void setCycle(int cycle) {
        this.cycle = cycle;
    }


    public void setErrno(int errno) {
        this.errno = errno;
    }

    public void setExec_px(String exec_px) {
        this.exec_px = exec_px;
    }

    public void setFinished_at(String finished_at) {
        this.finished_at = finished_at;
    }

    public void setImr(String imr) {
        this.imr = imr;
    }

    public void setInstrument_id(int instrument_id) {
        this.instrument_id = instrument_id;
    }

    public void setLeverage(int leverage) {
        this.leverage = leverage;
    }

    /**
     * Also copies the value into cycle, so both fields agree after this call. That affects both
     * getLife_cycle and the separate life_cycle and cycle entries written by toJson and
     * writeToParcel.
     */
    public void setLife_cycle(int life_cycle) {
        this.life_cycle = life_cycle;
        this.cycle = this.life_cycle;
    }

    public void setLoss_category(int loss_category) {
        this.loss_category = loss_category;
    }

    public void setLoss_ex_price(String loss_ex_price) {
        this.loss_ex_price = loss_ex_price;
    }

    public void setLoss_price(String loss_price) {
        this.loss_price = loss_price;
    }

    public void setLoss_price_type(int loss_trigger_price_type) {
        this.loss_price_type = loss_trigger_price_type;
    }

    public void setMake_fee(String make_fee) {
        this.make_fee = make_fee;
    }

    public void setMfr(String mfr) {
        this.mfr = mfr;
    }

    public void setMmr(String mmr) {
        this.mmr = mmr;
    }

    public void setNonce(long nonce) {
        this.nonce = nonce;
    }

    public void setOid(long oid) {
        this.oid = oid;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public void setPosition_type(int position_type) {
        this.position_type = position_type;
    }

    public void setProfit_category(int profit_category) {
        this.profit_category = profit_category;
    }

    public void setProfit_ex_price(String profit_ex_price) {
        this.profit_ex_price = profit_ex_price;
    }

    public void setProfit_price(String profit_price) {
        this.profit_price = profit_price;
    }

    public void setProfit_price_type(int profit_trigger_price_type) {
        this.profit_price_type = profit_trigger_price_type;
    }

    public void setPx(String px) {
        this.px = px;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public void setSelf_mfr(String self_mfr) {
        this.self_mfr = self_mfr;
    }

    public void setSelf_tfr(String self_tfr) {
        this.self_tfr = self_tfr;
    }

    public void setSide(int side) {
        this.side = side;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTake_fee(String take_fee) {
        this.take_fee = take_fee;
    }

    public void setTfr(String tfr) {
        this.tfr = tfr;
    }

    public void setTime_in_force(int time_in_force) {
        this.time_in_force = time_in_force;
    }

    public void setTrend(int trend) {
        this.trend = trend;
    }

    public void setTrigger_type(int trigger_type) {
        this.trigger_type = trigger_type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setWith_mission(int with_mission) {
        this.with_mission = with_mission;
    }


    /**
     * Rebuilds with_mission from nothing on each call. A profit price alone gives 1, a loss price
     * alone gives 2, and both give 3. A price argument that is empty leaves its old field value in
     * place, so only with_mission shows which prices are active.
     */
    public void setStopProfitAndLoss(String profit_price, String loss_price) {

        this.with_mission = 0;
        // When both prices are empty, with_mission stays 0 and the price types and categories keep
        // their previous values.
        if (TextUtils.isEmpty(profit_price) && TextUtils.isEmpty(loss_price))
            return;

        if (!TextUtils.isEmpty(profit_price)) {
            this.profit_price = profit_price;
            this.with_mission += 1;
        }

        if (!TextUtils.isEmpty(loss_price)) {
            this.loss_price = loss_price;
            this.with_mission += 2;
        }

        // These four assignments run whenever at least one price is given, and they set both the
        // profit and loss settings even if only one side was supplied.
        this.profit_price_type = 1; //Market Price
        this.loss_price_type = 1; //Market Price

        this.profit_category = ORDER_CATEGORY_MARKET; //Market Price
        this.loss_category = ORDER_CATEGORY_MARKET; //Market Price

    }

    /**
     * Writes the same keys fromJson reads, plus a fixed client_id literal that no field holds. imr
     * and mmr are not written. On Android's org.json, putting a null string removes the key, so
     * string fields that were never set are left out.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // A JSONException is swallowed here, so the caller may get a partly filled object but
        // never null.
        try {
            json.put("oid", this.oid);
            json.put("instrument_id", this.instrument_id);
            json.put("px", this.px);
            json.put("qty", this.qty);
            json.put("avg_px", this.avg_px);
            json.put("cum_qty", this.cum_qty);
            json.put("side", this.side);
            json.put("category", this.category);
            json.put("make_fee", this.make_fee);
            json.put("take_fee", this.take_fee);
            json.put("origin", this.origin);
            json.put("status", this.status);
            json.put("created_at", this.created_at);
            json.put("finished_at", this.finished_at);
            json.put("errno", this.errno);

            json.put("position_type", this.position_type);
            json.put("leverage", this.leverage);
            json.put("nonce", this.nonce);
            json.put("pid", this.pid);
            json.put("client_id", 111);
            json.put("custom_id", this.custom_id);
            json.put("trigger_type", this.trigger_type);
            json.put("trend", this.trend);
            json.put("exec_px", this.exec_px);
            json.put("life_cycle", this.life_cycle);
            json.put("cycle", this.cycle);
            json.put("time_in_force", this.time_in_force);
            json.put("mfr", this.mfr);
            json.put("tfr", this.tfr);
            json.put("self_mfr", this.self_mfr);
            json.put("self_tfr", this.self_tfr);
            json.put("updated_at", this.updated_at);
            json.put("type", this.type);
            json.put("with_mission", this.with_mission);
            json.put("profit_price_type", this.profit_price_type);
            json.put("profit_price", this.profit_price);
            json.put("profit_ex_price", this.profit_ex_price);
            json.put("profit_category", this.profit_category);
            json.put("loss_category", this.loss_category);
            json.put("loss_price", this.loss_price);
            json.put("loss_ex_price", this.loss_ex_price);
            json.put("loss_price_type", this.loss_price_type);

        } catch (JSONException e) {

        }
        return json;
    }

    @Override
    public String toString() {
        JSONObject json = toJson();
        return json == null ? "" : json.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must match the read order in the Parcel constructor field for field, including imr and mmr,
     * which JSON does not carry.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.oid);
        dest.writeInt(this.instrument_id);
        dest.writeString(this.px);
        dest.writeString(this.qty);
        dest.writeString(this.avg_px);
        dest.writeString(this.cum_qty);
        dest.writeInt(this.side);
        dest.writeInt(this.category);
        dest.writeString(this.make_fee);
        dest.writeString(this.take_fee);
        dest.writeString(this.origin);
        dest.writeInt(this.status);
        dest.writeString(this.created_at);
        dest.writeString(this.finished_at);
        dest.writeInt(this.errno);
        dest.writeString(this.mfr);
        dest.writeString(this.tfr);
        dest.writeString(this.self_mfr);
        dest.writeString(this.self_tfr);
        dest.writeString(this.imr);
        dest.writeString(this.mmr);
        dest.writeInt(this.position_type);
        dest.writeInt(this.leverage);
        dest.writeLong(this.nonce);
        dest.writeLong(this.pid);
        dest.writeLong(this.custom_id);
        dest.writeInt(this.trigger_type);
        dest.writeInt(this.trend);
        dest.writeString(this.exec_px);
        dest.writeInt(this.life_cycle);
        dest.writeInt(this.cycle);
        dest.writeInt(this.time_in_force);
        dest.writeInt(this.type);
        dest.writeString(this.updated_at);
        dest.writeInt(this.with_mission);
        dest.writeInt(this.profit_price_type);
        dest.writeString(this.profit_price);
        dest.writeString(this.profit_ex_price);
        dest.writeInt(this.profit_category);
        dest.writeInt(this.loss_price_type);
        dest.writeString(this.loss_price);
        dest.writeString(this.loss_ex_price);
        dest.writeInt(this.loss_category);
    }
}
