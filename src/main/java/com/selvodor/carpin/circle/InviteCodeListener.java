/*
 * Callback that a host implements to receive a newly created circle's invite code.
 */
package com.selvodor.carpin.circle;

public interface InviteCodeListener {
    void onInviteCodeReady(String inviteCode);
}
