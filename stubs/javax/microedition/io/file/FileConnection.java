// Stand-in for the J2ME host's FileConnection (JSR-75 javax.microedition.io.file.FileConnection), over java.io.File.
package javax.microedition.io.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import javax.microedition.io.Connection;

public class FileConnection implements Connection {
    private final File file;

    public FileConnection(String url) {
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
        // An already existing file passes here, while JSR-75 create throws IOException for it.
        if (!file.createNewFile() && !file.isFile()) {
            throw new IOException("cannot create file " + file);
        }
    }

    /** Writes from the start of the file. */
    public OutputStream openOutputStream() throws IOException {
        // Truncates the file and creates a missing one; JSR-75 overwrites in place and needs the
        // file to exist.
        return new FileOutputStream(file);
    }

    @Override
    public void close() {
    }
}
