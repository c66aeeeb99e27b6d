/*
 * Collects the values of the public static final int fields declared directly on a given class,
 * such as an IntDef constant holder, and returns them as a primitive array. getIntDefEnumValues
 * reflects over the declared fields, keeps only those matching all four checks, reads each value,
 * and toPrimative then unboxes the list in field order.
 */
package com.ralrevio.common.util;

import com.ralrevio.common.log.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class EnumUtils {
	private static final String TAG = "EnumUtils";

	/**
	 * @param anno - IntDef class
	 * @return array of the public static final int values declared by the given class
	 */
	public static int[] getIntDefEnumValues(Class<?> anno) {
		List<Integer> ints = new ArrayList<>();
		for (Field field : anno.getDeclaredFields()) {
			try {
				final boolean isPublic = Modifier.isPublic(field.getModifiers());
				final boolean isStatic = Modifier.isStatic(field.getModifiers());
				final boolean isFinal = Modifier.isFinal(field.getModifiers());
				final boolean isInt = field.getType().equals(int.class);
				if (isStatic && isPublic && isFinal && isInt) {
					// The object argument is ignored for a static field, so passing the field
					// itself is enough to read the value.
					int i = field.getInt(field);
					ints.add(i);
				}
			} catch (IllegalAccessException e) {
				// A field that cannot be read is logged and skipped, so it is missing from the
				// result.
				Log.e(TAG, "getIntDefEnumValues IllegalAccessException", e);
				e.printStackTrace();
			}
		}
		return toPrimative(ints);
	}

	private static int[] toPrimative(List<Integer> ints) {
		int len = ints.size();
		int[] arr = new int[len];
		for (int i=0; i<len; i++) {
			arr[i] = ints.get(i);
		}
		return arr;
	}
}
