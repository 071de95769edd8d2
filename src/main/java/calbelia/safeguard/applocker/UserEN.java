/*
 * Plain holder for a user's type and password, passed to UserDAL for storage and lookup.
 */
package calbelia.safeguard.applocker;

public class UserEN {

	
	private String type;
	private String password;
	public void  settype(String tstr){
		type=tstr;
	}
	public String gettype(){
		return type;
	}
	
	public void setpassword(String pstr){
		password=pstr;
	}
	public String getpassword(){
		return password;
	}
}
