// Stand-in for the Audience Network ad SDK (see AudienceNetworkAds).
package com.facebook.ads;

public class AdError {

    static final AdError NO_FILL = new AdError("No fill: this build has no ad service");

    private final String errorMessage;

    AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
