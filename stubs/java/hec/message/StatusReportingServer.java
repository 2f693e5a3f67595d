// Stand-in for hec.message.StatusReportingServer: a server whose status can be reported.
package hec.message;

public interface StatusReportingServer
{
	public StringBuffer getStatus( StringBuffer sb );
}
