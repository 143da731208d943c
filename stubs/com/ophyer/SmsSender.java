/*
 * Stand-in for the maker's SMS billing SDK, which cannot be had. It sends no SMS and
 * always answers unpaid. Only a test's own call to setPaid makes it answer paid; no
 * game code calls it, so the activation and the gold purchase stay unpaid for a player.
 */
package com.ophyer;

import javax.microedition.midlet.MIDlet;

public class SmsSender {

    private static boolean paid = false;

    public SmsSender(MIDlet midlet) {
    }

    /** Sends nothing; true only when a test has made the stand-in pay. */
    public boolean send() {
        return paid;
    }

    /** Called by tests only. */
    public static void setPaid(boolean value) {
        paid = value;
    }
}
