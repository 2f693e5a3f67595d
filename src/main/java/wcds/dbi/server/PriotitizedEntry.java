package wcds.dbi.server;

/**
 * A simple class to facilitate Priority queues.
 *
 * @param <T>
 * @param <E>
 */
public class PriotitizedEntry<T extends Comparable<T>, E> implements Comparable<PriotitizedEntry<T, E>>
{
	/**
	 * The priority
	 */
	private final T priority;
	/**
	 * The entry data
	 */
	private final E entry;
	
	/**
	 * Standard Constructor
	 * @param priority The prioritization of this entry.
	 * @param entry The data for this entry.
	 */
	public PriotitizedEntry(T priority, E entry)
	{
		this.priority = priority;
		this.entry = entry;
	}
	
	/**
	 * Implementation of Comparable.compareTo by comparing the priority values.
	 */
	@Override
	public int compareTo(PriotitizedEntry<T, E> o)
	{
		// Ordering uses only the priority, so entries with equal priority compare as 0 whatever
		// their data. A null priority throws NullPointerException.
		return this.priority.compareTo(o.getPriority());
	}
	
	/**
	 * Get the priority value.
	 * @return The priority value.
	 */
	public T getPriority()
	{
		return priority;
	}
	
	/**
	 * Get the data value.
	 * @return The data for this entry.
	 */
	public E getEntry()
	{
		return entry;
	}
}
