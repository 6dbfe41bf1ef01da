// Stand-in for the outside push-notification service: builder of its configuration.
package com.pelsatix.push;

/**
 * Setters fill fields of one PushConfig and return the builder for chaining; build() hands back
 * that same object.
 */
public final class PushConfigBuilder {
    private final PushConfig config = new PushConfig();

    public PushConfigBuilder() {
    }

    public PushConfigBuilder setMessages(int[] messages) {
        config.messages = messages;
        return this;
    }

    public PushConfigBuilder setInterval(long interval) {
        config.interval = interval;
        return this;
    }

    public PushConfigBuilder setAutoCancel() {
        config.autoCancel = true;
        return this;
    }

    public PushConfigBuilder enableSound() {
        config.sound = true;
        return this;
    }

    public PushConfigBuilder enableVibration() {
        config.vibration = true;
        return this;
    }

    public PushConfigBuilder enableLights() {
        config.lights = true;
        return this;
    }

    public PushConfigBuilder setTargetActivity(Class activity) {
        config.targetActivity = activity;
        return this;
    }

    public PushConfigBuilder enableInBackground() {
        config.inBackground = true;
        return this;
    }

    public PushConfig build() {
        return config;
    }
}
