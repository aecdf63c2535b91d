/*
 * Response whose payload exposes a type_list of AreaOilCard entries through a getter only; nothing
 * in the class assigns the list.
 */
package com.meltazo.bean.resp;

import com.meltazo.bean.AreaOilCard;
import com.meltazo.bean.BaseData;
import com.meltazo.bean.BaseResp;

import java.util.ArrayList;

public class AreaOilCardTypeListResp extends BaseResp<AreaOilCardTypeListResp.BuyOilCardData> {

    public class BuyOilCardData extends BaseData {

        /**
         * There is no initializer or setter here, so the list stays null unless it is set from
         * outside the class.
         */
        private ArrayList<AreaOilCard> type_list;

        /**
         * Returns the field itself, so changes a caller makes to the list show up in this object.
         */
        public ArrayList<AreaOilCard> getType_list() {
            return type_list;
        }
    }

}
