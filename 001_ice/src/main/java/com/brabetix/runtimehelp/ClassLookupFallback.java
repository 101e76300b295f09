/*
 * Looks up look-and-feels, beans, classes, resources, methods and fields through the standard Java
 * APIs, and retries with a replacement name only when that first attempt fails. Each fallback
 * builds a lookup string from the request, passes it through toTableKey, and uses the value stored
 * under that key in the static Hashtable as the name for one more attempt. The table is filled
 * once by the static initializer and only read afterwards, so callers need no setup call and no
 * order of calls. Without a matching entry the first failure or null result is handed back, except
 * where installLookAndFeel returns quietly or instantiateBean wraps the error.
 */
package com.brabetix.runtimehelp;

import java.beans.Beans;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.UIManager;

/**
 * Has only static members and no state besides the shared table; every public method tries the
 * plain name first, so the table is consulted only on a miss.
 */
public class ClassLookupFallback {

	/**
	 * Declares the four checked exceptions that UIManager.setLookAndFeel(String) can throw, so
	 * callers handle the same failures as with the direct call.
	 */
	public static void installLookAndFeel(String className) throws javax.swing.UnsupportedLookAndFeelException, 
			java.lang.IllegalAccessException, java.lang.InstantiationException, java.lang.ClassNotFoundException {
		try {
			UIManager.setLookAndFeel(className);
		} catch(Throwable t) {
			// The key is the transformed class name alone, the same form loadClass and
			// instantiateBean use, so one table entry serves all three methods.
			String mappedClassName = (String)_myTable.get(toTableKey( className ));
			if( mappedClassName != null ) {
				// The retry is not guarded, so any exception from the mapped name goes straight to
				// the caller and the first failure is dropped.
				UIManager.setLookAndFeel(mappedClassName);
			} else {
				// any other failure is ignored
				if(t instanceof java.lang.ClassNotFoundException) {
					// Only these four types are rethrown unchanged; anything else caught above
					// falls through all branches and the method returns normally with the
					// look-and-feel unchanged.
					throw (java.lang.ClassNotFoundException)t;
				} else if(t instanceof java.lang.InstantiationException) {
					throw (java.lang.InstantiationException)t;
				} else if(t instanceof java.lang.IllegalAccessException) {
					throw (java.lang.IllegalAccessException)t;
				} else if(t instanceof javax.swing.UnsupportedLookAndFeelException) {
					throw (javax.swing.UnsupportedLookAndFeelException)t;
				}
			}
		}
	}

	// Rotates each 7-bit character above 11 by 11 (mod 128) to build the lookup key.
	private static final String toTableKey(String string) {
		// Works on a copy of the characters and returns a new String, so the argument is not
		// changed; a null argument throws NullPointerException here. Example: "a.B" gives 'a' 97
		// to 108 'l', '.' 46 to 57 '9', 'B' 66 to 77 'M', so the key is "l9M".
		char[] charArray = string.toCharArray();
		// The loop runs from the end, but each character is handled independently, so the order
		// has no effect on the result.
		for(int i = charArray.length - 1; i >= 0; i--) {
			char c = charArray[i];
			// (c | 127) == 127 holds only for values 0 to 127, so characters outside 7-bit ASCII
			// pass through untouched, as do control characters 0 to 11.
			if(c > 11 && (c | 127) == 127) {
				// Addition binds tighter than &, so this is (c + 11) & 127; 'z' 122 becomes 133 &
				// 127 = 5, wrapping into the low range.
				charArray[i] = (char)(c + 11 & 127);
			}
		}

		return new String(charArray);
	}

	/**
	 * Returns whatever Beans.instantiate builds, either for beanName or, after a failure, for the
	 * mapped name, loaded through the same class loader.
	 */
	public static Object instantiateBean(ClassLoader clzLoader, String beanName) 
			throws java.lang.ClassNotFoundException, java.io.IOException {
		try {
			return Beans.instantiate(clzLoader, beanName);
		} catch(Throwable t) {
			// The lookup uses the bean name exactly as given, so it matches only if the table
			// holds the transformed form of that exact string.
			String mappedClassName = (String)_myTable.get(toTableKey( beanName ));
			if( mappedClassName != null ) {
				// Exceptions from this second attempt propagate as thrown; the first failure is
				// not kept.
				return Beans.instantiate(clzLoader, mappedClassName);
			} else {
				if(t instanceof java.lang.ClassNotFoundException) {
					throw (java.lang.ClassNotFoundException)t;
				} else if(t instanceof java.io.IOException) {
					throw (java.io.IOException)t;
				} else {
					// Failures other than the two declared types are reported as a new IOException
					// with no message, and the caught throwable is not attached to it.
					throw new java.io.IOException();
				}
			}
		}
	}

