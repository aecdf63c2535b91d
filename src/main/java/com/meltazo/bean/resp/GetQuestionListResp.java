/*
 * Response whose payload exposes a list of ArticleItem entries, read-only through getList.
 */
package com.meltazo.bean.resp;

import com.meltazo.bean.ArticleItem;
import com.meltazo.bean.BaseData;
import com.meltazo.bean.BaseResp;

import java.util.ArrayList;

public class GetQuestionListResp extends BaseResp<GetQuestionListResp.GetQuestionListData> {

    public class GetQuestionListData extends BaseData {

        /**
         * Has no initializer, so it is null until assigned from outside the class.
         */
        private ArrayList<ArticleItem> list;

        public ArrayList<ArticleItem> getList() {
            return list;
        }
    }

}
