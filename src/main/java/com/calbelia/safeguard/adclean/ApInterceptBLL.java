/*
 * Passes each request for stored intercept entries straight to the shared ApinterceptDAL instance,
 * obtained in the constructor from the given context. Only insertOneApp adds logic of its own.
 * APService calls queryAllpkgname to get the packages whose notifications trigger its prompt.
 */
package com.calbelia.safeguard.adclean;

import android.content.Context;

import java.util.List;
import java.util.Map;

public class ApInterceptBLL {
	private ApinterceptDAL ap_dal;

	public ApInterceptBLL(Context cont) {
		ap_dal = ApinterceptDAL.GetInstance(cont);
	}

	// 插入新的应用
	public Boolean insertOneApp(ApInterceptPAR pa) {
		// A lookup comes first, so saving an app that is already stored updates its entry instead
		// of inserting a second one.
		if (ap_dal.queryOneApp(pa) == null) {
			return ap_dal.insertOneApp(pa);
		} else {
			return ap_dal.updateOneApp(pa);
		}
	}

	// 查询单个应用信息
	public Map<String, String> queryOneApp(ApInterceptPAR pa) {
		return ap_dal.queryOneApp(pa);
	}

	public List<Map<String, String>> queryByLevel(ApInterceptPAR pa) {
		return ap_dal.queryByLevel(pa);
	}

	public List<String> queryPkgnameBystate(ApInterceptPAR pa) {
		return ap_dal.queryPkgnameBystate(pa);
	}

	// 查询所有应用包名信息
	public List<String> queryAllpkgname() {
		return ap_dal.queryAllpkgname();
	}

	// 删除单个应用信息
	public boolean deleteOneApp(ApInterceptPAR pa) {
		return ap_dal.deleteOneApp(pa);
	}

	// 删除所有应用信息
	public boolean deleteAppAll() {
		return ap_dal.deleteAppAll();
	}
}
