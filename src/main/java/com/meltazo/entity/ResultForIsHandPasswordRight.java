/*
 * Response holder pairing code and login with a DataForIsHandPasswordRight payload; the accessors
 * store and return values unchanged, so each field stays null until set.
 */
package com.meltazo.entity;

public class ResultForIsHandPasswordRight {


    private String code;
    
    public String login;

    private DataForIsHandPasswordRight datas;
    
    public void setCode(String code)
    {
        this.code = code;
    }
    
    public String getCode()
    {
        return code;
    }

    public DataForIsHandPasswordRight getDatas() {
        return datas;
    }

    public void setDatas(DataForIsHandPasswordRight datas) {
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
