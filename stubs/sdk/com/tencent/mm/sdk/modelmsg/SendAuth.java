/*
 * Stand-in for the WeChat SDK (old com.tencent.mm.sdk): the WeChat sign-in request and its answer
 * (code and the request's state, plus BaseResp's errCode and openId). Not the real SDK.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuth {

    public static class Req extends BaseReq {

        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {

        public String code;
        public String state;
    }
}
