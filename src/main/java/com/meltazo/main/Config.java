/*
 * Holds global static state: mutable flags for foreground status and gesture password, key
 * constants, license-plate province abbreviations, and a map from bank name to bank icon.
 */
package com.meltazo.main;

import com.cybezo.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局配置与状态
 */
public class Config {

    /**
     * app 是否在前台
     */
    public static boolean ISFRONT = true;

    /**
     * 当前会员是否开启手势密码
     */
    public static boolean isopenhandkey = false;

    /**
     * 支付宝商户私钥（pkcs8）与支付宝公钥：占位，不含真实密钥
     */
    public static final String privatekey = "YOUR_ALIPAY_RSA_PRIVATE_KEY";
    public static final String publickey = "YOUR_ALIPAY_RSA_PUBLIC_KEY";

    /**
     * 车牌省份简称
     */
    public static final String[] CAR_AREA = {"京", "津", "沪", "渝", "冀", "豫", "云", "辽", "黑", "湘", "皖",
            "鲁", "新", "苏", "浙", "赣", "鄂", "桂", "甘", "晋", "蒙", "陕", "吉", "闽", "贵", "粤", "青",
            "藏", "川", "宁", "琼"};

    /**
     * 银行名称 -> 银行图标
     */
    public static final Map<String, Integer> BACK_ICON_MAPPING = new HashMap<String, Integer>();

    static {
        // The map is filled once when the class loads. Lookup needs the exact bank name: "中国银行"
        // gives ic_back_boc, while an unlisted name returns null from get.
        BACK_ICON_MAPPING.put("中国银行", R.drawable.ic_back_boc);
        BACK_ICON_MAPPING.put("农业银行", R.drawable.ic_back_abc);
        BACK_ICON_MAPPING.put("工商银行", R.drawable.ic_back_icbc);
        BACK_ICON_MAPPING.put("建设银行", R.drawable.ic_back_ccb);
        BACK_ICON_MAPPING.put("交通银行", R.drawable.ic_back_cbc);
        BACK_ICON_MAPPING.put("招商银行", R.drawable.ic_back_cmb);
        BACK_ICON_MAPPING.put("民生银行", R.drawable.ic_back_cmbc);
        BACK_ICON_MAPPING.put("中信银行", R.drawable.ic_back_ccityb);
        BACK_ICON_MAPPING.put("广发银行", R.drawable.ic_back_cgb);
        BACK_ICON_MAPPING.put("兴业银行", R.drawable.ic_back_ibc);
        BACK_ICON_MAPPING.put("平安银行", R.drawable.ic_back_patinum);
        BACK_ICON_MAPPING.put("邮政储蓄银行", R.drawable.ic_back_psbc);
        BACK_ICON_MAPPING.put("光大银行", R.drawable.ic_bank_ceb);
    }
}
