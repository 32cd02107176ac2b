/*
 * Keeps a file's name and all of its bytes, read once at construction, as a serializable object.
 */
package ForSending;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

//A file with its bytes, read when created, for sending over the socket
public class MBFile implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String name;
    private byte[] bytes = new byte[0];

    public MBFile(File file) {
        // Only the name is kept, not the path.
        name = file.getName();
        try {
            bytes = Files.readAllBytes(file.toPath());
        } catch (IOException ex) {
            Logger.getLogger(MBFile.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public String getName() {
        return name;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
