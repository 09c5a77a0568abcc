// Stand-in for Google Play services' connection codes that the plug-in and its stand-ins use.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
