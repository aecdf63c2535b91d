/*
 * Binds BaseResp to plain BaseData; it declares no fields of its own.
 */
package com.meltazo.bean.resp;

import com.meltazo.bean.BaseData;
import com.meltazo.bean.BaseResp;

public class DelMallBannerResp extends BaseResp<BaseData> {
}
