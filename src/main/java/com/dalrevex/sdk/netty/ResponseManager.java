/*
 * Buffers raw device text, cuts it at line ends and parses each complete part into reply objects.
 * putData appends to pending, and takeComplete decides how much of pending can be parsed. parse
 * walks the lines, taking CMD blocks, EXT answers and board console text, and boardReply picks one
 * reply for the board text by keyword priority. Several things carry over between chunks: the open
 * line in pending, the queue of extra replies with their times, the pppd local IP, the last echoed
 * test program and the last cat stage. putData is synchronized, so only one caller at a time
 * touches that state.
 */
package com.dalrevex.sdk.netty;

import android.text.TextUtils;

import com.dalrevex.sdk.constant.CmdMessage;
import com.dalrevex.sdk.constant.ExtCmdMessage;
import com.dalrevex.sdk.service.replys.AddDefaultRouteReply;
import com.dalrevex.sdk.service.replys.AppTsOperAct;
import com.dalrevex.sdk.service.replys.CMDReplyBase;
import com.dalrevex.sdk.service.replys.CanNotConnectServerReply;
import com.dalrevex.sdk.service.replys.DatabaseExceptionReply;
import com.dalrevex.sdk.service.replys.GetDownIndexParamReply;
import com.dalrevex.sdk.service.replys.GetIpReply;
import com.dalrevex.sdk.service.replys.HighSpeedFtpResultEndReply;
import com.dalrevex.sdk.service.replys.HighSpeedFtpResultReply;
import com.dalrevex.sdk.service.replys.HighSpeedResultReply;
import com.dalrevex.sdk.service.replys.HighsSpeedResultEndReply;
import com.dalrevex.sdk.service.replys.PPPoeConfigReply;
import com.dalrevex.sdk.service.replys.PPPoeSuccessReply;
import com.dalrevex.sdk.service.replys.PushDownResultReply;
import com.dalrevex.sdk.service.replys.PushServerQualityReply;
import com.dalrevex.sdk.service.replys.PushTsNodesReply;
import com.dalrevex.sdk.service.replys.SendingDiscoverReply;
import com.dalrevex.sdk.service.replys.SetHighSpeedDhcpReply;
import com.dalrevex.sdk.service.replys.StartPPPOEFailReply;
import com.dalrevex.sdk.service.replys.StopHighSpeedTestReply;
import com.dalrevex.sdk.service.replys.StopPPPoeReply;
import com.dalrevex.sdk.service.replys.cmd.AddWanConfigInfoReply;
import com.dalrevex.sdk.service.replys.cmd.CalibrationTimeReply;
import com.dalrevex.sdk.service.replys.cmd.CloseGpioReply;
import com.dalrevex.sdk.service.replys.cmd.DeleteWanConfigInfoReply;
import com.dalrevex.sdk.service.replys.cmd.DownloadImageEndReply;
import com.dalrevex.sdk.service.replys.cmd.DownloadImageStartReply;
import com.dalrevex.sdk.service.replys.cmd.FileByteArrayReply;
import com.dalrevex.sdk.service.replys.cmd.GetDeviceInfoReply;
import com.dalrevex.sdk.service.replys.cmd.GetDhcpInfoReply;
import com.dalrevex.sdk.service.replys.cmd.GetHttpSpeedTestReply;
import com.dalrevex.sdk.service.replys.cmd.GetIPTVReply;
import com.dalrevex.sdk.service.replys.cmd.GetItmsInfoReply;
import com.dalrevex.sdk.service.replys.cmd.GetLoIdInfoReply;
import com.dalrevex.sdk.service.replys.cmd.GetPPPoeStatusReply;
import com.dalrevex.sdk.service.replys.cmd.GetPonIdReply;
import com.dalrevex.sdk.service.replys.cmd.GetPonTypeReply;
import com.dalrevex.sdk.service.replys.cmd.GetRemoteConfigInfoReply;
import com.dalrevex.sdk.service.replys.cmd.GetSocketSpeedTestReply;
import com.dalrevex.sdk.service.replys.cmd.GetSwitchModeTypeReply;
import com.dalrevex.sdk.service.replys.cmd.GetWanConfigInfoReply;
import com.dalrevex.sdk.service.replys.cmd.GetWanStatusReply;
import com.dalrevex.sdk.service.replys.cmd.GetXPonInfoReply;
import com.dalrevex.sdk.service.replys.cmd.OpenGpioReply;
import com.dalrevex.sdk.service.replys.cmd.SetItmsInfoReply;
import com.dalrevex.sdk.service.replys.cmd.SetLoIdInfoReply;
import com.dalrevex.sdk.service.replys.cmd.SetSwitchModeReply;
import com.dalrevex.sdk.service.replys.cmd.StartCapturePackageReply;
import com.dalrevex.sdk.service.replys.cmd.StartHttpSpeedTestReply;
import com.dalrevex.sdk.service.replys.cmd.StartIPTVReply;
import com.dalrevex.sdk.service.replys.cmd.StartIfConfigReply;
import com.dalrevex.sdk.service.replys.cmd.StartPingReply;
import com.dalrevex.sdk.service.replys.cmd.StartTraceRouteReply;
import com.dalrevex.sdk.service.replys.cmd.StopCapturePackageReply;
import com.dalrevex.sdk.service.replys.cmd.StopHttpSpeedTestReply;
import com.dalrevex.sdk.service.replys.cmd.StopNormalSpeedIPTVSpeedTestReply;
import com.dalrevex.sdk.service.replys.cmd.USBIsReadyReply;
import com.dalrevex.sdk.service.replys.cmd.UpdateWanConfigInfoReply;
import com.dalrevex.sdk.service.replys.ext.BoardReply;
import com.dalrevex.sdk.service.replys.ext.GetVersionReply;
import com.dalrevex.sdk.service.replys.ext.IsHighSpeedCardOpenReply;
import com.dalrevex.sdk.service.replys.ext.OpenDslReply;
import com.dalrevex.sdk.util.CommonUtil;
import com.dalrevex.sdk.util.LogcatUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the text received from the device into reply objects, which NettyClientManager posts
 * with what 1100. It sees every chunk, replies to queued commands included, so one
 * "CMD:5,INFO:0,MODE:4" gives this GetSwitchModeTypeReply as well as NewSocketClient's
 * NewGetSwitchModeTypeReply.
 * <p>
 * A line "CMD:<code>,INFO:<n>[,KEY:value…]" and the lines after it in the same chunk make one
 * reply, typed by the code. "EXT:<code>,INFO:<n>" is the device's answer to an EXT command. All
 * other text is console output of the test board (shell prompts "/ #" with the echoed command,
 * pppd, udhcpc, ifconfig, the http/ftp test programs, JSON from the speed-test server) and is
 * recognised by content: at most one such reply per chunk, the most telling one.
 */
