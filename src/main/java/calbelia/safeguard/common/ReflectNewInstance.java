/*
 * Creates objects by class name through reflection, choosing the constructor by its parameter
 * types. The first overload does the work; the other two only build the parameter-type array,
 * either from class names or from the arguments' runtime classes. A failure while finding the
 * class or constructor, or while constructing, is printed and gives null.
 */
package calbelia.safeguard.common;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * 通过反射动态创建对象
 */
public class ReflectNewInstance {	
	
	/**
	 * 通过反射动态创建类名为clsName的构造函数参数为clsParamters，值为objParamters的对象
	 */
	public static Object newInstance(String clsName,Class[] clsParamters,Object[] objParamters){
		Object rev=null;
		try {
			Class cls;
			Constructor con=null; 			
			cls=Class.forName(clsName);
			try{
				// Declared constructors include private ones, which setAccessible below makes
				// callable. getConstructor is only a fallback.
				con=cls.getDeclaredConstructor(clsParamters);
			}catch (SecurityException e) {
				try {
					con=cls.getConstructor(clsParamters);
				} catch (SecurityException e1) {
					e1.printStackTrace();
				} catch (NoSuchMethodException e1) {
					e1.printStackTrace();
				}
			} catch (NoSuchMethodException e) {
				try {
					con=cls.getConstructor(clsParamters);
				} catch (SecurityException e1) {
					e1.printStackTrace();
				} catch (NoSuchMethodException e1) {
					e1.printStackTrace();
				}
			}
			if(con==null){
				return null;
			}
			try {
				con.setAccessible(true);
				rev=con.newInstance (objParamters);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} catch (ClassNotFoundException e2) {
			e2.printStackTrace();
		}
		return rev;
	}
	 
	/**
	 * 通过反射动态创建类名为clsName的构造函数参数为类名为clsParamtersName的类，值为objParamters的对象
	 */
	public static Object newInstance(String clsName,String[] clsParamtersName,Object[] objParamters){
		Class[] argsClass = new Class[clsParamtersName.length];
		for (int i = 0, j = clsParamtersName.length; i < j; i++) {
			try{
				// An unresolved name is printed and leaves a null slot in the array.
				argsClass[i] = Class.forName(clsParamtersName[i]);
			}catch(ClassNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		return  newInstance(clsName,argsClass,objParamters);
	}
	
	/**
	 * 通过反射动态创建类名为clsName的构造函数参数值为objParamters的对象
	 */
	public static Object newInstance(String clsName,Object[] objParamters){
		Class[] argsClass = new Class[objParamters.length];
		for (int i = 0, j = objParamters.length; i < j; i++) {
			// Types come from runtime classes, so an Integer 5 gives Integer.class. A constructor
			// declared with int or with a supertype then doesn't match and null is returned. A
			// null argument throws here.
			argsClass[i] = objParamters[i].getClass();
		}
		return  newInstance(clsName,argsClass,objParamters);
	}
}
