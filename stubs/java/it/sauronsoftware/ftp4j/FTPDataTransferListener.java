// Stand-in for ftp4j 1.7's it.sauronsoftware.ftp4j.FTPDataTransferListener (no registry serves
// ftp4j): the progress callbacks of FTPClient.upload.
package it.sauronsoftware.ftp4j;

public interface FTPDataTransferListener {

    void started();

    void transferred(int length);

    void completed();

    void aborted();

    void failed();
}
