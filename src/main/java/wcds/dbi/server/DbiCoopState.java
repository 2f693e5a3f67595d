/*
 * Holds this server's coop state flags and uses them to gate database actions and the handoff
 * between handler threads. The constructor finds the topology entry for the local IP address and
 * asks the RMI coop daemon at that entry's address and port for its current state and type. It
 * falls back to the entry's startup state and type when the daemon cannot be reached or reports
 * "unknown". All public methods synchronize on the instance, and addThread uses that monitor as a
 * barrier: while a change is flagged, handler threads wait until the arrival that completes
 * _numThreads runs the change and wakes them.
 */
package wcds.dbi.server;

import cwms.coop.csinterface.CoopDaemon;

import hec.data.tx.DataSetTx;
import hec.io.TopologyFile;
import hec.io.TopologyFileEntry;

import java.io.Serializable;
import java.net.InetAddress;
import java.rmi.Naming;
import java.util.HashSet;

import wcds.lang.Action;

public class DbiCoopState {
    private boolean active;
    private boolean primary;
    private boolean changing;
    private boolean writeAllowed;
    private int _numThreads;
    /**
     * Holds the handler threads that have arrived during the current change. Because it is a set,
     * a repeat arrival by the same thread does not count twice.
     */
    private HashSet _threadSet;

    public DbiCoopState(int numThreads) {
        _numThreads = numThreads;
        _threadSet = new HashSet(numThreads);

        TopologyFile topologyFile = new TopologyFile();

        String state = null;
        String type = null;

        String ipaddr = null;

        // If the local address cannot be resolved, the loopback address is used for the topology
        // lookup.
        try {
            InetAddress inetAddress = InetAddress.getLocalHost();

            ipaddr = inetAddress.getHostAddress();
        } catch (Exception e) {

            // use default values

            ipaddr = "127.0.0.1";
        }

        TopologyFileEntry topologyEntry = topologyFile.getEntryForIP(ipaddr);
        // With no entry for the resolved address, construction stops with a RuntimeException.
        if (topologyEntry == null) {
            System.out.println("Unable to find Coop topology entry for, " + ipaddr);
            throw new RuntimeException("Unable to find Coop topology entry for, '" + ipaddr + "'.");
        }

        String coopDaemonAddr = topologyEntry.getIpAddress();
        int port = topologyEntry.getCoopServerPort();

        StringBuffer sb = new StringBuffer("rmi://");
        sb.append(coopDaemonAddr);
        sb.append(":");
        sb.append(port);

        try {
            CoopDaemon coopDaemon = (CoopDaemon) Naming.lookup(sb.toString());
            state = coopDaemon.getCurrentStateString();
            type = coopDaemon.getCoopType();
        } catch (Exception e) {
            System.out.println("Unable to find Coop Daemon, using topology file defaults");
        }

        if (state == null || state.equals("unknown")) {
            state = topologyEntry.getStartupState();
        }

        if (type == null) {
            type = topologyEntry.getCoopType();
        }

        set(state, type);
    }

    public synchronized boolean isActive() {
        return active;
    }

    public synchronized boolean isPrimary() {
        return primary;
    }
    public synchronized boolean isChanging() {
        return changing;
    }
    public synchronized boolean isWriteAllowed() {
        return writeAllowed;
    }
    public synchronized void setActive(boolean tf) {
        String currentState = "standby";
        if (active)
            currentState = "active";
        String newState = "standby";
        if (tf)
            newState = "active";

        System.out.println("Changing Coop state from: " + currentState + " to " + newState);

        active = tf;
    }
    public synchronized void setPrimary(boolean tf) {
        String currentType = "coop";
        if (primary)
            currentType = "primary";
        String newType = "coop";
        if (tf)
            newType = "primary";

        System.out.println("Changing Coop type from: " + currentType + " to " + newType);
        primary = tf;
    }

    public synchronized void setChanging(boolean tf) {
        changing = tf;
    }

    public synchronized void setWriteAllowed(boolean tf) {
        writeAllowed = tf;
    }

    /**
     * Sets a flag to true only on an exact match, so any state other than "active" or any type
     * other than "primary" leaves that flag false. For example, state "standby" with type
     * "primary" gives active false and primary true, and prints primary-standby.
     */
    private void set(String state, String type) {
        if (state.equals("active"))
            active = true;
        if (type.equals("primary"))
            primary = true;

        System.out.println("Setting Coop state to: " + type + "-" + state);

    }

    public synchronized boolean isAllowed(Action action, Serializable data) {

        // transaction types 1000 and 5000 are always allowed
        if (action.getTransactionType() == 1000
                || action.getTransactionType() == 5000)
            return true;

        // transaction type 2000 is allowed only for data sets
        if (action.getTransactionType() == 2000) {
            if (data instanceof DataSetTx)
                return true;
            else
                return false;

        }

        // Any transaction type other than 1000, 2000 and 5000 is refused.
        return false;
    }

    /**
     * Returns at once if no change is flagged or if the caller is not an RmiDbiHandlerThread.
     * Otherwise, the arrival that brings the set up to _numThreads performs the change, and
     * earlier arrivals wait in the loop until changing is cleared.
     */
    public synchronized void addThread() {
        if (!this.changing)
            return;

        Thread t = Thread.currentThread();
        if (!(t instanceof RmiDbiHandlerThread))
            return;

        RmiDbiHandlerThread thread = (RmiDbiHandlerThread) t;
        _threadSet.add(t);

         if (_threadSet.size() == _numThreads) {
             changeCoopState(thread);
         } else {
             while (this.changing) {
                 try {
                     // notify wakes one other waiting thread before this thread releases the
                     // monitor in wait, and the loop re-checks changing after every wakeup.
                     this.notify();
                     this.wait();
                 } catch (InterruptedException ie) {
                 }

             }
         }

    }

    /**
     * Runs with the monitor held, so no waiting thread resumes until processAction returns. The
     * set is emptied so that the next change again waits for every thread.
     */
    private void changeCoopState(RmiDbiHandlerThread thread) {

        thread.processAction(this);
        _threadSet.clear();
        this.changing = false;
        this.notifyAll();

    }


}