	/**
	 * Tries the resource by its plain name, and on a miss rebuilds it as a dotted name relative to
	 * baseClass's package, looks that name up in the table and loads the mapped path. Returns null
	 * when resourceName is null, when nothing is mapped, or when both mapped forms are missing.
	 */
	public static InputStream getResourceStream(Class baseClass, String resourceName) {
		if(resourceName == null) {
			return null;
		}
		InputStream stream = baseClass.getResourceAsStream(resourceName);
		if(stream == null) {
			String baseName = "";
			String tempPrefix = "";
			String extn = "";
			String tempSuffix = "";
			StringBuffer buffer = new StringBuffer();
			// A leading '/' marks an absolute path, so the slash is removed and no package prefix
			// is added; "/a/b.txt" yields the dotted name "a.b".
			if(resourceName.charAt(0) == '/') {
				resourceName = resourceName.substring(1, resourceName.length());
			} else {
				String className = baseClass.getName();
				// A relative name is resolved against baseClass's package, taken as the class name
				// up to its last dot; for com.example.Foo the prefix is "com.example".
				buffer.append(className.substring(0, className.lastIndexOf('.')));
			}
			// The last dot in the path splits off the extension, which is kept apart so it can be
			// added again to the mapped path.
			int i = resourceName.lastIndexOf('.');
			// The separating dot is added only when a package prefix was written, so absolute
			// names do not start with a dot.
			if(buffer.length() > 0) {
				buffer.append('.');
			}
			String tempBaseName;
			if(i != -1) {
				// Both '/' and '\' become '.', so "img/icon.gif" under com.example.Foo gives
				// tempBaseName "img.icon", buffer "com.example.img.icon" and extn ".gif".
				tempBaseName = resourceName.substring(0, i).replace('/', '.').replace('\\', '.');
				buffer.append(tempBaseName);
				extn = resourceName.substring(i, resourceName.length());
			} else {
				tempBaseName = resourceName.replace('/', '.').replace('\\', '.');
				buffer.append(tempBaseName);
			}
			baseName = tempBaseName;
			// baseName keeps only the last dotted segment, "icon" in the example, which is placed
			// under the mapped package below.
			i = tempBaseName.lastIndexOf('.');
			if(i != -1) {
				baseName = tempBaseName.substring(i + 1, tempBaseName.length());
			}
			// The full dotted name, including the package prefix and without the extension, is
			// what gets transformed and looked up.
			String mappedResourceName = (String)_myTable.get(toTableKey( buffer.toString() ));
			if(mappedResourceName != null) {
				StringBuffer stringbuffer2 = new StringBuffer();
				stringbuffer2.append('/');
				// For ".class" the mapped value is read as a full dotted class name and turned
				// into a path, so a value "p.q.R" gives "/p/q/R.class".
				if(extn.equals(".class")) {
					stringbuffer2.append(mappedResourceName.replace('.', '/'));
				} else {
					// For other extensions only the package of the mapped value is kept and the
					// original baseName is reused: a value "p.q.r" with the example gives
					// "/p/q/icon.gif", and a value with no dot gives "/icon.gif".
					i = mappedResourceName.lastIndexOf('.');
					if(i != -1) {
						stringbuffer2.append(mappedResourceName.substring(0, i).replace('.', '/'));
						stringbuffer2.append('/');
						stringbuffer2.append(baseName);
					}
					else {
						stringbuffer2.append(baseName);
					}
				}
				stringbuffer2.append(extn);
				String resourceName2 = stringbuffer2.toString();
				// The built path starts with '/', so getResourceAsStream treats it as absolute and
				// ignores baseClass's package.
				InputStream stream2 = baseClass.getResourceAsStream(resourceName2);
				if(stream2 != null) {
					return stream2;
				} else {
					// If the slash form is missing, a second try keeps the leading '/' and uses
					// backslashes after it, so "/p/q/icon.gif" is tried again as "/p\q\icon.gif";
					// its result, null included, is returned as is.
					resourceName2 = resourceName2.substring(1, resourceName2.length());
					resourceName2 = resourceName2.replace('/', '\\');
					return baseClass.getResourceAsStream('/' + resourceName2);
				}
			}
		}
		// Reached when the first lookup succeeded or no table entry matched, so a stream found by
		// the plain name is returned unchanged.
		return stream;
	}

