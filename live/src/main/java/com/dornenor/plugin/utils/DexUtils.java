/*
 * Reflection helpers that load a class from a dex or jar file at runtime and call its methods,
 * including non-public ones.
 */
package com.dornenor.plugin.utils;

import dalvik.system.DexClassLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DexUtils {
	/**
	 * 反射对应的方法
	 * */
	public static final Method getMethod(Class<?> cls, String methodName,
			Class<?>[] parameterTypes) throws NoSuchMethodException {
		// getDeclaredMethod finds only methods declared on cls itself, private ones included, not
		// inherited ones.
		return cls.getDeclaredMethod(methodName, parameterTypes);
	}

	/**
	 *加载对应的类
	 * @param jarPath  本地路径
	 * @param dexPath  dex  路径
	 * @param className   全名类名
	 * */
	public static final Object loadClass(String jarPath,
			String dexPath, String className) throws ClassNotFoundException {
		/**
		 *@parm1:jar包的路径
		 *@parm2:加载jar包后,解压jar包到目录
		 **/
		DexClassLoader cl = new DexClassLoader(jarPath,
				dexPath, null,
				ClassLoader.getSystemClassLoader());
		// Returns the Class object itself, not an instance; lookups ask the system class loader as
		// parent first.
		return cl.loadClass(className);
	}

	/**
	 * 调用该对象对应的方法
	 * */
	public static final Object invoke(Method method, Object receiver,
			Object... args) throws IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {
		// Allows non-public methods to be called; an exception thrown by the target arrives
		// wrapped in InvocationTargetException.
		method.setAccessible(true);
		return method.invoke(receiver, args);
	}
}
