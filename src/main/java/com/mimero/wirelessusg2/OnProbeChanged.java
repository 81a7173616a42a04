/*
 * Callbacks for probe discovery, connection state, incoming images, live-scan state and RFID text.
 */
package com.mimero.wirelessusg2;

public interface OnProbeChanged {
    public void onProbeFind(String probeName);
    public void onProbeConnect(boolean isConnected);
    public void onUSImage(USRawImage img);
    public void onUSLive(boolean isLive);
    public void onRFIDReceived(String rfidInfo);
}
