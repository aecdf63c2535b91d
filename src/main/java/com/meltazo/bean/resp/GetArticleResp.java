/*
 * Response whose payload wraps a single ArticleItem under info and exposes it read-only.
 */
package com.meltazo.bean.resp;

import com.meltazo.bean.ArticleItem;
import com.meltazo.bean.BaseData;
import com.meltazo.bean.BaseResp;

public class GetArticleResp extends BaseResp<GetArticleResp.GetArticleData> {

    /**
     * An inner (non-static) class, so each instance needs an enclosing GetArticleResp.
     */
    public class GetArticleData extends BaseData {

        private ArticleItem info;

        public ArticleItem getInfo() {
            return info;
        }
    }

}
