/*
 * Stand-in for the ad service's configuration, which is not part of this build: only the ad
 * placement that the app names.
 */
package com.mivorio.dev623845.app660126;

public final class AdConfig {
    private AdConfig() {}

    public enum AdPlacement {
        CONTENT
    }
}
