/*
 * Response whose payload wraps one ProjectBean under detail and exposes it read-only.
 */
package com.meltazo.bean.resp;

import com.meltazo.bean.BaseData;
import com.meltazo.bean.BaseResp;
import com.meltazo.bean.ProjectBean;

public class GetProjectDetailResp extends BaseResp<GetProjectDetailResp.GetProjectDetailData> {

    /**
     * An inner (non-static) class, so each instance is bound to an enclosing GetProjectDetailResp.
     */
    public class GetProjectDetailData extends BaseData {

        private ProjectBean detail;

        public ProjectBean getDetail() {
            return detail;
        }
    }

}
