/*
 * Each test gets a fresh TestDatabase, whose conf file starts as the url followed by " DBI/dbi",
 * as the second test shows. It runs the manager as a child process logged in as ADMIN with -y and
 * a length of 12, then checks the exit status line, the file, and which DBI password the database
 * accepts.
 */
package wcds.dbi.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import wcds.dbi.JavaProcess;

/**
 * Runs PdPasswordManager as its own process against a new H2 server loaded with
 * stubs/db/cwms.sql, with settings in a temporary CWMS_HOME.
 */
public class PdPasswordManagerTest
{
	private TestDatabase _db;
	private String _url;
	private Path _conf;

	@Before
	public void startDatabase( ) throws Exception
	{
		_db = new TestDatabase();
		_url = _db.url;
		_conf = _db.conf;
	}

	@After
	public void stopDatabase( ) throws Exception
	{
		_db.stop();
	}

	@Test
	public void setsANewPasswordInTheDatabaseAndTheFile( ) throws Exception
	{
		String result = run("admin");
		assertTrue(result, result.startsWith("0\n"));
		String entry = Files.readAllLines(_conf).get(0);
		// The entry must be the URL, " DBI/", and exactly 12 letters or digits, the length passed
		// with -l.
		assertTrue(entry, entry.matches(Pattern.quote(_url + " DBI/") + "[0-9a-zA-Z]{12}"));
		// The new password is the text after the last slash.
		DriverManager.getConnection(_url, "DBI", entry.substring(entry.lastIndexOf('/') + 1)).close();
		try
		{
			DriverManager.getConnection(_url, "DBI", "dbi").close();
			fail("the old password still logs on");
		}
		catch (SQLException e)
		{
			// SQLState 28000 is the standard class for an invalid authorization.
			assertEquals("28000", e.getSQLState());
		}
	}

	@Test
	public void wrongAdminPasswordExitsMinus1AndLeavesTheFile( ) throws Exception
	{
		String result = run("wrong");
		// exit status -1 is 255 to the parent process
		assertTrue(result, result.startsWith("255\n"));
		assertTrue(result, result.contains("ERROR failed to connect to " + _url + " as ADMIN."));
		// The file and the old password are untouched after the failed admin login.
		assertEquals(List.of(_url + " DBI/dbi"), Files.readAllLines(_conf));
		DriverManager.getConnection(_url, "DBI", "dbi").close();
	}

	private String run( String adminPassword ) throws Exception
	{
		return JavaProcess.run(Map.of("CWMS_HOME", _db.home.toString()), null, PdPasswordManager.class, "-u",
			"ADMIN", "-p", adminPassword, "-y", "-l", "12");
	}
}
