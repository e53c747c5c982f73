/*
 * True only when shared external storage is mounted readable and writable.
 */
package com.allafen.Utility;

import android.os.Environment;

public class CheckForSDCard {
    public static boolean isSDCardPresent() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