public class ResponseManager {
    /**
     * Matched against trimmed lines, so a head is found only at the start of a line; group 1 is
     * the numeric code looked up in cmdReplies.
     */
    private static final Pattern CMD_HEAD = Pattern.compile("^CMD:(\\d+)");
    /**
     * Also matched at the start of a trimmed line; group 1 chooses the reply type in addExtReply.
     */
    private static final Pattern EXT_HEAD = Pattern.compile("^EXT:(\\d+)");
    // a CMD head that follows other text on its line
    private static final Pattern INNER_CMD_HEAD = Pattern.compile("(?<=[^\\n])(?=CMD:\\d)");
    /**
     * A shell prompt such as "/ #", "/udisk # " or "root@board:~$", maybe with the echoed command.
     */
    private static final Pattern PROMPT = Pattern.compile("^[^\\s#$]*\\s?[#$](?:\\s+(.*))?$");
    /**
     * Group 1 is the stage digit 1 to 4 that is stored in catStage; other digits do not match.
     */
    private static final Pattern CAT_QH = Pattern.compile("cat\\s+/udisk/qh([1-4])\\.txt");
    /**
     * \s+ accepts the two-space "local  IP address" form as well as a single space; group 1 is the
     * dotted address.
     */
    private static final Pattern LOCAL_IP = Pattern.compile("local\\s+IP address\\s+([0-9.]+)");
    /**
     * Any figure followed by Mbps, e.g. "93.5 Mbps", marks a progress line of the http or ftp
     * test.
     */
    private static final Pattern SPEED = Pattern.compile("[0-9]+(?:\\.[0-9]+)?\\s*Mbps");
    /**
     * Case-insensitive markers of a finished test; boardReply checks them before SPEED, so a
     * closing summary that also shows Mbps counts as the end.
     */
    private static final Pattern SPEED_END = Pattern.compile("(?i)average|test end|test over|finished");
    /**
     * Any one of these ifconfig field labels classifies the text as interface settings
     * (PPPoeConfigReply).
     */
    private static final Pattern IFCONFIG = Pattern.compile(
            "Link encap|inet addr|inet6 addr|HWaddr|RX packets|TX packets|RX bytes|collisions:|Interrupt:");
    /**
     * Fallback pppd progress markers, tried only after the failure, termination, success, speed
     * and udhcpc checks in boardReply.
     */
    private static final Pattern PPPD = Pattern.compile(
            "PPP session is|Using interface ppp|Connect: ppp|authentication succeeded|IP address|DNS address|rp-pppoe|PPPoE");
    /**
     * A line cut off without its line end is parsed as it is once this many characters wait.
     */
    private static final int MAX_PENDING = 64 * 1024;
    /**
     * putData hands out one reply per call. The other replies of a chunk (replies written back to
     * back) go out on later calls that bring no reply of their own, if that happens within this
     * many ms; after that they are dropped rather than delivered late.
     */
    private static final long WAIT_MS = 2000;

