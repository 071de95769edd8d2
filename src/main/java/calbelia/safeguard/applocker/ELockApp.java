/*
 * Plain holder for one locked-app record: LockAppDAL reads the package name, class name and label
 * for the locked_app table and the password for locked_password, and never reads the id.
 */
package calbelia.safeguard.applocker;

public class ELockApp {

	private String appId;
	private String packagename;
	private String classname;
	private String label;
	private String password;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String id) {
		this.appId = id;
	}

	public String getPackageName() {
		return packagename;
	}

	public void setPackageName(String pname) {
		this.packagename = pname;
	}

	public String getClassName() {
		return classname;
	}

	public void setClassName(String cname) {
		this.classname = cname;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getPassWord() {
		return password;
	}

	public void setPassWord(String password) {
		this.password = password;
	}

}
