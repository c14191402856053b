/*
 * Robolectric tests that broadcasts reach the app's receiver and that it starts or stops services
 * in response. Boot completion starts SlateNVService. A USB state change starts the diag component
 * when the "diag" function is on in the ShadowUsbFunctions shadow, and stops it when that function
 * is off. After each broadcast the main looper is idled, so that the receiver has run before the
 * test checks the services the shadow application recorded.
 */
package com.motorola.android.slate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.motorola.android.slate.stubs.ShadowUsbFunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class SlateServiceReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ComponentName diag = new ComponentName(
            "com.qualcomm.qualcommsettings", "com.qualcomm.qualcommsettings.DiagService");

    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        // Robolectric delivers broadcasts on the main looper, so without this idle onReceive would
        // not yet have run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootStartsSlateNVService() {
        send(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(new ComponentName(app, SlateNVService.class),
                shadowOf(app).getNextStartedService().getComponent());
    }

    @Test
    public void usbStateStartsDiagServiceWhenDiagIsOnAndStopsItWhenOff() {
        // Shadow.extract gives the ShadowUsbFunctions behind this UsbManager, so the test can
        // switch USB functions on and off.
        ShadowUsbFunctions usb = Shadow.extract(app.getSystemService(Context.USB_SERVICE));
        usb.enabledFunctions.add("diag");
        send(UsbManager.ACTION_USB_STATE);
        assertEquals(diag, shadowOf(app).getNextStartedService().getComponent());

        // An empty set means diag is off, so the next USB state change should stop the diag
        // service.
        usb.enabledFunctions.clear();
        send(UsbManager.ACTION_USB_STATE);
        assertEquals(diag, shadowOf(app).getNextStoppedService().getComponent());
    }
}
