/*
 * Feeds raw device text straight into ResponseManager.putData and checks the reply object it
 * returns. The CMD number picks the reply class. INFO:0 marks success, and INFO:1 marks failure,
 * with MESSAGE or ERRORCODE passed on. WAN lists are split into entries on '|'. putData keeps
 * unconsumed text between calls: it returns null until a newline ends a reply, and when two
 * replies arrive together it returns the first and keeps the second for the next call.
 */
package com.dalrevex.sdk.netty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalrevex.sdk.service.replys.cmd.CloseGpioReply;
import com.dalrevex.sdk.service.replys.cmd.DeleteWanConfigInfoReply;
import com.dalrevex.sdk.service.replys.cmd.GetDeviceInfoReply;
import com.dalrevex.sdk.service.replys.cmd.GetPPPoeStatusReply;
import com.dalrevex.sdk.service.replys.cmd.GetSwitchModeTypeReply;
import com.dalrevex.sdk.service.replys.cmd.GetWanConfigInfoReply;
import com.dalrevex.sdk.service.replys.cmd.OpenGpioReply;
import com.dalrevex.sdk.service.replys.ext.GetVersionReply;

import org.junit.Test;

/**
 * The replies to plain sends, as ResponseManager builds them from the received text.
 */
public class ResponseManagerTest {
    /**
     * JUnit makes a new instance for each test, so buffered text never crosses tests. Within one
     * test the calls build on each other.
     */
    private final ResponseManager manager = new ResponseManager();

    @Test
    public void successRepliesOfTheJobs() {
        assertEquals(4, ((GetSwitchModeTypeReply) manager.putData("CMD:5,INFO:0,MODE:4\n")).getModeType());
        GetWanConfigInfoReply wans = (GetWanConfigInfoReply) manager.putData("CMD:17,INFO:0,WANNAME:1_TR069_R_VID_46,"
                + "ROUTEMODE:Route,IPMODE:DHCP,ENABLEVLAN:1,VLANID:46,PORTMAP:0|WANNAME:2_INTERNET_R_VID_,"
                + "ROUTEMODE:Route,IPMODE:PPPoE,USERNAME:u,PORTMAP:9\n");
        assertEquals(2, wans.getWanConfigInfos().size());
        assertTrue(wans.getWanConfigInfos().get(1).isBindPort4());
        // no WAN at all: still data, so a mode switch goes on
        GetWanConfigInfoReply none = (GetWanConfigInfoReply) manager.putData("CMD:17,INFO:0\n");
        // getData keeps the received text without its trailing newline.
        assertEquals("CMD:17,INFO:0", none.getData());
        assertTrue(none.getWanConfigInfos().isEmpty());
        // the board's console behind EXT:1, prompt and echo left out
        GetVersionReply version = (GetVersionReply) manager.putData(
                "EXT:1,/ # cat /proc/version\nLinux version 3.10.14 (b@h) #1 SMP PREEMPT\n/ # ");
        assertEquals("Linux version 3.10.14 (b@h) #1 SMP PREEMPT", version.version);
    }

    @Test
    public void failureReplies() {
        DeleteWanConfigInfoReply delete = (DeleteWanConfigInfoReply) manager.putData("CMD:20,INFO:1,MESSAGE:no WAN x\n");
        assertFalse(delete.getRetObject().isSuccess());
        // errMsg is the MESSAGE field alone.
        assertEquals("no WAN x", delete.errMsg());
        GetPPPoeStatusReply pppoe = (GetPPPoeStatusReply) manager.putData(
                "CMD:31,INFO:1,ERRORCODE:691,MESSAGE:authentication failed\n");
        assertFalse(pppoe.pppoeStatusObject.isSuccess());
        assertEquals("691", pppoe.pppoeStatusObject.getErrorCode());
        // A failed CMD:8 with no fields gives a reply whose device info is null, not an empty
        // object.
        assertNull(((GetDeviceInfoReply) manager.putData("CMD:8,INFO:1\n")).getDeviceInfo());
        // For a failed CMD:17, getData is null, unlike the empty success above, whose data is the
        // text.
        assertNull(((GetWanConfigInfoReply) manager.putData("CMD:17,INFO:1,MESSAGE:busy\n")).getData());
    }

    @Test
    public void replySplitOverTwoChunksAndTwoRepliesInOne() {
        // No newline yet, so the text is held and nothing is returned.
        assertNull(manager.putData("CMD:8,INFO:0,PRODUCTCLASS:PMT"));
        GetDeviceInfoReply info = (GetDeviceInfoReply) manager.putData("-200,SOFTWAREVERSION:V1.0.0\n");
        // The held text and the new chunk join in the middle of a value, so the product class
        // spans both calls.
        assertEquals("PMT-200", info.getDeviceInfo().getProductClass());
        assertEquals("V1.0.0", info.getDeviceInfo().getSoftwareVersion());
        // written back to back: one reply now, the other on the next call
        assertTrue(manager.putData("CMD:6,INFO:0CMD:7,INFO:0\n") instanceof OpenGpioReply);
        // An empty chunk is enough to hand over the reply already buffered.
        assertTrue(manager.putData("") instanceof CloseGpioReply);
    }
}
