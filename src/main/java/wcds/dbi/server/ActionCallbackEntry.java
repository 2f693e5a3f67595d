/*
 * Pairs an action callback with its transaction producer under an Integer priority, and reads each
 * half back from that stored pair.
 */
package wcds.dbi.server;

import hec.msgsystem.ActionCallback;

public class ActionCallbackEntry extends PriotitizedEntry<Integer, ActionCallbackProducerPair>
{
	public ActionCallbackEntry( Integer priority, ActionCallback ac, TransactionProducer tp )
	{
		super( priority, new ActionCallbackProducerPair(ac,tp) );
	}
	
	public ActionCallback getActionCallback()
	{
		return getEntry().getActionCallback();
	}
	
	public TransactionProducer getTransactionProducer()
	{
		return getEntry().getTransactionProducer();
	}
}
