// Stand-in for the outside app-wall (cross-promotion) service: its configuration.
package com.pelsatix.appwall;

public class AppWallConfig {
    public AppWallConfig() {
    }
}
