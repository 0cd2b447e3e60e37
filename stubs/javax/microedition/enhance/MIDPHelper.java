// Stand-in for the J2ME host's MIDPHelper (getResourceAsStream of the MIDlet jar).
package javax.microedition.enhance;

import java.io.InputStream;

public class MIDPHelper {

    /** The class is ignored; returns null when missing. */
    public static InputStream getResourceAsStream(Class<?> c, String name) {
        String path = name.startsWith("/") ? name.substring(1) : name;
        return MIDPHelper.class.getClassLoader().getResourceAsStream(path);
    }
}
