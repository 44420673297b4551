/*
 * Turns named remote-control actions into IR codes: a map from key name to Key, supplied through
 * setKeys, gives each name its code, and an IrCodeSender sends the codes. Single presses go
 * through safeSend and digit sequences go through safeSendM in one call. The key map and the
 * sender must both be set before any press. A name with no key in the map is skipped silently.
 */
package com.welrozo.urc;

import android.os.SystemClock;
import android.text.TextUtils;

import com.welrozo.urc.restclient.Key;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class IrRemote {

    /**
     * all available keys for this IrRemote, by key name
     */
    private Map<String, Key> mKeys;


    private IrCodeSender mIrCodeSender;

    private Stb mStb;
    private boolean shouldAppendEnterKey;
    private Long iRSendingInterval;

    public Long getiRSendingInterval() {
        return iRSendingInterval;
    }

    public void setiRSendingInterval(Long iRSendingInterval) {
        this.iRSendingInterval = iRSendingInterval;
    }

    public boolean isShouldAppendEnterKey() {
        return shouldAppendEnterKey;
    }

    public void setShouldAppendEnterKey(boolean shouldAppendEnterKey) {
        this.shouldAppendEnterKey = shouldAppendEnterKey;
    }

    public IrCodeSender getIrCodeSender() {
        return mIrCodeSender;
    }

    public void setIrCodeSender(IrCodeSender irCodeSender) {
        this.mIrCodeSender = irCodeSender;
    }

    public Stb getStb() {
        return mStb;
    }

    public void setStb(Stb stb) {
        this.mStb = stb;
    }

    /**
     * A null key means the name is missing from the map; nothing is sent and no exception is
     * thrown.
     */
    public void pressKey(Key key) throws IrCodeSenderException {
        if (key != null)
            mIrCodeSender.safeSend(key.getKeyValue());
    }

    /**
     * Codes are sent in list order in one call; a null or empty list sends nothing. Every element
     * must be non-null.
     */
    public void sendMultipleKeys(List<Key> keys) throws IrCodeSenderException {
        if (keys != null && keys.size() > 0) {
            String[] codes = new String[keys.size()];
            int i = 0;
            for (Key key : keys) {
                codes[i++] = key.getKeyValue();
            }
            this.mIrCodeSender.safeSendM(codes);
        }
    }

    /**
     * Any character other than '0' to '9' is ignored; for example '5' looks up "num5".
     */
    public void pressNumberKey(char number) throws IrCodeSenderException {
        if (number < '0' || number > '9')
            return;
        String name = "num" + number;
        pressKey(mKeys.get(name));
    }

    public void pressConfirmKey() throws IrCodeSenderException {
        pressKey(mKeys.get("ok"));
    }

    public void pressProgramNext() throws IrCodeSenderException {
        pressKey(mKeys.get("chup"));
    }

    public void pressVolUpKey() throws IrCodeSenderException {
        pressKey(mKeys.get("volup"));
    }

    public void pressVolDownKey() throws IrCodeSenderException {
        pressKey(mKeys.get("voldown"));
    }

    public void pressProgramPrev() throws IrCodeSenderException {
        pressKey(mKeys.get("chdown"));
    }

    public void sendNumberSequence(int pid) throws IrCodeSenderException {
        sendNumberSequence(pid + "");
    }

    /**
     * Each character maps to a "numN" key; for example "123" sends num1, num2, num3, then ok when
     * shouldAppendEnterKey is set. A character with no mapped key, such as a minus sign, is
     * skipped, as pressKey does. iRSendingInterval must be set before this call, because unboxing
     * a null value throws.
     */
    void sendNumberSequence(String pid) throws IrCodeSenderException {
        if (TextUtils.isEmpty(pid))
            return;
        List<Key> keys = new ArrayList<>();
        for (int i = 0; i < pid.length(); i++) {
            char number = pid.charAt(i);
            keys.add(mKeys.get("num" + number));
        }
        if (shouldAppendEnterKey) {
            keys.add(mKeys.get("ok"));
        }
        // Drops the lookups that found no key, so sendMultipleKeys never reads a value from a null
        // Key.
        keys.removeAll(Collections.singleton(null));
        sendMultipleKeys(keys);
        // The sleep blocks the calling thread after the whole sequence, so the service's sending
        // flag stays set through the pause and other commands are dropped meanwhile.
        if (iRSendingInterval > 0) {
            sleep(iRSendingInterval);
        }
    }

    /**
     * Stores the map as given; later changes to that map are seen by every lookup here.
     */
    public void setKeys(Map<String, Key> keys) {
        this.mKeys = keys;
    }

    public Map<String, Key> getKeys() {
        return mKeys;
    }

    private void sleep(long millis) {
        SystemClock.sleep(millis);
    }
}
