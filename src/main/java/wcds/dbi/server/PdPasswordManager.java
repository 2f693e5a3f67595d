/*
 * Rotates the password of a database account listed in a local password file. The admin
 * credentials and a confirmation come from the command line or from console prompts. When setArgs
 * accepts them, main runs call on one worker thread. call finds the database URL, connects as the
 * admin, looks up the account entry keyed by the part of the URL after '@', generates a random
 * password, sets it in the database and then writes it back to the file. The instance fields carry
 * state from each step to the next, so the steps must run in this order, and any step returning
 * false stops the chain.
 */
package wcds.dbi.server;

import hec.io.PasswordFile;
import hec.lang.PasswordFileEntry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import rma.util.GetOpt;

import usace.cwms.db.dao.ifc.sec.CwmsDbSec;
import usace.cwms.db.dao.util.connection.ConnectionLoginInfo;
import usace.cwms.db.dao.util.connection.ConnectionLoginInfoImpl;
import usace.cwms.db.dao.util.connection.CwmsDbConnectionPool;
import usace.cwms.db.dao.util.services.CwmsDbServiceLookup;

import wcds.dbi.DbiProperties;

/**
 * Class to facilitate Oracle user password generation and database update.
 */
public class PdPasswordManager implements Callable<Boolean>
{
	static final String				PDPASSWD_FILE	= "$CWMS_HOME/config/properties/dbi.conf";
	/**
	 * Admin credentials used only to open the connection. They are filled from -u and -p or from
	 * the prompts in setArgs; if either is still null there, setArgs prints usage and stops.
	 */
	private String adminUser = null;
	private String adminPassword = null;

	/*
	 * Instance Data
	 */
	private Connection					connection;
	private String[]					args;
	private CwmsDbSec cwmsSec;
	private String						dburl;
	private PasswordFile				pdPasswordFile;
	private PasswordFileEntry			pdOracleUserEntry;
	private String						pdPasswordFileInstance;
	private String						pdOracleUserName;
	private String						pdOracleUserPassword;
	/**
	 * Number of characters generatePassword writes; the -l option replaces the default of 8.
	 */
	private int passwordLength = 8;
	
	private static final Logger logger = Logger.getLogger(PdPasswordManager.class.getName()); // Instantiate the static logger object

