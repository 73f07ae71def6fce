/*
 * Climbs a target's class chain to call a method or set a field that may be private in any
 * ancestor, logging failures instead of throwing.
 */
package com.telmetor.bnf.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 反射调用父类中的私有方法/字段，失败只记日志。
 */
public class ReflectUtil {

	private static final String TAG = "ReflectUtil";

	public static Object invoke(Object target, String methodName, Class<?>[] paramTypes, Object[] args) {
		// Each class is searched in turn for a declared method. NoSuchMethodException moves the
		// search up to the superclass, and any other failure, including an exception thrown by the
		// invoked method, logs and returns null.
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Method method = c.getDeclaredMethod(methodName, paramTypes);
				// setAccessible lets private and protected members be called from outside their
				// class.
				method.setAccessible(true);
				return method.invoke(target, args);
			} catch (NoSuchMethodException e) {
				// 到父类中找
			} catch (Exception e) {
				Utils.Log(TAG, "invoke " + methodName + " failed: " + e);
				return null;
			}
		}
		Utils.Log(TAG, "no method " + methodName + " in " + target.getClass().getName());
		// Null is also what a found method returning null or void gives, so a null result alone
		// does not show whether the method was found.
		return null;
	}

	public static void setValueByInflect(Object target, String fieldName, Object value) {
		// This uses the same upward search as invoke. The first field found from the runtime class
		// upward is the one set, so a same-named field in a subclass wins over its parent's.
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(fieldName);
				field.setAccessible(true);
				field.set(target, value);
				return;
			} catch (NoSuchFieldException e) {
				// 到父类中找
			} catch (Exception e) {
				Utils.Log(TAG, "set " + fieldName + " failed: " + e);
				return;
			}
		}
		Utils.Log(TAG, "no field " + fieldName + " in " + target.getClass().getName());
	}
}
