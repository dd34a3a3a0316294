/*
 * Mutable holder for the latitude and longitude that LocationHelper copies.
 */
package com.norvarel.framework.core.location;

public class LocationInfo {
    public double latitude;
    public double longitude;
}
