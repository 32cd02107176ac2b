package Update;

import java.io.Serializable;

//What the server tells a client about one file of an update folder before sending it;
//the client answers whether it needs the file
public class UpdateVerificationFile implements Serializable {

    private static final long serialVersionUID = 1L;
    public long last_modified;
    public String path;
    public String fileName;
    public String instruction;
    public int file_nr;
    public int total_nr_files;

    public UpdateVerificationFile(long lastModified, String path, String name, String instruction, int nr, int total) {
        this.last_modified = lastModified;
        this.path = path;
        this.fileName = name;
        this.instruction = instruction;
        this.file_nr = nr;
        this.total_nr_files = total;
    }
}
