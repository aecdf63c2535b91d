/*
 * Response holder for code, login and a DataForLevelUp payload; setters overwrite without checks
 * and getters return null until a value is set.
 */
package com.meltazo.entity;

public class ResultForLevelUp
{
    private String code;
    
    public String login;

    private DataForLevelUp datas;
    
    public void setCode(String code)
    {
        this.code = code;
    }
    
    public String getCode()
    {
        return code;
    }

    public DataForLevelUp getDatas() {
        return datas;
    }

    public void setDatas(DataForLevelUp datas) {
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