    /**
     * Maps a command code to its reply class; it is filled once in the constructor and only read
     * afterwards, by addCmdReply.
     */
    private final Map<Integer, Class<? extends CMDReplyBase>> cmdReplies = new HashMap<>();
    /**
     * Received text that has not been parsed yet: the cut-off last line, or a CMD block still
     * waiting for its continuation.
     */
    private final StringBuilder pending = new StringBuilder();
    /**
     * The replies of the chunk being parsed, in order.
     */
    private final List<CMDReplyBase> found = new ArrayList<>();
    /**
     * Extra replies from earlier chunks, handed out one per putData call that brings no reply of
     * its own.
     */
    private final Queue<CMDReplyBase> waiting = new ArrayDeque<>();
    /**
     * Kept in step with waiting: every add and every poll is done on both queues together, so the
     * heads always belong to each other.
     */
    private final Queue<Long> waitingSince = new ArrayDeque<>();

    /**
     * pppd reports "local  IP address" a line or two before "secondary DNS address", possibly in
     * an earlier chunk.
     */
    private String pppLocalIp = "";
    /**
     * Whether the last test program the board echoed was ftp-pppoe rather than http-bin.
     */
    private boolean ftpTest = false;
    /**
     * The stage of the last "cat /udisk/qh<n>.txt" the board echoed, -1 before any.
     */
    private int catStage = -1;

