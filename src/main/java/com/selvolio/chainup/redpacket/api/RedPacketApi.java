package com.selvolio.chainup.redpacket.api;

import com.selvolio.chainup.net.api.HttpResult;
import com.selvolio.chainup.new_version.redpackage.bean.CreateRedPacketResult;
import com.selvolio.chainup.new_version.redpackage.bean.GrantRecord;
import com.selvolio.chainup.new_version.redpackage.bean.GrantRecordInfo;
import com.selvolio.chainup.new_version.redpackage.bean.GrantRecordList;
import com.selvolio.chainup.new_version.redpackage.bean.ReceiveRecord;
import com.selvolio.chainup.new_version.redpackage.bean.ReceiveRecordList;
import com.selvolio.chainup.new_version.redpackage.bean.RedPacketIndex;

import h.b.g_2;

import j.d0;

import m.z.a;
import m.z.o;

/**
 * 红包
 */
public interface RedPacketApi {

    //首页api
    @o("red_packet/index")
    g_2<HttpResult<RedPacketIndex>> index(@a d0 body);

    //获取红包详情api
    @o("red_packet/grant_record_info")
    g_2<HttpResult<GrantRecordInfo>> grantRecordInfo(@a d0 body);

    //发出红包api
    @o("red_packet/grant_record")
    g_2<HttpResult<GrantRecord>> grantRecord(@a d0 body);

    //发出红包列表api
    @o("red_packet/grant_record_list")
    g_2<HttpResult<GrantRecordList>> grantRecordList(@a d0 body);

    //付款api
    @o("red_packet/toPay")
    g_2<HttpResult<Object>> toPay(@a d0 body);

    //领取红包api
    @o("red_packet/receive_record")
    g_2<HttpResult<ReceiveRecord>> receiveRecord(@a d0 body);

    //已领取的红包列表api
    @o("red_packet/receive_record_list")
    g_2<HttpResult<ReceiveRecordList>> receiveRecordList(@a d0 body);

    //创建红包api
    @o("red_packet/create_new")
    g_2<HttpResult<CreateRedPacketResult>> createNew(@a d0 body);
}
