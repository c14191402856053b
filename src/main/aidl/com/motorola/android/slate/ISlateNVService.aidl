package com.motorola.android.slate;

import android.telephony.SignalStrength;

interface ISlateNVService {
    int get4gStatusHandler();
    int set4gStatusHandler(int iSetVal);
    int geteHRPDEnabled();
    int seteHRPDEnabled(int iEnabled);
    String getAPNList();
    SignalStrength getSignalStrength();
    int checkMSLPassword(String code);
}
