/*
 * Response whose payload exposes a cate_list of Category entries through a getter; the class never
 * assigns the list.
 */
package com.meltazo.bean.resp;

import com.meltazo.bean.BaseData;
import com.meltazo.bean.BaseResp;
import com.meltazo.bean.Category;

import java.util.ArrayList;

public class GetCategoryListResp extends BaseResp<GetCategoryListResp.CategoryListData> {

    public class CategoryListData extends BaseData {

        /**
         * Has no initializer, so it is null rather than empty when nothing fills it.
         */
        private ArrayList<Category> cate_list;

        public ArrayList<Category> getCate_list() {
            return cate_list;
        }
    }

}
