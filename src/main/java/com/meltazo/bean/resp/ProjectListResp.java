/*
 * Paged project response: a boolean hasmore and an int page_total sit on the response, while the
 * ProjectBean list sits in the payload and starts out empty.
 */
package com.meltazo.bean.resp;

import com.meltazo.bean.BaseData;
import com.meltazo.bean.BaseResp;
import com.meltazo.bean.ProjectBean;

import java.util.ArrayList;
import java.util.List;

public class ProjectListResp extends BaseResp<ProjectListResp.ProjectListRespData> {
    /**
     * A boolean here, unlike the "0"/"1" strings in other paged responses, so it reads false when
     * never set.
     */
    private boolean hasmore;
    private int page_total;

    /**
     * The accessor is named hasmore() rather than following the get/is pattern, so callers must
     * use this exact name.
     */
    public boolean hasmore() {
        return hasmore;
    }

    /**
     * Returns 0 if the value was never set.
     */
    public int getPage_total(){
        return page_total;
    }

    @Override
    public String toString() {
        return "ProjectListResp{" +
                "hasmore=" + hasmore +
                ", page_total=" + page_total +
                "} " + super.toString();
    }

    public static class ProjectListRespData extends BaseData {
        /**
         * Initialized empty, so a fresh payload returns an empty list rather than null.
         */
        private List<ProjectBean> project_list = new ArrayList<>();

        public List<ProjectBean> getProject_list() {
            return project_list;
        }

        @Override
        public String toString() {
            return "ProjectListRespData{" +
                    "project_list=" + project_list +
                    "} " + super.toString();
        }
    }
}
