/*
 * Creates an object of a class named by a string through reflection, choosing the constructor by
 * parameter types. The two overloads below only build the parameter Class array and delegate to
 * the first method. That method looks up the constructor, calls it, and turns each checked failure
 * into a printed stack trace and a null result.
 */
package com.calbelia.safeguard.common;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ReflectNewInstance {

	/**
	 * Returns null on any failure, including when no constructor is found.
	 */
	public static Object newInstance(String className, Class[] argsClass,
			Object[] args) {

		Object obj = null;
		try {
			Constructor con = null;
			Class<?> cTheme = Class.forName(className);
			try {
				// getDeclaredConstructor also finds private constructors of this class; when it
				// fails, the public-only getConstructor is tried. setAccessible below lets a
				// non-public constructor be called.
				con = cTheme.getDeclaredConstructor(argsClass);
			} catch (SecurityException e) {
				try {
					con = cTheme.getConstructor(argsClass);
				} catch (SecurityException e1) {
					e1.printStackTrace();
				} catch (NoSuchMethodException e1) {
					e1.printStackTrace();
				}

			} catch (NoSuchMethodException e) {
				try {
					con = cTheme.getConstructor(argsClass);
				} catch (SecurityException e1) {
					e1.printStackTrace();
				} catch (NoSuchMethodException e1) {
					e1.printStackTrace();
				}
			}

			if (con == null) {
				return null;
			}
			try {
				con.setAccessible(true);
				// An exception thrown by the constructor itself arrives wrapped in
				// InvocationTargetException and also ends in null.
				obj = con.newInstance(args);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return obj;
	}

	public static Object newInstance(String className, String[] argsName,
			Object[] args) {
		// 得到类型
		Class[] argsClass = new Class[argsName.length];
		for (int i = 0, j = argsName.length; i < j; i++) {
			try {
				// A name that Class.forName cannot resolve, such as a primitive like "int", leaves
				// its slot null.
				argsClass[i] = Class.forName(argsName[i]);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

		return newInstance(className, argsClass, args);
	}

	public static Object newInstance(String className, Object[] args) {
		// 得到类型
		Class[] argsClass = new Class[args.length];
		for (int i = 0, j = args.length; i < j; i++) {
			// The match uses each argument's runtime class, so an Integer argument will not find
			// an int or Number parameter; a null argument throws NullPointerException here.
			argsClass[i] = args[i].getClass();
		}

		return newInstance(className, argsClass, args);
	}
}
