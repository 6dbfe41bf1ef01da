// Host hook (test class path only): the app's Application with the media provider stand-in put in
// place before the app starts, so tests and the start command get a MediaStore. Named in
// robolectric.properties as application=net.sourceforge.ixvenex.shadows.HostApp.
package net.sourceforge.ixvenex.shadows;

import net.sourceforge.ixvenex.App;

public class HostApp extends App {

    @Override
    public void onCreate() {
        MediaStoreProvider.install(this);
        super.onCreate();
    }
}
