/*
 * Reads and writes object and static fields by name through reflection, forcing access so that
 * private fields work too. Every accessor finds its field through getField. getValue,
 * getStaticValue, setValue and setStaticValue swallow failures and report null or false. The int
 * and bool accessors rethrow any failure wrapped in a RuntimeException.
 */
package calbelia.safeguard.common;

import java.lang.reflect.Field;

/**
 * 通过反射访问对象域
 * 注意，类名均包括了包名
 */
public class ReflectFieldAccess {
	/**
	 * 获得指定的域
	 */
	public static Field getField(Class cls,String FieldName)throws Exception {
		// Searches the class's own declared fields first, then its public fields including
		// inherited ones, then recurses up the superclass chain. It returns null instead of
		// throwing once Object has been passed with no match.
		Field field=null;
		try {
			field = cls.getDeclaredField(FieldName);
		} catch (NoSuchFieldException e) {
			try {
				field = cls.getField(FieldName); 
			} catch (NoSuchFieldException e1) {
				if(cls.getSuperclass()!=null)
					field=getField(cls.getSuperclass(), FieldName);
			}
		}
		return field;
	}
	
	/**
	 * 获得对象obj的域FieldName的值
	 */
	public static Object getValue(Object obj,String FieldName){
		Object obj_ret=null;
		try {
			// A missing field makes getField return null, so setAccessible throws
			// NullPointerException. That is caught and becomes a null result, just like a null
			// obj.
			Field field=getField(obj.getClass(),FieldName);
			field.setAccessible(true);
			obj_ret=field.get(obj);
		} catch (Exception e) {
		}
		return obj_ret;
	}
	
	/**
	 * 获得对象obj的域FieldName的值
	 * 直接根据域名获得值
	 */
	public static Object getValue(String clsName,Object obj,String FieldName){
		Object obj_ret=null;
		try {
			// Starting the lookup at a named class lets a caller reach a field that a subclass
			// hides under the same name; the search from obj.getClass() would find the subclass
			// field first.
			Class cls = Class.forName(clsName);
			Field field = getField(cls,FieldName);
			field.setAccessible(true);
			obj_ret=field.get(obj);
		} catch (Exception e) {
		}
		return obj_ret;
	}
	
	/**
	 * 设置对象obj的域FieldName的值为object
	 */
	public static boolean setValue(Object obj,String FieldName,Object object){
		boolean ret=true;
		try {
			Field field=getField(obj.getClass(),FieldName);
			field.setAccessible(true);
			field.set(obj, object);
		} catch (Exception e) {
			ret=false;
		}
		return ret;
	}
	
	/**
	 * 获得静态域的值
	 */
	public static Object getStaticValue(String clsName,String FieldName){
		Object obj_ret=null;
		try {
			Class cls = Class.forName(clsName);
			Field field = getField(cls,FieldName);
			field.setAccessible(true);
			// Field.get ignores its object argument for static fields, so the Class object passed
			// here has no effect.
			obj_ret=field.get(cls);
		} catch (Exception e) {
		}
		return obj_ret;
	}
	
	/**
	 * 设置静态域的值为object
	 */
	public static boolean setStaticValue(String clsName,String FieldName,Object object){
		boolean ret=true;
		try {
			Class cls = Class.forName(clsName);
			Field field = getField(cls,FieldName);
			field.setAccessible(true);
			field.set(cls, object);
		} catch (Exception e) {
			ret=false;
		}
		return ret;
	}
	
	/**
	 * 获得对象obj的域FieldName的值
	 */
	public static int getIntValue(Object obj, String FieldName) {
		int ret=0;
		try {
			Field field = getField(obj.getClass(), FieldName);
			field.setAccessible(true);
			ret = field.getInt(obj);
		} catch (Exception e) {
			// Failures are rethrown unchecked, so a caller never receives the initial 0 for a
			// missing field or a null obj.
			throw new RuntimeException(e);
		}
		return ret;
	}

	/**
	 * 设置对象obj的域FieldName的值
	 */
	public static void setIntValue(Object obj, String FieldName, int value) {
		try {
			Field field = getField(obj.getClass(), FieldName);
			field.setAccessible(true);
			field.setInt(obj, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 获得对象obj的域FieldName的值
	 */
	public static boolean getBoolValue(Object obj, String FieldName) {
		boolean ret=false;
		try {
			Field field = getField(obj.getClass(), FieldName);
			field.setAccessible(true);
			ret = field.getBoolean(obj);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return ret;
	}
	
	/**
	 * 设置对象obj的域FieldName的值
	 */
	public static void setBoolValue(Object obj, String FieldName,boolean value) {
		try {
			Field field = getField(obj.getClass(), FieldName);
			field.setAccessible(true);
			field.setBoolean(obj, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
