package com.borland.primetime.help.util;

/** An exception thrown when an assertion fails within a <b>check</b> method. This is
	useful if you want to programatically catch errors caused by failed
	assertions.
 **/

public class AssertionException extends RuntimeException {
	
	
	/**
		Create an assertion exception that contains a specified string in its message.
		
		@param detailText the exception message
	 **/
	public AssertionException(String detailText) {
		// The class extends RuntimeException, so callers of the check methods need not declare or
		// catch it.
		super(detailText);
	}
	
	
	/**
		Create an assertion exception.
	 **/
	public AssertionException() {
		// Leaves the message null.
		super();
	}
	
	
	/**
		Check an assertion, throwing an exception if it is not true.
		
		@param assertionIsTrue used to verify an assertion
		@param detailText when the assertion fails, this text describes it in detail
	 **/
	public static void check(boolean assertionIsTrue, String detailText) {
		// The detail text is used only when the assertion fails. It is still evaluated at every
		// call.
		if (!assertionIsTrue)
			throw new AssertionException(detailText);
	}
	
	
	/**
		Check an assertion, throwing an exception if it is not true. This variant
		does not require a detailed explanation.
		
		@param assertionIsTrue used to verify an assertion
	 **/
	public static void check(boolean assertionIsTrue) {
		// This form throws with no message, so getMessage() returns null.
		if (!assertionIsTrue)
			throw new AssertionException();
	}
	
}
