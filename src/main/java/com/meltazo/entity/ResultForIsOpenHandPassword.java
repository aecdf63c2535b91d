/*
 * Response holder whose datas payload reuses UpdateGestureStateData nested in
 * UpdateGestureStateResp, alongside code and login; the accessors store and return values
 * unchanged, with no validation.
 */
package com.meltazo.entity;

import com.meltazo.bean.resp.UpdateGestureStateResp.UpdateGestureStateData;

public class ResultForIsOpenHandPassword
{
    private String code;
    
    public String login;

    private UpdateGestureStateData datas;
    
    public void setCode(String code)
    {
        this.code = code;
    }
    
    public String getCode()
    {
        return code;
    }

    public UpdateGestureStateData getDatas() {
        return datas;
    }

    public void setDatas(UpdateGestureStateData datas) {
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