    /**
     * A code missing from this table makes addCmdReply drop its block silently, so a new command
     * needs its reply class registered here.
     */
    public ResponseManager() {
        put(CmdMessage.MSG_SWITCH_MODE_SET, SetSwitchModeReply.class);
        put(CmdMessage.MSG_SWITCH_MODE_GET, GetSwitchModeTypeReply.class);
        put(CmdMessage.MSG_OPEN_GPIO, OpenGpioReply.class);
        put(CmdMessage.MSG_CLOSE_GPIO, CloseGpioReply.class);
        put(CmdMessage.MSG_DEVICE_INFO_GET, GetDeviceInfoReply.class);
        put(CmdMessage.MSG_PON_INFO_GET, GetXPonInfoReply.class);
        put(CmdMessage.MSG_REMOTE_INFO_GET, GetRemoteConfigInfoReply.class);
        put(CmdMessage.MSG_TR069_INFO_GET, GetItmsInfoReply.class);
        put(CmdMessage.MSG_TR069_SET, SetItmsInfoReply.class);
        put(CmdMessage.MSG_LAN_INFO_GET, GetDhcpInfoReply.class);
        put(CmdMessage.MSG_LOID_GET, GetLoIdInfoReply.class);
        put(CmdMessage.MSG_LOID_SET, SetLoIdInfoReply.class);
        put(CmdMessage.MSG_WAN_INFO_GET, GetWanConfigInfoReply.class);
        put(CmdMessage.MSG_WAN_ADD, AddWanConfigInfoReply.class);
        put(CmdMessage.MSG_WAN_SET, UpdateWanConfigInfoReply.class);
        put(CmdMessage.MSG_WAN_DELETE, DeleteWanConfigInfoReply.class);
        put(CmdMessage.MSG_DOWNLOAD_IMAGE_START, DownloadImageStartReply.class);
        put(CmdMessage.MSG_DOWNLOAD_IMAGE_END, DownloadImageEndReply.class);
        put(CmdMessage.MSG_DOWNLOADING, FileByteArrayReply.class);
        put(CmdMessage.MSG_WAN_STATUS_GET, GetWanStatusReply.class);
        put(CmdMessage.MSG_PPPOE_STATUS_GET, GetPPPoeStatusReply.class);
        put(CmdMessage.MSG_START_HTTP_SPEEDTEST, StartHttpSpeedTestReply.class);
        put(CmdMessage.MSG_STOP_HTTP_SPEEDTEST, StopHttpSpeedTestReply.class);
        put(CmdMessage.MSG_GET_HTTP_SPEEDTEST, GetHttpSpeedTestReply.class);
        put(CmdMessage.MSG_PING, StartPingReply.class);
        put(CmdMessage.MSG_TRACEROUTE, StartTraceRouteReply.class);
        put(CmdMessage.MSG_PON_TYPE_GET, GetPonTypeReply.class);
        put(CmdMessage.MSG_IFCONFIG, StartIfConfigReply.class);
        put(CmdMessage.MSG_START_IPTV, StartIPTVReply.class);
        put(CmdMessage.MSG_STOP_IPTV, StopNormalSpeedIPTVSpeedTestReply.class);
        put(CmdMessage.MSG_GET_IPTV, GetIPTVReply.class);
        put(CmdMessage.MSG_GET_PON_ID, GetPonIdReply.class);
        put(CmdMessage.MSG_GET_SOCKET_SPEEDTEST, GetSocketSpeedTestReply.class);
        put(CmdMessage.MSG_SET_TIME, CalibrationTimeReply.class);
        put(CmdMessage.MSG_TCPDUMP, StartCapturePackageReply.class);
        put(CmdMessage.MSG_STOP_TCPDUMP, StopCapturePackageReply.class);
        put(CmdMessage.MSG_USB_STATUS, USBIsReadyReply.class);
        // The poll answers (39 ping, 41 traceroute, 42 route, 43 ifconfig) have no reply type
        // here; the screens read them from StringReply.
    }

    /**
     * Keys on the enum's numeric value, which matches the digits CMD_HEAD captures.
     */
    private void put(CmdMessage cmd, Class<? extends CMDReplyBase> replyClass) {
        cmdReplies.put(cmd.getValue(), replyClass);
    }

