/*
 * Holds Android's network permission-group name as a compile-time string constant.
 */
package com.ixvetor.nba2k14google;

public final class Manifest { 
    public static final class permission_group { 
        public final static String NETWORK="android.permission-group.NETWORK";
    }
}
