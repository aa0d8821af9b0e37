package com.belterio.ylwx.lshop.ui.usercenter;

import android.support.v4.app.FragmentTabHost;

import org.robolectric.Robolectric;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.ui.MainActivity;
import com.belterio.ylwx.lshop.ui.MeTabTest;

/** TEMPORARY: the Me tab selected as a tap does it (Robolectric's TabHost keeps no indicator views). */
public abstract class WalletTabTest extends MeTabTest {
	@Override
	protected void meTab() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((FragmentTabHost) main.findViewById(R.id.tabhost)).setCurrentTab(3);
		waitFor(() -> text(main, R.id.txt_person_usrname).equals("13900000001") && text(main, R.id.txt_user_person_payname).contains("("));
	}
}
