/*
 * Stand-in for the device's USB port: which USB functions (such as "diag") are on.
 * A Robolectric shadow of UsbManager; the rest of its behaviour stays Robolectric's.
 */
package com.motorola.android.slate.stubs;

import android.hardware.usb.UsbManager;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

@Implements(UsbManager.class)
public class ShadowUsbFunctions extends ShadowUsbManager {

    /** The functions that are on; a test sets them. */
    public final Set<String> enabledFunctions = new HashSet<>();

    @Implementation
    protected boolean isFunctionEnabled(String function) {
        // Answers from the test's set; UsbManager itself asks the system USB service.
        return enabledFunctions.contains(function);
    }
}
