// Stand-in for hec.csinterface.ControllableServer: the remote control face of a server.
package hec.csinterface;

public interface ControllableServer extends java.rmi.Remote
{
}
