package FILEReciever;

import Interfaces.ClientBasic;

//The client that downloads files on request (reciever_client_file_request); the update protocol
//titles its progress bar "Downloading.." for it
public interface ReceiverClient extends ClientBasic {
}
