/*
 * Binds Java to the native oralib library. loadLibraries loads and initializes it, reports any
 * failure through the given MessageSender, and skips the work once a load has succeeded. The
 * native methods then create database contexts, retrieve and store time series for a Transaction,
 * set debug levels, pass on coop state changes and shut handles down. loadLibraries must succeed
 * before any native method is called, or the JVM throws UnsatisfiedLinkError.
 */
package wcds.dbi.jni;

import hec.lang.Transaction;
import hec.message.MessageSender;

import wcds.lang.WcdsProperties;

public class OraLib
{

	////////////////////////////////////////////////////////////////////////////////
	//// Constants
	////////////////////////////////////////////////////////////////////////////////

	public final static int		ERROR = -1;
	public final static int		UNABLE_TO_LOCK_DESCRIPTION = 0;
	public final static int		SUCCESS = 1;

	////////////////////////////////////////////////////////////////////////////////
	//// Variables
	////////////////////////////////////////////////////////////////////////////////

	static boolean				_librariesLoaded	= false;

	////////////////////////////////////////////////////////////////////////////////
	//// Public Methods
	////////////////////////////////////////////////////////////////////////////////

    /**
     * Load and initialize the native oralib library
     * @return True if basic loading succeeds
     */
    public static boolean loadLibraries(MessageSender messageSender)
    {
    	// After a successful load, a call returns true at once without touching the native code
    	// again.
    	if (_librariesLoaded)
    	{
    		return true;
    	}
    	// The flag is set before loading and cleared again when the attempt fails, so a later call
    	// tries again and reports its own outcome.
    	_librariesLoaded = true;

    	boolean tf = true;

    	try {
			System.loadLibrary("oralib");
            System.out.println("Loaded oralib");
			// init runs only after System.loadLibrary has bound the natives. The debug level is
			// then set with the class itself as the context argument.
			init();
			setDebugLevel(OraLib.class, WcdsProperties.WCDS_DEBUG);

			System.out.println("Init oralib");
    	} catch (Exception | UnsatisfiedLinkError e) {
		   e.printStackTrace();
		   messageSender.addErrorMessage("Load Library Error", "Error loading oralib: " + e);
		   // Clearing the flag lets the next loadLibraries call make a full new attempt.
		   _librariesLoaded = false;
		   tf = false;
    	}

    	return tf;
    }

	public static native boolean status(Object context);
	public static native int createContext(Object context,
		Object logonError, String userName, String password,
		String connectString, String officeId);
	public static native int retrieveTimeSeries(Object context,
		Transaction transaction);
	public static native int storeTimeSeries(Object context,
		Transaction transaction);
	public static native boolean setDebugLevel(Object context, int debugLevel);
	public static native boolean shutdown(Object[] handles, int waitTime);
    public static native boolean coopStateChanged(boolean bActive, boolean bPrimary);
	public static native void init();

}
