/*
 * Starts the DBI RMI server process. A static block loads the DBI and WCDS properties and picks
 * the port, then main sets the default time zone to GMT, routes standard output and error through
 * an RmiUserPrintStream, reads the worker count and calls createRmiHandler. That method builds
 * wcds.dbi.server.RmiDbiHandlerImpl by reflection, registers it as the server, connects it to the
 * message server and starts its workers, and only after that starts the server and status
 * reporting. If the handler can't be built or its workers don't start, the JVM exits with -1.
 */
package wcds.dbi;

import hec.heclib.dss.HecDSSFileAccess;
import hec.message.StatusReportingServer;
import hec.rmi.server.PortRange;
import hec.server.PortableRmiObject;
import hec.server.RMIServer;
import hec.server.RmiUserPrintStream;

import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.util.TimeZone;

import rma.util.RMAIO;

import wcds.lang.WcdsProperties;

public class WcdsOraApp
     extends RMIServer
{
    public static final boolean  TIMING_ENABLED = false;

    protected static WcdsOraApp _app;

    static int port = 8888;
	static int _numWorkers = 4; 
	static ServerDbiHandler _rdhi = null;
	
	/**
	 * Runs once when the class loads, before main, so port is already settled when main copies it
	 * into RMIServer.port.
	 */
	static
	{
		DbiProperties.load();
		WcdsProperties.load();
	    String s = System.getProperty("cwms.dbi.server");
	    if(s != null && s.length() > 0)
	    {
	        // The port is taken from between the last ':' and the last '/'.
	        int idx = s.lastIndexOf(":");
	        int idx2 = s.lastIndexOf("/");

	        if(idx > 0 && idx2 > idx)
	        {
	            port = RMAIO.parseInt(s.substring(idx+1, idx2), -1);
	            
	            if (port == -1)
		        {
	            	// Fall back to the dedicated port property.
	            	port = RMAIO.parseInt(System.getProperty("cwms.dbi.RmiDbiHandlerPort", "8888"));
	            	System.out.println("Using port " + port + " from cwms.dbi.RmiDbiHandlerPort");
	            }
	            else
	            {
	            	System.out.println("Using port " + port + " from cwms.dbi.server property " + s);
	            }
           }
	    }
    }

    public static WcdsOraApp app()
    {
        return _app;
    }

    public static void main(String[] args)
    {
		System.out.println("****************          Starting DBI          ****************");

		System.setProperty("CWMS_SERVER_NAME", "DbiHandler");

        //--------------------------------------------------------------//
        // Set the server timezone to GMT.                              //
        //--------------------------------------------------------------//
        String strMyDBTimezoneID = "GMT";
        TimeZone tzDB = TimeZone.getTimeZone(strMyDBTimezoneID);
        // Every later Date and Calendar conversion that relies on the JVM default zone now reads
        // times as GMT.
        TimeZone.setDefault(tzDB);
		hec.heclib.dss.HecDSSFileAccess.catchSevereErrors();
		hec.heclib.dss.HecDSSFileAccess.zset("HANDLE", "ON", 0);

		Thread.currentThread().setName("WcdsOraApp");
        int bindPort = getBindPort( args );

		PortRange.setPrefix("DbiHandler");
        RMIServer.port = port;
        PrintStream out = new RmiUserPrintStream( System.out );
        // Both streams now go through the same wrapper, so every later println and printStackTrace
        // passes through RmiUserPrintStream.
        System.setOut( out );
        System.setErr( System.out );

        // Assigned before the handler is created, so app() returns this instance from here on.
        _app = new WcdsOraApp();

		String str = System.getProperty("cwms.dbi.workerThreads");
		int num = RMAIO.parseInt(str);
		// Integer.MIN_VALUE is taken as "not set", and the default of 4 workers then stays.
		if (num != Integer.MIN_VALUE)
		{
			_numWorkers = num;
			if (WcdsProperties.WCDS_DEBUG >= 1)
			{
				System.out.println("Number of worker threads = " + _numWorkers + ".");
			}
		}
		else
		{
			System.out.println("DBI Property 'cwms.dbi.workerThreads' is undefined, using default value: " + _numWorkers + ".");
		}

		System.out.println("Starting DBI Sub-Processes");

		boolean tf = false;
        try
        {
            tf = _app.createRmiHandler(bindPort);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (tf == false)
        {
            System.out.println("Can not start RMI server. Shutting Down.");
			System.exit(-1);
        }
	}

	
	public static int getWorkerCount()
	{
		return _numWorkers;
	}
	
	private boolean createRmiHandler(int bindPort)
	{
        try
        {
    		int numThreads = getWorkerCount();
    		ClassLoader cl = getClass().getClassLoader();
    		
    		// Boolean.getBoolean is true only when the system property noServerSideSecurity equals
    		// "true", ignoring case. Otherwise the implementation class is loaded through
    		// PortableRmiObject._dcl instead of this class's own loader.
    		if (!Boolean.getBoolean("noServerSideSecurity")){
    			cl = PortableRmiObject._dcl;
    		}
    		    		
            // newInstance unboxes these Integer values to match the (int, int) constructor, with
            // the port first and the worker count second.
            Object[] args = new Object[] {port, numThreads};
		    Class[] clArgs = new Class[] {Integer.TYPE, Integer.TYPE};
        	Class cls = cl.loadClass("wcds.dbi.server.RmiDbiHandlerImpl");
        	Constructor cons = cls.getDeclaredConstructor(clArgs);
	    	_rdhi = (ServerDbiHandler)cons.newInstance(args);
	    	System.out.println(_rdhi.getClass().getClassLoader());
            ((PortableRmiObject)_rdhi).setBindPort(bindPort);
            setServer((PortableRmiObject)_rdhi);
            connectToMessageServer((StatusReportingServer)_rdhi);
            // Workers start before startServer, so if they fail the process exits before
            // startServer is ever reached.
            boolean connected = _rdhi.startWorkers();
            if (connected == false)
            {
                // Unable to start the workers: abort.
                System.out.println("Unable to login to Oracle. Shutting Down.");
                System.exit(-1);
            }
            startServer();
            startStatusReporting((StatusReportingServer)_rdhi, "dbi.StatusIntervalMinutes");
    		return true;
        }
        catch (Exception e)
        {
            System.out.println("Error Creating RMI DBI Handler " + e);
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
		// A false result makes main print its shutdown message and exit with -1.
		return false;

	}

}
