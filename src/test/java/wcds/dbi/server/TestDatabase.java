/*
 * The constructor does all setup in order: start the server, load the schema as ADMIN, then write
 * the settings under home. stop shuts the server and deletes home, so each instance needs a stop
 * call.
 */
package wcds.dbi.server;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Comparator;
import java.util.List;

import org.h2.tools.RunScript;
import org.h2.tools.Server;

/**
 * A new H2 server on a free localhost port, loaded with stubs/db/cwms.sql, and a temporary
 * CWMS_HOME whose settings point at it (dbi.conf holds the DBI user's entry).
 */
public class TestDatabase
{
	public final Path home;
	public final Server server;
	public final String url;
	public final Path conf;

	public TestDatabase( String... properties ) throws Exception
	{
		home = Files.createTempDirectory("dbi");
		// Port 0 lets the system pick a free port, read back by getPort. -ifNotExists lets the
		// first connection create the database ./cwms under home.
		server = Server.createTcpServer("-tcpPort", "0", "-ifNotExists", "-baseDir", home.toString()).start();
		url = "jdbc:h2:tcp://localhost:" + server.getPort() + "/./cwms";
		try (Connection c = DriverManager.getConnection(url, "ADMIN", "admin");
			FileReader sql = new FileReader("stubs/db/cwms.sql"))
		{
			RunScript.execute(c, sql);
		}
		Path dir = Files.createDirectories(home.resolve("config/properties"));
		StringBuilder sb = new StringBuilder("cwms.dbi.ConnectUsingUrl=" + url + "\n");
		for (String property : properties)
		{
			sb.append(property).append("\n");
		}
		Files.writeString(dir.resolve("dbi.properties"), sb);
		conf = Files.write(dir.resolve("dbi.conf"), List.of(url + " DBI/dbi"));
	}

	public void stop( ) throws Exception
	{
		server.stop();
		// Reverse order lists children before their folder, so each folder is already empty when
		// File.delete reaches it.
		Files.walk(home).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
	}
}
