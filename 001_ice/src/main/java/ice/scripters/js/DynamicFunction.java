/*
 * Exposes one named method of a DynamicObject to Rhino as a callable script function. Calls and
 * `new` both go through invokeScript, which runs the method via execDynamicMethod and converts the
 * result for the script. The properties arity, length and name are answered locally. Any other
 * property is read from, or written to, the object returned by getMethodPropertySource for this
 * method name.
 */
package ice.scripters.js;

import ice.debug.Debug;
import ice.storm.DynamicObject;
import ice.util.Defs;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Wrapper;

class DynamicFunction
	implements Function, Scriptable
{
	/**
	 * Filled lazily by getDefaultValue the first time they are needed, then shared by all
	 * instances.
	 */
	static Class   scriptableClass;
	static Class   functionClass;
	private final int fixedOne = 1;
	
	private final TheScripter scripter;
	private final String   name;
	private final DynamicObject dynamicObject;
	/**
	 * Ids returned by lookupPropertyId, where -1 means the name is not one of the local
	 * properties.
	 */
	private static final int
		SPARE_ID    = 4,
		NAME_ID     = 3,
		LENGTH_ID   = 2,
		ARITY_ID    = 1;
		
	static Class loadClass( String className ) {
		try {
			return Class.forName( className );
		} catch( ClassNotFoundException e ) {
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}
	public String toString() {
		// For a method named foo this yields "function foo() { [native code] }", which
		// getDefaultValue also returns for non-object type hints.
		return "function " + name + "() { [native code] }";
	}
	private Object getBuiltinProperty( int id ) {
		switch( id ) {
			case ARITY_ID :
			// Both arity and length report 1, whatever the underlying method accepts.
			case LENGTH_ID : return scripter.converter.wrapInt( 1 );
			case NAME_ID :
				return name;
		}
		return null;
	}
	public Scriptable construct( Context cx, Scriptable scope, Object[] args )
		throws JavaScriptException
	{
		// The scope is passed as the this-object, and a non-Scriptable result makes the
		// construction fail as if this were not a function.
		Object result = invokeScript( cx, scope, scope, args, true );
		if( result instanceof Scriptable )
			return (Scriptable) result;
		else
			throw TheScripter.notAFunction( this );
	}

	public Object call( Context cx, Scriptable scope, Scriptable thisObj, Object[] args )
		throws JavaScriptException
	{
		return invokeScript( cx, scope, thisObj, args, false );
	}

	private Object invokeScript(
		Context cx, Scriptable scope, Scriptable thisObj, Object[] args, boolean constructor
	) throws JavaScriptException
	{
		Object res;
		try {
			// NOT_FOUND from execDynamicMethod means the object no longer has a method by this
			// name.
			res = dynamicObject.execDynamicMethod( name, args, scripter.converter );
		} catch( RuntimeException e ) {
			if( Debug.ex )
				Debug.ex( e );
			// If Rhino wrapped the exception, the inner Throwable is passed to wrapException so
			// the script sees the real cause.
			Throwable t = e;
			if( e instanceof Wrapper ) {
				Object o = ((Wrapper) e).unwrap();
				if( o instanceof Throwable )
					t = (Throwable) o;
			}
			throw scripter.wrapException( scope, t );
		}
		if( res != DynamicObject.NOT_FOUND )
			return scripter.toJsValue( scope, res );
		else
			throw TheScripter.notAFunction( this );
	}
    public Object getDefaultValue( Class typeHint ) {
       	// Returns the function itself when asked for a Scriptable or Function, and its source-like
       	// string for any other hint.
       	if( typeHint == (scriptableClass == null ? (scriptableClass = loadClass( "org.mozilla.javascript.Scriptable" )) : scriptableClass)
			|| typeHint == (functionClass == null ? (functionClass = loadClass( "org.mozilla.javascript.Function" )) : functionClass) )
			return this;
		else
			return toString();
    }

    public boolean hasInstance(Scriptable primaryScope) {
        return false;
    }

	public void setParentScope( Scriptable parent ) {}
	public Scriptable getParentScope() {
		return null;
	}
	public void setPrototype( Scriptable prototype ) {
	}
	public Scriptable getPrototype() {
		return scripter.functionPrototype;
	}
    public Object[] getIds() {
		return Defs.EMPTY_OBJECT_ARRAY;
	}

	public void delete( int index ) {}
	public void delete( String name ) {}

	public void put( int index, Scriptable thisObj, Object value ) {
		// The write lands on thisObj only when it is some other object that lacks the index; this
		// function stores no indexed values.
		if( thisObj != this && !has( index, thisObj ) )
			thisObj.put( index, thisObj, value );
	}
	public void put( String name, Scriptable thisObj, Object value ) {
		if( thisObj != this && !has( name, thisObj ) )
			thisObj.put( name, thisObj, value );
		// The names arity, length and name cannot be written to. Any other name is also written to
		// the method's property source, if one exists.
		if( lookupPropertyId( name ) < 0 ) {
			DynamicObject source = dynamicObject.getMethodPropertySource( this.name, scripter.converter );
			if( source != null )
				source.setDynamicValue( name, value, scripter.converter );
		}
	}
	public Object get( int index, Scriptable thisObj ) {
		return Scriptable.NOT_FOUND;
	}
	public Object get( String name, Scriptable thisObj ) {
		Object res;
		int builtinID = lookupPropertyId( name );
		if( builtinID >= 0 )
			res = getBuiltinProperty( builtinID );
		else {
			
			// The property source is looked up again on every read rather than cached.
			DynamicObject source = dynamicObject.getMethodPropertySource( this.name, scripter.converter );
			if( source == null )
				res = Scriptable.NOT_FOUND;
			else
				res = scripter.getDynamicValue( this, source, name );
		}
		return res;
	}
	
	public boolean has( int index, Scriptable thisObj ) {
		return false;
	}
	public boolean has( String name, Scriptable thisObj ) {
		return get( name, thisObj ) != Scriptable.NOT_FOUND;
	}
	public String getClassName() {
		return "Function";
	}
	
	DynamicFunction( DynamicObject dynamicObject, String name, TheScripter scripter ) {
		this.dynamicObject = dynamicObject;
		this.name = name;
		this.scripter = scripter;
	}
	// maps "arity", "length" and "name" to their ids, anything else to -1
	private static int lookupPropertyId(String s) {
		int id;
		String X = null;
		switch (s.length()) {
		case 4: X="name";id=NAME_ID; break;
		case 5: X="arity";id=ARITY_ID; break;
		case 6: X="length";id=LENGTH_ID; break;
		default: id = -1; X = null; break;
		}
		// For example, "name" has length 4, so X is "name" and the id is 3. "nome" also has length
		// 4 but fails equals, so it gets -1.
		return (X == null || X == s || X.equals(s)) ? id : -1;
	}
}
