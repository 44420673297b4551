/*
 * Holds one static set method taking a context, key and value; its body is empty, so calls have no
 * effect.
 */
package com.welrozo.restclient;

import android.content.Context;

class TTT {
    public static void set(Context context, String key, String value) {
    }
}
