// Stand-in for the Audience Network ad SDK (see AudienceNetworkAds).
package com.facebook.ads;

public interface Ad {
}
