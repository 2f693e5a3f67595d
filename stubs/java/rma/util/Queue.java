// Stand-in for rma.util.Queue: a synchronized first-in, first-out queue.
package rma.util;

import java.util.LinkedList;

public class Queue
{
	private final LinkedList<Object> _elements = new LinkedList<Object>();

	public synchronized void addElement( Object obj )
	{
		_elements.addLast(obj);
	}

	/**
	 * Removes and returns the oldest element, or null when the queue is empty.
	 */
	public synchronized Object removeElement( )
	{
		return _elements.isEmpty() ? null : _elements.removeFirst();
	}

	public synchronized int size( )
	{
		return _elements.size();
	}
}
