// Stand-in for the mParticle Android SDK (com.mparticle:android-core): only the event types the app passes.
package com.mparticle;

public class MParticle {
    public enum EventType { Navigation, Transaction, UserPreference, Social, Other }
}
