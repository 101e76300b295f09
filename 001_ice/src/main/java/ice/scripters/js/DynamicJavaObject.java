/*
 * Lets a Java object be used from Rhino scripts with a DynamicObject layered over its reflected
 * members. Named reads try the dynamic value first, then the Java member, then a named slot. Named
 * writes go to an existing Java member first. Otherwise they go to a dynamic value, falling back
 * to a slot. Indexed access goes to the DynamicObject's slots before the reflected object.
 */
package ice.scripters.js;

import ice.storm.DynamicObject;
import ice.util.Defs;

import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;

class DynamicJavaObject
	extends NativeJavaObject
{
	TheScripter scripter;
	DynamicObject dynamicObject;
	
	public Object getDefaultValue( Class type ) {
		// The Boolean hint is answered TRUE, so the object is truthy whatever the Java object
		// holds.
		return type == ScriptRuntime.BooleanClass ? Boolean.TRUE : super.getDefaultValue( type );
	}
	private Object wrapForScript( Object javaValue ) {
		return scripter.toJsValue( this, javaValue );
	}

	public void delete( int index ) {
		super.delete( index );
		dynamicObject.deleteSlot( index );
	}
	public void delete( String name ) {
		super.delete( name );
		// remove value
		dynamicObject.setDynamicValue( name, null, scripter.converter );
		dynamicObject.deleteSlot( name );
	}
	public void put( int index, Scriptable start, Object value ) {
		// If the index is not found on this object and a different start object was given, the
		// value is written to start instead.
		if( this == start || has( index, this ) ) {
			dynamicObject.setSlot( index, value, scripter.converter );
		} else
			start.put( index, start, value );
	}
	public void put( String name, Scriptable start, Object value ) {
		if( super.has( name, this ) )
			super.put( name, start, value );
		else if( this != start && Defs.NOT_FOUND == dynamicObject.getDynamicValue( name, scripter.converter ) && !dynamicObject.hasSlot( name, scripter.converter ) ) {
			start.put( name, start, value );
		} else {
			// a zero result means the dynamic value was not set
			if( dynamicObject.setDynamicValue( name, value, scripter.converter ) == 0 )
				dynamicObject.setSlot( name, value, scripter.converter );
		}
	}

	public Object get( int index, Scriptable start ) {
		Object res = dynamicObject.getSlot( index, scripter.converter );
		if( res != DynamicObject.NOT_FOUND )
			return wrapForScript( res );
		else
			return super.get( index, start );
	}

	public Object get( String name, Scriptable start ) {
		// Reading "Function" always returns NOT_FOUND, so the lookup continues along the script's
		// scope chain.
		if( name.equals( "Function" ) ) {
			return Scriptable.NOT_FOUND;
		}
		Object res = dynamicObject.getDynamicValue( name, scripter.converter );
		if( res != DynamicObject.NOT_FOUND )
			return wrapForScript( res );
		res = super.get( name, start );
		if( res != Scriptable.NOT_FOUND ) {
			return res;
		} else {
			res = dynamicObject.getSlot( name, scripter.converter );
			if( res != DynamicObject.NOT_FOUND )
				return wrapForScript( res );
			else
				return Scriptable.NOT_FOUND;
		}
	}
	
	public boolean has( int index, Scriptable start ) {
		return dynamicObject.hasSlot( index, scripter.converter ) || super.has( index, start );
	}
	public boolean has( String name, Scriptable start ){
		return Defs.NOT_FOUND != dynamicObject.getDynamicValue( name, scripter.converter ) || dynamicObject.hasSlot( name, scripter.converter ) || super.has( name, start );
	}
	
	DynamicJavaObject( Scriptable scope, Object javaObject, DynamicObject dynamicObject, TheScripter scripter ) {
		// A null static type leaves the Java class to be taken from the object itself.
		super( scope, javaObject, (Class ) null );
		this.dynamicObject = dynamicObject;
		this.scripter = scripter;
	}
}
