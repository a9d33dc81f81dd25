package com.obvitor.queue;

import java.util.Iterator;

public interface PriorityQueue
{
    // Collection iface
    boolean add( Object o );	// add
    void clear();		// removeAllElements
    Object element();		// firstElement
    Object lastElement();
    boolean isEmpty();
    Iterator iterator();
    /**
     * peek and poll return null when empty; element, lastElement and remove throw.
     */
    Object peek();
    Object poll();
    int size();
    
    // Queue iface
    Object remove();
    
    // Priority Queue iface
    boolean	remove( Object object );
    void	replace( Object from, Object to );
}
