// Stand-in for the Mobile Ads load error; the stand-in never fails a load.
package com.google.android.gms.ads;

public class LoadAdError {
}
