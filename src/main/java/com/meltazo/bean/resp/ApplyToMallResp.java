/*
 * Binds the generic BaseResp to plain BaseData and adds no fields of its own.
 */
package com.meltazo.bean.resp;

import com.meltazo.bean.BaseData;
import com.meltazo.bean.BaseResp;

public class ApplyToMallResp extends BaseResp<BaseData> {
}