	/**
	 * Resolves a resource URL the same way getResourceStream resolves a stream: same key, same
	 * mapped path and same backslash retry, but through getResource. Changes to the key format
	 * must be made in both methods, or the two will resolve the same name differently.
	 */
	public static URL getResourceUrl(Class baseClass, String resourceName) {
		if(resourceName == null) {
			return null;
		}
		URL resourceUrl =  baseClass.getResource(resourceName);
		if(resourceUrl == null) {
			String baseName = "";
			String tempPrefix = "";
			String extn = "";
			String tempSuffix = "";
			StringBuffer buffer = new StringBuffer();
			// Same rule as in getResourceStream: a leading '/' drops the package prefix from the
			// lookup name.
			if(resourceName.charAt(0) == '/') {
				resourceName = resourceName.substring(1, resourceName.length());
			} else {
				String className = baseClass.getName();
				buffer.append(className.substring(0, className.lastIndexOf('.')));
			}
			int i = resourceName.lastIndexOf('.');
			if(buffer.length() > 0) {
				buffer.append('.');
			}
			String tempBaseName;
			if(i != -1) {
				tempBaseName = resourceName.substring(0, i).replace('/', '.').replace('\\', '.');
				buffer.append(tempBaseName);
				extn = resourceName.substring(i, resourceName.length());
			} else {
				tempBaseName = resourceName.replace('/', '.').replace('\\', '.');
				buffer.append(tempBaseName);
			}
			baseName = tempBaseName;
			i = tempBaseName.lastIndexOf('.');
			if(i != -1) {
				baseName = tempBaseName.substring(i + 1, tempBaseName.length());
			}
			// Lookup name is the package prefix plus the dotted path without extension, e.g.
			// "com.example.img.icon".
			String mappedResourceName = (String)_myTable.get(toTableKey( buffer.toString() ));
			if(mappedResourceName != null) {
				StringBuffer stringbuffer2 = new StringBuffer();
				stringbuffer2.append('/');
				// ".class" resources map to the whole mapped class path; others keep baseName
				// under the mapped package.
				if(extn.equals(".class")) {
					stringbuffer2.append(mappedResourceName.replace('.', '/'));
				} else {
					i = mappedResourceName.lastIndexOf('.');
					if(i != -1) {
						stringbuffer2.append(mappedResourceName.substring(0, i).replace('.', '/'));
						stringbuffer2.append('/');
						stringbuffer2.append(baseName);
					}
					else {
						stringbuffer2.append(baseName);
					}
				}
				stringbuffer2.append(extn);
				String resourceName2 = stringbuffer2.toString();
				URL resourceUrl2 = baseClass.getResource(resourceName2);
				if(resourceUrl2 != null) {
					return resourceUrl2;
				} else {
					// Backslash form of the same absolute path, tried only after the slash form
					// returned null.
					resourceName2 = resourceName2.substring(1, resourceName2.length());
					resourceName2 = resourceName2.replace('/', '\\');
					return baseClass.getResource('/' + resourceName2);
				}
			}
		}
		return resourceUrl;
	}

	/**
	 * Finds a public method, inherited ones included, as Class.getMethod does; on
	 * NoSuchMethodException it looks up a replacement name built from the class name, the method
	 * name and the parameter types, and calls getMethod again with the same params.
	 */
	public static Method findMethod(Class baseClass, String methodName, Class params[]) throws NoSuchMethodException {
		Method m;
		try {
			m = baseClass.getMethod(methodName, params);
		} catch(NoSuchMethodException e) {
			// The key has the form "com.x.Foo/bar(Ljava/lang/String;)": class name, '/', method
			// name, then one "L...;" per parameter in parentheses.
			StringBuffer buffer = new StringBuffer(baseClass.getName());
			buffer.append('/');
			buffer.append(methodName);
			buffer.append('(');
			if(params != null) {
				// Each parameter type is written as 'L', its name with dots as slashes, and ';',
				// with no special case for primitives, so an int parameter is written "Lint;".
				for(int i = 0; i < params.length; i++) {
					Class class1 = params[i];
					// Null entries in params are skipped, so they add nothing to the key; a null
					// params array gives "()".
					if(class1 != null) {
						buffer.append('L');
						buffer.append(class1.getName().replace('.', '/'));
						buffer.append(';');
					}
				}

			}
			buffer.append(')');
			String mappedMethodName = (String)_myTable.get(toTableKey( buffer.toString() ));
			if(mappedMethodName != null) {
				// Only the name is replaced; the parameter types stay the same, and a
				// NoSuchMethodException from this retry propagates instead of the first one.
				return baseClass.getMethod(mappedMethodName, params);
			} else {
				// Rethrows the original exception, so callers see the name they asked for when no
				// mapping exists.
				throw e;
			}
		}
		return m;
	}

	/**
	 * Looks up a public field, inherited ones included, via getField, falling back to a mapped
	 * field name on the same class.
	 */
	public static Field findField(Class baseClass, String fieldName) throws NoSuchFieldException {
		Field f;
		try {
			f = baseClass.getField(fieldName);
		} catch( NoSuchFieldException e ) {
			// The key is "class name/field name", e.g. "com.x.Foo/count", with '/' as the
			// separator, unlike findDeclaredField.
			StringBuffer buffer = new StringBuffer(baseClass.getName());
			buffer.append('/');
			buffer.append(fieldName);
			String mappedFieldName = (String)_myTable.get(toTableKey( buffer.toString() ));
			if(mappedFieldName != null) {
				// The retry's NoSuchFieldException propagates unchanged.
				return baseClass.getField(mappedFieldName);
			} else {
				throw e;
			}
		}
		return f;
	}

