/*
 * Request on BaseReq carrying one int switch for the gesture state, with STATE_VALUE_OPEN and
 * STATE_VALUE_CLOSED as its two named values.
 */
package com.meltazo.bean.req;

import com.meltazo.bean.BaseReq;

public class UpdateGestureStateReq extends BaseReq {

	/**
	 * 是否开启:0否 1是
	 */
	private int value;
	public static final int STATE_VALUE_OPEN = 1;
	public static final int STATE_VALUE_CLOSED = 0;


	public UpdateGestureStateReq() {
		super();
	}

	public UpdateGestureStateReq(long timestamp, String token) {
		super(timestamp, token);
	}

	public UpdateGestureStateReq(long timestamp, String token, String key) {
		super(timestamp, token, key);
	}

	/**
	 * Any int is accepted; if this is never called, value stays 0, which equals
	 * STATE_VALUE_CLOSED.
	 */
	public void setValue(int value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "UpdateGestureStateReq{" +
				"value=" + value +
				"} " + super.toString();
	}
}
