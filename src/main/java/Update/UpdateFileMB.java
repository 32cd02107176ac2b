package Update;

import java.io.File;

//A file of the mills browser update folder (update_mills_browser) with its bytes, read when created
public class UpdateFileMB extends UpdateFileNPM {

    private static final long serialVersionUID = 1L;

    public UpdateFileMB(File f, String instruction, int nr, int total) {
        super(f, instruction, nr, total);
    }
}
