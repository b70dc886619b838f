// Stand-in for the Facebook mediation adapter class, used only as a key for its extras.
package com.google.ads.mediation.facebook;

public class FacebookAdapter {
}