    /**
     * Takes one received chunk and returns a reply it completed, or null. A line cut off at the
     * end of the chunk is kept until its line end arrives, unless it is already whole (a prompt,
     * or a JSON object).
     */
    public synchronized CMDReplyBase putData(String str) {
        // found belongs to one call only: it is cleared first so replies of the previous chunk
        // never leak into this one.
        found.clear();
        if (str != null && str.length() > 0) {
            // Carriage returns are dropped, so CRLF text splits cleanly on '\n' and the
            // startsWith, endsWith and trim checks never see a stray '\r'.
            String text = str.replace("\r", "");
            // A new reply head ends the line left open by the last chunk.
            if (pending.length() > 0 && (text.startsWith("CMD:") || text.startsWith("EXT:"))) {
                // Without this, an open "CMD:5,INFO:0" followed by a chunk "CMD:6,INFO:0" would
                // join into one line; INNER_CMD_HEAD only looks inside this chunk and needs a
                // preceding character, so it cannot split at the chunk's start.
                pending.append('\n');
            }
            // Replies written back to back without a line end are split before each head.
            pending.append(INNER_CMD_HEAD.matcher(text).replaceAll("\n"));
            // Null means all of pending is still an open line; no parse happens, but a queued
            // reply may still be returned below.
            String complete = takeComplete();
            if (complete != null) {
                // Any exception drops this complete text, which has already left pending; replies
                // that were added to found before the throw are still delivered.
                try {
                    parse(complete);
                } catch (Exception e) {
                    LogcatUtil.d("无法解析：" + complete);
                }
            }
        }
        // One timestamp serves both for queueing new replies and for expiring old ones in this
        // call.
        long now = System.currentTimeMillis();
        if (!found.isEmpty()) {
            // A chunk's own reply goes first, so a reply is never held back behind older ones.
            for (int i = 1; i < found.size(); i++) {
                // For example, a chunk with three CMD replies returns the first now and queues the
                // other two stamped with now.
                waiting.add(found.get(i));
                waitingSince.add(now);
            }
            return found.get(0);
        }
        // Stale entries are polled and discarded until one within WAIT_MS turns up; an entry
        // queued at t is returned at t+1500 but dropped at t+2500.
        while (!waiting.isEmpty()) {
            CMDReplyBase reply = waiting.poll();
            if (now - waitingSince.poll() <= WAIT_MS) {
                return reply;
            }
        }
        return null;
    }

    /**
     * Removes and returns the complete part of pending, or null when nothing is complete yet.
     */
    private String takeComplete() {
        // end points just past the last line end (0 when there is none), so everything before end
        // is whole lines; e.g. "a\nb\nCMD:5" gives end 4 and tail "CMD:5".
        String all = pending.toString();
        int end = all.lastIndexOf('\n') + 1;
        String tail = all.substring(end);
        // The tail is parsed now when it is blank, already whole, or pending has grown past
        // MAX_PENDING; a tail that is an open head line waits in pending, because its KEY:value
        // pairs may still be arriving.
        if (tail.trim().length() == 0 || isWhole(tail) || all.length() > MAX_PENDING) {
            end = all.length();
        } else if (!isHead(tail)) {
            // The cut-off line goes on the last CMD reply, which then waits for it as a whole.
            int head = lastHeadStart(all.substring(0, end));
            // With no CMD line before the tail, only the tail itself is held back.
            if (head >= 0) {
                end = head;
            }
        }
        // Nothing is whole yet, e.g. pending "CMD:5,INFO:0,MO" gives end 0; pending is left
        // unchanged for the next chunk.
        if (end == 0) {
            return null;
        }
        // Only the returned prefix leaves pending; the held-back text stays until a later chunk
        // completes it.
        pending.delete(0, end);
        return all.substring(0, end);
    }

    /**
     * A tail wrapped in braces, or ending in a prompt as CommonUtil.endsWithPrompt judges, is
     * taken as complete instead of waiting for a line end.
     */
    private static boolean isWhole(String tail) {
        String t = tail.trim();
        return (t.startsWith("{") && t.endsWith("}")) || CommonUtil.endsWithPrompt(t);
    }

    /**
     * takeComplete passes the untrimmed tail, while parse passes trimmed lines, so leading spaces
     * hide a head only in takeComplete.
     */
    private static boolean isHead(String line) {
        return line.startsWith("CMD:") || line.startsWith("EXT:");
    }

    /**
     * Where the last line beginning with "CMD:" starts, or -1.
     */
    private static int lastHeadStart(String text) {
        // "CMD:" occurrences inside a line are skipped, and index 0 counts as a line start; in
        // "CMD:1\nlog CMD:2\n" the first hit, 10, follows a space, so the result is 0.
        int index = text.lastIndexOf("CMD:");
        while (index > 0 && text.charAt(index - 1) != '\n') {
            index = text.lastIndexOf("CMD:", index - 1);
        }
        return index;
    }

