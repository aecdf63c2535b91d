package com.meltazo.bean.resp;

import com.meltazo.bean.BaseResp;

/**
 * Types the payload as Object, so data is read only as an untyped value.
 */
public class JoinAsAgentResp extends BaseResp<Object> {
}
