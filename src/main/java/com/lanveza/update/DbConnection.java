/*
 * Opens a PostgreSQL connection from a base URL joined to a database name, then runs text queries
 * on it; connect must succeed before query, which uses the connection it sets.
 */
package com.lanveza.update;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public final class DbConnection
{
	private String url;
	private String database;
	private String user;
	private String password;
	public  Connection connection;

	public DbConnection()
	{
	}

	public DbConnection(String url, String database, String user, String password)
	{
		this.url = url;
		this.database = database;
		this.user = user;
		this.password = password;
	}

	public final boolean connect() throws SQLException, ClassNotFoundException
	{
		// With the no-argument constructor the fields are null, so this check throws
		// NullPointerException.
		if(url.isEmpty() || database.isEmpty() || user.isEmpty() || password.isEmpty())
		{
			throw new SQLException("Database Credentials missings");
		}
		Class.forName("org.postgresql.Driver");
		DriverManager.setLoginTimeout(5);
		// No separator is added, so url must already end with one.
		connection = DriverManager.getConnection(this.url+this.database,this.user,this.password);
		return true;
	}

	public final ResultSet query(String query) throws SQLException
	{
		Statement statement = connection.createStatement();
		// The statement closes when the returned ResultSet is closed, so callers must close it.
		statement.closeOnCompletion();
		return statement.executeQuery(query);
	}
}
