package com.meltazo.entity;

/**
 * Response wrapper with three independent parts: code, login and datas. Any part never set reads
 * as null.
 */
public class ResultForGetForgetpasswordMessage
{

    private String code;

    public String login;

    private DataForGetForgetpasswordMessage datas;

    public void setCode(String code)
    {
        this.code = code;
    }

    public String getCode()
    {
        return code;
    }

    public DataForGetForgetpasswordMessage getDatas() {
        return datas;
    }

    public void setDatas(DataForGetForgetpasswordMessage datas) {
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
