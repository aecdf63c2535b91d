/*
 * Response holder for code, login and a DataForRoundCash payload; setters overwrite without
 * checks, getters return null until set, and login is public besides its accessors.
 */
package com.meltazo.entity;

public class ResultForRoundCash {

	   private String code;
	    
	    public String login;

        private DataForRoundCash datas;

        public void setCode(String code)
	    {
	        this.code = code;
	    }
	    
	    public String getCode()
	    {
	        return code;
	    }

        public DataForRoundCash getDatas() {
            return datas;
        }

        public void setDatas(DataForRoundCash datas) {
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
