/*
 * Declares the Java side of a native library. The static initializer loads the library once, when
 * the class is first initialized, and the five native methods then run inside it on an instance of
 * this class. Constant groups share values, so CODE_2, LEVEL_2 and FLAG_2 all equal 2, and a
 * constant must be chosen by its group name, not its value.
 */
package com.gallavik.android.hce.calypso;

import android.content.Context;

public class CalypsoHceNatives {
    public static final byte CODE_ZERO = 0;
    public static final byte CODE_2 = 2;
    public static final byte CODE_3 = 3;
    public static final byte CODE_4 = 4;
    public static final byte CODE_5 = 5;
    public static final byte CODE_6 = 6;
    public static final byte CODE_7 = 7;
    public static final byte CODE_8 = 8;
    public static final byte CODE_9 = 9;
    public static final byte CODE_19 = 19;
    public static final byte CODE_20 = 20;
    public static final byte CODE_21 = 21;
    public static final byte CODE_22 = 22;
    public static final byte CODE_10 = 10;
    public static final byte CODE_11 = 11;
    public static final byte CODE_12 = 12;
    public static final byte CODE_13 = 13;
    public static final byte CODE_14 = 14;
    public static final byte CODE_15 = 15;
    public static final byte CODE_16 = 16;
    public static final byte CODE_17 = 17;

    public static final int STATUS_MINUS_1 = -1;
    public static final int STATUS_MINUS_2 = -2;
    public static final int STATUS_MINUS_3 = -3;
    public static final int STATUS_MINUS_4 = -4;
    public static final int STATUS_MINUS_5 = -5;
    public static final int STATUS_MINUS_6 = -6;
    public static final int STATUS_MINUS_7 = -7;
    public static final int STATUS_MINUS_8 = -8;
    public static final int STATUS_MINUS_9 = -9;
    public static final int STATUS_MINUS_10 = -10;
    public static final int STATUS_MINUS_11 = -11;
    public static final int STATUS_MINUS_12 = -12;

    /**
     * Byte constants above 127 are written as signed values: -108 is the byte 0x94 and 48 is 0x30,
     * matching the hex in each name.
     */
    public static final byte TAG_94 = -108;
    public static final byte TAG_8A = -118;
    public static final byte TAG_E2 = -30;
    public static final byte TAG_B2 = -78;
    public static final byte TAG_B0 = -80;
    public static final byte TAG_DC = -36;
    public static final byte TAG_30 = 48;
    public static final byte TAG_32 = 50;
    public static final byte TAG_A4 = -92;

    public static final byte LEVEL_1 = 1;
    public static final byte LEVEL_2 = 2;
    public static final byte LEVEL_3 = 3;
    public static final byte LEVEL_4 = 4;
    public static final byte LEVEL_5 = 5;
    public static final byte LEVEL_6 = 6;
    public static final byte LEVEL_7 = 7;
    public static final byte LEVEL_8 = 8;
    public static final byte LEVEL_9 = 9;
    public static final byte LEVEL_10 = 10;
    public static final byte LEVEL_11 = 11;
    public static final byte LEVEL_12 = 12;
    public static final byte LEVEL_13 = 13;

    public static final byte FLAG_1 = 1;
    public static final byte FLAG_2 = 2;
    public static final byte CODE_1 = 1;

    static {
        // Runs before any native call. If the library cannot be found, System.loadLibrary throws
        // UnsatisfiedLinkError and the class fails to initialize.
        System.loadLibrary("cd887");
    }

    public native int initialize(Context context);
    /**
     * Writes into a response array that the caller allocates and returns an int, so the caller
     * must size the response buffer before the call.
     */
    public native int transact(byte[] request, byte[] response);
    /**
     * Paired with readNV, which returns a long of the same type as the value stored here.
     */
    public native int storeNV(long value);
    public native long readNV();
    public native int finish();
}