    private void parse(String complete) {
        // board gathers the console lines; promptSeen and routeAdded record what the prompts
        // showed, and all three feed boardReply after the loop.
        List<String> board = new ArrayList<>();
        boolean promptSeen = false;
        boolean routeAdded = false;
        // Consecutive line ends give empty strings, which are skipped below; split drops trailing
        // empty strings.
        String[] lines = complete.split("\n");
        int i = 0;
        while (i < lines.length) {
            // Board output keeps its indentation (ifconfig); the checks use the trimmed line.
            String raw = lines[i];
            String line = raw.trim();
            // i moves past the current line first, so a CMD block starts collecting at the next
            // line.
            i++;
            Matcher cmd = CMD_HEAD.matcher(line);
            if (cmd.find()) {
                // The reply goes on to the next head, so multi-line answers stay together.
                StringBuilder block = new StringBuilder(line);
                while (i < lines.length && !isHead(lines[i].trim())) {
                    // Continuation lines are appended untrimmed, keeping their indentation for
                    // initData.
                    block.append('\n').append(lines[i]);
                    i++;
                }
                // Unknown codes are dropped in addCmdReply; a code beyond the int range throws
                // NumberFormatException, which putData catches, ending this chunk's parse.
                addCmdReply(Integer.parseInt(cmd.group(1)), block.toString());
                continue;
            }
            Matcher ext = EXT_HEAD.matcher(line);
            if (ext.find()) {
                // An EXT line is a device answer only when CommonUtil.getValue finds INFO in it;
                // e.g. "EXT:3,INFO:0" goes to addExtReply, while "EXT:3,/ #" goes on as the board
                // text "/ #".
                if (CommonUtil.getValue("INFO", line) != null) {
                    addExtReply(Integer.parseInt(ext.group(1)), line);
                    continue;
                }
                // Board output passed on behind "EXT:<code>,".
                line = line.substring(ext.end());
                line = (line.startsWith(",") ? line.substring(1) : line).trim();
                // raw is replaced too, so the EXT prefix never reaches board, and such text loses
                // its indentation.
                raw = line;
            }
            if (line.length() == 0) {
                continue;
            }
            // Lines that open a JSON object go straight to board; they skip the prompt and
            // local-IP checks.
            if (line.startsWith("{")) {
                // A file without a last line end has the prompt right after it: "{...}/ # ".
                int close = line.lastIndexOf('}');
                // e.g. trimmed {"a":1}/ # gives close 6, which is below 9, so board keeps {"a":1}
                // and the prompt counts as seen; no echoed command is read from it.
                if (close > 0 && close < line.length() - 1) {
                    promptSeen = true;
                    line = line.substring(0, close + 1);
                }
                board.add(line);
                continue;
            }
            // The last line of a multi-line file without a last line end has the prompt after it:
            // "}/ # ".
            int brace = line.lastIndexOf('}');
            // e.g. "x":1}/ # puts "x":1} into board and leaves "/ #" in line for the prompt check
            // just below.
            if (brace >= 0 && brace < line.length() - 1
                    && PROMPT.matcher(line.substring(brace + 1)).matches()) {
                board.add(line.substring(0, brace + 1));
                line = line.substring(brace + 1);
            }
            Matcher prompt = PROMPT.matcher(line);
            // A prompt line never reaches board; only its echoed command, group 1, is inspected.
            if (prompt.matches()) {
                promptSeen = true;
                String command = prompt.group(1);
                // Once any echo in this chunk is "route add default", routeAdded stays true for
                // the rest of the chunk.
                if (command != null && echo(command)) {
                    routeAdded = true;
                }
                continue;
            }
            // The untrimmed line goes to board so ifconfig's indented columns survive;
            // boardReply's checks run on the joined lines.
            board.add(raw);
            Matcher localIp = LOCAL_IP.matcher(line);
            // pppLocalIp survives across chunks until a secondary-DNS success reply takes it in
            // boardReply.
            if (localIp.find()) {
                pppLocalIp = localIp.group(1);
            }
        }
        // Board text yields at most one reply, and it is added after all CMD and EXT replies of
        // the chunk, even when the board text came first.
        addFound(boardReply(board, promptSeen, routeAdded));
    }

    /**
     * Notes what an echoed board command tells about the output to come. Returns true for
     * "route add default".
     */
    private boolean echo(String command) {
        // ftpTest persists across chunks until the other program is echoed; an echo naming neither
        // program leaves it unchanged.
        if (command.contains("ftp-pppoe")) {
            ftpTest = true;
        } else if (command.contains("http-bin")) {
            ftpTest = false;
        }
        Matcher cat = CAT_QH.matcher(command);
        if (cat.find()) {
            // catStage also persists; e.g. an echoed "cat /udisk/qh2.txt" sets it to 2 until
            // another such cat is echoed.
            catStage = Integer.parseInt(cat.group(1));
        }
        // Matched anywhere in the echo, so e.g. "route add default dev ppp0" counts.
        return command.contains("route add default");
    }

