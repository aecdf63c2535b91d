/*
 * Paged response that holds hasmore and page_total on the response while the ProjectBean list
 * lives in the payload, so callers read paging and items from two levels.
 */
package com.meltazo.bean.resp;

import com.meltazo.bean.BaseData;
import com.meltazo.bean.BaseResp;
import com.meltazo.bean.ProjectBean;

import java.util.List;

public class GetHouseListResp extends BaseResp<GetHouseListResp.GetJoinInProjectListData> {

    private String hasmore; // string 是否还有更多，0-否，1-是
    private int page_total; //  int 一共有多少页

    /**
     * Returns the raw string, so comparing with "1".equals(...) avoids a null dereference.
     */
    public String getHasmore() {
        return hasmore;
    }

    /**
     * Returns 0 if the value was never set.
     */
    public int getPage_total() {
        return page_total;
    }

    public static class GetJoinInProjectListData extends BaseData {
        /**
         * There is no initializer, so it is null, not empty, when absent.
         */
        private List<ProjectBean> project_list;


        public List<ProjectBean> getProject_list() {
            return project_list;
        }
    }

}
