/*
 * Holds the string fields describing one app's permission-intercept entry, passed as the argument
 * to ApInterceptBLL and ApinterceptDAL query, insert, update and delete calls.
 */
package calbelia.safeguard.adclean;

public class ApInterceptPAR {

	/**
	 * Every field starts as null and the setters store values unchanged with no checks, so callers
	 * must fill in whichever fields the DAL call they use reads.
	 */
	private String pkgName, appName, apclass, aptype, apstate, level,apName,
			permissions;

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getPkgName() {
		return this.pkgName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppName() {
		return this.appName;
	}

	public void setApName(String apName) {
		this.apName = apName;
	}

	public String getApName() {
		return this.apName;
	}

	public void setPermissions(String permissions) {
		this.permissions = permissions;
	}

	public String getPermissions() {
		return this.permissions;
	}

	public void setApclass(String apclass) {
		this.apclass = apclass;
	}

	public String getApclass() {
		return this.apclass;
	}

	public void setAptype(String aptype) {
		this.aptype = aptype;
	}

	public String getAptype() {
		return this.aptype;
	}

	public void setApstate(String apstate) {
		this.apstate = apstate;
	}

	public String getApstate() {
		return this.apstate;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getLevel() {
		return this.level;
	}
}
