// Stand-in for Play services' FusedLocationProviderClient (not served here): the code only names the type.
package com.google.android.gms.location;

/**
 * Has no methods, unlike the Play services client, which requests locations.
 */
public class FusedLocationProviderClient {
}
