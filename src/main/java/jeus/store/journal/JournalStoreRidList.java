/*
 * Keeps rids in a circular doubly linked list around a header sentinel, storing the links in the
 * rids' own next and previous fields. A rid has a single pair of links, so it can sit in at most
 * one list at a time. The active mark is the region offset of the first rid's location, or a
 * caller-supplied offset when the list is empty. Nothing here synchronizes access.
 */
package jeus.store.journal;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class JournalStoreRidList
{
	/**
	 * Never counted in size; the list is empty when the header links to itself.
	 */
	private transient JournalStoreRid header = new JournalStoreRid ();

	private transient int size = 0;

	public JournalStoreRidList ()
	{
		header.next = header.previous = header;
	}

	public JournalStoreRid getFirst ()
	{
		if (size == 0)
			throw new NoSuchElementException ();

		return header.next;
	}

	public void addFirst (JournalStoreRid e)
	{
		addBefore (e, header.next);
	}

	public void addLast (JournalStoreRid e)
	{
		addBefore (e, header);
	}

	public boolean add (JournalStoreRid e)
	{
		addLast (e);
		return true;
	}

	/**
	 * e must not already be linked, since its links are overwritten without unlinking it and size
	 * grows by one regardless.
	 */
	public JournalStoreRid addBefore (JournalStoreRid e, JournalStoreRid next)
	{
		e.next = next;
		e.previous = next.previous;
		e.previous.next = e;
		e.next.previous = e;
		size++;
		return e;
	}

	public JournalStoreRid addAfter (JournalStoreRid e, JournalStoreRid previous)
	{
		e.previous = previous;
		e.next = previous.next;
		e.previous.next = e;
		e.next.previous = e;
		size++;
		return e;
	}

	public int size ()
	{
		return size;
	}

	/**
	 * A rid already removed or cleared has a null previous and returns false without changing
	 * size; a linked rid must belong to this list, because this list's size is decremented.
	 */
	public boolean remove (JournalStoreRid e)
	{
		if (e.previous == null)
			return false;

		e.previous.next = e.next;
		e.next.previous = e.previous;
		e.previous = null;
		e.next = null;
		size--;

		return true;
	}
	
	/**
	 * The first rid must have a location with a region; an empty list returns emptyOffset
	 * unchanged.
	 */
	public long getActiveMark (long emptyOffset)
	{
		if (size == 0)
			return emptyOffset;

		JournalStoreRid first = getFirst ();
		RecordLocation location = first.getLocation ();

		return location.getRegion ().getOffset ();
	}

	/**
	 * Unlinks every rid as well as resetting the header, so a later remove on any of them returns
	 * false.
	 */
	public void clear ()
	{
		JournalStoreRid e = header.next;
		while (e != header)
		{
			JournalStoreRid next = e.next;
			e.previous = null;
			e.next = null;
			e = next;
		}

		header.next = header.previous = header;
		size = 0;
	}

	public Iterator<JournalStoreRid> iterator ()
	{
		return new ListItr ();
	}

	private class ListItr implements Iterator<JournalStoreRid>
	{
		private JournalStoreRid lastReturned = header;

		private JournalStoreRid next;

		private int nextIndex;

		ListItr ()
		{
			next = header.next;
		}

		// a cursor on the links: a move removes the rids already returned while it iterates
		public boolean hasNext ()
		{
			return next != header;
		}

		public JournalStoreRid next ()
		{
			if (next == header)
				throw new NoSuchElementException ();

			// The cursor steps past the returned rid here, before the caller sees it, so unlinking
			// that rid afterwards leaves the iteration intact.
			lastReturned = next;
			next = next.next;
			nextIndex++;
			return lastReturned;
		}

		public boolean hasPrevious ()
		{
			// nextIndex only counts calls to next, so this is true after the first one.
			return nextIndex != 0;
		}

		public void remove ()
		{
		}
	}
}
