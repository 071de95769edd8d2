package calbelia.safeguard.common;

import java.lang.reflect.Method;

/**
 * 通过反射调用对象的方法
 * 注意，类名均包括了包名；调用失败时一律返回null
 */
public class ReflectMethodInvoke {
	/**
	 * 获得指定的方法：先找本类声明的，再找公有的，再沿父类向上找；找不到返回null
	 */
	private static Method getMethod(Class cls, String methodName, Class[] paramTypes) {
		Method method = null;
		try {
			method = cls.getDeclaredMethod(methodName, paramTypes);
		} catch (NoSuchMethodException e) {
			try {
				method = cls.getMethod(methodName, paramTypes);
			} catch (NoSuchMethodException e1) {
				if (cls.getSuperclass() != null)
					method = getMethod(cls.getSuperclass(), methodName, paramTypes);
			}
		}
		return method;
	}

	/**
	 * 调用对象obj的无参方法methodName
	 */
	public static Object invoke(Object obj, String methodName) {
		return invoke(obj, methodName, new Class[0], new Object[0]);
	}

	/**
	 * 调用对象obj的方法methodName，参数类型为paramTypes，值为params
	 */
	public static Object invoke(Object obj, String methodName, Class[] paramTypes, Object[] params) {
		Object ret = null;
		try {
			Method method = getMethod(obj.getClass(), methodName, paramTypes);
			method.setAccessible(true);
			ret = method.invoke(obj, params);
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * 调用类clsName的无参静态方法methodName
	 */
	public static Object invokeStatic(String clsName, String methodName) {
		Object ret = null;
		try {
			Method method = getMethod(Class.forName(clsName), methodName, new Class[0]);
			method.setAccessible(true);
			ret = method.invoke(null);
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * 按方法名和参数个数调用对象obj的方法，不看参数类型（基本类型的参数可直接传包装类的值）；
	 * 同名同参数个数的方法有多个时，依次尝试，直到有一个调用成功
	 */
	public static Object invokeIgnorParamType(Object obj, String methodName, Object[] params) {
		for (Class cls = obj.getClass(); cls != null; cls = cls.getSuperclass()) {
			for (Method method : cls.getDeclaredMethods()) {
				if (method.getName().equals(methodName)
						&& method.getParameterTypes().length == params.length) {
					try {
						method.setAccessible(true);
						return method.invoke(obj, params);
					} catch (Exception e) {
					}
				}
			}
		}
		return null;
	}
}
