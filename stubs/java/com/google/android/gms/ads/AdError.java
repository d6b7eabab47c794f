// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdError): the code of an ad error.
package com.google.android.gms.ads;

public class AdError {
    private final int code;

    public AdError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
