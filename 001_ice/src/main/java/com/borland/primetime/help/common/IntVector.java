/*
 * Growable list of ints: add appends and grows the array by GROWTH_STEP slots when it is full, and
 * getInts returns a copy trimmed to size.
 */
package com.borland.primetime.help.common;

public class IntVector {
    
	static final int GROWTH_STEP = 20;
    static final int INITIAL_CAPACITY = 20;
    int [] values;
	int   size = 0;
    
    public int[] getInts() {
		int [] sizedValues = new int[size];
		System.arraycopy( values, 0, sizedValues, 0, size );
        return sizedValues;
    }

    private void grow() {
		int [] newValues = new int[values.length + GROWTH_STEP];
		System.arraycopy( values, 0, newValues, 0, values.length );
		values = newValues;
	}

	public void add( int nextInt ) {
        if ( size >= values.length ) {
			grow();
		}
		values[ size++ ] = nextInt;
	}
    
	/**
	 * An initial size of 0 works, because the first add grows the array to 20.
	 */
	public IntVector( int initialSize ) {
		values = new int[ initialSize ];
	}
    
	public IntVector() {
		this(INITIAL_CAPACITY);
    }
}
