/*
 * Immutable serializable chat message holding the sender's id and display name, the receiver's id
 * and the text, all set once in the constructor.
 */
package ForSending;

import java.io.Serializable;

//Chat message from one monitor to another
public class UserMessage implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String sender_id;
    private final String sender_name;
    /**
     * Only the receiver's id is carried, while the sender travels with both id and name, so the
     * receiving window can label the text.
     */
    private final String reciever_id;
    private final String message;

    public UserMessage(String sender_id, String sender_name, String reciever_id, String message) {
        this.sender_id = sender_id;
        this.sender_name = sender_name;
        this.reciever_id = reciever_id;
        this.message = message;
    }

    public String getSenderID() {
        return sender_id;
    }

    public String getSenderName() {
        return sender_name;
    }

    public String getRecieverID() {
        return reciever_id;
    }

    public String getMessage() {
        return message;
    }
}
