/*
 * Forwards each call straight to the ApinterceptDAL obtained in the constructor; insertOneApp is
 * the one method with logic of its own.
 */
package calbelia.safeguard.adclean;

import android.content.Context;

import java.util.List;
import java.util.Map;

public class ApInterceptBLL {
	private ApinterceptDAL ap_dal;

	public ApInterceptBLL(Context context) {
		ap_dal = ApinterceptDAL.GetInstance(context);
	}

	/**
	 * Upserts: a null lookup result means no row exists yet, so the app is inserted; otherwise the
	 * existing row is updated. The result is whatever the chosen DAL call returns.
	 */
	public Boolean insertOneApp(ApInterceptPAR pa) {

		Boolean rtn = false;

		Map<String, String> map = ap_dal.queryOneApp(pa);
		if (map == null) {
			rtn = ap_dal.insertOneApp(pa);
		} else {
			rtn = ap_dal.updateOneApp(pa);

		}
		return rtn;
	}

	public Map<String, String> queryOneApp(ApInterceptPAR pa) {
		return ap_dal.queryOneApp(pa);

	}

	public List<Map<String, String>> queryByLevel(ApInterceptPAR pa) {
		return ap_dal.queryByLevel(pa);
	}

	public List<String> queryPkgnameBystate(ApInterceptPAR pa) {

		return ap_dal.queryPkgnameBystate(pa);

	}

	public List<String> queryAllpkgname() {
		return ap_dal.queryAllpkgname();
	}

	public boolean deleteOneApp(ApInterceptPAR pa) {

		return ap_dal.deleteOneApp(pa);
	}

	public boolean deleteAppAll() {
		return ap_dal.deleteAppAll();
	}

}
