package com.meltazo.bean.resp;

import com.meltazo.bean.BaseData;
import com.meltazo.bean.BaseResp;

/**
 * 空响应，无data返回即可使用该类
 */
public class EmptyResp extends BaseResp<BaseData> {
}
