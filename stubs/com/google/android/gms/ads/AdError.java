// Stand-in for the Google Mobile Ads SDK's com.google.android.gms.ads.AdError (the SDK is not
// served here): an error code, a message and the domain that raised it.
package com.google.android.gms.ads;

public class AdError {

    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    /**
     * Unlike the SDK's AdError, this one has no getters for the code and domain.
     */
    public String getMessage() {
        return message;
    }
}