    private void addCmdReply(int code, String block) {
        // Codes without a registered class, such as the poll answers noted in the constructor,
        // produce no reply here.
        Class<? extends CMDReplyBase> replyClass = cmdReplies.get(code);
        if (replyClass == null) {
            return;
        }
        try {
            // newInstance needs an accessible no-argument constructor; a failure here or in
            // initData drops only this block, and parsing goes on.
            CMDReplyBase reply = replyClass.newInstance();
            reply.initData(block);
            addFound(reply);
        } catch (Exception e) {
            LogcatUtil.d("回复解析失败：" + block);
        }
    }

    private void addExtReply(int code, String line) {
        CMDReplyBase reply = null;
        // Codes other than these three give no reply, and the line is not treated as board text
        // either.
        if (code == ExtCmdMessage.EXT_TEST_BOARD_CMD.getValue()) {
            // The device's answer to the empty probe: INFO 0 when the board is up.
            reply = new IsHighSpeedCardOpenReply();
        } else if (code == ExtCmdMessage.EXT_TEST_BOARD_STOP.getValue()) {
            reply = new StopHighSpeedTestReply();
        } else if (code == ExtCmdMessage.EXT_TEST_ON_DSL.getValue()) {
            reply = new OpenDslReply();
        }
        if (reply != null) {
            reply.initData(line);
            addFound(reply);
        }
    }

    private void addFound(CMDReplyBase reply) {
        // boardReply returns null for an empty board with no prompt, which adds nothing here.
        if (reply == null) {
            return;
        }
        found.add(reply);
    }

