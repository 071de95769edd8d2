/*
 * Fragment base that requires subclasses to create and dismiss a popup window.
 */
package calbelia.safeguard.common;

import android.support.v4.app.Fragment;
import android.view.View;

public abstract class BaseFragment extends Fragment {

	abstract public void crteatePopupWindow(View v);

	abstract public void dimissPopupWindow();
}
