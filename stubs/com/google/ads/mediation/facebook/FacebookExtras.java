// Stand-in for the Facebook mediation extras.
package com.google.ads.mediation.facebook;

import android.os.Bundle;

public class FacebookExtras {

    public FacebookExtras setNativeBanner(boolean nativeBanner) {
        return this;
    }

    /**
     * Always an empty Bundle: the native-banner flag is dropped, unlike the library's extras.
     */
    public Bundle build() {
        return new Bundle();
    }
}
