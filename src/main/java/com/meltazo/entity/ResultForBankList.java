/*
 * Response holder pairing a result code and a login string with a DataForBankList payload in
 * datas; login is public, so it is reachable without its accessors too.
 */
package com.meltazo.entity;

public class ResultForBankList
{
    private String code;
    
    public String login;
    
    private DataForBankList datas;
    
    public void setCode(String code)
    {
        this.code = code;
    }
    
    public String getCode()
    {
        return code;
    }

    public DataForBankList getDatas() {
        return datas;
    }

    public void setDatas(DataForBankList datas) {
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
