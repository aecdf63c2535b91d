/*
 * Signs order text with an RSA private key. The key string is Base64-decoded into a PKCS8 key
 * spec, a SHA1withRSA signature is computed over the UTF-8 bytes of the content, and the signature
 * is returned as one line of Base64.
 */
package com.meltazo.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单的RSA签名(SHA1withRSA, 私钥为PKCS8格式的Base64串)
 */
public class SignUtils {

    /**
     * @return Base64编码的签名; 私钥不可用时返回空串, 这样的订单不会被支付
     */
    public static String sign(String content, String privateKey) {
        try {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(key);
            signature.update(content.getBytes("UTF-8"));
            // NO_WRAP keeps the encoded signature on a single line, with no line breaks inserted.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, such as bad Base64, an unreadable key or an unavailable algorithm, ends
            // up here and falls through to the empty-string return.
            e.printStackTrace();
        }
        return "";
    }
}
