/*
 * Response holder for the forgot-password lookup: code and login sit beside a datas payload of the
 * inner DataForGetForgetpassword type, which carries a mobile phone string and an error string,
 * each set and read independently.
 */
package com.meltazo.entity;

public class ResultForGetForgetpassword
{
    private String code;

    public String login;

    private DataForGetForgetpassword datas;
    
    public void setCode(String code)
    {
        this.code = code;
    }
    
    public String getCode()
    {
        return code;
    }

    public DataForGetForgetpassword getDatas() {
        return datas;
    }

    public void setDatas(DataForGetForgetpassword datas) {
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

    /**
     * Non-static inner class, so building one outside the outer class needs an enclosing
     * ResultForGetForgetpassword instance, as in outer.new DataForGetForgetpassword().
     */
    public class DataForGetForgetpassword{
        private String mobile_phone;
        private String error;
        public String getMobile_phone() {
            return mobile_phone;
        }

        public void setMobile_phone(String mobile_phone) {
            this.mobile_phone = mobile_phone;
        }

        public String getError() {
            return error;
        }

        public void setError(String error) {
            this.error = error;
        }

    }
}
