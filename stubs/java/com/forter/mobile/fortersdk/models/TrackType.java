// Stand-in for the Forter fraud-prevention SDK's action types (com.forter.mobile.fortersdk).
package com.forter.mobile.fortersdk.models;

public enum TrackType { TAP, SHARE }
