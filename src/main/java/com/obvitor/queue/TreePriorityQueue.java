/*
 * Priority queue backed by a TreeSet of Element wrappers, ordered by
 * Comparators.reverseComparator() over Element.compareTo. Each wrapper pairs an object with an id
 * from a per-queue counter. When the comparator calls two objects equal, the ids decide, so
 * equal-ranked objects are never merged by the set. A HashMap from object to wrapper lets
 * remove(Object) and replace find the wrapper without searching the set. Every mutator updates
 * both the set and the map so they stay in step.
 */
package com.obvitor.queue;

import com.obvitor.util.Comparators;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

/**
   Priority queue with fast insert/remove.

   insert   log(n)
   delete   log(n)
   peek     log(n)
   iterator     nlogn
   replace  4log(n), need remove & insert
*/
public class TreePriorityQueue implements PriorityQueue
{
    public TreePriorityQueue() {
        this( null );
    }
    public TreePriorityQueue( Comparator c) {
        if( c != null )
            m_comparator = c;
        else
            m_comparator = Comparators.defaultComparator();
    }
    
    // interface add
    public boolean	add( Object e ) {
        // The constructor takes the next id, so later additions lose ties against earlier ones.
        final Element element = new Element( e );
        m_obj2element.put( e, element );
        m_elements.add( element );
        return true;
    }
    public void	clear() {
        m_elements.clear();
        m_obj2element.clear();
    }
    /** usually the CURRENT element, for queues & priority queues */
    public Object element()  {
        // TreeSet.first throws NoSuchElementException on an empty set. So element, firstElement,
        // lastElement and remove all throw when the queue is empty, while peek and poll check
        // first and return null.
        Element e = (Element)m_elements.first();
        return e.object;
    }
    public Object firstElement()  {
        Element e = (Element)m_elements.first();
        return e.object;
    }
    /** the little used/abused last element */
    public Object lastElement()  {
        Element e = (Element)m_elements.last();
        return e.object;
    }
    public boolean isEmpty() {
        if( size() == 0 ) return true;
        return false;
    }
    /**
        @return An iteration over contents of queue
    */
    public Iterator iterator() {
        // Iteration follows set order, starting from first().
        return new ElementIterator();
    }
    
    // interface Queue
    public Object peek()    	        {
        if( isEmpty() )
            return null;
        else
            return element();
    }
    public Object poll() 	        {
        if( isEmpty() )
            return null;
        else
            return remove();
    }
    public int size() 	        	{ return m_elements.size(); }
    /**
     * The wrapper is read before removal so that its object can also be dropped from the map.
     */
    public Object remove()           {
        Element e = (Element)m_elements.first();
        m_elements.remove( e );
        m_obj2element.remove( e.object );
        return e.object;
    }

    // interface Priority Queue
    public boolean    remove(Object o)	{
        // Removing from the map both finds the wrapper and reports absence. The set then finds
        // that wrapper by comparing, not by equals.
        Element e = (Element)m_obj2element.remove( o );
        if( e == null ) return false;
        m_elements.remove( e );
        return true;
    }
    /**
     * from must be present in the queue.
     */
    public void    replace( Object from, Object to )	{
        Element e = (Element)m_obj2element.get( from );
        // The wrapper must leave the set before its object changes. The TreeSet finds it by
        // comparison, so after the change its stored position would no longer match its rank.
        m_elements.remove( e );
        e.object = to;
        // The wrapper is re-added at the new object's rank. It keeps its old id, so among ties it
        // keeps its original place.
        m_elements.add( e );
        m_obj2element.remove( from );
        m_obj2element.put( to, e );
    }

    //------------------------------------------------------------
    // Internal classes
    //------------------------------------------------------------

    private final class Element implements Comparable
    {
        public Element( Object o )
        {
            object = o;
            id = m_nextElementId++;
        }
        public int compareTo( Object other ) {
            Element e = (Element)other;
            int result = m_comparator.compare( object, e.object );
            if( result == 0 ) {
                // A smaller id compares greater. For example, ids 2 and 7 give 7 - 2 = 5 when
                // this.id is 2.
                result = e.id - id;
            }
            return result;
        }
        public Object object;
        public final int id;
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
         * Removes through the set's own iterator, then drops the map entry so the map matches the
         * set.
         */
        public void remove() {
            m_iterator.remove();
            m_obj2element.remove( m_last.object );
        }
        private final Iterator m_iterator;
        private Element m_last;
    }

    //------------------------------------------------------------
    // Data
    //------------------------------------------------------------

    private final TreeSet m_elements = new TreeSet(Comparators.reverseComparator());
    /**
     * Shared by every Element of this queue and never reset, not even by clear.
     */
    private int m_nextElementId = 0;
    private final Comparator m_comparator;
    private final Map m_obj2element = new HashMap();
}
