/*
 * Stand-in for the OpenVPN library's ConnectionStatus: the levels that the app reads.
 */
package de.blinkt.openvpn.core;

public enum ConnectionStatus {
    LEVEL_START,
    LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
    LEVEL_CONNECTING_SERVER_REPLIED,
    LEVEL_VPNPAUSED,
    LEVEL_WAITING_FOR_USER_INPUT,
    LEVEL_CONNECTED,
    LEVEL_AUTH_FAILED,
    LEVEL_NOTCONNECTED
}
