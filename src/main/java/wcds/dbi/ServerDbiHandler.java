/*
 * Declares the in-process operations of the DBI handler, alongside the remote RmiDbiHandler but
 * with no RemoteException on any method. WcdsOraApp loads wcds.dbi.server.RmiDbiHandlerImpl by
 * reflection, casts it to this type and calls startWorkers before starting the RMI server. The
 * rest covers pausing, debug level, status and transaction reports, stored, retrieved, extracted
 * and posted data, logon tracking, coop active and primary state, and shutdown.
 */
package wcds.dbi;

import hec.data.extractpost.ListStatisticsModel;
import hec.io.StatusObject;
import hec.msgsystem.ActionCallback;

import java.io.IOException;
import java.io.Serializable;
import java.security.PrivateKey;
import java.util.List;

import usace.cwms.db.dao.util.connection.ConnectionInfo;
import usace.cwms.db.dao.util.connection.ConnectionLoginInfo;

import wcds.dbi.server.ActionCallbackEntry;
import wcds.dbi.server.DbiCoopState;
import wcds.dbi.server.RmiDbiHandlerThread;

public interface ServerDbiHandler {
	
    /**
     * Interface fields are implicitly public static final, so both flags are compile-time
     * constants fixed at false for every implementer and caller.
     */
    public boolean JNI_ENABLED = false;
    public boolean COOP_ENABLED = false;
	
	public boolean setPaused(boolean paused);
	
	
	public boolean setDebugLevel(int level);


	public boolean setLoginPassword(
			String username,
			String passwordEncrypted)
		throws IOException;


	public boolean isAlive();
	
	
	public ActionCallbackEntry getActionCallbackEntry();
	
	
	public String getStatusString(int what);
	
	
	public StringBuffer getInitiationState(StringBuffer sb);
	
	
	public void dataStored(Serializable data);
	
	
	public void dataRetrieved(Serializable data);
	
	
	public void dataExtracted(ListStatisticsModel model);
	
	
	public void dataPosted(ListStatisticsModel model);


	public StatusObject getStatusObject();
	
	
	public StatusObject getStatusObject(int what);
	
	
	public StringBuffer getStatus(StringBuffer sb);
	
	
	public boolean isPaused();
	
	
	public int getDebugLevel();
	
	
	public String getOfficeId();
	
	
	public boolean isLogonOccurring();
	
	
	public ConnectionInfo getConnectionInfo();
	
	
	/**
	 * RmiDbiHandler gives out login info only against a caller's PublicKey, while this side
	 * returns decrypted login info and the PrivateKey.
	 */
	public ConnectionLoginInfo getDecryptedConnectionLoginInfo();
	
	
	public void transactionCompleted();
	
	
	public boolean loadLibraries();
	
	
	public boolean startWorkers();
	
	
	/**
	 * These match the three doAction forms of RmiDbiHandler: the list form returns an int code,
	 * and the callback forms return a boolean.
	 */
	public int doAction(List actions, int waitMode);
	
	
	public boolean doAction(ActionCallback callback);
	
	
	public boolean doAction(ActionCallback callback, int timeoutMillis);
	
	
	public void decrementTransCnt(boolean failed);
	
	
	public boolean shutdown(int instance, int timeout);
	
	
	public DbiCoopState getCoopState();
	
	
	public boolean isActive();


	public boolean isPrimary();
	
	
	public StringBuffer getTransactionInfo(int typeInfo);

	
	public StringBuffer getTransactionInfo(StringBuffer sb, int typeInfo);

	
	public void addErrorMessage(Object source, Object message);

	
	public void goingToLogon(RmiDbiHandlerThread thread);

	
	public void logonDone(RmiDbiHandlerThread thread);


	public PrivateKey getPrivateKey();
}
