// Stand-in for hec.message.MessageSender: something that error messages can be reported to.
package hec.message;

public interface MessageSender
{
	public void addErrorMessage( Object source, Object message );
}
