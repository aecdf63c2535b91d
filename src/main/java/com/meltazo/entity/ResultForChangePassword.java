/*
 * Result of a password change. The nested data extends BaseData and adds only the status string,
 * whose values are documented on the field.
 */
package com.meltazo.entity;

import com.meltazo.bean.BaseData;

public class ResultForChangePassword {
    private DataForChangePassword datas;

    public DataForChangePassword getDatas() {
        return datas;
    }

    public static class DataForChangePassword extends BaseData {
        /**
         * "1" 修改成功, "0" 修改失败
         */
        private String status;

        public String getStatus() {
            return status;
        }
    }
}
