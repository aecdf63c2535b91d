/*
 * Holds msg, error and pdt_amount strings. The error and pdt_amount fields can be set, while msg
 * has only a getter. The amount stays text, so callers must parse it before doing arithmetic.
 */
package com.meltazo.entity;

public class DataForRoundCash {
    private String msg, error, pdt_amount;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getPdt_amount() {
        return pdt_amount;
    }

    public void setPdt_amount(String pdt_amount) {
        this.pdt_amount = pdt_amount;
    }

    public String getMsg() {
        return msg;
    }
}
