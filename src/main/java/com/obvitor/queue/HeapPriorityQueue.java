package com.obvitor.queue;

import com.obvitor.util.Comparators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
   Priority queue with good asymptotic
   behavior.  Structured as a heap.

   insert   log(n)
   delete   log(n)
   peek     1
   iterator     nlogn
   replace  log(n)
*/
public class HeapPriorityQueue implements PriorityQueue
{
    /**
        @param initialCapacity minimum capacity
        @param comparator      element comparator determines
             heap ordering.  Default is comparators natural order.
    */
    public HeapPriorityQueue() {
        this( 0, null );
    }

    public HeapPriorityQueue(int initialCapacity)
    {
        this( initialCapacity, null );
    }

    public HeapPriorityQueue( Comparator comparator )
    {
        this( 0, comparator );
    }

    public HeapPriorityQueue(int initialCapacity, Comparator comparator )
    {
        m_minCapacity = initialCapacity;
        m_elements = new ArrayList( initialCapacity );
        m_sorted = true;	// empty set is ordered.
        if( comparator != null )
            m_comparator = comparator;
        else
            m_comparator = Comparators.defaultComparator();
    }

    // interface add 
    
    public boolean add( Object object )
    {
        // The id fixes tie-break order. The map lets remove(Object) and replace find the slot
        // without a scan; adding an object equal to one already queued overwrites its map entry.
        Element element = new Element( object, m_nextElementId++ );
        grow( element );
        m_obj2element.put( object, element );
        sanityCheck();
        return true;
    }
    public void clear() {
        m_elements.clear();
        m_obj2element.clear();
    }
    public Object element() 
    {
        if( isEmpty() )
			throw new NoSuchElementException( "Queue is empty" );
        // The root holds the element ranking highest under compareTo.
        Element element = (Element)m_elements.get( 0 );
        return element.object;
    }
    public boolean isEmpty() {
        if( size() == 0 )
            return true;
        else
            return false;
    }
    
    public Object lastElement() {
        if( isEmpty() )
			throw new NoSuchElementException( "Queue is empty" );
        // The last slot is a heap leaf, not necessarily the lowest-ranked element, so all are
        // compared.
        Element last = (Element)m_elements.get( 0 );
        for( Iterator it = m_elements.iterator(); it.hasNext(); ) {
            Element element = (Element)it.next();
            if( element.compareTo( last ) < 0 )
                last = element;
        }
        return last.object;
    }

    /**
        Setup iterator over contents of queue.
        <p>
        Iterator is forward ordered (head to tail).
        Sort queue: nlogn

        @return An iteration over contents of queue
    */
    public Iterator iterator() {
        if( !m_sorted ) {
            // Sorting moves elements without touching their cached index, so every index is
            // rewritten before the heap code uses it again.
            Collections.sort( m_elements, Comparators.reverseComparator() );
            for( int i=0; i<m_elements.size(); i++ ) {
                Element e = (Element)m_elements.get(i);
                e.index = i;
            }
            m_sorted = true;
        }
        return new ElementIterator();
    }
    
    public Object peek() 
    {
        if( isEmpty() )
            return null;
        else
            return element();
    }
    public Object poll() 
    {
        if( isEmpty() )
            return null;
        else
            return remove();
    }
    public Object remove() 
    {
        // On an empty queue get(0) throws IndexOutOfBoundsException.
        Element result = (Element)m_elements.get( 0 );
        // The last slot is removed first and its element refills the vacated root. With one
        // element, result is last and nothing is refilled.
        Element last = shrink();
        if( result != last )
            fillHole( 0, last );
        m_obj2element.remove( result.object );
        sanityCheck();
		return result.object;
    }
    public boolean remove( Object object ) 
    {
        Element element = (Element)m_obj2element.get( object );
        if( element == null ) return false;
        Element last = shrink();
        if( element != last )
            fillHole( element.index, last );
        m_obj2element.remove( element.object );
        sanityCheck();
		return true;
    }
    public void replace( Object from, Object to ) 
    {
        Element element = (Element)m_obj2element.get( from );
        // from must be queued, else element is null here. The element keeps its id, and fillHole
        // moves it up or down as the new object requires.
        element.object = to;
        fillHole( element.index, element );
        m_obj2element.remove( from );
        m_obj2element.put( to, element );
        sanityCheck();
    }
    public int size() 
    {
        return m_elements.size();
    }

