/*
 * Holds one ActionCallback and one TransactionProducer together; both fields are final, so each is
 * set once in the constructor and only read afterwards.
 */
package wcds.dbi.server;

import hec.msgsystem.ActionCallback;

class ActionCallbackProducerPair 
{
	private final ActionCallback actionCallback;
	private final TransactionProducer transactionProducer;
	
	public ActionCallbackProducerPair( ActionCallback ac, TransactionProducer tp )
	{
		actionCallback = ac;
		transactionProducer = tp;
	}

	public ActionCallback getActionCallback() {
		return actionCallback;
	}

	public TransactionProducer getTransactionProducer() {
		return transactionProducer;
	}
}
