// Stand-in for hec.io.StatusObject: a server's status, sent to clients.
package hec.io;

public class StatusObject implements java.io.Serializable
{
}
