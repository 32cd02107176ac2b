package FILESender;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

//A file a client sends to the server (send_files_to_server) with its bytes, read when created,
//and the path it is to be written to on the receiving side
public class FileSenderFile implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String destination_path;
    private final long last_modified;
    private byte[] bytes = new byte[0];

    public FileSenderFile(File f, String destination_path) {
        this.destination_path = destination_path;
        this.last_modified = f.lastModified();
        try {
            bytes = Files.readAllBytes(f.toPath());
        } catch (IOException ex) {
            Logger.getLogger(FileSenderFile.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void createFileOnLocalMachine() {
        File f = new File(destination_path);
        File parent = f.getAbsoluteFile().getParentFile();
        parent.mkdirs();
        try {
            Files.write(f.toPath(), bytes);
            f.setLastModified(last_modified);
        } catch (IOException ex) {
            Logger.getLogger(FileSenderFile.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
