package com.lanveza.sensordb;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A database connection class instance.
 * All methods calls have to pass through connect function.
 * 
 */
public final class DbConnection 
{
	/**
	 * database connection.
	 */
	public Connection connection;
	
	/**
	 * Database URL.
	 */
	private String url;

	/**
	 * Database name.
	 */
	private String databaseName; 	
	
	/**
	 * Database connection Username.
	 */
	private String user;
	
	/**
	 * Database connection Password.
	 */
	private String password;	
	
	
	// Constructor
	public DbConnection() 
	{
	}

	// Constructor
	public DbConnection(String url_in, String databasename_in, String user_in, String password_in) 
	{
		url = url_in;
		databaseName = databasename_in;
		user = user_in;
		password = password_in;
	}

	
	// Methods - Public
	 
	/**
	 * Establish a database connection to the provided database
	 * 
	 * @return true Connection were a success
	 * @throws SQLException Basic Error
	 */
	public boolean connect() throws SQLException, ClassNotFoundException 
	{				
		// All four settings must be non-empty. A null one throws NullPointerException here rather
		// than the SQLException below.
		if (!url.isEmpty() && !databaseName.isEmpty() && !user.isEmpty() && !password.isEmpty())
		{
			// database drivers
			Class.forName("org.postgresql.Driver");
			// The URL and database name are joined with nothing between them, so the URL must end
			// with "/".
			connection = DriverManager.getConnection(url + databaseName, user, password);

			return true;
		}
		
		// if the credentials are missing then throw exception
		throw new SQLException("Database Credentials missings");
	
	}

	/**
	 * Runs the database execute query.
	 * 
	 * @param query
	 * @return ResultSet of the query
	 * @throws SQLException
	 */
	public ResultSet executeQuery(String query) throws SQLException 
	{
		// Requires a successful connect() first. The caller is responsible for closing the
		// returned ResultSet, which closes its statement too.
		ResultSet resultSet = connection.createStatement().executeQuery(query);
		resultSet.getStatement().closeOnCompletion();

		return resultSet;
	}

	/**
	 * Allows executing only queries which do some kind of update, delete or insert.
	 *  
	 * @param query
	 * @return Status of the execution. 
	 * @throws SQLException
	 */
	public int executeUpdate(String query) throws SQLException 
	{
		try (Statement statement = connection.createStatement())
		{
			return statement.executeUpdate(query);
		}
	}

	/**
	 * Executes an update, delete or insert with bound string parameters.
	 *  
	 * @param query Query with ? placeholders
	 * @param parameters Values for the placeholders, in order
	 * @return Status of the execution. 
	 * @throws SQLException
	 */
	public int executeUpdate(String query, String... parameters) throws SQLException 
	{
		// Parameters are bound 1-based in the given order, so their count must match the ?
		// placeholders.
		try (PreparedStatement statement = connection.prepareStatement(query))
		{
			for (int i = 0; i < parameters.length; i++)
			{
				statement.setString(i + 1, parameters[i]);
			}
			return statement.executeUpdate();
		}
	}

	/**
	 * Closes the connection.
	 */
	public void close() throws Throwable 
	{ 
		try 
		{
			// A failure to close is printed and execution continues. It is not rethrown.
			connection.close();
		} 
		catch (SQLException e) 
		{
			e.getMessage();
			System.out.println(e.getMessage());
			System.out.println("con is not closed");
		}
		super.finalize();
	}
	
}
