package com.meltazo.bean.resp;

import com.meltazo.bean.BaseData;
import com.meltazo.bean.BaseResp;
import com.meltazo.bean.MemberInfo;

/**
 * Response that keeps a public login string on the response itself, while MemberInfo and a key sit
 * in the payload.
 */
public class RegisterResp extends BaseResp<RegisterResp.RegisterData> {

	/**
	 * Public as well as exposed through getLogin, so it can be written directly without a setter.
	 */
	public String login;

	public String getLogin() {
		return login;
	}

	@Override
	public String toString() {
		// Embeds the BaseResp string inside the brackets after login.
		return "RegisterResp [login=" + login + ", toString()="
				+ super.toString() + "]";
	}

	public static class RegisterData extends BaseData {

		/**
		 * Read-only here, so it stays null unless set from outside the class.
		 */
		private MemberInfo member_info;

		private String key;

		public MemberInfo getMember_info() {
			return member_info;
		}

		public String getKey() {
			return key;
		}

		@Override
		public String toString() {
			// Prints key alongside member_info and the BaseData string.
			return "RegisterData [member_info=" + member_info + ", key=" + key
					+ ", toString()=" + super.toString() + "]";
		}

	}

}
