// Stand-in for the outside push-notification service: the configuration PushConfigBuilder builds.
package com.pelsatix.push;

public final class PushConfig {
    int[] messages;
    long interval;
    boolean autoCancel;
    boolean sound;
    boolean vibration;
    boolean lights;
    boolean inBackground;
    Class targetActivity;
}
