package Executor;

//One folder the executor still has to ask the server for: the request string sent with
//get_executor_files and the server folder it names
public class FolderRequest {

    private final String requestString;
    private final String folder;

    public FolderRequest(String requestString, String folder) {
        this.requestString = requestString;
        this.folder = folder;
    }

    public String getFolder() {
        return folder;
    }

    public String getFolderRequestString() {
        return requestString;
    }
}
