/*
 * Stand-in replacing the ftp4j library's FTPClient, which Maven Central does not serve. It holds
 * only the members the program calls and hands each on to Apache commons-net's FTPClient: passive
 * mode, binary transfers. Every failure is thrown as an IOException carrying the server's reply.
 */
package it.sauronsoftware.ftp4j;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

public class FTPClient
{
	private final org.apache.commons.net.ftp.FTPClient client = new org.apache.commons.net.ftp.FTPClient();

	public void connect(String host, int port) throws IOException
	{
		client.connect(host, port);
		check(FTPReply.isPositiveCompletion(client.getReplyCode()));
	}

	public void login(String user, String password) throws IOException
	{
		check(client.login(user, password));
		client.enterLocalPassiveMode();
		check(client.setFileType(FTP.BINARY_FILE_TYPE));
	}

	public void changeDirectory(String path) throws IOException
	{
		check(client.changeWorkingDirectory(path));
	}

	/**
	 * Stores the file under its own name in the current remote directory.
	 */
	public void upload(File file) throws IOException
	{
		try (InputStream in = new FileInputStream(file))
		{
			check(client.storeFile(file.getName(), in));
		}
	}

	/**
	 * Sends QUIT when asked, then closes the connection. Not connected, it throws IllegalStateException, as ftp4j does.
	 */
	public void disconnect(boolean sendQuitCommand) throws IOException
	{
		if (!client.isConnected())
		{
			throw new IllegalStateException("Client not connected");
		}
		try
		{
			if (sendQuitCommand)
			{
				client.logout();
			}
		}
		finally
		{
			client.disconnect();
		}
	}

	private void check(boolean ok) throws IOException
	{
		if (!ok)
		{
			throw new IOException(client.getReplyString().trim());
		}
	}
}
