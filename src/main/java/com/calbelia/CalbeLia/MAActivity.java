package com.calbelia.CalbeLia;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base screen of the older version's activities: keeps itself in m_self and lets the subclass set
 * its content view in SubSetContentView, which runs inside onCreate before the subclass's own
 * onCreate body.
 */
public class MAActivity extends Activity {
	protected MAActivity m_self = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_self = this;
		SubSetContentView();
	}

	protected void SubSetContentView() {
	}
}
