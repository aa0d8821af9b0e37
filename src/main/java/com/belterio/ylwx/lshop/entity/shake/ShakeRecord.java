/*
 * Serializable holder of three string values (adddate, proname, shopname), each stored and
 * returned unchanged by a plain getter and setter.
 */
package com.belterio.ylwx.lshop.entity.shake;

import java.io.Serializable;

public class ShakeRecord  implements Serializable {
    /**
     * Kept as a plain string, so the date keeps whatever format the caller supplies.
     */
    private String adddate;
    private String proname;
    private String shopname;

    public String getAdddate() {
        return adddate;
    }

    public void setAdddate(String adddate) {
        this.adddate = adddate;
    }

    public String getProname() {
        return proname;
    }

    public void setProname(String proname) {
        this.proname = proname;
    }

    public String getShopname() {
        return shopname;
    }

    public void setShopname(String shopname) {
        this.shopname = shopname;
    }
}
