/*
 * Response holder whose datas is the QRCodeData nested in MyQRCodeResp, kept with code and login;
 * all three start null, and the public login can also be assigned directly.
 */
package com.meltazo.entity;

import com.meltazo.bean.resp.MyQRCodeResp.QRCodeData;

public class ResultForQRCode {
	private String code;

    public String login;

    private QRCodeData datas;
    
    public void setCode(String code)
    {
        this.code = code;
    }
    
    public String getCode()
    {
        return code;
    }

    public QRCodeData getDatas() {
        return datas;
    }

    public void setDatas(QRCodeData datas) {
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
