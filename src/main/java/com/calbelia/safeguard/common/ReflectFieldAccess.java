package com.calbelia.safeguard.common;

import java.lang.reflect.Field;

/**
 * Reflection helpers. The getValue and setValue methods swallow every failure and return null or
 * false, while the typed int and bool accessors wrap failures in a RuntimeException.
 */
public class ReflectFieldAccess {

	/**
	 * 得到该类属性（依次查找本类声明、公有及父类）
	 * 
	 * @param clazz
	 * @return
	 * @throws Exception
	 */
	public static Field getField(Class clazz, String FieldName) throws Exception {
		Field field = null;
		try {
			field = clazz.getDeclaredField(FieldName);
		} catch (NoSuchFieldException e) {
			try {
				field = clazz.getField(FieldName);
			} catch (NoSuchFieldException e2) {
				if (clazz.getSuperclass() != null) {
					field = getField(clazz.getSuperclass(), FieldName);
				}
			}
		}
		return field;
	}

	/**
	 * 得到该类属性值
	 * 
	 * @param mzObj
	 *            [in] 所在的类对象
	 * @param FieldName
	 *            [in] 要取得的值对应的变量名称
	 * @return Object
	 */
	public static Object getValue(Object mzObj, String FieldName) {
		Object value = null;
		try {
			Field field = getField(mzObj.getClass(), FieldName);
			// Needed so private and protected fields can be read. A missing field ends in a
			// NullPointerException, which the catch below turns into a null return.
			field.setAccessible(true);
			value = field.get(mzObj);
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * 得到内部类属性值
	 * 
	 * @param mzClass
	 *            [in] 内部类类名称
	 * @param mzObj
	 *            [in] 所在的类对象
	 * @param FieldName
	 *            [in] 要取得的值对应的变量名称
	 * @return Object
	 */
	public static Object getValue(String mzClass, Object mzObj, String FieldName) {
		Object value = null;
		try {
			Class cls = Class.forName(mzClass);
			Field field = getField(cls, FieldName);
			field.setAccessible(true);
			value = field.get(mzObj);
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * 设置属性值
	 * 
	 * @param mzObj
	 *            [in] 所在的类对象
	 * @param FieldName
	 *            [in] 要设置的变量名称
	 * @param FieldValue
	 *            [in] 要设置的值
	 * @return boolean
	 */
	public static boolean setValue(Object mzObj, String FieldName, Object FieldValue) {
		try {
			Field field = getField(mzObj.getClass(), FieldName);
			field.setAccessible(true);
			field.set(mzObj, FieldValue);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 获取指定类里的静态属性值
	 * 
	 * @param classname
	 *            [in] 要获取的类路径
	 * @param FieldName
	 *            [in] 要取得的值对应的变量名称
	 * @return Object
	 */
	public static Object getStaticValue(String classname, String FieldName) {
		Object value = null;
		try {
			Class cTheme = Class.forName(classname);
			Field field = getField(cTheme, FieldName);
			field.setAccessible(true);
			// For a static field the object argument to get is ignored, so passing the Class
			// object here works.
			value = field.get(cTheme);
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * 设置指定类里的静态属性值
	 * 
	 * @param classname
	 *            [in] 要设置的类路径
	 * @param FieldName
	 *            [in] 要设置的变量名称
	 * @param FieldValue
	 *            [in] 要设置的值
	 * @return boolean
	 */
	public static boolean setStaticValue(String classname, String FieldName,
			Object FieldValue) {

		try {
			Class cls = Class.forName(classname);
			Field field = getField(cls, FieldName);
			field.setAccessible(true);
			field.set(cls, FieldValue);
			return true;
		} catch (Exception e) {
		}
		return false;

	}

	public static int getIntValue(Object mzObj, String FieldName) {
		try {
			Field field = getField(mzObj.getClass(), FieldName);
			field.setAccessible(true);
			return field.getInt(mzObj);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void setIntValue(Object mzObj, String FieldName, int value) {
		try {
			Field field = getField(mzObj.getClass(), FieldName);
			field.setAccessible(true);
			field.setInt(mzObj, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static boolean getBoolValue(Object mzObj, String FieldName) {
		try {
			Field field = getField(mzObj.getClass(), FieldName);
			field.setAccessible(true);
			return field.getBoolean(mzObj);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void setBoolValue(Object mzObj, String FieldName, boolean value) {
		try {
			Field field = getField(mzObj.getClass(), FieldName);
			field.setAccessible(true);
			field.setBoolean(mzObj, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
