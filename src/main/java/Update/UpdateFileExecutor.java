package Update;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;
import java.util.logging.Logger;

import supplementary.GP;

//A file (or sub-folder) of the executor's server folder with its bytes, read when created;
//the executor writes it under its own folder at the same place below the server folder
public class UpdateFileExecutor implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String path;
    private final String fileName;
    private final boolean isDir;
    private final boolean executable;
    private final long last_modified;
    private byte[] bytes = new byte[0];

    public UpdateFileExecutor(File f, String instruction) {
        this.path = f.getPath();
        this.fileName = f.getName();
        this.isDir = f.isDirectory();
        this.executable = f.canExecute();
        this.last_modified = f.lastModified();
        if (!isDir) {
            try {
                bytes = Files.readAllBytes(f.toPath());
            } catch (IOException ex) {
                Logger.getLogger(UpdateFileExecutor.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    public String getFileNameWithExt() {
        return fileName;
    }

    public boolean isDirectory() {
        return isDir;
    }

    //server path without the server folder: "mixcont/sub/a.exe" with "mixcont" -> "sub/a.exe"
    private String getLocalPath(String server_folder) {
        String p = path.replace('\\', '/');
        String folder = new File(server_folder).getPath().replace('\\', '/');
        if (p.startsWith(folder + "/")) {
            p = p.substring(folder.length() + 1);
        }
        return p;
    }

    public void createFileOnLocalMachine(String server_folder) {
        File f = new File(getLocalPath(server_folder));
        if (isDir) {
            f.mkdirs();
            return;
        }
        File parent = f.getAbsoluteFile().getParentFile();
        parent.mkdirs();
        //written beside and moved in place, so a program running from the old file keeps it
        File temp = new File(parent, fileName + ".part");
        try {
            Files.write(temp.toPath(), bytes);
            temp.setExecutable(executable);
            temp.setLastModified(last_modified);
            Files.move(temp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException ex) {
            temp.delete();
            Logger.getLogger(UpdateFileExecutor.class.getName()).log(Level.SEVERE, null, ex);
            return;
        }
        if (fileName.equals(GP.EXECUTOR_PROGRAM_NAME)) {
            GP.EXECUTOR_PROGRAM_UPDATED = true;
        }
    }
}
