/*
 * Plain holder of one FTP server's settings, filled field by field through setters; port is kept
 * as an int, while bufferSize stays text.
 */
package com.zz.testengine.module.highspeedtest.vo;

/**
 * One saved FTP test server (a line "address|port|username|password|file|bufferSize" of the FTP
 * config file). Shown in spinners by its address.
 */
public class FtpObject {
    private String address;
    private int port;
    private String username;
    private String password;
    private String file;
    private String bufferSize;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(String bufferSize) {
        this.bufferSize = bufferSize;
    }

    @Override
    public String toString() {
        // Spinners built on an ArrayAdapter show toString, so an entry appears as its address.
        return address;
    }
}
