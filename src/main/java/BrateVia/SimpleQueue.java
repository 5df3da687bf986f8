package BrateVia;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Class that represents a minimalist queue.
 *
 * @param <T> The type of the queue's element.
 */
class SimpleQueue<T>
{
	/**
	 * Collection where all the queued elements are stored.
	 */
	private Queue<T> items = new LinkedList<T>();
	
	
	/**
	 * Gets the number of elements in the queue.
	 * 
	 * @return The number of elements in the queue.
	 */
	public int size()
	{
		return items.size();
	}
	
	/**
	 * Adds an object to the end of the queue.
	 * 
	 * @param item The object to add.
	 */
	public void add(T item)
	{
		items.add(item);
	}
	
	/**
	 * Removes and returns the object at the beginning of the
	 * queue. Returns null if the queue is empty.
	 * 
	 * @return The removed object, or null if the queue is empty.
	 */
	public T poll()
	{
		return items.poll();
	}
}
