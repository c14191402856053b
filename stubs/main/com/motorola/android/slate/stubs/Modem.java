/*
 * Stand-in for the CDMA/LTE modem behind the radio interface: NV items, the MSL code, the
 * active eHRPD APNs and the signal strength, which a test sets, and the replies to OEM hook
 * requests made from them.
 */
package com.motorola.android.slate.stubs;

import android.os.AsyncResult;
import android.os.Message;
import android.telephony.SignalStrength;

import com.motorola.android.telephony.cdma.OemCdmaTelephonyManager;
import com.motorola.android.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_Errno;
import com.motorola.android.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_HookHeader;
import com.motorola.android.telephony.cdma.OemCdmaTelephonyManager.OemCdmaDataConverter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Modem {

    private static final int NV_ITEM_SIZE = 128;
    private static final int OEM_RIL_REQUEST_LTE_GET_ACTIVE_EHRPD_APN = OemCdmaTelephonyManager.CDMA_START + 193;
    private static final int APN_NAME_LEN = 103;
    private static final int APN_SIZE = APN_NAME_LEN + 4 + 4 + 2 * 8;

    public static final Map<Integer, byte[]> nvItems = new HashMap<>();
    public static String mslCode = "000000";
    /** Active eHRPD APNs: name and IPv4 address, the first octet in the high byte. */
    public static final Map<String, Integer> apns = new LinkedHashMap<>();
    public static SignalStrength signalStrength = new SignalStrength();
    /** When set, every hook request is answered with the failure errno. */
    public static boolean failRequests;

    private Modem() {
    }

    public static byte[] readNvItem(int item) {
        byte[] value = nvItems.get(item);
        return value == null ? new byte[NV_ITEM_SIZE] : value.clone();
    }

    public static void writeNvItem(int item, byte[] value) {
        nvItems.put(item, value.clone());
    }

    public static void invokeOemRilRequestRaw(byte[] payload, Message response) {
        ByteBuffer request = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        int id = OemCdmaDataConverter.readHookHeader(request).requestId;
        ByteBuffer reply;
        if (!failRequests && id == OemCdmaTelephonyManager.OEM_RIL_REQUEST_CDMA_CHECK_SUBSIDY_LOCK_PASSWD) {
            byte[] code = new byte[request.remaining()];
            request.get(code);
            reply = header(id, Arrays.equals(code, mslCode.getBytes())
                    ? OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_SUCCESS
                    : OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_GENERIC_FAILURE, 0);
        } else if (!failRequests && id == OEM_RIL_REQUEST_LTE_GET_ACTIVE_EHRPD_APN) {
            reply = header(id, OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_SUCCESS, 1 + apns.size() * APN_SIZE);
            reply.put((byte) apns.size());
            for (Map.Entry<String, Integer> apn : apns.entrySet()) {
                reply.put(Arrays.copyOf(apn.getKey().getBytes(), APN_NAME_LEN));
                reply.putInt(0); // address type: IPv4
                reply.putInt(apn.getValue());
                reply.putLong(0).putLong(0);
            }
        } else {
            reply = header(id, OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_GENERIC_FAILURE, 0);
        }
        AsyncResult.forMessage(response, reply.array(), null);
        response.sendToTarget();
    }

    private static ByteBuffer header(int id, OEM_RIL_CDMA_Errno error, int bodySize) {
        return ByteBuffer.allocate(OEM_RIL_CDMA_HookHeader.SIZE + bodySize).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(id).putInt(error.ordinal());
    }
}
