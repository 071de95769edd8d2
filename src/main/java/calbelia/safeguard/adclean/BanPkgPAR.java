/*
 * Carries a single package name between the blocking screen, BanPkgBLL and BanPkgDAL.
 */
package calbelia.safeguard.adclean;

public class BanPkgPAR {

	private String pkgName;
	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}
	public String getPkgName() {
		return pkgName;
	}
}