    //------------------------------------------------------------
    // Internal classes
    //------------------------------------------------------------

    private final class Element implements Comparable
    {
        private Object object;
        private final int id;
        
        public Element( Object o, int id_ )
        {
            object = o;
            id = id_;
        }
        
        public int compareTo( Object o )
        {
            Element other = (Element)o;
            int result = m_comparator.compare( object, other.object );
            // On equal keys the smaller id, added earlier, compares greater, so equal keys leave
            // in insertion order.
            if( result == 0 ) {
                result = other.id - id;	// ids are unique, so order is total.
            }
            return result;
        }

        // each Element knows it's own index in array.
        private int index = -1;
    }

    private final class ElementIterator implements Iterator
    {
        ElementIterator() {
            m_iterator = m_elements.iterator();
        }
        public boolean hasNext() {
            return m_iterator.hasNext();
        }
        public Object next() {
            m_last = (Element)m_iterator.next();
            return m_last.object;
        }
        /**
         * The array is sorted while iterating, so it stays a heap; the map entry goes and the
         * slots behind the removed one have their cached indexes moved down.
         */
        public void remove() {
            m_iterator.remove();
            m_obj2element.remove( m_last.object );
            for( int i = m_last.index; i < m_elements.size(); i++ )
                ((Element)m_elements.get( i )).index = i;
        }
        private final Iterator m_iterator;
        private Element m_last;
    }

    //------------------------------------------------------------
    // Implementation
    //------------------------------------------------------------

    private void assign( int index, Element element ) {
        // Every placement goes through here so each element's cached index matches its slot.
        m_elements.set( index, element );
        element.index = index;
    }


    /**
     * Returns null for a leaf; otherwise the higher-ranking child, or the left one when it is the
     * only child.
     */
    private Element bestChild( int index ) {
        Element child = null;
        int leftIndex = leftChildIndex( index );
        if( leftIndex < size() ) {
            child = (Element)m_elements.get( leftIndex );
            int rightIndex = rightChildIndex(index);
            if( rightIndex < size() ) {
                Element rightChild = (Element)m_elements.get( rightIndex );
                if( rightChild.compareTo( child ) > 0 ) {
                    child = rightChild;
                }
            }
        }
        return child;
    }


    private void grow( Element newElement ) {
        // The null placeholder makes the new last slot the hole that fillHole fills.
        m_elements.add( null );
        fillHole( m_elements.size()-1, newElement );
    }


    private Element shrink() {
        assert !isEmpty();
        return (Element)m_elements.remove( size()-1 );
    }


    /**
     * Moves node into the hole, first up while it outranks its parent, then down while a child
     * outranks it. Doing both lets replace handle a rank that rose or fell. Every placement
     * clears m_sorted, since even one without a move can leave the array out of order.
     */
    private void fillHole( int hole, Element node ) {
        m_sorted = false;
        for( ;
             hole > 0 ;
             hole=parentIndex( hole)
             ) {
            int parentIndex = parentIndex( hole );
            Element parent = (Element)m_elements.get( parentIndex );
            if( node.compareTo( parent ) > 0 ) {
                assign( hole, parent );
            } else {
                break;
            }
        }
        for( ;; ) {
            Element child = bestChild( hole );
            if( child == null ) break;
            if( node.compareTo( child ) < 0 ) {
                int oldIndex = child.index;
                assign( hole, child );
                hole = oldIndex;
            } else {
                break;
            }
        }
        assign( hole, node );
    }


    private void sanityCheck() {
    }


    private static int parentIndex( int index ) {
        // Zero-based layout: slot 1 has children 3 and 4, and (4-1)/2 = 1 leads back.
        return ( index - 1 ) / 2;
    }

    private static int leftChildIndex( int index ) {
        return index * 2 + 1;
    }

    private static int rightChildIndex( int index ) {
        return index * 2 + 2;
    }

    //------------------------------------------------------------
    // Data
    //------------------------------------------------------------

    private final Comparator m_comparator;
    private ArrayList m_elements;
    private final int m_minCapacity;
    private int m_nextElementId = 0;
    private final Map m_obj2element = new HashMap();
    private boolean m_sorted;

    private static final boolean s_debug = false;
}

// end class HeapPriorityQueue
