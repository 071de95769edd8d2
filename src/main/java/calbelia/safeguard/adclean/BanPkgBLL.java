/*
 * Wraps BanPkgDAL for the list of blocked message packages. It adds a duplicate check before each
 * insert and passes queries and deletes straight through.
 */
package calbelia.safeguard.adclean;

import android.content.Context;

import java.util.List;

public class BanPkgBLL {
	
	private BanPkgDAL ban_dal;
	
	public BanPkgBLL(Context context){
		
		ban_dal=BanPkgDAL.GetInstance(context);
	}
	public Boolean insertOnePkgName(BanPkgPAR pa){
		List<String> list=this.queryAllpkgname();
		// A name that is already listed is not inserted again and counts as success.
		if(!list.contains(pa.getPkgName()))
		return this.ban_dal.insertOnePkgName(pa);
		else 
			return true;
	}
	public List<String> queryAllpkgname(){
		return this.ban_dal.queryAllpkgname();
	}
	public boolean deleteOnePkg(BanPkgPAR pa){
		return this.ban_dal.deleteOnePkg(pa);
	}


}
