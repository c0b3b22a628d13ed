/*
 * Callback contract with a single method, called when the session is kicked.
 */
package com.hyphenate.chat;

public interface KickoffListener {
    public void kicked();
}
