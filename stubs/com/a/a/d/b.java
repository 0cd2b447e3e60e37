// Stand-in for the J2ME host's FileConnection (JSR-75 javax.microedition.io.file.FileConnection), obfuscated name com.a.a.d.b.
package com.a.a.d;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class b implements com.a.a.c.b {
    private final File file;

    public b(String url) {
        String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
        if (path.matches("/[A-Za-z]:[/\\\\].*")) {
            path = path.substring(1);
        }
        file = new File(path);
    }

    public boolean exists() {
        return file.exists();
    }

    /** Creates the parent folders and the empty file. */
    public void create() throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create folder " + parent);
        }
        if (!file.createNewFile() && !file.isFile()) {
            throw new IOException("cannot create file " + file);
        }
    }

    /** openOutputStream: writes from the start of the file. */
    public OutputStream cs() throws IOException {
        return new FileOutputStream(file);
    }

    @Override
    public void close() {
    }
}
