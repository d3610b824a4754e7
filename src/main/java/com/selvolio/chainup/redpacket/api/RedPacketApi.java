package com.selvolio.chainup.redpacket.api;

import com.selvolio.chainup.net.api.HttpResult;
import com.selvolio.chainup.new_version.redpackage.bean.CreateRedPacketResult;
import com.selvolio.chainup.new_version.redpackage.bean.GrantRecord;
import com.selvolio.chainup.new_version.redpackage.bean.GrantRecordInfo;
import com.selvolio.chainup.new_version.redpackage.bean.GrantRecordList;
import com.selvolio.chainup.new_version.redpackage.bean.ReceiveRecord;
import com.selvolio.chainup.new_version.redpackage.bean.ReceiveRecordList;
import com.selvolio.chainup.new_version.redpackage.bean.RedPacketIndex;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 红包
 */
public interface RedPacketApi {

    //首页api
    @POST("red_packet/index")
    Observable<HttpResult<RedPacketIndex>> index(@Body RequestBody body);

    //获取红包详情api
    @POST("red_packet/grant_record_info")
    Observable<HttpResult<GrantRecordInfo>> grantRecordInfo(@Body RequestBody body);

    //发出红包api
    @POST("red_packet/grant_record")
    Observable<HttpResult<GrantRecord>> grantRecord(@Body RequestBody body);

    //发出红包列表api
    @POST("red_packet/grant_record_list")
    Observable<HttpResult<GrantRecordList>> grantRecordList(@Body RequestBody body);

    //付款api
    @POST("red_packet/toPay")
    Observable<HttpResult<Object>> toPay(@Body RequestBody body);

    //领取红包api
    @POST("red_packet/receive_record")
    Observable<HttpResult<ReceiveRecord>> receiveRecord(@Body RequestBody body);

    //已领取的红包列表api
    @POST("red_packet/receive_record_list")
    Observable<HttpResult<ReceiveRecordList>> receiveRecordList(@Body RequestBody body);

    //创建红包api
    @POST("red_packet/create_new")
    Observable<HttpResult<CreateRedPacketResult>> createNew(@Body RequestBody body);
}
