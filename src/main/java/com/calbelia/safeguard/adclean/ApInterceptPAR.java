/*
 * Holds the fields of one intercept entry as plain strings, and is passed to ApInterceptBLL and
 * its DAL both as the data to save and as the key for lookups and deletes. Every field starts as
 * null until its setter is called, and each setter stores its argument unchanged, with no checks
 * or conversion.
 */
package com.calbelia.safeguard.adclean;

public class ApInterceptPAR
{
	private String pkgName;
	private String appName;
	private String apName;
	private String permissions;
	private String apclass;
	private String aptype;
	private String apstate;
	private String level;

	public void setPkgName(String name)
	{
		pkgName = name;
	}
	
	public String getPkgName()
	{
		return pkgName;
	}

	public void setAppName(String name)
	{
		appName = name;
	}

	public String getAppName()
	{
		return appName;
	}
	
	public void setApName(String name)
	{
		apName = name;
	}
	
	public String getApName()
	{
		return apName;
	}
	
	public void setPermissions(String text)
	{
		permissions = text;
	}
	
	public String getPermissions()
	{
		return permissions;
	}
	
	public void setApclass(String text)
	{
		apclass = text;
	}
	
	public String getApclass()
	{
		return apclass;
	}
	
	public void setAptype(String text)
	{
		aptype = text;
	}
	
	public String getAptype()
	{
		return aptype;
	}
	
	public void setApstate(String text)
	{
		apstate = text;
	}
	
	public String getApstate()
	{
		return apstate;
	}
	
	public void setLevel(String lev)
	{
		level = lev;
	}
	
	public String getLevel()
	{
		return level;
	}
}
