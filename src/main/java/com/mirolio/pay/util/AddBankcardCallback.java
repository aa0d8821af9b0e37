/*
 * Declares one callback method that receives the result of adding a bank card as a Bundle.
 */
package com.mirolio.pay.util;

import android.os.Bundle;

public interface AddBankcardCallback {

	public void getAddResult(Bundle bundle);

}
