// Stand-in for the Audience Network ad SDK: an ad service is not rebuilt here. No ad ever loads,
// and listeners are told so, so every flow behind an ad goes on.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {

    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
    }
}
