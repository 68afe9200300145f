// Stand-in for the ad service.
package com.google.ads;

/**
 * Stand-in for the ad service: an ad that a listener is told about.
 */
public interface Ad {
}
