/*
 * Stand-in for the ad SDK's manager, which cannot be had here. It shows no ad: showAtEnd only
 * ends the application, as the SDK does once its end-of-app ad is closed.
 */
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager {
    MIDlet midlet;
    Hashtable config;

    public VservManager(MIDlet midlet, Hashtable config) {
        this.midlet = midlet;
        this.config = config;
    }

    public void showAtEnd() {
        midlet.notifyDestroyed();
    }
}
