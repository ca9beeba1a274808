package it.sauronsoftware.ftp4j;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for ftp4j's FTPClient (it.sauronsoftware.ftp4j, not served), with only the members
 * ExportWeb calls. It does the real FTP work through Apache commons-net: passive mode like ftp4j,
 * and upload stores the file under its own name in the current remote directory, telling the
 * listener started / transferred / completed (or failed). Errors are thrown as IOException.
 */
public class FTPClient {
	public static final int TYPE_BINARY = 2;

	private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();
	private int type = TYPE_BINARY;

	public String[] connect(String host, int port) throws IOException {
		ftp.connect(host, port);
		if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
			String reply = ftp.getReplyString();
			ftp.disconnect();
			throw new IOException("FTP connect refused: " + reply);
		}
		ftp.enterLocalPassiveMode();
		return ftp.getReplyStrings();
	}

	public void login(String username, String password) throws IOException {
		if (!ftp.login(username, password)) throw new IOException("FTP login refused: " + ftp.getReplyString());
	}

	public boolean isConnected() {
		return ftp.isConnected();
	}

	public void disconnect(boolean sendQuitCommand) throws IOException {
		try {
			if (sendQuitCommand) ftp.logout();
		} finally {
			ftp.disconnect();
		}
	}

	public void setType(int type) {
		this.type = type;
	}

	public void upload(File file, FTPDataTransferListener listener) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			if (!ftp.setFileType(type == TYPE_BINARY ? FTP.BINARY_FILE_TYPE : FTP.ASCII_FILE_TYPE))
				throw new IOException("FTP type refused: " + ftp.getReplyString());
			OutputStream out = ftp.storeFileStream(file.getName());
			if (out == null) throw new IOException("FTP upload refused: " + ftp.getReplyString());
			if (listener != null) listener.started();
			try {
				try {
					byte[] buffer = new byte[8192];
					int length;
					while ((length = in.read(buffer)) != -1) {
						out.write(buffer, 0, length);
						if (listener != null) listener.transferred(length);
					}
				} finally {
					out.close();
				}
				if (!ftp.completePendingCommand()) throw new IOException("FTP upload failed: " + ftp.getReplyString());
			} catch (IOException e) {
				if (listener != null) listener.failed();
				throw e;
			}
			if (listener != null) listener.completed();
		} finally {
			in.close();
		}
	}
}
