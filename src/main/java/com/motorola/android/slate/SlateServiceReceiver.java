/*
 * Broadcast receiver that starts SlateNVService once boot completes. On USB state changes it
 * starts or stops a separate diag service, depending on whether the USB "diag" function is
 * enabled. The helper methods address that service by explicit package and class name and only log
 * the outcome.
 */
package com.motorola.android.slate;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.util.Log;

public class SlateServiceReceiver extends BroadcastReceiver
{
    static final String TAG = "SlateServiceReceiver";

    private static final String DIAG_PACKAGE_NAME = "com.qualcomm.qualcommsettings";
    private static final String DIAG_SERVICE_NAME = "com.qualcomm.qualcommsettings.DiagService";
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(TAG, "received Intent " + intent.getAction());
        String action = intent.getAction();

        if (action != null) {
        	// Starting it with startService makes SlateNVService a started, sticky service rather
        	// than one that lives only while bound.
        	if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
        		Log.d(TAG,"onReceive: ACTION_BOOT_COMPLETED");
        		Log.d(TAG,"Start SlateNVService");
        		Intent in = new Intent (context, SlateNVService.class);
        		context.startService(in);
        	}else if (action.equals (UsbManager.ACTION_USB_STATE)){
        		Log.d(TAG,"onReceive: USB_STATE");
        		UsbManager usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
        		// This runs on every USB state broadcast, so the same start or stop can be
        		// requested repeatedly; a repeat is only logged.
        		if (usbManager.isFunctionEnabled("diag")) {
        		    startDiagService(context);
        		} else {
        		    stopDiagService(context);
        		}
            }
        }
    }

    private void startDiagService(Context context) {
        ComponentName comp = new ComponentName(DIAG_PACKAGE_NAME, DIAG_SERVICE_NAME);
        ComponentName service = null;
        if (comp != null)
        {
            // startService returns null when no matching service exists, and that case is logged
            // as a failure.
            service = context.startService(new Intent().setComponent(comp));
            if (null == service)
            {
                Log.e(TAG, "Could Not Start Service " + comp.toString());
            } else {
                Log.d(TAG, "Started Successfully");
            }
        }
        else
        {
            Log.e(TAG, "Not Started Successfully");
        }
    }

    private void stopDiagService(Context context) {
        ComponentName comp = new ComponentName(DIAG_PACKAGE_NAME, DIAG_SERVICE_NAME);
        boolean isStopped = false;

        if (comp != null)
        {
            // stopService returns false when the service was not running, so a repeated stop is
            // logged as an error.
            isStopped = context.stopService(new Intent().setComponent(comp));
            if (!isStopped)
            {
                Log.e(TAG, "Could Not Stop Service " + comp.toString());
            } else {
                Log.d(TAG, "Stopped Successfully");
            }
        }
        else
        {
            Log.e(TAG, "Not Stopped Successfully");
        }
    }
}