	/**
	 * Application entry point
	 * 
	 * @param args
	 *            the command line options.
	 */
	public final static void main(String[] args)
	{
		PdPasswordManager pdPasswordUpdate = new PdPasswordManager(); // Instantiate this Application
		// setArgs returns false for -h, a declined confirmation or missing credentials; these end
		// with exit status 0, unlike a failed update.
		boolean proceed = pdPasswordUpdate.setArgs(args);
		if(!proceed)
		{
			System.exit(0);
		}
		
		// main blocks on get while the worker runs call. The exit status is 0 when call returns
		// true and -1 when it returns false.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		Future<Boolean> future = executor.submit(pdPasswordUpdate);
		
		try
		{
			Boolean result = future.get();
			if (result)
			{
				logger.info("pd Oracle user account password updated");
				System.exit(0);
			}
			else
			{
				logger.severe("***** ERROR updating pd Oracle user account password.");
				System.exit(-1);
			}
		}
		catch (Throwable t)
		{
			StringBuffer sb = new StringBuffer("***** ERROR updating pd Oracle user account password.");
			String msg = sb.toString();

			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, msg, t);
			else
				logger.log(Level.SEVERE, msg);
		} // End Try Catch
	} // End main()

	/**
	 * Parse the user specified arguments.
	 * 
	 * @param args
	 */
	private boolean setArgs(String[] args)
	{
		this.args = args;
		
		// One reader over System.in is shared by every prompt, so input buffered by one prompt is
		// still there for the next.
		BufferedReader dataIn = new BufferedReader(new InputStreamReader(System.in));
		
		PdPasswordManager.printHelp();
		// The option string follows getopt conventions: l, u and p take an argument, while h and y
		// do not. Any other option prints usage and exits with status 10.
		GetOpt go = new GetOpt(args, "hl:u:p:y");
		int opt;
		boolean yesToAll = false;
		while ((opt = go.getopt()) != -1)
		{
			char ch = (char)opt;
			if(ch == 'h')
			{
				printUsage();
				return false;
			}
			else if(ch == 'y')
			{
				yesToAll = true;
			}
			else if(ch == 'l')
			{
				passwordLength = go.processArg(go.optArgGet(), passwordLength);
			}
			else if(ch == 'u')
			{
				adminUser = go.optArgGet();
			}
			else if(ch == 'p')
			{
				adminPassword = go.optArgGet();
			}
			else
			{
				printUsage();
				System.exit(10);
			}
		}
		
		// input gives null for a blank line or end of input, and an IOException is swallowed. In
		// all these cases the credential stays null and the check below prints usage.
		if(adminUser == null)
		{
			try
			{
				adminUser = input(dataIn, "Please enter your Oracle username:");
			}
			catch(IOException e)
			{
			}
		}
		
		if(adminPassword == null)
		{
			try
			{
				adminPassword = input(dataIn, "Please enter your Oracle password:");
			}
			catch(IOException e)
			{
			}
		}
		
		if(adminUser != null && adminPassword != null)
		{
			boolean updatePassword = false;
			if(yesToAll)
			{
				updatePassword = true;
			}
			else
			{
				try
				{
					// Only Y or y confirms. Anything else, including a blank line, declines and
					// makes setArgs return false.
					String response = input(dataIn, "Are you sure you want to update the pd Oracle user's password (Y/N)?");
					updatePassword = response != null && response.equalsIgnoreCase("Y");
				}
				catch(IOException e)
				{
				}
			}
			
			if(updatePassword)
			{
				logger.info("Updating password.");
				return true;
			}
			else
			{
				logger.warning("Password will not be updated.");
				return false;
			}
		}
		else
		{
			printUsage();
			return false;
		}
		
	} // End setArgs()

	@Override
	public Boolean call()
	{
		// Each step relies on fields set by earlier ones: connect uses dburl, readPdPasswordFile
		// derives the file key from dburl, and updateDatabase needs the user name from the file
		// plus the generated password. The file is written only after the database has accepted
		// the new password.
		try
		{
			logger.info("Determining database url.");
			boolean tf = lookupDbUrl();
			if (!tf)
				return false;

			logger.info("Connecting to database.");
			tf = connect(getOfficeId());
			if (!tf)
				return false;

			logger.info("Reading pd password file.");
			tf = readPdPasswordFile();
			if (!tf)
				return false;

			logger.info("Generating new password.");
			tf = generatePassword();
			if (!tf)
				return false;

			logger.info("Setting password in database.");
			tf = updateDatabase();
			if (!tf)
				return false;

			logger.info("Setting password in pd password file.");
			tf = updatePasswordfile();
			if (!tf)
				return false;
		}
		catch (Throwable t)
		{
			StringBuffer sb = new StringBuffer("***** ERROR unable to update pd Oracle user account password.");
			String msg = sb.toString();

			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, msg, t);
			else
				logger.log(Level.SEVERE, msg);

			return false;
		}
		finally
		{
			// Runs on every exit path, including the early returns above and caught throwables, so
			// the connection and the file are released each time.
			logger.info("Disconnecting.");
			disconnect();
		} // End Try Catch Finally
		return true;
	}

	/**
	 * Attempt to determine the DBI connection string
	 */
	private boolean lookupDbUrl()
	{
		DbiProperties.load();
		// The URL is read as a JVM system property after the load, while getOfficeId reads its
		// value through DbiProperties.getProperty.
		this.dburl = System.getProperty("cwms.dbi.ConnectUsingUrl");
		
		if (this.dburl == null)
		{
			String msg = "***** ERROR failed to determine database url. Please check to see if property, 'cwms.dbi.ConnectUsingUrl', is defined in 'dbi.properties' file.";
			logger.severe(msg);
			return false;
		}

		return true;
	} // End lookupDbUrl()

	private String getOfficeId()
	{
		DbiProperties.load();
		return DbiProperties.getProperty("cwms.dbi.OfficeId");
	}
	
	/**
	 * Connect to database instance
	 */
	private boolean connect(String officeId)
	{
		// Builds the login from the URL, the admin credentials and the office id, then wraps the
		// pooled connection in the CwmsDbSec service that updateDatabase uses. Only a SQLException
		// makes this return false.
		CwmsDbConnectionPool pool = CwmsDbConnectionPool.getInstance();
		ConnectionLoginInfo ci = new ConnectionLoginInfoImpl(dburl, this.adminUser, this.adminPassword, officeId);
		try
		{
			connection = pool.getConnection(ci);
			if (connection != null && !connection.isClosed())
			{
				logger.fine("Connected to " + this.dburl + " as " + this.adminUser + ".");
			}
			cwmsSec = CwmsDbServiceLookup.buildCwmsDb(CwmsDbSec.class, connection);
			return true;
		}
		catch (SQLException e)
		{
			StringBuffer sb = new StringBuffer("***** ERROR failed to connect to ");
			sb.append(this.dburl);
			sb.append(" as ");
			sb.append(this.adminUser);
			sb.append(".");
			String msg = sb.toString();

			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, msg, e);
			else
				logger.log(Level.SEVERE, msg);

			return false;
		} // End Try Catch
	} // End connect()

	/**
	 * Read the pd password file.
	 */
	private boolean readPdPasswordFile()
	{
		// The file key is the text after the first '@' in the URL, or the whole URL when there is
		// no '@'. For example, a URL ending in '@dbhost:1521/svc' gives the key 'dbhost:1521/svc'.
		this.pdPasswordFileInstance = this.dburl;
		if(this.dburl != null)
		{
			int idx = this.dburl.indexOf("@");
			if(idx!=-1)
			{
				this.pdPasswordFileInstance = this.dburl.substring(idx+1);
			}
		}
		
		try
		{
			this.pdPasswordFile = new PasswordFile(PDPASSWD_FILE, true);
			this.pdOracleUserEntry = this.pdPasswordFile.getEntry(this.pdPasswordFileInstance);
			
			if (this.pdOracleUserEntry != null)
			{
				// Only the user name is taken from the entry, because its stored password is
				// replaced later by updatePasswordfile.
				this.pdOracleUserName = this.pdOracleUserEntry.getUserName();
				return true;
			}
			else
			{
				String msg = "***** ERROR failed to find Password Entry for instance " + this.pdPasswordFileInstance;
				logger.severe(msg);
				return false;
			}
		}
		catch (IOException e)
		{
			StringBuffer sb = new StringBuffer("***** ERROR failed to find password entry for instance ");
			sb.append(this.pdPasswordFileInstance);
			sb.append(".");
			String msg = sb.toString();

			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, msg, e);
			else
				logger.log(Level.SEVERE, msg);

			return false;
		} // End Try Catch
	} // End readPdPasswordFile()

	/**
	 * Generate a new random password.
	 */
	private boolean generatePassword()
	{
		Random random = new SecureRandom();
		// A zero length gives an empty password. A negative -l value makes this allocation throw,
		// and call's catch turns that into a failed run.
		char[] pw = new char[passwordLength];
		for(int i=0; i<passwordLength; ++i)
		{
			// nextDouble lies in [0, 1), so scaling by 3.0 and truncating gives 0, 1 or 2 with
			// equal chance. For example, 0.7 gives 2.1, so type 2 and an uppercase letter.
			int type = (int)(random.nextDouble() * 3.0);
			char ch = 0;
			switch(type)
			{
			case 0:
				ch = randomDigit(random);
				break;
			case 1:
				ch = randomLowerAlpha(random);
				break;
			case 2:
				ch = randomUpperAlpha(random);
				break;
			case 3:
				ch = randomSpecial(random);
				break;
			default:
			}
			pw[i] = ch;
		}
		
		this.pdOracleUserPassword = new String(pw);
		
		return true;
	} // End generatePassword()

	private char randomSpecial(Random random)
	{
		// Offsets 0 to 14 from '!' cover the ASCII characters '!' through '/'.
		return (char)('!'+(int)(random.nextDouble()*15.0));
	}

	private char randomDigit(Random random)
	{
		// Truncating nextDouble times 10 gives 0 to 9; for example, 0.47 gives 4.7 and so the
		// character '4'.
		return (char)('0'+(int)(random.nextDouble()*10.0));
	}

	private char randomUpperAlpha(Random random)
	{
		return (char)('A'+(int)(random.nextDouble()*26.0));
	}

	private char randomLowerAlpha(Random random)
	{
		return (char)('a'+(int)(random.nextDouble()*26.0));
	}

	/**
	 * Write the new password in to the database.
	 */
	private boolean updateDatabase()
	{
		try
		{
			// Sets the new password for the user name read from the file, over the admin's
			// connection.
			cwmsSec.setPdUserPass(connection, this.pdOracleUserName, this.pdOracleUserPassword);
		}
		catch (SQLException e)
		{
			StringBuffer sb = new StringBuffer("***** ERROR updating dbi oracle users password. Username is: ");
			sb.append(this.pdOracleUserName);
			sb.append(".");
			String msg = sb.toString();

			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, msg, e);
			else
				logger.log(Level.SEVERE, msg);

			return false;
		} // End Try Catch
		return true;
	} // End updateDatabase()

	/**
	 * Write the new password in to the pd password file.
	 */
	private boolean updatePasswordfile()
	{
		// call takes this result as the outcome of the run; by this point the database already
		// holds the new password.
		return this.pdPasswordFile.replace(this.pdPasswordFileInstance, this.pdOracleUserName, this.pdOracleUserPassword);
	} // End updatePasswordfile()
	

	/**
	 * Disconnect from database and any other ancillary objects.
	 */
	private void disconnect()
	{
		// Each close has its own catch, so a failure closing the connection does not keep the file
		// from being closed.
		logger.config("Closing database connection.");
		try
		{
			if (connection != null)
				CwmsDbConnectionPool.close(connection);
		}
		catch (Throwable t)
		{}
		
		logger.config("Closing passowrd file.");
		try
		{
			if (pdPasswordFile != null)
				pdPasswordFile.close();
		}
		catch (Throwable t)
		{}
	} // End disconnect()

	private static void printHelp()
	{
		System.out.println("Use PdPasswordManager to change the PD Oracle user password. This application");
		System.out.println("will read the Oracle URL from the 'dbi.properties' file and connect to the ");
		System.out.println("CWMS Oracle database using the provided CWMS User Admin login credentials.");
		System.out.println("Upon connection, a new random password will be generated for the PD Oracle");
		System.out.println("user and set in the Oracle database and in the 'pd.conf' file.");
		System.out.println();
	} // End printHelp()

	private static void printUsage()
	{
		System.out.println("***** PdPasswordManager Usage *****");
		System.out.println("Usage 1: PdPasswordManager");
		System.out.println("Input username and password when prompted.");
		System.out.println();
		System.out.println("Usage 2: PdPasswordManager -h -y -l<password length> -u<username> -p<password>");
		System.out.println("\t-h displays usage.");
		System.out.println("\t-y answers yes to all questions.");
		System.out.println("\t-l<password length> length of the generated password, defaults to 8 characters.");
		System.out.println("\t-u<username> specifies the Oracle user to connect as.");
		System.out.println("\t-p<password> specifies the password for the Oracle user.");
	} // End printUsage()

	private static String parsePassword(String string)
	{
		if(string == null)
			return null;
		
		int idx = string.indexOf('/');
		if(idx == -1)
			return null;
		
		String password = string.substring(idx+1);
		
		return password;
	}

	private static String parseUsername(String string)
	{
		if(string == null)
			return null;
		
		int idx = string.indexOf('/');
		if(idx == -1)
			return null;
		
		String username = string.substring(0, idx);
		
		return username;
	}

	/**
	 * Prompt the user for input
	 *
	 */
	private static String input(BufferedReader dataIn, String message) throws IOException
	{
		String data = null;
		// Trims the line and turns blank input into null, so callers treat an empty answer the
		// same as end of input, where readLine also returns null.
		System.out.println(message);
		
		data = dataIn.readLine();
		
		if(data != null)
		{
			data = data.trim();
			if(data.length()==0)
				return null;
		}
		
		return data;
	} // End input()
}
