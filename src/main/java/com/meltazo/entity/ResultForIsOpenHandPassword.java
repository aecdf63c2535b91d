package com.meltazo.entity;

/**
 * Response wrapper. code, login and datas are null until set, and login is public, so it can
 * bypass its setter.
 */
public class ResultForIsOpenHandPassword
{
    private String code;
    
    public String login;

    private DataForIsOpenHandPassword datas;
    
    public void setCode(String code)
    {
        this.code = code;
    }
    
    public String getCode()
    {
        return code;
    }

    public DataForIsOpenHandPassword getDatas() {
        return datas;
    }

    public void setDatas(DataForIsOpenHandPassword datas) {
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
