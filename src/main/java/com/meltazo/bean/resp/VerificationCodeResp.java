/*
 * Response holding a key string at the top level and, as its BaseResp payload,
 * VerificationCodeData with code, identifying_code and cache_key strings. Every field is read-only
 * through getters.
 */
package com.meltazo.bean.resp;

import com.meltazo.bean.BaseData;
import com.meltazo.bean.BaseResp;

public class VerificationCodeResp extends BaseResp<VerificationCodeResp.VerificationCodeData> {
	private String key;

	public String getKey() {
		return key;
	}

	@Override
	public String toString() {
		// Uses a bracketed "[key=..., toString()=...]" layout, unlike the brace layout of the
		// nested class.
		return "VerificationCodeResp [key=" + key + ", toString()="
				+ super.toString() + "]";
	}

	public static class VerificationCodeData extends BaseData {

		private String code;
		private String identifying_code;
		private String cache_key;

		public String getCode() {
			return code;
		}

		public String getIdentifying_code() {
			return identifying_code;
		}

		public String getCache_key() {
			return cache_key;
		}

		@Override
		public String toString() {
			return "VerificationCodeData{" +
					"code='" + code + '\'' +
					", identifying_code='" + identifying_code + '\'' +
					", cache_key='" + cache_key + '\'' +
					"} " + super.toString();
		}
	}
}
