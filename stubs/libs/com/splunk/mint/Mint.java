// Plain stand-in for the Splunk MINT crash reporter (com.splunk.mint:mint), which no registry here
// serves: crashes are not sent anywhere. Only the member that the app calls.
package com.splunk.mint;

import android.content.Context;

public final class Mint {
    private Mint() {}

    public static void initAndStartSession(Context context, String apiKey) {}
}
