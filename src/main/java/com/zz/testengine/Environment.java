/*
 * Keeps one static line-based connection to the device and two stop flags shared across screens.
 * initSocket must run before request or sendLine, because those fail rather than connect on their
 * own. initSocket and closeSocket are synchronized with each other. sendLine reads the stream
 * field once into a local, so a close running alongside cannot null it between the check and the
 * write.
 */
package com.zz.testengine;

import com.dalrevex.sdk.constant.Const;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Shared state of the older screens: one plain socket to the device, used line by line, and the
 * stop flags of the speed and IPTV tests.
 */
public class Environment {

    /**
     * Connect timeout in milliseconds, the unit Socket.connect takes.
     */
    private static final int CONNECT_TIMEOUT = 3000;

    /**
     * Null, unconnected or closed when there is no connection.
     */
    public static Socket socket;
    public static DataOutputStream socketOut;
    public static BufferedReader socketIn;

    /**
     * volatile, so a flag written on one thread is seen by another thread that reads it.
     */
    public static volatile boolean highspeed_forceStop = false;
    public static volatile boolean iptv_forceStop = false;

    /**
     * Connects to the device (Const.SERVERADDRESS, Const.SERVERPORT) unless already connected.
     * Never throws: on failure socket stays null, so callers check it afterwards.
     */
    public static synchronized void initSocket() {
        if (socket != null && socket.isConnected() && !socket.isClosed()) {
            return;
        }
        // Drops any stale or half-closed socket and its streams before the new attempt.
        closeSocket();
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(Const.SERVERADDRESS, Const.SERVERPORT), CONNECT_TIMEOUT);
            socketOut = new DataOutputStream(s.getOutputStream());
            socketIn = new BufferedReader(new InputStreamReader(s.getInputStream()));
            // Assigned only after both streams exist, so a socket published here always comes with
            // its streams.
            socket = s;
        } catch (IOException e) {
            e.printStackTrace();
            try {
                s.close();
            } catch (IOException ignored) {
            }
            socket = null;
            socketOut = null;
            socketIn = null;
        }
    }

    /**
     * Writes line and a newline to the device. False when there is no connection or the write
     * fails.
     */
    public static boolean sendLine(String line) {
        DataOutputStream out = socketOut;
        if (out == null) {
            return false;
        }
        try {
            // writeBytes sends only the low byte of each char, so each character of the line goes
            // out as one byte.
            out.writeBytes(line + "\n");
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Sends line and returns the device's answer line, null if the device closed the connection.
     * Throws when the line cannot be sent or the answer cannot be read.
     */
    public static String request(String line) throws IOException {
        if (!sendLine(line)) {
            throw new IOException("cannot send " + line);
        }
        // No read timeout is set, so this waits until a line arrives, the stream ends or the
        // socket is closed.
        return socketIn.readLine();
    }

    /**
     * Closes the socket and its streams, if any. Never throws.
     */
    public static synchronized void closeSocket() {
        // Each close has its own try, so a failing stream does not keep the others open.
        try {
            if (socketOut != null) socketOut.close();
        } catch (IOException ignored) {
        }
        try {
            if (socketIn != null) socketIn.close();
        } catch (IOException ignored) {
        }
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
        socketOut = null;
        socketIn = null;
        socket = null;
    }
}
