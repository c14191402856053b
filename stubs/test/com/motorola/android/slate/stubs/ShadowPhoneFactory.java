/*
 * Stand-in for the phone process: PhoneFactory's default phone, one CDMA phone made once.
 */
package com.motorola.android.slate.stubs;

import com.android.internal.telephony.GsmCdmaPhone;
import com.android.internal.telephony.Phone;
import com.android.internal.telephony.PhoneConstants;
import com.android.internal.telephony.PhoneFactory;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PhoneFactory.class)
public class ShadowPhoneFactory {

    private static Phone sPhone;

    @Implementation
    protected static synchronized Phone getDefaultPhone() {
        // Built on first use; Android's PhoneFactory throws here until its default phones are
        // made.
        if (sPhone == null) {
            sPhone = new GsmCdmaPhone(RuntimeEnvironment.getApplication(), null, null, 0,
                    PhoneConstants.PHONE_TYPE_CDMA, null, null);
        }
        return sPhone;
    }
}
