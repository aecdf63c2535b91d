/*
 * Response whose payload carries three link strings, invite, store and url, each exposed through
 * its own read-only getter.
 */
package com.meltazo.bean.resp;

import com.meltazo.bean.BaseData;
import com.meltazo.bean.BaseResp;

public class MyQRCodeResp extends BaseResp<MyQRCodeResp.QRCodeData> {

    /**
     * A static nested class, so it can be built without an enclosing response instance.
     */
    public static class QRCodeData extends BaseData {

        private String invite;//string    成为分销商的推荐链接
        private String store;//string    还会之后的服务商链接
        private String url;//string    分享app下载地址链接

        /**
         * Like the other two getters, returns null when the matching field was never set.
         */
        public String getInvite() {
            return invite;
        }

        public String getStore() {
            return store;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public String toString() {
            // Quotes each value, so an empty string and null look different in the output.
            return "QRCodeData{" +
                    "invite='" + invite + '\'' +
                    ", store='" + store + '\'' +
                    ", url='" + url + '\'' +
                    "} " + super.toString();
        }
    }

}