	/**
	 * Same fallback as findMethod, but through getDeclaredMethod, so only methods declared on
	 * baseClass itself, of any access, are found.
	 */
	public static Method findDeclaredMethod(Class baseClass, String methodName, Class params[]) throws NoSuchMethodException {
		Method m;
		try {
			m = baseClass.getDeclaredMethod(methodName, params);
		} catch( NoSuchMethodException e ) {
			// Uses the same key format as findMethod, so a single table entry serves both lookups
			// of one method.
			StringBuffer buffer = new StringBuffer(baseClass.getName());
			buffer.append('/');
			buffer.append(methodName);
			buffer.append('(');
			if(params != null) {
				for(int i = 0; i < params.length; i++) {
					Class class1 = params[i];
					if(class1 != null) {
						buffer.append('L');
						buffer.append(class1.getName().replace('.', '/'));
						buffer.append(';');
					}
				}

			}
			buffer.append(')');
			String mappedMethodName = (String)_myTable.get(toTableKey( buffer.toString() ));
			if(mappedMethodName != null) {
				// Parameter types are passed unchanged; only the method name comes from the table.
				return baseClass.getDeclaredMethod(mappedMethodName, params);
			} else {
				throw e;
			}
		}
		return m;
	}

	/**
	 * Same fallback as findField, but through getDeclaredField, so only fields declared on
	 * baseClass itself are found.
	 */
	public static Field findDeclaredField(Class baseClass, String fieldName) throws NoSuchFieldException {
		Field f;
		try {
			f = baseClass.getDeclaredField(fieldName);
		} catch(NoSuchFieldException e) {
			StringBuffer buffer = new StringBuffer(baseClass.getName());
			// This key joins class and field with '.', e.g. "com.x.Foo.count", so it differs from
			// findField's "com.x.Foo/count" key for the same field.
			buffer.append('.');
			buffer.append(fieldName);
			String mappedFieldName = (String)_myTable.get(toTableKey( buffer.toString() ));
			if(mappedFieldName != null) {
				return baseClass.getDeclaredField(mappedFieldName);
			} else {
				throw e;
			}
		}
		return f;
	}
	
	/**
	 * Loads a class with Class.forName(String), which uses the caller's class loader and
	 * initializes the class; on ClassNotFoundException it retries with the mapped name.
	 */
	public static Class loadClass(String className) throws ClassNotFoundException {
		try {
			return Class.forName( className );
		} catch(ClassNotFoundException e) {
			// The value is used as a class name; the key is the transformed class name, the same
			// key used by installLookAndFeel and instantiateBean.
			String mappedFieldName = (String)_myTable.get(toTableKey( className ));
			if(mappedFieldName != null) {
				// A ClassNotFoundException from the mapped name reaches the caller in place of the
				// first one.
				return Class.forName( mappedFieldName );
			} else {
				throw e;
			}
		}
	}
	
	/**
	 * Maps transformed keys to replacement names; it is set once in the static initializer and
	 * only read afterwards, and Hashtable returns null for keys it does not hold.
	 */
	private static Hashtable _myTable;

