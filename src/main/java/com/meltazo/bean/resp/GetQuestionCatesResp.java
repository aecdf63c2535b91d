/*
 * Response whose payload exposes a cate_list of QuestionCate entries through a getter only.
 */
package com.meltazo.bean.resp;

import com.meltazo.bean.BaseData;
import com.meltazo.bean.BaseResp;
import com.meltazo.bean.QuestionCate;

import java.util.ArrayList;

public class GetQuestionCatesResp extends BaseResp<GetQuestionCatesResp.GetQuestionCatesData> {

    public class GetQuestionCatesData extends BaseData {

        /**
         * Has no initializer, so callers should expect null when nothing fills it.
         */
        private ArrayList<QuestionCate> cate_list;

        public ArrayList<QuestionCate> getCate_list() {
            return cate_list;
        }
    }

}
