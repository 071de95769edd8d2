/*
 * An activity that only runs the base setup and keeps a reference to itself.
 */
package com.calbelia.CalbeLia;

import android.os.Bundle;

public class MAPkgParseResultView  extends MAActivity {
	MAPkgParseResultView me;
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        me = this;
	}
}
