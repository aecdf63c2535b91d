/*
 * Response whose payload pairs an OilCard with an integer step, and the six STEP_ constants give
 * names to the codes 1 through 6 for reading that step.
 */
package com.meltazo.bean.resp;

import com.meltazo.bean.BaseData;
import com.meltazo.bean.BaseResp;
import com.meltazo.bean.OilCard;

public class CheckOilCardResp extends BaseResp<CheckOilCardResp.CheckOilCardData> {

    /**
     * A static nested class, so it can be created without an enclosing response instance.
     */
    public static class CheckOilCardData extends BaseData {

        /**
         * 申请卡无法提交
         */
        public static final int STEP_NEED_VIP = 1;
        /**
         * 申请卡可直接提交，并开始下一步
         */
        public static final int STEP_CAN_SUBMIT = 2;
        /**
         * 卡正在审核中，不能申请
         */
        public static final int STEP_VERIFYING = 3;
        /**
         * 卡可以再次申请修改
         */
        public static final int STEP_MODIFYING = 4;
        /**
         * 卡可以直接进行充值
         */
        public static final int STEP_RECHARGABLE = 5;
        /**
         * 卡不可以直接进行充值
         */
        public static final int STEP_UNRECHARGABLE = 6;

        /**
         * Holds one of the STEP_ codes; if never set, it keeps the int default 0, which matches
         * none of them.
         */
        private int step;
        /**
         * The card the step refers to; it is null until populated.
         */
        private OilCard card;

        public int getStep() {
            return step;
        }

        public OilCard getCard() {
            return card;
        }
    }

}
