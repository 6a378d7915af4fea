// Stand-in for the AWS Android SDK's region names (com.amazonaws.regions.Regions).
package com.amazonaws.regions;

public enum Regions {
    US_EAST_1
}