    /**
     * The one reply for this chunk's board text, checked from the most specific trigger down.
     */
    private CMDReplyBase boardReply(List<String> board, boolean promptSeen, boolean routeAdded) {
        if (board.isEmpty()) {
            if (routeAdded) {
                return new AddDefaultRouteReply();
            }
            // Only a prompt came back: the board is up and answering.
            return promptSeen ? build(new IsHighSpeedCardOpenReply(), "/ #") : null;
        }
        // The checks below run on the joined text, with lower for case-insensitive keywords, and
        // their order sets the priority: e.g. text containing both "PAP authentication failed" and
        // "Mbps" yields StartPPPOEFailReply.
        String text = join(board);
        String lower = text.toLowerCase();

        // pppd
        for (String error : new String[]{"PAP authentication failed", "Unable to complete PPPoE Discovery"}) {
            if (text.contains(error)) {
                // This reply is initialised with the matched error phrase only, not the whole
                // text.
                return build(new StartPPPOEFailReply(), error);
            }
        }
        if (text.contains("Terminating on signal")) {
            return build(new StopPPPoeReply(), text);
        }
        if (text.contains("secondary DNS address")) {
            // A trailing line end is added before initData; the IP seen in this or an earlier
            // chunk is attached and then cleared, so the next dial starts without it.
            PPPoeSuccessReply reply = build(new PPPoeSuccessReply(), text + "\n");
            reply.ipAddress = pppLocalIp;
            pppLocalIp = "";
            return reply;
        }

        for (String line : board) {
            // Only the line carrying the version is passed on, not the surrounding text.
            if (line.contains("Linux version")) {
                return build(new GetVersionReply(), line);
            }
        }

        // speed-test server helper
        if (lower.contains("database") || text.contains("数据库")) {
            // Any mention of a database in the text is treated as a server error, and it outranks
            // JSON, node and speed results.
            return build(new DatabaseExceptionReply(), text);
        }
        if (lower.contains("couldn't connect to server") || lower.contains("can not connect server")) {
            return build(new CanNotConnectServerReply(), text);
        }
        // Only the first line opening with '{' is tried; when stageReply returns null the JSON
        // search stops, and the later checks still run on the whole text.
        for (int i = 0; i < board.size(); i++) {
            if (board.get(i).startsWith("{")) {
                // The object runs from this line to the last '}', over several lines if need be.
                String json = join(board.subList(i, board.size()));
                int close = json.lastIndexOf('}');
                // Text after the last '}', such as a following log line, is cut off before
                // stageReply.
                CMDReplyBase reply = close < 0 ? null : stageReply(json.substring(0, close + 1));
                if (reply != null) {
                    return reply;
                }
                break;
            }
        }
        for (String line : board) {
            String l = line.toLowerCase();
            // Both words must appear on the same line, in any letter case.
            if (l.contains("qh-bin") && l.contains("done")) {
                return build(new PushTsNodesReply(), line);
            }
        }

        // http-bin / ftp-pppoe
        boolean ftp = ftpTest || lower.contains("ftp-pppoe") || lower.startsWith("ftp");
        if (SPEED_END.matcher(text).find()) {
            // End replies get a trailing line end, as the success and ifconfig replies do.
            return ftp ? build(new HighSpeedFtpResultEndReply(), text + "\n")
                    : build(new HighsSpeedResultEndReply(), text + "\n");
        }
        if (SPEED.matcher(text).find()) {
            return ftp ? build(new HighSpeedFtpResultReply(), text)
                    : build(new HighSpeedResultReply(), text);
        }

        // udhcpc
        if (lower.contains("lease of") && lower.contains("obtained")) {
            return build(new GetIpReply(), text);
        }
        if (lower.contains("sending discover")) {
            return build(new SendingDiscoverReply(), text);
        }
        if (lower.contains("udhcpc") && lower.contains("started")) {
            return build(new SetHighSpeedDhcpReply(), text);
        }

        if (IFCONFIG.matcher(text).find()) {
            return build(new PPPoeConfigReply(), text + "\n");
        }
        // pppd still dialing: the text is shown, ipAddress stays empty.
        if (PPPD.matcher(text).find()) {
            return build(new PPPoeSuccessReply(), text + "\n");
        }
        // route prints nothing on success, "route: SIOCADDRT: ..." on failure.
        if (routeAdded && !lower.contains("route:")) {
            // Reached only when other board text came with the route echo and none of the checks
            // above matched it.
            return new AddDefaultRouteReply();
        }
        // Catch-all: board text that matches none of the checks is passed on as it is.
        return build(new BoardReply(), text);
    }

    /**
     * The reply for the JSON answer of a speed-test server stage: told by its keys, else by the
     * last "cat /udisk/qh<n>.txt". Null when neither says.
     */
    private CMDReplyBase stageReply(String json) {
        // Keys take priority over catStage; e.g. JSON with "avgDownRate" is stage 4 even after
        // "cat /udisk/qh2.txt". JSON without any of these keys falls back to catStage, and -1
        // gives null.
        int stage = catStage;
        // The order settles mixed objects: one holding both "downSession" and "downAddress" counts
        // as stage 3, because "downSession" is tested last.
        if (json.contains("\"serverInfos\"") || json.contains("\"nodeSession\"")) {
            stage = 1;
        } else if (json.contains("\"downAddress\"") || json.contains("\"thredNum\"")) {
            stage = 3;
        } else if (json.contains("\"avgDownRate\"") || json.contains("\"reachState\"")) {
            stage = 4;
        } else if (json.contains("\"downSession\"")) {
            stage = 2;
        }
        switch (stage) {
            case 1:
                return build(new AppTsOperAct(), json);
            case 2:
                return build(new PushServerQualityReply(), json);
            case 3:
                return build(new GetDownIndexParamReply(), json);
            case 4:
                return build(new PushDownResultReply(), json);
            default:
                return null;
        }
    }

    /**
     * Returns the same instance typed as T, so callers such as the PPPoE branch can set fields
     * after initData.
     */
    private static <T extends CMDReplyBase> T build(T reply, String text) {
        reply.initData(text);
        return reply;
    }

    /**
     * Joins with '\n' and adds no trailing line end; boardReply appends one where a reply needs
     * it.
     */
    private static String join(List<String> lines) {
        return TextUtils.join("\n", lines);
    }
}
