/*
 * Stands in for the absent native engine "crux" (a Robolectric shadow, registered in
 * robolectric.properties): crux CruxPlanActionType's native to_string, answered with the name of
 * the type's constant in CruxPlanActionType itself (e.g. "PWR_LO" for 14); a code that no constant
 * has is answered with its decimal code, as the wrapper does without the engine.
 */
package com.ralrevio.shadows;

import com.ralrevio.crux.plan.CruxPlanActionType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

@Implements(CruxPlanActionType.class)
public class ShadowCruxPlanActionType {

    @Implementation
    protected static String to_string(int actionType) {
        for (Field field : CruxPlanActionType.class.getFields()) {
            try {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == int.class
                        && field.getInt(null) == actionType) {
                    return field.getName();
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return Integer.toString(actionType);
    }
}
