/*
 * Pulls the status and result values out of a payment result string made of key={value} pairs
 * joined by semicolons. Keys other than these two are skipped. A missing key leaves its field as
 * the empty string.
 */
package com.meltazo.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析支付宝支付返回的结果串: resultStatus={..};result={..};memo={..}
 * resultStatus为"9000"表示支付成功, "8000"表示结果确认中, 其余为失败
 */
public class PayResult {
    /**
     * The lazy .*? together with the lookahead ends a value at the first } that is followed by ;
     * or the end of the input, and DOTALL lets values span lines. For example,
     * resultStatus={9000};memo={} gives the key resultStatus with the value 9000.
     */
    private static final Pattern ITEM = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;|$)", Pattern.DOTALL);

    private String resultStatus = "";
    private String result = "";

    public PayResult(String rawResult) {
        Matcher matcher = ITEM.matcher(rawResult);
        // A repeated key overwrites the earlier value, so its last occurrence wins.
        while (matcher.find()) {
            if ("resultStatus".equals(matcher.group(1))) {
                resultStatus = matcher.group(2);
            } else if ("result".equals(matcher.group(1))) {
                result = matcher.group(2);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
