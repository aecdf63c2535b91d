/*
 * Paged recommendation response in which login, hasmore and page_total sit on the response as
 * strings while the ItemForStarVip list is in the payload.
 */
package com.meltazo.bean.resp;

import com.meltazo.bean.BaseData;
import com.meltazo.bean.BaseResp;
import com.meltazo.entity.ItemForStarVip;

import java.util.List;

/**
 * 推荐列表
 */
public class MyRecommendResp extends BaseResp<MyRecommendResp.MyRecommendData> {

    private String login;     //string    =1表示不需要登录
    private String hasmore;     //string    = 1允许无限加载，反之不允许
    /**
     * Held as a String rather than an int as in the other paged responses, so callers must parse
     * it before comparing page numbers.
     */
    private String page_total;     //总共有多少页

    public String getLogin() {
        return login;
    }

    /**
     * Returns the raw string, so "1".equals(getHasmore()) also handles null.
     */
    public String getHasmore() {
        return hasmore;
    }

    public String getPage_total() {
        return page_total;
    }

    @Override
    public String toString() {
        // Appends the BaseResp string after the three paging fields.
        return "MyRecommendResp{" +
                "login='" + login + '\'' +
                "hasmore='" + hasmore + '\'' +
                "page_total='" + page_total + '\'' +
                "} " + super.toString();
    }

    public static class MyRecommendData extends BaseData {

        /**
         * Has no initializer, so it is null until it is set through the setter or populated from
         * outside.
         */
        private List<ItemForStarVip> recommend_list; // list 大V列表

        public List<ItemForStarVip> getRecommend_list() {
            return recommend_list;
        }

        /**
         * Replaces the list reference wholesale and does not merge with existing entries.
         */
        public void setRecommend_list(List<ItemForStarVip> recommend_list) {
            this.recommend_list = recommend_list;
        }
    }
}
