package Update;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

//A file of the mills browser update folder (update_mills_browser) with its bytes,
//read when created; the client writes it into its working folder
public class UpdateFileMB implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String fileName;
    private final long last_modified;
    private final int file_nr;
    private final int total_nr_files;
    private byte[] bytes = new byte[0];

    public UpdateFileMB(File f, String instruction, int nr, int total) {
        this.fileName = f.getName();
        this.last_modified = f.lastModified();
        this.file_nr = nr;
        this.total_nr_files = total;
        try {
            bytes = Files.readAllBytes(f.toPath());
        } catch (IOException ex) {
            Logger.getLogger(UpdateFileMB.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public String getFileName() {
        return fileName;
    }

    public int getFileNr() {
        return file_nr;
    }

    public int getTotalNrFiles() {
        return total_nr_files;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void createFileOnLocalMachine() {
        File f = new File(fileName);
        try {
            Files.write(f.toPath(), bytes);
            f.setLastModified(last_modified);
        } catch (IOException ex) {
            Logger.getLogger(UpdateFileMB.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
