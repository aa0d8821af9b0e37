/*
 * Three header state constants, 0 to 2, plus position-based configure and query methods.
 */
package com.belterio.ylwx.netphone;

import android.view.View;

public interface IPinnedHeader {

    int PINNED_HEADER_GONE = 0;
    int PINNED_HEADER_VISIBLE = 1;
    int PINNED_HEADER_PUSHED_UP = 2;


    void configurePinnedHeader(View v, int position);


    int getPinnedHeaderState(int position);
}
