/*
 * Passes user password records to the shared UserDAL and makes insertUser an insert-or-update
 * keyed by type.
 */
package calbelia.safeguard.applocker;

import android.content.Context;

import java.util.Map;

public class UserBLL {

	private UserDAL udal;
	
	public UserBLL( Context context )
	{
		udal = UserDAL.GetInstance(context);
	}
	
	public boolean insertUser( UserEN eu )
	{
		// An empty result for the type means there is no row yet, so a first save inserts and
		// later saves overwrite.
		if( queryByType(eu).size() == 0 )
		{
			return udal.insertUser(eu);
		}
		else
		{
			return udal.updateuser(eu);
		}
	}
	
	public Map<String,String> queryByType( UserEN eu )
	{
		return udal.queryByType(eu);
	}
	
	public boolean updateuser( UserEN eu )
	{
		return udal.updateuser(eu);
	}
}
