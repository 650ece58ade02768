/*
 * Holds only a region for a request. The constructor derives accesskey from this class and the
 * access time that BaseParam set moments earlier.
 */
package com.pribevan.idongyang.params;

import com.pribevan.idongyang.utils.CommonUtils;

import java.util.List;

public class GetPCAParams extends BaseParam{
    /**
     * Java initialises the region field before this body runs, so region is still null while the
     * key is built.
     */
    public GetPCAParams(){
        List<String> params = CommonUtils.getParams(GetPCAParams.class);
        setAccesskey(CommonUtils.getAccessKey(getAccesstime(),params));
    }

    private String region;

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
