// Stand-in for the ad service.
package com.google.ads;

/**
 * Stand-in for the ad service: a request for an ad, which asks for nothing in particular.
 */
public class AdRequest {

    public enum ErrorCode {
    }
}
