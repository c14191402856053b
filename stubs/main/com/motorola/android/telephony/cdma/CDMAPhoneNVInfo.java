/*
 * Stand-in for the maker's platform library (NV item access on the CDMA modem), which no
 * registry serves: only the members that SlateNVService calls. Items live in the modem
 * stand-in, com.motorola.android.slate.stubs.Modem.
 */
package com.motorola.android.telephony.cdma;

import com.android.internal.telephony.Phone;

import com.motorola.android.slate.stubs.Modem;

public final class CDMAPhoneNVInfo {

    private CDMAPhoneNVInfo() {
    }

    /** Null without a phone to reach the modem through. */
    public static CDMAPhoneNVInfo getInstance(Phone phone) {
        return phone == null ? null : new CDMAPhoneNVInfo();
    }

    public byte[] getPhoneNVInfoBytes(int item) {
        return Modem.readNvItem(item);
    }

    /** 0 on success. */
    public int setPhoneNVInfo(int item, byte[] value) {
        Modem.writeNvItem(item, value);
        return 0;
    }
}
