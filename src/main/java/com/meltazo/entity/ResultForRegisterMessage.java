/*
 * Response holder for the registration message step, keeping code and login with a
 * VerificationCodeData payload, the same payload type the forgot-password message result uses.
 */
package com.meltazo.entity;

import com.meltazo.bean.resp.VerificationCodeResp.VerificationCodeData;

public class ResultForRegisterMessage
{
    private String code;

    public String login;

    private VerificationCodeData datas;

    public void setCode(String code)
    {
        this.code = code;
    }

    public String getCode()
    {
        return code;
    }

    public VerificationCodeData getDatas() {
        return datas;
    }

    public void setDatas(VerificationCodeData datas) {
        this.datas = datas;
    }

    public void setLogin(String login)
    {
        this.login = login;
    }

    public String getLogin()
    {
        return login;
    }
}
