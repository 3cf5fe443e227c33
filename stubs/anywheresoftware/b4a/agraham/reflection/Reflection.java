// Stand-in for the third-party Reflection library: fields and methods of a target object.
package anywheresoftware.b4a.agraham.reflection;

import anywheresoftware.b4a.BA;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Reflection {
	public Object Target;

	/** The module's current activity BA. */
	public Object GetActivityBA(BA ba) {
		return ba.activityBA();
	}

	/** The value of Target's field (of its class or a superclass, public or not). */
	public Object GetField(String name) throws Exception {
		for (Class<?> c = Target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(Target);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Runs Target's method with the arguments, whose types are given by name. */
	public Object RunMethod4(String method, Object[] args, String[] types) throws Exception {
		Class<?>[] cls = new Class<?>[types.length];
		for (int i = 0; i < types.length; i++)
			cls[i] = type(types[i]);
		for (Class<?> c = Target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod(method, cls);
				m.setAccessible(true);
				return m.invoke(Target, args);
			} catch (NoSuchMethodException e) {
				// look in the superclass
			} catch (InvocationTargetException e) {
				Throwable t = e.getCause();
				throw t instanceof Exception ? (Exception) t : new RuntimeException(t);
			}
		}
		throw new NoSuchMethodException(method);
	}

	private static Class<?> type(String name) throws ClassNotFoundException {
		switch (name) {
		case "int":
			return int.class;
		case "long":
			return long.class;
		case "float":
			return float.class;
		case "double":
			return double.class;
		case "boolean":
			return boolean.class;
		case "byte":
			return byte.class;
		case "short":
			return short.class;
		case "char":
			return char.class;
		default:
			return Class.forName(name);
		}
	}
}
