// Stand-in for hec.msgsystem.ActionCallback: a client-side object that hands actions to a server
// and receives them back processed.
package hec.msgsystem;

public interface ActionCallback extends java.rmi.Remote
{
}
