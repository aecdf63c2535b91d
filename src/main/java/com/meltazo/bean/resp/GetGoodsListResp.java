/*
 * Response type for a goods listing. datas carries the goods list, and the hasmore flag sits on
 * the envelope itself, not inside datas.
 */
package com.meltazo.bean.resp;

import com.meltazo.bean.BaseData;
import com.meltazo.bean.BaseResp;
import com.meltazo.bean.Goods;

import java.util.List;

public class GetGoodsListResp extends BaseResp<GetGoodsListResp.GetGoodsData> {

    private boolean hasmore;

    public boolean hasmore() {
        return hasmore;
    }

    public static class GetGoodsData extends BaseData {
        private List<Goods> goods_list;

        public List<Goods> getGoods_list() {
            return goods_list;
        }
    }
}
