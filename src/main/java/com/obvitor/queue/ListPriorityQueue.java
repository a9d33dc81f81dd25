/*
 * Priority queue held as a LinkedList, sorted so that each element is never outranked by the one
 * before it. add walks the list to find where the new element goes. element, remove and
 * lastElement read the two ends directly, and iterator returns the list's own iterator from head
 * to tail. A null comparator falls back to Comparators.defaultComparator.
 */
package com.obvitor.queue;

import com.obvitor.util.Comparators;

import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public class ListPriorityQueue implements PriorityQueue
{
    public ListPriorityQueue() {
        this( null );
    }

    public ListPriorityQueue( Comparator comparator )
    {
        if( comparator != null )
            m_comparator = comparator;
        else
            m_comparator = Comparators.defaultComparator();
    }

    //---------------------------------------------------------------
    // Accessors
    //---------------------------------------------------------------

    public void clear() {
        m_items.clear();
    }
    public boolean add( Object e ) {
        ListIterator it = m_items.listIterator();
        // Insertion is a linear walk, so add costs time in proportion to the list length.
        for( ; it.hasNext(); ) {
            Object old = it.next();
            int result = m_comparator.compare( e, old );
            // e goes in front of the first element it outranks. previous() steps back so that
            // it.add places e before that element. Equal elements are walked past, so ties keep
            // insertion order. For example, with a comparator ranking 4 above 3, adding 4 to [5,3]
            // passes 5 and stops at 3, giving [5,4,3].
            if( result > 0 ) {
                it.previous();
                break;
            }
        }
        // If e outranks nothing, the loop ends at the tail and e is appended.
        it.add( e );
        return true;
    }
    public Object element()  {
        if( size() == 0 )
            throw new NoSuchElementException( "Queue is empty" );
        else
            return m_items.getFirst();
    }
    public Object lastElement() {
        if( size() == 0 )
            throw new NoSuchElementException( "Queue is empty" );
        else
            return m_items.getLast();
    }
    public boolean isEmpty() {
        return m_items.isEmpty();
    }
    public Iterator iterator() {
        return m_items.iterator();
    }
    public Object peek() {
        if( size() == 0 )
            return null;
        else
            return element();
    }
    public Object poll() {
        if( size() == 0 )
            return null;
        else
            return remove();
    }
    public int size() {
        return m_items.size();
    }
    public Object remove() {
        // Unlike poll, this throws on an empty queue.
        if( size() == 0 )
            throw new NoSuchElementException( "Queue is empty" );
        else
            return m_items.removeFirst();
    }
    public boolean remove( Object o ) {
        // Matches with equals(), not the comparator, and removes only the first match; it returns
        // false if there is none.
        return m_items.remove( o );
    }
    /**
     * from must be present; otherwise indexOf gives -1 and remove throws
     * IndexOutOfBoundsException. to is inserted where its rank puts it, as by add.
     */
    public void replace( Object from, Object to ) {
        int index = m_items.indexOf( from );
        m_items.remove( index );
        // Re-inserting through add puts to where its rank belongs and behind any elements equal to
        // it.
        add( to );
    }

    //---------------------------------------------------------------
    // Data
    //---------------------------------------------------------------

    private final Comparator m_comparator;
    private final LinkedList m_items = new LinkedList();
    private static final boolean s_debug = false;
}

// end of class ListPriorityQueue
