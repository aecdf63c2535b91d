/*
 * Holds a QR code's content as an int type plus a string map, and converts the whole object to and
 * from JSON with Gson. put and putAll add entries and get reads one back. toString serialises the
 * type and the map, and parseFromJson rebuilds an instance from that text, returning null for
 * empty or unparsable input.
 */
package com.meltazo.bean;

import com.meltazo.utils.StringUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class QRCodeBean {

    public static final String KEY_ID = "id";
    public static final String KEY_SN = "sn";
    public static final String KEY_PHONE = "phone";

    /**
     * 消费用码
     */
    public static final int TYPE_CASH_ACCOUNT = 1;

    /**
     * 红包用码
     */
    public static final int TYPE_COUPONS = 2;

    private int type = TYPE_CASH_ACCOUNT;
    private Map<String, String> data = new HashMap<>();

    public QRCodeBean(int type) {
        this.type = type;
    }

    /**
     * 新增二维码内容
     *
     * @param key   键值
     * @param value 内容
     */
    public void put(String key, String value) {
        // An entry with an empty key or an empty value is dropped without notice, so a later get
        // for that key returns null.
        if (!StringUtils.isEmpty(key) && !StringUtils.isEmpty(value)) {
            data.put(key, value);
        }
    }

    public void putAll(Map<String, String> data) {
        if (data != null && !data.isEmpty()) {
            this.data.putAll(data);
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 通过键值获取内容
     *
     * @param key 键值
     * @return 内容
     */
    public String get(String key) {
        if (!StringUtils.isEmpty(key) && data.containsKey(key)) {
            return data.get(key);
        }
        return null;
    }

    /**
     * 通过Json字符串生成二维码实体
     *
     * @param json Json字符串
     */
    public static QRCodeBean parseFromJson(String json) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }

        QRCodeBean qrCode = null;
        try {
            // Any parse failure, such as malformed text, is swallowed and leaves qrCode null.
            qrCode = new Gson().fromJson(json, QRCodeBean.class);
        } catch (Exception ignored) {}
        // The class has no no-arg constructor, so Gson creates it without running the field
        // initialisers. JSON without a data member would leave the map null here, and type at 0
        // instead of TYPE_CASH_ACCOUNT.
        if (qrCode != null && qrCode.data == null) {
            qrCode.data = new HashMap<>();
        }
        return qrCode;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
