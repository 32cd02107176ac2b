package Update;

import java.io.File;
import java.io.Serializable;

//What the server tells the executor about one entry of its folder (file or sub-folder) before
//sending it; the executor answers whether it needs the file
public class UpdateVerification implements Serializable {

    private static final long serialVersionUID = 1L;
    public long last_modified;
    public String path;
    public String fileName;
    public boolean isDir;
    public int file_nr;
    public int total_nr_files;
    public String instruction;

    public UpdateVerification(File f, String instruction, int file_nr, int total) {
        this.last_modified = f.lastModified();
        this.path = f.getPath();
        this.fileName = f.getName();
        this.isDir = f.isDirectory();
        this.instruction = instruction;
        this.file_nr = file_nr;
        this.total_nr_files = total;
    }
}
