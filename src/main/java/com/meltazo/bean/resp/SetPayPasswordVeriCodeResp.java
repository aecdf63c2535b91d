/*
 * Response that keeps a key on the response level, while its payload carries code, msg and
 * cache_key strings.
 */
package com.meltazo.bean.resp;

import com.meltazo.bean.BaseResp;

/**
 * 设置支付密码-发送验证码,响应体
 */
public class SetPayPasswordVeriCodeResp extends BaseResp<SetPayPasswordVeriCodeResp.SetPayPasswordVeriCodeData> {

	/**
	 * Separate from the payload's cache_key; the two are read through different getters on
	 * different objects.
	 */
	private String key;

	public String getKey() {
		return key;
	}

	@Override
	public String toString() {
		return "SetPayPasswordVeriCodeResp [key=" + key + ", toString()="
				+ super.toString() + "]";
	}

	/**
	 * Does not extend BaseData, so its toString prints only these three fields and nothing
	 * inherited.
	 */
	public static class SetPayPasswordVeriCodeData {

		private String code;//string   验证码
		private String msg;//string    消息内容
		private String cache_key;//string   缓存中的key

		public String getCode() {
			return code;
		}

		public String getMsg() {
			return msg;
		}

		/**
		 * The getter name differs from the field: getCacheKey returns cache_key.
		 */
		public String getCacheKey() {
			return cache_key;
		}

		@Override
		public String toString() {
			return "SetPayPasswordVeriCodeData [code=" + code + ", msg=" + msg
					+ ", cache_key=" + cache_key + "]";
		}

		
	}

}
