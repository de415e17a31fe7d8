package com.amazon.device.ads;

/**
 * Stand-in for the Amazon Mobile Ads SDK's AdTargetingOptions (not served here): the floor price
 * an ad request asks for.
 */
public class AdTargetingOptions {
    long floorPrice;

    public AdTargetingOptions setFloorPrice(long floorPrice) {
        this.floorPrice = floorPrice;
        return this;
    }
}
