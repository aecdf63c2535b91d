/*
 * Response whose payload holds a home_list of ProjectHomeItem entries with both a getter and a
 * setter.
 */
package com.meltazo.bean.resp;

import com.meltazo.bean.BaseData;
import com.meltazo.bean.BaseResp;
import com.meltazo.bean.ProjectHomeItem;

import java.util.List;

public class ProjectHomeListResp extends BaseResp<ProjectHomeListResp.ProjectHomeListData> {

    /**
     * An inner (non-static) class, so each instance needs an enclosing ProjectListResp... rather,
     * an enclosing ProjectHomeListResp.
     */
    public class ProjectHomeListData extends BaseData {

        private List<ProjectHomeItem> home_list;

        public List<ProjectHomeItem> getHome_list() {
            return home_list;
        }

        /**
         * Swaps in the given list reference; no copy is made here.
         */
        public void setHome_list(List<ProjectHomeItem> home_list) {
            this.home_list = home_list;
        }
    }

}
