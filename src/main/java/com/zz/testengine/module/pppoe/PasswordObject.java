/*
 * Plain holder of one account's user name and password, set field by field.
 */
package com.zz.testengine.module.pppoe;

/**
 * One saved PPPoE account ("username|password" line of the dialer config). Shown in spinners by
 * its user name.
 */
public class PasswordObject {
    private String username;
    private String password;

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

    @Override
    public String toString() {
        // Spinner adapters show toString, so the account appears by its user name and the password
        // is never displayed there.
        return username;
    }
}
