/*
 * One callback receiving a float index, item count and first letter.
 */
package com.belterio.ylwx.netphone;

public interface IIndexBarFilter {

    public void filterList(float idx, int itemCount, String firstLetter);
}
