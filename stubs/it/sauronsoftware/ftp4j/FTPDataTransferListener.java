package it.sauronsoftware.ftp4j;

/**
 * Stand-in for ftp4j (it.sauronsoftware.ftp4j, not served): the listener told about an upload's
 * progress. Used by ExportWeb.
 */
public interface FTPDataTransferListener {
	void started();

	void transferred(int length);

	void completed();

	void aborted();

	void failed();
}
