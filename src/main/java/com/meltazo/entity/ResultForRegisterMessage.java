package com.meltazo.entity;

/**
 * Response wrapper. code, login and datas are each null until set, and login is also a public
 * field.
 */
public class ResultForRegisterMessage
{
    private String code;

    public String login;

    private DataForRegisterMessage datas;

    public void setCode(String code)
    {
        this.code = code;
    }

    public String getCode()
    {
        return code;
    }

    public DataForRegisterMessage getDatas() {
        return datas;
    }

    public void setDatas(DataForRegisterMessage datas) {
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
