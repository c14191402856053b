/*
 * Bound service that exposes non-volatile phone settings and radio queries over ISlateNVService.
 * The binder methods read and write the LTE capability and eHRPD NV items synchronously through
 * CDMAPhoneNVInfo, and get signal strength from the Phone. The APN list and password check are
 * asynchronous OEM RIL requests. For these, the calling binder thread clears mResultReady, sends
 * the request with a reply Message aimed at the static handler, then blocks on mLock.
 * handleMessage parses the reply into static fields and sets the flag, which releases the caller.
 * onCreate fills the static mPhone, mCdmaTM and mPhoneNVInfo that every binder method depends on.
 */
package com.motorola.android.slate;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncResult;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.SignalStrength;
import android.util.Log;

import com.android.internal.telephony.Phone;
import com.android.internal.telephony.PhoneFactory;
import com.motorola.android.telephony.cdma.CDMAPhoneNVInfo;
import com.motorola.android.telephony.cdma.OemCdmaTelephonyManager;
import com.motorola.android.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_Errno;
import com.motorola.android.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_HookHeader;
import com.motorola.android.telephony.cdma.OemCdmaTelephonyManager.OEM_RIL_CDMA_SubsidyPassword;
import com.motorola.android.telephony.cdma.OemCdmaTelephonyManager.OemCdmaDataConverter;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public final class SlateNVService extends Service {

    static final String TAG = "SlateNVService";

    private static final boolean DEBUG = false;

    // Base id of the CDMA OEM hook requests
    private static final int CDMA_START = 33554432;

    private static final int OEM_RIL_REQUEST_LTE_GET_ACTIVE_EHRPD_APN = CDMA_START + 193;

    /**
     * Result of the last password check: 1 when the RIL reply carried a success error code,
     * otherwise 0. checkMSLPassword resets it before each request and the handler writes it.
     */
    private static int isMSLCodeCorrect = 0;

    /**
     * Monitor shared by waitResult and the handler; the zero-length array serves only as a lock
     * object.
     */
    private static byte[] mLock = new byte[0];

    // Set when the RIL reply of the pending request has been handled
    private static boolean mResultReady = false;

    private static final int SPRINT_DEBUG_EHRPD_MAX = 4;

    /**
     * Holds "name,a.b.c.d," pairs from the APN reply; getAPNList clears it and the handler appends
     * to it.
     */
    private static String mstrAPNList;

    // Possible Phone Status of LTE 
    private static final int SLATE_4G_OFF = 0;
    private static final int SLATE_4G_ON = 1;
    
    private static final int SLATE_CMD_SUCCESS = 0;
    private static final int SLATE_CMD_FAILURE = 1;    
	static final int SIZE_OF_SHORT = 2;
    
    /**
     * The sub system ID variable value for CDMA NV item RDE_NV_EHRPD_ENABLED_I
     */
    private static final int RDE_NV_EHRPD_ENABLED_I = 43;

    /**
     * The sub system ID variable value for CDMA NV item RDE_NV_LTE_CAPABILITY_I
     */
    private static final int RDE_NV_LTE_CAPABILITY_I = 10017;

    static Phone mPhone = null;
    static OemCdmaTelephonyManager mCdmaTM = null; 
    static CDMAPhoneNVInfo mPhoneNVInfo = null;
    
    /**
     * Created at class load, so it posts to the looper of the thread that first loads
     * SlateNVService. That thread must not be one blocked in waitResult, or the reply is never
     * handled.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AsyncResult ar;

            switch (msg.what) {
                // reply to the subsidy lock password check
                case CDMA_START + 10:
                    ar = (AsyncResult)msg.obj;
                    // An exception or empty result leaves isMSLCodeCorrect at 0; only a parsed
                    // header whose error equals success sets it to 1.
                    if (ar.exception == null && ar.result != null) {
                        byte[] payload = (byte[]) ar.result;
                        OEM_RIL_CDMA_HookHeader hdr = OemCdmaDataConverter.readHookHeader(payload);
                        OEM_RIL_CDMA_Errno error = OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_SUCCESS;
                        if (hdr != null && hdr.error == error) {
                            isMSLCodeCorrect = 1;
                        }
                    }
                    // Signalled on every outcome, failures included, so a waiting caller is
                    // released once any reply arrives.
                    synchronized (mLock) {
                        mResultReady = true;
                        mLock.notifyAll();
                        Log.d(TAG, "NV result got from RIL layer, notifyAll thread");
                    }
                    break;
                case OEM_RIL_REQUEST_LTE_GET_ACTIVE_EHRPD_APN:
                    ar = (AsyncResult)msg.obj;
                        if (ar.exception == null && ar.result != null) {
                        byte[] payload = (byte[]) ar.result;

                        ByteBuffer reply = ByteBuffer.wrap(payload);
                        // Reply fields are little-endian; reading the header next advances the
                        // buffer to the APN count byte.
                        reply.order(ByteOrder.LITTLE_ENDIAN);

                        try {
                            OEM_RIL_CDMA_HookHeader hdrReply = OemCdmaDataConverter.readHookHeader(reply);

                            Log.d(TAG, "OEM_RIL_REQUEST_LTE_GET_ACTIVE_EHRPD_APN: error "
                                    + String.valueOf(hdrReply.error));

                            if (hdrReply.error == OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_SUCCESS) {
                                ArrayList<OEM_RIL_LTE_EHRPD_APN> ehrpdApns =
                                        new ArrayList<OEM_RIL_LTE_EHRPD_APN>();
                                // The count is a signed byte, so a value above 127 reads as
                                // negative and the loop adds nothing.
                                byte numApn = reply.get();

                                Log.d(TAG, "OEM_RIL_LTE_EHRPD_APN: count " + numApn);

                                for (int i = 0; i < numApn; i++) {
                                    OEM_RIL_LTE_EHRPD_APN.IpAddr ipAddr =
                                            new OEM_RIL_LTE_EHRPD_APN.IpAddr();

                                    // Each entry takes 127 bytes: a 103-byte NUL-padded name, a
                                    // 4-byte address type, a 4-byte IPv4 address and two 8-byte
                                    // IPv6 halves. With a count of 2, 254 bytes must follow the
                                    // count, or BufferUnderflowException ends the parsing.
                                    final int buffSize =
                                            OEM_RIL_LTE_EHRPD_APN.MOT_QMI_SPRINT_DS_PROFILE_MAX_APN_STRING_LEN_V01;
                                    byte[] b = new byte[buffSize];

                                    reply.get(b);

                                    String apnName = byteArrToString(b);

                                    ipAddr.type = reply.getInt();
                                    ipAddr.ipv4Addr = reply.getInt();
                                    ipAddr.ipv6Addr = new long[2];
                                    ipAddr.ipv6Addr[0] = reply.getLong();
                                    ipAddr.ipv6Addr[1] = reply.getLong();

                                    ehrpdApns.add(new OEM_RIL_LTE_EHRPD_APN(apnName, ipAddr));

                                    Log.d(TAG, "APN Name = " + apnName);
                                    Log.d(TAG, "APN IP Address type = " + ipAddr.type);
                                    Log.d(TAG, "APN IP Address = " + ipAddr.ipv4Addr);

                                    mstrAPNList = mstrAPNList + apnName + ","
                                            + intToIp(ipAddr.ipv4Addr) + ",";

                                    Log.d(TAG, "APN list = " + mstrAPNList);
                                }
                            }
                        } catch (BufferUnderflowException e) {
                            // Entries appended before the underflow stay in mstrAPNList and are
                            // returned.
                            Log.d(TAG, "BufferUnderflowException");
                        }
                    } else {
                        Log.e(TAG, "OEM_RIL_REQUEST_LTE_GET_ACTIVE_EHRPD_APN: reqId is null!");
                    }
                    // The waiter is released here even when the reply failed or parsing stopped
                    // early, and it returns whatever list was built.
                    synchronized (mLock) {
                        mResultReady = true;
                        mLock.notifyAll();
                        Log.d(TAG, "NV result got from RIL layer, notifyAll thread");
                    }
                    break;
            }
        }
    };
    
    
    /** Binder object which allows access to our methods */
    private final ISlateNVService.Stub mBinder = new ISlateNVService.Stub() {
          
        // Reads the LTE capability NV item and looks only at its first byte: 1 maps to SLATE_4G_ON
        // and anything else to SLATE_4G_OFF. When mPhoneNVInfo is null it returns
        // SLATE_CMD_SUCCESS, which has the same value 0 as SLATE_4G_OFF.
        public int get4gStatusHandler() {        
            int iStatus = SLATE_CMD_SUCCESS;
            byte[] iOut;
            if ( mPhoneNVInfo != null){          
                    iOut = mPhoneNVInfo.getPhoneNVInfoBytes(RDE_NV_LTE_CAPABILITY_I);                                
                    iStatus = (iOut[0] == SLATE_4G_ON) ? SLATE_4G_ON: SLATE_4G_OFF;                    
            }else {
                Log.d(TAG,"mPhoneNVInfo is null");
            }                            
            Log.i(TAG, "get4gStatusHandler() = " + iStatus); 
            return iStatus;    
        }

        // Any value other than SLATE_4G_ON is written as SLATE_4G_OFF, so 5 becomes {0}. Returns
        // SLATE_CMD_FAILURE when mPhoneNVInfo is null or the NV write returns nonzero.
        public int set4gStatusHandler(int iSetVal) {            
            int iStatus = SLATE_CMD_FAILURE;
            byte[] iArray = { (byte)iSetVal };     
            if (iSetVal != SLATE_4G_ON) 
                    iArray[0] = SLATE_4G_OFF;     
            
            if ( mPhoneNVInfo != null){                                                          
                    int iRetVal = mPhoneNVInfo.setPhoneNVInfo(RDE_NV_LTE_CAPABILITY_I, iArray);
                    iStatus =  ( iRetVal == SLATE_CMD_SUCCESS ) ?
                            SLATE_CMD_SUCCESS : SLATE_CMD_FAILURE;
            }else {
                Log.d(TAG,"mPhoneNVInfo is null");
            }                            
            Log.i(TAG, "set4gStatusHandler() = " + iStatus);
            return iStatus;   
            
        }

                
        // Returns 1 only when the first byte of the eHRPD NV item is 1, and 0 otherwise, including
        // when mPhoneNVInfo is null.
        public int geteHRPDEnabled() {          
            int iStatus = 0;            
            byte[] iOut;
            if ( mPhoneNVInfo != null){                                        
                    iOut = mPhoneNVInfo.getPhoneNVInfoBytes(RDE_NV_EHRPD_ENABLED_I);
                    iStatus = (iOut[0] == 1) ? 1: 0;
            }else {
                Log.d(TAG,"mPhoneNVInfo is null");
            }                            
            Log.i(TAG, "geteHRPDEnabled() = " + iStatus);
            return iStatus;   
        }

        public int seteHRPDEnabled(int iEnabled) {          
            int iStatus = SLATE_CMD_FAILURE;            
			// The item is written as a 2-byte little-endian short, so 1 becomes {0x01, 0x00};
			// larger ints keep only their low 16 bits.
			ByteBuffer iArray = ByteBuffer.allocate(SIZE_OF_SHORT);
			iArray.order(ByteOrder.LITTLE_ENDIAN);
			iArray.putShort((short)iEnabled);
            if ( mPhoneNVInfo != null){                                        
                    int iRetVal = mPhoneNVInfo.setPhoneNVInfo(RDE_NV_EHRPD_ENABLED_I, iArray.array());   
                    Log.i(TAG, "setPhoneNVInfo() = " + iRetVal);
                    iStatus =  ( iRetVal == SLATE_CMD_SUCCESS ) ?
                            SLATE_CMD_SUCCESS : SLATE_CMD_FAILURE;     
                    
            }else {
                Log.d(TAG,"mPhoneNVInfo is null");
            }                            
            Log.i(TAG, "seteHRPDEnabled() = " + iStatus);
            return iStatus;   
        }

        // Synchronized on the binder stub so that only one APN or password request is in flight at
        // a time, since both share mResultReady and the handler's result fields. The binder thread
        // blocks until the handler signals.
        public synchronized String getAPNList() {                        
            Log.d(TAG, "getAPNList()");
            mstrAPNList = "";    
            // Cleared before sending, so a flag left true by an earlier reply cannot end the wait
            // at once.
            mResultReady = false;
                            
            Message response = handler.obtainMessage(OEM_RIL_REQUEST_LTE_GET_ACTIVE_EHRPD_APN);
            
            byte[] payload = OemCdmaDataConverter.writeHookHeader(
                                    OEM_RIL_REQUEST_LTE_GET_ACTIVE_EHRPD_APN);

            // The reply Message carries this request id as its what, which routes the reply to the
            // APN case in handleMessage.
            mCdmaTM.invokeOemRilRequestRaw(payload, response);

            waitResult();

            return mstrAPNList;

        }
        
        // Returns null when onCreate obtained no default phone.
        public SignalStrength getSignalStrength() {
            SignalStrength sig = null;
            if (mPhone != null) {
                sig = mPhone.getSignalStrength();
            }
            return sig;
        }
        
        // Only a 6-character code is sent, and each char keeps its low 8 bits as one byte; code
        // must not be null. Any other length, or a non-success return from checkSubsidyLockPasswd,
        // returns 0 without waiting.
        public synchronized int checkMSLPassword(String code){
            Log.d(TAG, "checkMSLPassword()");
            isMSLCodeCorrect = 0;
            mResultReady = false;
            int length = code.length();
            if (length == 6) {
                OEM_RIL_CDMA_SubsidyPassword password = new OEM_RIL_CDMA_SubsidyPassword();
                password.password = new byte[6];
                for (int i = 0; i < code.length(); i++) {
                    password.password[i] = (byte) code.charAt(i);
                }
                if (mCdmaTM.checkSubsidyLockPasswd(password, handler) 
                    == OEM_RIL_CDMA_Errno.OEM_RIL_CDMA_SUCCESS) {
                    waitResult();
                }
            }
            return isMSLCodeCorrect;
        }
    };
      
    
    /**
     * Refreshes the static phone and OEM manager on each creation. mPhoneNVInfo is fetched only
     * when it is null, which onDestroy arranges.
     */
    @Override
    public void onCreate(){
        Log.d(TAG, "creating SlateNVService");
        mPhone = getPhone();
        mCdmaTM = OemCdmaTelephonyManager.getInstance();

        if (mPhone == null) {
        	Log.d(TAG, "creating SlateNVService mPhone is null");
        }
     // get the object of cdma phone nv info manager
        if (mPhoneNVInfo == null) {
            mPhoneNVInfo = CDMAPhoneNVInfo.getInstance(PhoneFactory.getDefaultPhone());
            if (mPhoneNVInfo == null){
                Log.d(TAG, "mPhoneNVInfo is null");
            }
        }
        
        
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
            Log.d(TAG, "onStartCommand called");
            // START_STICKY asks the system to recreate the service after it is killed.
            return Service.START_STICKY;
    }
    
    
    @Override
    public IBinder onBind(Intent in) {
        Log.d(TAG, "SlateNVService onBind");
        return mBinder;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "destroy SlateNVService");
        // Clearing the static field makes the next onCreate fetch a fresh instance; binder calls
        // made meanwhile take the null branches.
        mPhoneNVInfo = null;
    }
   
    /**
     * Returns null instead of propagating a RuntimeException from PhoneFactory, so onCreate can
     * log and continue.
     */
    private Phone getPhone() {        
        Phone myPhone = null;
        try{
        myPhone = PhoneFactory.getDefaultPhone();        
        }
        catch (RuntimeException e) {
            Log.e(TAG, "Runtime error." +  e.getMessage());
        }
        return myPhone;
    }

    // Text up to the first 0 byte, or the whole array without one
    private static String byteArrToString(byte[] arr) {
        int i = 0;
        int max = arr.length;

        for (; i < max; i++) {
            if (arr[i] == 0) {
                break;
            }
        }
        // Example: {'a','b',0,'c'} gives "ab"; the bytes are decoded with the platform default
        // charset.
        return new String(arr, 0, i);
    }

    private static String intToIp(int address) {
        return ((address >> 24) & 0xFF)
               + "." + ((address >> 16) & 0xFF)
               + "." + ((address >> 8) & 0xFF)
               + "." + (address & 0xFF);
    }

    /**
     * Loops on mResultReady to cope with spurious wakeups and with a notify that happened before
     * the wait began. An interrupt ends the wait, and the caller returns whatever the result
     * fields hold.
     */
    private synchronized void waitResult() {
        try {
            synchronized (mLock) {
                while (!mResultReady) {
                    mLock.wait();
                }
            }
        } catch (InterruptedException ie) {
        }
    }

    /**
     * Holder for one parsed APN entry; the length constant fixes the width of each name field in
     * the reply.
     */
    public static class OEM_RIL_LTE_EHRPD_APN {
        public static final int MOT_QMI_SPRINT_DS_PROFILE_MAX_APN_STRING_LEN_V01 = 103;

        public String apnName;
        public IpAddr ipAddr;

        public OEM_RIL_LTE_EHRPD_APN(String name, IpAddr addr) {
            apnName = name;
            ipAddr = addr;
        }



        public static class IpAddr {
            public int type;
            public int ipv4Addr;
            /**
             * Two longs in reply order: the first eight bytes, then the next eight.
             */
            public long[] ipv6Addr;
        }
    }

}
