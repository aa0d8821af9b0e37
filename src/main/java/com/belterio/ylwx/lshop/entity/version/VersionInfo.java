/*
 * Serializable holder of three string values, _versionname, _versioninfo and _prourl, each stored
 * and returned unchanged by a matching get_ and set_ method; nothing is checked, and each stays
 * null until set.
 */
package com.belterio.ylwx.lshop.entity.version;

import java.io.Serializable;

public class VersionInfo implements Serializable
{
    private String _versionname;

    private String _versioninfo;

    private String _prourl;

    public String get_versionname()
    {
        return _versionname;
    }

    public void set_versionname(String _versionname)
    {
        this._versionname = _versionname;
    }

    public String get_versioninfo()
    {
        return _versioninfo;
    }

    public void set_versioninfo(String _versioninfo)
    {
        this._versioninfo = _versioninfo;
    }

    public String get_prourl()
    {
        return _prourl;
    }

    public void set_prourl(String _prourl)
    {
        this._prourl = _prourl;
    }
}