	static {
		// The table is filled in a local variable and assigned to the field only when complete,
		// and class initialization finishes before any static method of this class runs, so
		// lookups see the full table. Hashtable.put replaces the value of a key already present,
		// so with equal keys the last put wins.
		Hashtable table = new Hashtable();
table.put( "", "com.borland.primetime.help.viewer.ge" );
table.put( "", "" );
table.put( "", "com.borland.primetime.help.viewer.ec" );
table.put( "", "ice.pilots.html4.wc" );
table.put( "", "ice.scripters.js.j" );
table.put( "", "" );
table.put( "", "" );
table.put( "", "com.borland.primetime.help.dataset.db.h" );
table.put( "", "ice.pilots.html4.p" );
table.put( "", "org.mozilla.javascript.b" );
table.put( "", "ice.pilots.html4.z" );
table.put( "", "ice.pilots.html4.awt.a" );
table.put( "", "org.mozilla.classfile.e" );
table.put( "", "com.borland.primetime.help.viewer.i" );
table.put( "", "com.borland.primetime.help.dataset.db.a" );
table.put( "", "ice.pilots.html4.swing.n" );
table.put( "", "" );
table.put( "", "ice.scripters.c" );
table.put( "", "com.borland.primetime.help.viewer.cb" );
table.put( "", "ice.pilots.html4.swing.i" );
table.put( "", "com.borland.primetime.help.viewer.m" );
table.put( "", "ice.pilots.html4.db" );
table.put( "", "ice.pilots.html4.tb" );
table.put( "", "ice.pilots.html4.swing.c" );
table.put( "", "" );
table.put( "", "org.mozilla.javascript.e" );
table.put( "", "org.mozilla.javascript.regexp.h" );
table.put( "", "ice.pilots.html4.swing.p" );
table.put( "", "ice.util.security.jdk11.f" );
table.put( "", "com.borland.primetime.help.viewer.gc" );
table.put( "", "ice.pilots.html4.i" );
table.put( "", "ice.pilots.html4.j" );
table.put( "", "ice.pilots.notsupported.a" );
table.put( "", "ice.pilots.html4.swing.g" );
table.put( "", "ice.pilots.html4.rb" );
table.put( "", "ice.storm.a" );
table.put( "", "ice.pilots.html4.vb" );
table.put( "", "ice.scripters.js.i" );
table.put( "", "ice.util.image.a" );
table.put( "", "ice.util.security.jdk11.g" );
table.put( "", "ice.scripters.a" );
table.put( "", "com.borland.primetime.help.util.a" );
table.put( "", "ice.util.security.pjava12.c" );
table.put( "", "ice.util.security.jdk12.a" );
table.put( "", "ice.pilots.html4.yb" );
table.put( "", "com.borland.primetime.help.viewer.l" );
table.put( "", "com.borland.primetime.help.dataset.db.j" );
table.put( "", "com.borland.primetime.help.dataset.db.c" );
table.put( "", "ice.pilots.html4.sb" );
table.put( "", "org.mozilla.javascript.f" );
table.put( "", "org.mozilla.javascript.regexp.b" );
table.put( "", "org.mozilla.javascript.k" );
table.put( "", "ice.pilots.html4.bb" );
table.put( "", "" );
table.put( "", "ice.pilots.html4.kb" );
table.put( "", "" );
table.put( "", "ice.pilots.html4.swing.w" );
table.put( "", "com.borland.primetime.help.viewer.p" );
table.put( "", "ice.pilots.html4.swing.t" );
table.put( "", "" );
table.put( "", "com.borland.primetime.help.viewer.xc" );
table.put( "", "com.brabetix.runtimehelp.b" );
table.put( "", "ice.util.security.jdk11.d" );
table.put( "", "org.mozilla.javascript.q" );
table.put( "", "ice.scripters.js.g" );
table.put( "", "ice.pilots.html4.swing.v" );
table.put( "", "org.mozilla.javascript.g" );
table.put( "", "ice.pilots.html4.gc" );
table.put( "", "ice.pilots.html4.k" );
table.put( "", "org.mozilla.javascript.regexp.d" );
table.put( "", "com.borland.primetime.help.viewer.od" );
table.put( "", "com.borland.primetime.help.viewer.e" );
table.put( "", "com.borland.primetime.help.viewer.f" );
table.put( "", "" );
table.put( "", "ice.scripters.util.b" );
table.put( "", "org.mozilla.javascript.regexp.e" );
table.put( "", "com.borland.primetime.help.viewer.kb" );
table.put( "", "com.borland.primetime.help.viewer.lb" );
table.put( "", "com.borland.primetime.help.viewer.mb" );
table.put( "", "com.borland.primetime.help.viewer.nb" );
table.put( "", "com.borland.primetime.help.viewer.ob" );
table.put( "", "com.borland.primetime.help.viewer.pb" );
table.put( "", "com.borland.primetime.help.viewer.qb" );
table.put( "", "com.borland.primetime.help.viewer.rb" );
table.put( "", "com.borland.primetime.help.viewer.j" );
table.put( "", "" );
table.put( "", "com.borland.primetime.help.dataset.db.i" );
table.put( "", "ice.pilots.html4.pc" );
table.put( "", "ice.pilots.html4.hb" );
table.put( "", "com.brabetix.runtimehelp.a" );
table.put( "", "ice.pilots.html4.d" );
table.put( "", "ice.scripters.js.b" );
table.put( "", "ice.scripters.js.c" );
table.put( "", "ice.scripters.js.d" );
table.put( "", "ice.scripters.js.e" );
table.put( "", "ice.storm.i" );
table.put( "", "" );
table.put( "", "ice.pilots.html4.h" );
table.put( "", "com.borland.primetime.help.common.a" );
table.put( "", "ice.pilots.html4.swing.h" );
table.put( "", "ice.pilots.html4.q" );
table.put( "", "com.borland.primetime.help.viewer.g" );
table.put( "", "" );
table.put( "", "com.borland.primetime.help.viewer.n" );
table.put( "", "" );
table.put( "", "ice.util.security.pjava12.e" );
table.put( "", "ice.scripters.util.a" );
table.put( "", "org.mozilla.classfile.a" );
table.put( "", "org.mozilla.javascript.c" );
table.put( "", "ice.net.doc.a" );
table.put( "", "" );
table.put( "", "ice.pilots.html4.bc" );
table.put( "", "com.borland.primetime.help.viewer.md" );
table.put( "", "ice.scripters.d" );
table.put( "", "com.borland.primetime.help.viewer.nd" );
table.put( "", "ice.pilots.html4.x" );
table.put( "", "" );
table.put( "", "" );
table.put( "", "" );
table.put( "", "com.borland.primetime.help.dataset.db.e" );
table.put( "", "ice.storm.y" );
table.put( "", "ice.pilots.html4.w" );
table.put( "", "ice.pilots.html4.swing.s" );
table.put( "", "org.mozilla.javascript.regexp.g" );
table.put( "", "" );
table.put( "", "org.mozilla.javascript.t" );
table.put( "", "ice.pilots.html4.o" );
table.put( "", "org.mozilla.javascript.regexp.a" );
table.put( "", "ice.pilots.html4.swing.r" );
table.put( "", "ice.util.security.jdk11.b" );
table.put( "", "" );
table.put( "", "" );
table.put( "", "ice.pilots.html4.pb" );
table.put( "", "ice.pilots.html4.uc" );
table.put( "", "ice.pilots.html4.a" );
table.put( "", "org.mozilla.javascript.r" );
table.put( "", "ice.pilots.html4.lb" );
table.put( "", "ice.pilots.html4.swing.f" );
table.put( "", "" );
table.put( "", "ice.pilots.html4.lc" );
table.put( "", "ice.net.mailto.a" );
table.put( "", "com.borland.primetime.help.viewer.a" );
table.put( "", "ice.pilots.html4.ec" );
table.put( "", "ice.pilots.html4.f" );
table.put( "", "ice.util.security.jdk11.e" );
table.put( "", "com.borland.primetime.help.viewer.db" );
table.put( "", "" );
table.put( "", "" );
table.put( "", "" );
table.put( "", "" );
table.put( "", "ice.util.security.pjava12.a" );
table.put( "", "ice.util.security.pjava12.b" );
table.put( "", "com.borland.primetime.help.viewer.bb" );
table.put( "", "com.borland.primetime.help.viewer.tb" );
table.put( "", "" );
table.put( "", "ice.pilots.html4.swing.d" );
table.put( "", "com.borland.primetime.help.viewer.qc" );
table.put( "", "com.borland.primetime.help.viewer.rc" );
table.put( "", "com.borland.primetime.help.viewer.sc" );
table.put( "", "com.borland.primetime.help.viewer.tc" );
table.put( "", "ice.pilots.html4.zb" );
table.put( "", "ice.pilots.html4.ac" );
table.put( "", "ice.pilots.html4.kc" );
table.put( "", "" );
table.put( "", "" );
table.put( "", "com.borland.primetime.help.viewer.s" );
table.put( "", "ice.pilots.html4.u" );
table.put( "", "org.mozilla.javascript.p" );
table.put( "", "ice.pilots.html4.fc" );
table.put( "", "ice.pilots.html4.mb" );
table.put( "", "" );
table.put( "", "ice.pilots.image.swing.a" );
table.put( "", "ice.pilots.html4.swing.a" );
table.put( "", "com.borland.primetime.help.viewer.q" );
table.put( "", "ice.pilots.html4.swing.u" );
table.put( "", "com.borland.primetime.help.viewer.vc" );
table.put( "", "com.borland.primetime.help.viewer.wc" );
table.put( "", "ice.util.net.a" );
table.put( "", "" );
table.put( "", "ice.scripters.e" );
table.put( "", "org.mozilla.javascript.a" );
table.put( "", "ice.pilots.html4.oc" );
table.put( "", "" );
table.put( "", "org.mozilla.javascript.regexp.f" );
table.put( "", "ice.pilots.html4.xc" );
table.put( "", "com.borland.primetime.help.dataset.db.d" );
table.put( "", "ice.pilots.html4.nb" );
table.put( "", "com.borland.primetime.help.viewer.hb" );
table.put( "", "ice.storm.o" );
table.put( "", "ice.pilots.html4.v" );
table.put( "", "" );
table.put( "", "org.mozilla.javascript.s" );
table.put( "", "ice.pilots.html4.swing.e" );
table.put( "", "ice.pilots.html4.g" );
table.put( "", "ice.pilots.applet.d" );
table.put( "", "com.borland.primetime.help.viewer.bd" );
table.put( "", "com.borland.primetime.help.viewer.cd" );
table.put( "", "com.borland.primetime.help.viewer.w" );
table.put( "", "" );
table.put( "", "com.borland.primetime.help.viewer.eb" );
table.put( "", "com.borland.primetime.help.viewer.ib" );
table.put( "", "com.borland.primetime.help.viewer.sb" );
table.put( "", "com.borland.primetime.help.viewer.k" );
table.put( "", "com.borland.primetime.help.viewer.ub" );
table.put( "", "com.borland.primetime.help.viewer.vb" );
table.put( "", "com.borland.primetime.help.viewer.wb" );
table.put( "", "com.borland.primetime.help.viewer.bc" );
table.put( "", "com.borland.primetime.help.viewer.fc" );
table.put( "", "com.borland.primetime.help.viewer.r" );
table.put( "", "com.borland.primetime.help.viewer.zc" );
table.put( "", "com.borland.primetime.help.viewer.t" );
table.put( "", "com.borland.primetime.help.viewer.u" );
table.put( "", "com.borland.primetime.help.viewer.v" );
table.put( "", "com.borland.primetime.help.viewer.dd" );
table.put( "", "com.borland.primetime.help.viewer.ed" );
table.put( "", "com.borland.primetime.help.viewer.y" );
table.put( "", "com.borland.primetime.help.viewer.fd" );
table.put( "", "com.borland.primetime.help.viewer.ab" );
table.put( "", "org.mozilla.javascript.j" );
table.put( "", "ice.util.security.pjava12.d" );
table.put( "", "com.borland.primetime.help.viewer.rd" );
table.put( "", "com.borland.primetime.help.viewer.sd" );
table.put( "", "com.borland.primetime.help.viewer.xb" );
table.put( "", "com.borland.primetime.help.viewer.yb" );
table.put( "", "com.borland.primetime.help.viewer.zb" );
table.put( "", "com.borland.primetime.help.viewer.ac" );
table.put( "", "" );
table.put( "", "ice.scripters.b" );
table.put( "", "ice.scripters.js.h" );
table.put( "", "com.borland.primetime.help.viewer.be" );
table.put( "", "com.borland.primetime.help.viewer.ce" );
table.put( "", "com.borland.primetime.help.viewer.de" );
table.put( "", "com.borland.primetime.help.viewer.ee" );
table.put( "", "ice.pilots.html4.s" );
table.put( "", "ice.scripters.js.k" );
table.put( "", "" );
table.put( "", "ice.scripters.js.a" );
table.put( "", "ice.pilots.html4.ab" );
table.put( "", "ice.util.security.pjava12.f" );
table.put( "", "org.mozilla.classfile.c" );
table.put( "", "ice.pilots.html4.awt.i" );
table.put( "", "ice.pilots.html4.wb" );
table.put( "", "" );
table.put( "", "ice.pilots.html4.qc" );
table.put( "", "ice.pilots.html4.tc" );
table.put( "", "ice.scripters.g" );
table.put( "", "org.mozilla.javascript.i" );
table.put( "", "com.borland.primetime.help.dataset.db.f" );
table.put( "", "ice.pilots.html4.ib" );
table.put( "", "ice.pilots.html4.sc" );
table.put( "", "org.mozilla.javascript.m" );
table.put( "", "ice.pilots.image.awt.a" );
table.put( "", "ice.pilots.html4.swing.b" );
table.put( "", "org.mozilla.javascript.n" );
table.put( "", "ice.pilots.html4.nc" );
table.put( "", "" );
table.put( "", "ice.pilots.html4.t" );
table.put( "", "ice.pilots.html4.xb" );
table.put( "", "ice.scripters.js.f" );
table.put( "", "ice.pilots.image.a" );
table.put( "", "ice.pilots.html4.swing.m" );
table.put( "", "" );
table.put( "", "ice.util.security.jdk11.a" );
table.put( "", "ice.pilots.html4.n" );
table.put( "", "com.borland.primetime.help.viewer.ad" );
table.put( "", "" );
table.put( "", "" );
table.put( "", "" );
table.put( "", "com.borland.primetime.help.viewer.cc" );
table.put( "", "com.borland.primetime.help.viewer.dc" );
table.put( "", "ice.pilots.html4.y" );
table.put( "", "" );
table.put( "", "" );
table.put( "", "" );
table.put( "", "ice.pilots.html4.e" );
table.put( "", "org.mozilla.classfile.d" );
table.put( "", "ice.pilots.html4.ob" );
table.put( "", "ice.pilots.html4.gb" );
table.put( "", "com.borland.primetime.help.dataset.db.g" );
table.put( "", "" );
table.put( "", "com.borland.primetime.help.viewer.ic" );
table.put( "", "com.borland.primetime.help.viewer.jc" );
table.put( "", "com.borland.primetime.help.viewer.kc" );
table.put( "", "com.borland.primetime.help.viewer.lc" );
table.put( "", "com.borland.primetime.help.viewer.mc" );
table.put( "", "com.borland.primetime.help.viewer.nc" );
table.put( "", "com.borland.primetime.help.viewer.oc" );
table.put( "", "com.borland.primetime.help.viewer.pc" );
table.put( "", "com.borland.primetime.help.viewer.uc" );
table.put( "", "ice.pilots.html4.eb" );
table.put( "", "ice.pilots.html4.ic" );
table.put( "", "ice.pilots.html4.hc" );
table.put( "", "ice.pilots.html4.m" );
table.put( "", "ice.pilots.domviewer.a" );
table.put( "", "" );
table.put( "", "ice.pilots.html4.c" );
table.put( "", "" );
table.put( "", "com.borland.primetime.help.viewer.h" );
table.put( "", "org.mozilla.javascript.l" );
table.put( "", "" );
table.put( "", "" );
table.put( "", "ice.pilots.html4.awt.o" );
table.put( "", "" );
table.put( "", "" );
table.put( "", "" );
table.put( "", "" );
table.put( "", "ice.pilots.html4.l" );
table.put( "", "ice.pilots.applet.b" );
table.put( "", "com.borland.primetime.help.viewer.yc" );
table.put( "", "ice.pilots.html4.mc" );
table.put( "", "ice.scripters.f" );
table.put( "", "ice.pilots.html4.rc" );
table.put( "", "com.borland.primetime.help.viewer.b" );
table.put( "", "com.borland.primetime.help.viewer.hc" );
table.put( "", "com.borland.primetime.help.viewer.ld" );
table.put( "", "com.borland.primetime.help.viewer.pd" );
table.put( "", "com.borland.primetime.help.viewer.qd" );
table.put( "", "com.borland.primetime.help.viewer.fb" );
table.put( "", "com.borland.primetime.help.viewer.gb" );
table.put( "", "com.borland.primetime.help.viewer.c" );
table.put( "", "com.borland.primetime.help.viewer.d" );
table.put( "", "" );
table.put( "", "ice.pilots.html4.cb" );
table.put( "", "" );
table.put( "", "" );
table.put( "", "" );
table.put( "", "ice.pilots.html4.swing.k" );
table.put( "", "ice.pilots.html4.swing.l" );
table.put( "", "com.borland.primetime.help.viewer.o" );
table.put( "", "ice.util.security.jdk11.c" );
table.put( "", "com.borland.primetime.help.dataset.db.b" );
table.put( "", "ice.pilots.html4.jc" );
table.put( "", "ice.pilots.html4.jb" );
table.put( "", "org.mozilla.javascript.d" );
table.put( "", "ice.pilots.html4.swing.j" );
table.put( "", "ice.pilots.html4.fb" );
table.put( "", "ice.pilots.html4.swing.q" );
table.put( "", "ice.pilots.html4.ub" );
table.put( "", "com.borland.primetime.help.viewer.x" );
table.put( "", "org.mozilla.javascript.h" );
table.put( "", "org.mozilla.javascript.o" );
table.put( "", "ice.pilots.html4.b" );
table.put( "", "com.borland.primetime.help.viewer.jb" );
table.put( "", "ice.pilots.html4.r" );
table.put( "", "com.borland.primetime.help.viewer.gd" );
table.put( "", "com.borland.primetime.help.viewer.hd" );
table.put( "", "com.borland.primetime.help.viewer.id" );
table.put( "", "com.borland.primetime.help.viewer.jd" );
table.put( "", "com.borland.primetime.help.viewer.kd" );
table.put( "", "" );
table.put( "", "" );
table.put( "", "com.borland.primetime.help.viewer.td" );
table.put( "", "com.borland.primetime.help.viewer.ud" );
table.put( "", "com.borland.primetime.help.viewer.vd" );
table.put( "", "com.borland.primetime.help.viewer.wd" );
table.put( "", "com.borland.primetime.help.viewer.xd" );
table.put( "", "com.borland.primetime.help.viewer.yd" );
table.put( "", "com.borland.primetime.help.viewer.zd" );
table.put( "", "com.borland.primetime.help.viewer.ae" );
table.put( "", "com.borland.primetime.help.viewer.fe" );
table.put( "", "com.borland.primetime.help.dataset.db.k" );
table.put( "", "org.mozilla.classfile.b" );
table.put( "", "ice.pilots.html4.swing.o" );
table.put( "", "com.borland.primetime.help.viewer.z" );
table.put( "", "ice.pilots.html4.qb" );
table.put( "", "" );
table.put( "", "ice.pilots.html4.vc" );
table.put( "", "ice.pilots.html4.cc" );
table.put( "", "ice.pilots.html4.dc" );
table.put( "", "org.mozilla.javascript.regexp.c" );
table.put( "", "" );

		// Publishes the finished table; nothing in this class writes to it again.
		_myTable = table;
	}
}
