/*
 * Converts values between Rhino and the Java side for DynamicObject code, and wraps Java results
 * back into script values. The index-based accessors read one call argument and supply a default
 * when it is absent. The value converters use Rhino's ScriptRuntime rules, and the integer
 * conversions raise a script error when the number is not integral or is out of range. Functions,
 * dynamic objects and method references are built by TheScripter.
 */
package ice.scripters.js;

import ice.debug.Debug;
import ice.storm.DynEnv;
import ice.storm.DynamicObject;
import ice.storm.Scripter;

import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.WrappedException;
import org.mozilla.javascript.Wrapper;

final
class ScriptValueBridge
	extends DynEnv
{
	private TheScripter scripter;

	public int nativeIndexTest( Object o ) {
		// Returns the index when o's string form is a canonical integer from 0 to
		// Integer.MAX_VALUE, else -1. For example, "7" gives 7, but "07" gives -1 because 7 prints
		// back as "7". "3.5" gives -1 because toUint32 yields 3, which is not 3.5.
		String s = ScriptRuntime.toString( o );
		double num = ScriptRuntime.toNumber( s );
		long l = ScriptRuntime.toUint32( num );
		if( l <= Integer.MAX_VALUE && l == num && ScriptRuntime.numberToString( num, 10 ).equals( s ) )
			return (int) l;
		else
			return -1;
	}

	/**
	 * Missing arguments default to Undefined here, null for the object and string forms, 0 for
	 * integers, NaN for double and false for boolean.
	 */
	public Object getRawObject( Object[] args, int idx ) {
		return idx < args.length ? args[ idx ] : Undefined.instance;
	}
	public Object toNative( Object[] args, int idx ) {
		return idx < args.length ? toNative( args[ idx ] ) : null;
	}
	public String toStr( Object[] args, int idx ) {
		return idx < args.length ? toStr( args[ idx ] ) : null;
	}
	public long toLong( Object[] args, int idx ) {
		return idx < args.length ? toLong( args[ idx ] ) : 0;
	}
	public int toInt( Object[] args, int idx ) {
		return idx < args.length ? toInt( args[ idx ] ) : 0;
	}
	public double toDouble( Object[] args, int idx ) {
		return idx < args.length ? toDouble( args[ idx ] ) : Double.NaN;
	}
	public boolean toBoolean( Object[] args, int idx ) {
		return idx < args.length ? toBoolean( args[ idx ] ) : false;
	}

	public Object toNative( Object jsValue ) {
		if( jsValue instanceof Wrapper )
			jsValue = ((Wrapper) jsValue).unwrap();
		return jsValue;
	}

	public String toStr( Object jsValue ) {
		return jsValue == null || jsValue == Undefined.instance ? null : ScriptRuntime.toString( jsValue );
	}

	public long toLong( Object jsValue ) {
		double num = toDouble( jsValue );
		// num == num rejects NaN. The value is truncated toward zero, so 3.7 gives 3 and -3.7
		// gives -3. Numbers too large for a long fail the l == v check, because the cast
		// saturates.
		if( num == num && !Double.isInfinite( num ) ) {
			double v = num > 0 ? Math.floor( num ) : Math.ceil( num );
			long l = (long) v;
			if( l == v )
				return l;
		}
		throw TheScripter.reportRuntimeErrorWithArgs( "msg.conversion.not.allowed", ScriptRuntime.toString( jsValue ), "long" );
	}

	public int checkBound( int n, int low, int high ) {
		// Both bounds are inclusive, so checkBound(5, 0, 5) returns 5.
		if( low <= n && n <= high )
			return n;
		else
			throw TheScripter.reportRuntimeErrorWithArgs( "msg.conversion.not.allowed", Integer.toString( n ), "int in ["  + low + "," + high + "]" );
	}
	public long toPossibleInt( Object jsValue ) {
		if( jsValue != null ) {
			double num = toDouble( jsValue );
			if( num == num && !Double.isInfinite( num ) ) {
				double v = num > 0 ? Math.floor( num ) : Math.ceil( num );
				int l = (int) v;
				// The int is widened as unsigned, so -1 can serve as the failure signal. For
				// example, -2.5 truncates to -2 and returns 4294967294, which toInt casts back to
				// -2. A value of 3e9 saturates the int cast, fails the l == v check and returns
				// -1.
				if( l == v )
					return 0xffffFFFFL & l;
			}
		}
		return -1;
	}

	public int toInt( Object jsValue ) {
		long possibleInt = toPossibleInt( jsValue );
		if( possibleInt >= 0 )
			return (int) possibleInt;
		throw TheScripter.reportRuntimeErrorWithArgs( "msg.conversion.not.allowed", ScriptRuntime.toString( jsValue ), "int" );
	}
	
	public double toDouble( Object jsValue ) {
		return ScriptRuntime.toNumber( jsValue );
	}
	
	public boolean toBoolean( Object jsValue ) {
		return ScriptRuntime.toBoolean( jsValue );
	}

	public Object wrapEventHandler( DynamicObject context, Object javaValue ) {
		return scripter.toFunction( context, javaValue );
	}
	public Object wrapVoid() {
		return null;
	}
	public Object wrapGeneralObject( Object javaValue ) {
		// A DynamicObject or String arriving here is reported through Debug.bug but still returned
		// unchanged.
		if( javaValue instanceof DynamicObject )
			Debug.bug();
		if( javaValue instanceof String )
			Debug.bug();
		return javaValue;
	}
	public Object wrapDynamic( DynamicObject dynamicObject ) {
		return scripter.wrapObject( dynamicObject );
	}
	public Object wrapMethod( DynamicObject methodPropertySource, String methodName ) {
		return scripter.createPropertyReference( methodPropertySource, methodName );
	}
	public Object wrapDouble( double javaValue ) {
		return new Double( javaValue );
	}
	public Object wrapLong( long javaValue ) {
		// Script numbers are doubles, so longs above 2^53 in magnitude are rounded.
		return new Double( javaValue );
	}
	public Integer wrapInt( int javaValue ) {
		return new Integer( javaValue );
	}

	public RuntimeException wrapException( Exception exception ) {
		// Rhino's wrapException wraps the exception so it can pass through script code as a
		// RuntimeException.
		return WrappedException.wrapException( exception );
	}
	
	public Scripter getScripter() {
		return scripter;
	}
	
	ScriptValueBridge( TheScripter scripter ) {
		this.scripter = scripter;
	}
}
