/*
 * Robolectric tests of SlateNVService, called through the AIDL interface its onBind returns, with
 * the static Modem class acting as the radio behind it. Each test first resets Modem's shared
 * state. Simple getters and setters are called directly on the test thread. Calls that wait for a
 * reply delivered on the main looper go through awaitingReply instead: the call runs on a second
 * thread while the test drains the looper.
 */
package com.motorola.android.slate;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.motorola.android.slate.stubs.Modem;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlateNVServiceTest {

    private SlateNVService slateNVService;
    private ISlateNVService service;

    @Before
    public void bind() {
        // Modem's fields are static and outlive each test, so the NV items, APNs and failure flag
        // are reset here to keep one test's data out of the next.
        Modem.nvItems.clear();
        Modem.apns.clear();
        Modem.failRequests = false;
        slateNVService = Robolectric.setupService(SlateNVService.class);
        service = ISlateNVService.Stub.asInterface(
                slateNVService.onBind(new Intent(ISlateNVService.class.getName())));
    }

    /** Runs a call that blocks until its reply is handled on the main looper. */
    private static <T> T awaitingReply(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        Thread thread = new Thread(task);
        thread.start();
        // Idling any earlier could find no reply queued yet, and the call would then wait until
        // the timeout; WAITING shows the worker has sent its request and parked.
        while (thread.getState() != Thread.State.WAITING) {
            Thread.yield();
        }
        // Handles, on this thread, the reply that Modem queued on the main looper, so the waiting
        // call can return.
        shadowOf(getMainLooper()).idle();
        // The timeout turns a call that never wakes into a TimeoutException rather than a hung
        // test; a failure inside the call comes back as an ExecutionException.
        return task.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void fourGStatusIsWrittenAndReadBack() throws Exception {
        assertEquals(0, service.set4gStatusHandler(1));
        assertEquals(1, service.get4gStatusHandler());
        // A value other than 0 or 1 is still accepted with result 0, but it reads back as 0.
        assertEquals(0, service.set4gStatusHandler(5));
        assertEquals(0, service.get4gStatusHandler());
    }

    @Test
    public void eHRPDIsWrittenAsTwoLittleEndianBytesAndReadBack() throws Exception {
        assertEquals(0, service.seteHRPDEnabled(1));
        // Reads Modem's map directly, so the raw layout is checked rather than only the round
        // trip.
        assertArrayEquals(new byte[] {1, 0}, Modem.nvItems.get(43));
        assertEquals(1, service.geteHRPDEnabled());
        service.seteHRPDEnabled(0);
        assertEquals(0, service.geteHRPDEnabled());
    }

    @Test
    public void apnListNamesTheModemsActiveApnsAndTheirAddresses() throws Exception {
        // 103 characters fill Modem's APN name field exactly, leaving no terminating zero; the
        // expected string shows all 103 are still read.
        char[] longName = new char[103];
        Arrays.fill(longName, 'a');
        Modem.apns.put("n.ispsn", 10 << 24 | 1);
        Modem.apns.put(new String(longName), 192 << 24 | 168 << 16 | 7);
        // Each APN adds its name, a comma, its dotted address and a comma, so the list ends in a
        // comma; the order is the LinkedHashMap's insertion order.
        assertEquals("n.ispsn,10.0.0.1," + new String(longName) + ",192.168.0.7,",
                awaitingReply(service::getAPNList));
    }

    @Test
    public void apnListIsReturnedWhenTheReplyIsHandledBeforeTheCallWaits() throws Exception {
        Modem.apns.put("n.ispsn", 10 << 24 | 1);
        FutureTask<String> task = new FutureTask<>(service::getAPNList);
        Thread thread = new Thread(task);
        // Holding the service's monitor stalls the worker after it has sent its request but before
        // it waits, so the reply is handled first and the call must still return it.
        synchronized (slateNVService) { // holds the call back before its wait
            thread.start();
            while (thread.getState() != Thread.State.BLOCKED) {
                Thread.yield();
            }
            shadowOf(getMainLooper()).idle();
        }
        assertEquals("n.ispsn,10.0.0.1,", task.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void apnListIsEmptyWhenTheModemAnswersWithAFailure() throws Exception {
        Modem.apns.put("n.ispsn", 10 << 24 | 1);
        Modem.failRequests = true;
        // With every request failing, the stored APN is not listed and the result is an empty
        // string, not null.
        assertEquals("", awaitingReply(service::getAPNList));
    }

    @Test
    public void signalStrengthIsThePhones() throws Exception {
        assertSame(Modem.signalStrength, service.getSignalStrength());
    }

    @Test
    public void mslPasswordIsCheckedByTheModem() throws Exception {
        Modem.mslCode = "123456";
        assertEquals(1, (int) awaitingReply(() -> service.checkMSLPassword("123456")));
        assertEquals(0, (int) awaitingReply(() -> service.checkMSLPassword("654321")));
        // This check runs without awaitingReply, so a five-digit code is rejected before any
        // request reaches the modem; otherwise the call would wait for a reply that nothing
        // delivers.
        assertEquals(0, service.checkMSLPassword("12345"));
    }
}
