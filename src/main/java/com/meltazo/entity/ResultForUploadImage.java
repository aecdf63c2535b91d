/*
 * Response holder for code, login and a DataForUploadImage payload; setters overwrite without
 * checks and getters return null until a value is set.
 */
package com.meltazo.entity;

public class ResultForUploadImage {

    private String code;

    public String login;

   private DataForUploadImage datas;

    public void setCode(String code)
    {
        this.code = code;
    }

    public String getCode()
    {
        return code;
    }

    public DataForUploadImage getDatas() {
        return datas;
    }

    public void setDatas(DataForUploadImage datas) {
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
