/*
 * Stand-in for the phone process: a Phone built without the radio stack behind it, whose
 * signal strength is the modem stand-in's.
 */
package com.motorola.android.slate.stubs;

import android.content.Context;
import android.telephony.SignalStrength;

import com.android.internal.telephony.CommandsInterface;
import com.android.internal.telephony.Phone;
import com.android.internal.telephony.PhoneNotifier;
import com.android.internal.telephony.TelephonyComponentFactory;
import com.android.internal.telephony.flags.FeatureFlags;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Phone.class)
public class ShadowPhone {

    protected void __constructor__(String name, PhoneNotifier notifier, Context context,
            CommandsInterface ci, boolean unitTestMode, int phoneId,
            TelephonyComponentFactory telephonyComponentFactory, FeatureFlags featureFlags) {
    }

    @Implementation
    protected SignalStrength getSignalStrength() {
        // Returns Modem's shared object rather than the value held by the phone's radio tracking.
        return Modem.signalStrength;
    }
}
