/*
 * Stand-in for the phone process: a GsmCdmaPhone built without the radio stack behind it.
 */
package com.motorola.android.slate.stubs;

import android.content.Context;

import com.android.internal.telephony.CommandsInterface;
import com.android.internal.telephony.GsmCdmaPhone;
import com.android.internal.telephony.PhoneNotifier;
import com.android.internal.telephony.TelephonyComponentFactory;
import com.android.internal.telephony.flags.FeatureFlags;

import org.robolectric.annotation.Implements;

@Implements(GsmCdmaPhone.class)
public class ShadowGsmCdmaPhone extends ShadowPhone {

    /**
     * Empty, so GsmCdmaPhone's real setup of its CommandsInterface and trackers never runs.
     */
    protected void __constructor__(Context context, CommandsInterface ci, PhoneNotifier notifier,
            boolean unitTestMode, int phoneId, int precisePhoneType,
            TelephonyComponentFactory telephonyComponentFactory,
            GsmCdmaPhone.ImsManagerFactory imsManagerFactory, FeatureFlags featureFlags) {
    }
}
