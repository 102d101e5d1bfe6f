/*
 * Keeps one process-wide tblAppUser in a static field, null until setAppUser stores one.
 */
package com.obvetra.sqlite.table;

import com.obvetra.soa.model.entities.AppUser;

public class tblAppUser extends AppUser
{
    private static tblAppUser mAppUser;

    public static tblAppUser getAppUser()
    {
        return mAppUser;
    }

    public static void setAppUser(tblAppUser appUser)
    {
        mAppUser = appUser;
    }
}
