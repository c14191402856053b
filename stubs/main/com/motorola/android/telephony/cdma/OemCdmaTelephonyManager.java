/*
 * Stand-in for the maker's platform library (OEM RIL hook requests to the CDMA modem),
 * which no registry serves: only the members that SlateNVService calls. Requests go to
 * the modem stand-in, com.motorola.android.slate.stubs.Modem.
 */
package com.motorola.android.telephony.cdma;

import android.os.Handler;
import android.os.Message;

import com.motorola.android.slate.stubs.Modem;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class OemCdmaTelephonyManager {

    /** Base id of the CDMA OEM hook requests */
    public static final int CDMA_START = 33554432;
    public static final int OEM_RIL_REQUEST_CDMA_CHECK_SUBSIDY_LOCK_PASSWD = CDMA_START + 10;

    private static final OemCdmaTelephonyManager sInstance = new OemCdmaTelephonyManager();

    public static OemCdmaTelephonyManager getInstance() {
        return sInstance;
    }

    /** Sends a raw OEM hook request; the reply comes to the response message as an AsyncResult. */
    public void invokeOemRilRequestRaw(byte[] payload, Message response) {
        Modem.invokeOemRilRequestRaw(payload, response);
    }

    /** Asks the modem to check the subsidy lock code; its reply goes to the handler. */
    public OEM_RIL_CDMA_Errno checkSubsidyLockPasswd(OEM_RIL_CDMA_SubsidyPassword password, Handler handler) {
        byte[] header = OemCdmaDataConverter.writeHookHeader(OEM_RIL_REQUEST_CDMA_CHECK_SUBSIDY_LOCK_PASSWD);
        byte[] payload = ByteBuffer.allocate(header.length + password.password.length)
                .put(header).put(password.password).array();
        invokeOemRilRequestRaw(payload,
                handler.obtainMessage(OEM_RIL_REQUEST_CDMA_CHECK_SUBSIDY_LOCK_PASSWD));
        return OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_SUCCESS;
    }

    public enum OEM_RIL_CDMA_Errno {
        OEM_RIL_CDMA_SUCCESS,
        OEM_RIL_CDMA_GENERIC_FAILURE
    }

    /** Leads every request and reply: the request id and the errno, little-endian ints. */
    public static class OEM_RIL_CDMA_HookHeader {
        public static final int SIZE = 8;

        public int requestId;
        public OEM_RIL_CDMA_Errno error;
    }

    public static class OEM_RIL_CDMA_SubsidyPassword {
        public byte[] password;
    }

    public static class OemCdmaDataConverter {

        public static byte[] writeHookHeader(int requestId) {
            return ByteBuffer.allocate(OEM_RIL_CDMA_HookHeader.SIZE).order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(requestId).putInt(OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_SUCCESS.ordinal()).array();
        }

        /** Null when the payload is too short to hold a header. */
        public static OEM_RIL_CDMA_HookHeader readHookHeader(byte[] payload) {
            if (payload.length < OEM_RIL_CDMA_HookHeader.SIZE) {
                return null;
            }
            return readHookHeader(ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN));
        }

        /** Reads the header and leaves the buffer at the first byte after it. */
        public static OEM_RIL_CDMA_HookHeader readHookHeader(ByteBuffer buf) {
            OEM_RIL_CDMA_HookHeader hdr = new OEM_RIL_CDMA_HookHeader();
            hdr.requestId = buf.getInt();
            hdr.error = OEM_RIL_CDMA_Errno.values()[buf.getInt()];
            return hdr;
        }
    }
}
