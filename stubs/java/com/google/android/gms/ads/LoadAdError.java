// Stand-in for Google Mobile Ads (com.google.android.gms.ads.LoadAdError): the error a failed ad load reports.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code) {
        super(code);
    }
}
