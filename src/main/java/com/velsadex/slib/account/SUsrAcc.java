package com.velsadex.slib.account;

import com.velsadex.slib.utils.SDateTime;

/**
 * The account signed in on this device. The sign-in service (SLogin) fills it; until then it is
 * empty: not signed in, and not a member.
 */
public class SUsrAcc {
    private static SUsrAcc sCurrent;

    int id = 0;
    String token = null;
    /**
     * Epoch seconds until which the membership bought with the account runs; 0 without one.
     */
    int vipUntil = 0;

    public static synchronized SUsrAcc current() {
        if (sCurrent == null)
            sCurrent = new SUsrAcc();
        return sCurrent;
    }

    private SUsrAcc() {}

    public boolean isSignedIn() {
        return id > 0 && token != null && !token.isEmpty();
    }

    /**
     * Membership comes only with a signed-in account whose purchase has not run out.
     */
    public boolean isVip() {
        return isSignedIn() && vipUntil > SDateTime.getEpochTime();
    }
}
