/*
 * Wraps the native "irsenderjni" library, which the static initializer loads on first use of the
 * class, so that callers can send infrared codes. Each protocol-specific send method picks an
 * IRMode and passes through sendData, which converts the mode to its integer code and hands that
 * code, the byte buffer and the size to the native send. sendMultipleCodes follows the same route
 * for a two-dimensional array of codes. Instances hold no state of their own, and every call goes
 * straight to the native layer.
 */
package com.lenovo.dh.irsender;

/**
 * A class to encapsulate the native methods and constants required to talk to the IRSender
 * hardware.
 * 
 * The user of this class must check isAvailable() before calling any of its send() methods.
 */
public class NativeIRSender {

    /**
     * Each constant carries an explicit native code that is not its ordinal. For example, DVD50BIT
     * is ordinal 19 but sends 20, and RAWTYPE sends 241. Reordering the constants therefore leaves
     * the codes unchanged, but editing a number changes what the hardware receives.
     */
    public enum IRMode {
        ITT(0, "ITT Protocol"), JVC(1, "JVC Protocol"), MITSUBISHI(2,
                "Mitsubishi Protocol"), NEC(3, "NEC Protocol"), NRC17(4,
                "Nokia NRC17"), SHARP(5, "Sharp Protocol"), SIRC(6,
                "Sony SIRC"), RC5(7, "Philips RC-5"), RC6(8, "Philips RC-6"), RCMM(
                9, "Philips RC-MM"), RECS80(10, "Philips RECS80"), RCA(11,
                "RCA Protocol"), XSAT(12, "X-Sat Protocol"), PANASONIC(13,
                "Panasonic"), RC6_M0(14, " Philips RC-6(M0)"), RC6_M6_LONG(15,
                " Philips RC-6(M6-long)"), RCMM_12BIT(16,
                "Philips RC-mm(12bit)"), RCMM_24BIT_OEM_MODE(17,
                "Philips RC-mm(24bit oem mode)"), RC6_M6_LONG_GEHUA(18,
                "Philips RC-6(M6-long GeHua)"), DVD50BIT(20, "dvb40bit"), M50560(21,
                "m50560"), KONKA_KK_Y261(22, "konka-kk-y261"), HUIZHOU(23, "HUIZHOU"), TOPWAY_HDDVB(24, "topway-hddvb"), THOMSON_RCT100(25, "THOMSON RCT100"), DVD_PAN_7051_SAMSUNG(26, "dvb-pan-7051-samsung"), THOMSON_RCT311(27, "thomson-rct311"),RAWTYPE(241, "rawtype");

        // the mode value handed to the native layer
        private final int rawIRMode;
        private String description;

        IRMode(int val, String desc) {
            rawIRMode = val;
            description = desc;
        }

        /**
         * This is the value sendData and sendMultipleCodes pass to native code. Use it rather than
         * ordinal().
         */
        public int getRawIRMode() {
            return rawIRMode;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * These are named negative result values for comparing against what the send methods return.
     */
    public static final int STATUS_ERROR = -1;
    public static final int STATUS_TRYAGAIN = -2;

    static {
        // Load JNI library that contains native methods
        System.loadLibrary("irsenderjni");
    }

    /**
     * Construction does no hardware work. If the library cannot be loaded, the first use of the
     * class fails with UnsatisfiedLinkError instead.
     */
    public NativeIRSender() {
    }

    /**
     * Asks the native layer on every call and caches nothing, so the answer can change between
     * calls.
     */
    public boolean isAvailable() {
        return nativeIsAvailable();
    }

    /**
     * Each sendXxx method is a fixed-mode shorthand for sendData. Modes without one, such as XSAT
     * or THOMSON_RCT311, must be sent through sendData directly.
     */
    public int sendITT(byte[] data, int size) {
        return sendData(IRMode.ITT, data, size);
    }

    public int sendJVC(byte[] data, int size) {
        return sendData(IRMode.JVC, data, size);
    }

    public int sendMitsubishi(byte[] data, int size) {
        return sendData(IRMode.MITSUBISHI, data, size);
    }

    public int sendNEC(byte[] data, int size) {
        return sendData(IRMode.NEC, data, size);
    }

    public int sendNRC17(byte[] data, int size) {
        return sendData(IRMode.NRC17, data, size);
    }

    public int sendSharp(byte[] data, int size) {
        return sendData(IRMode.SHARP, data, size);
    }

    public int sendSIRC(byte[] data, int size) {
        return sendData(IRMode.SIRC, data, size);
    }

    public int sendRC5(byte[] data, int size) {
        return sendData(IRMode.RC5, data, size);
    }

    public int sendRC6(byte[] data, int size) {
        return sendData(IRMode.RC6, data, size);
    }

    public int sendRCMM(byte[] data, int size) {
        return sendData(IRMode.RCMM, data, size);
    }

    public int sendRECS80(byte[] data, int size) {
        return sendData(IRMode.RECS80, data, size);
    }

    public int sendRCA(byte[] data, int size) {
        return sendData(IRMode.RCA, data, size);
    }

    public int sendPANASONIC(byte[] data, int size) {
        return sendData(IRMode.PANASONIC, data, size);
    }

    public int sendRC6_M0(byte[] data, int size) {
        return sendData(IRMode.RC6_M0, data, size);
    }

    public int sendRC6_M6_LONG(byte[] data, int size) {
        return sendData(IRMode.RC6_M6_LONG, data, size);
    }

    public int sendRCMM_12BIT(byte[] data, int size) {
        return sendData(IRMode.RCMM_12BIT, data, size);
    }

    public int sendRCMM_24BIT_OEM_MODE(byte[] data, int size) {
        return sendData(IRMode.RCMM_24BIT_OEM_MODE, data, size);
    }

    public int sendRC6_M6_LONG_GEHUA(byte[] data, int size) {
        return sendData(IRMode.RC6_M6_LONG_GEHUA, data, size);
    }

    public int sendRAWTYPE(byte[] data, int size) {
        return sendData(IRMode.RAWTYPE, data, size);
    }
    
    /**
     * A null mode throws NullPointerException before reaching native code. The data and size are
     * not checked here and are forwarded unchanged, and the native result is returned as is.
     */
    public int sendData(IRMode mode, byte[] data, int size) {
        int raw_irmode = mode.getRawIRMode();
        return nativeSendData(raw_irmode, data, size);
    }

    /**
     * Uses the same mode conversion as sendData, then passes codes, width and count to native code
     * unchanged.
     */
    public int sendMultipleCodes(IRMode mode, byte[][] codes, int width, int count) {
        int raw_irmode = mode.getRawIRMode();
        nativeSendMultipleCodes(raw_irmode, codes, width, count);
        return 0;
    }
    
    // Native methods implemented by the 'irsenderjni' native library.
    private native boolean nativeIsAvailable();

    private native int nativeSendData(int rawIRMode, byte[] data, int size);

    private native int nativeSendMultipleCodes(int rawIRMode, byte[][] codes, int width, int count);
}
