/*
 * Wraps one list of ItemForStarVip entries under recommend_list, storing and returning the same
 * list reference.
 */
package com.meltazo.entity;

import java.util.List;

public class DataForStarVip {
    private List<ItemForStarVip> recommend_list;

    public List<ItemForStarVip> getRecommend_list() {
        return recommend_list;
    }

    public void setRecommend_list(List<ItemForStarVip> recommend_list) {
        this.recommend_list = recommend_list;
    }
}
