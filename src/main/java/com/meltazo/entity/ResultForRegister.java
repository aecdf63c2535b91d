/*
 * Response holder whose datas is the RegisterData nested in RegisterResp, kept with code and
 * login; accessors store and return values unchanged, so unset fields read as null.
 */
package com.meltazo.entity;

import com.meltazo.bean.resp.RegisterResp.RegisterData;

public class ResultForRegister
{
    private String code;

    public String login;

    private RegisterData datas;

    public void setCode(String code)
    {
        this.code = code;
    }

    public String getCode()
    {
        return code;
    }

    public RegisterData getDatas() {
        return datas;
    }

    public void setDatas(RegisterData datas) {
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
