// Stand-in for ftp4j 1.7's it.sauronsoftware.ftp4j.FTPClient (no registry serves ftp4j): only the
// members the app calls, each handing its work on to Apache commons-net's FTPClient. Failures are
// thrown as IOException (ftp4j has its own FTPException types; the app catches Exception).
package it.sauronsoftware.ftp4j;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FTPClient {

    private final org.apache.commons.net.ftp.FTPClient client = new org.apache.commons.net.ftp.FTPClient();
    private boolean passive = true;
    private volatile OutputStream transfer;

    public void setPassive(boolean passive) {
        this.passive = passive;
    }

    /** Connects to the given port of host; returns the server's welcome lines. */
    public String[] connect(String host, int port) throws IOException {
        client.connect(host, port);
        if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
            String reply = client.getReplyString();
            client.disconnect();
            throw new IOException("FTP server refused the connection: " + reply);
        }
        return client.getReplyStrings();
    }

    public void login(String username, String password) throws IOException {
        if (!client.login(username, password)) {
            throw new IOException("FTP login failed: " + client.getReplyString());
        }
    }

    /** The app passes 2, ftp4j's TYPE_BINARY; upload always sends files as binary. */
    public void setType(int type) {
    }

    /**
     * Stores file under its own name in the current remote directory. The listener hears
     * started(), transferred(n) after each block, then completed(), or failed() when the transfer
     * breaks off.
     */
    public void upload(File file, FTPDataTransferListener listener) throws IOException {
        client.setFileType(FTP.BINARY_FILE_TYPE);
        if (passive) {
            client.enterLocalPassiveMode();
        } else {
            client.enterLocalActiveMode();
        }
        InputStream in = new FileInputStream(file);
        try {
            OutputStream out = transfer = client.storeFileStream(file.getName());
            if (out == null) {
                throw new IOException("FTP upload refused: " + client.getReplyString());
            }
            if (listener != null) {
                listener.started();
            }
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    if (listener != null) {
                        listener.transferred(read);
                    }
                }
            } catch (IOException e) {
                if (listener != null) {
                    listener.failed();
                }
                throw e;
            } finally {
                out.close();
            }
            if (!client.completePendingCommand()) {
                if (listener != null) {
                    listener.failed();
                }
                throw new IOException("FTP upload failed: " + client.getReplyString());
            }
            if (listener != null) {
                listener.completed();
            }
        } finally {
            in.close();
        }
    }

    /** Breaks off an upload in progress by closing its data connection; the app passes false (no ABOR). */
    public void abortCurrentDataTransfer(boolean sendAbortCommand) throws IOException {
        OutputStream out = transfer;
        if (out != null) {
            out.close();
        }
    }

    /** Closes the connection, saying QUIT first when sendQuitCommand is true. */
    public void disconnect(boolean sendQuitCommand) throws IOException {
        try {
            if (sendQuitCommand && client.isConnected()) {
                client.logout();
            }
        } finally {
            client.disconnect();
        }
    }
}
