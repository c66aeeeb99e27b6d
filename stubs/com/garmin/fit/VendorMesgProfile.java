/*
 * Stand-in helper for the FIT SDK (com.garmin:fit): the SDK's Factory knows only the messages of
 * its own profile, so the vendor messages that com.garmin:fit 21.141.0 lacks (numbers in the
 * manufacturer-specific range 0xFF00..0xFFFE) keep their field definitions in a template here.
 * A field is added from its definition when it is first set, as the SDK's Factory does for its
 * own messages; and a decoded message of such a number, which arrives as an "unknown" Mesg whose
 * fields carry no names, scales or units, gets the vendor definitions back on its fields.
 */
package com.garmin.fit;

import java.util.function.IntFunction;

final class VendorMesgProfile {

    /** First message number of the manufacturer-specific range. */
    static final int MFG_RANGE_MIN = 0xFF00;

    private VendorMesgProfile() {
    }

    /** Adds a field definition to a message template, as the SDK's own profile does. */
    static void addField(Mesg profile, String name, int num, int baseType, double scale, String units,
            Profile.Type profileType) {
        profile.addField(new Field(name, num, baseType, scale, 0, units, false, profileType));
    }

    /** Adds the field of the given number from its definition, if the message lacks it. */
    static void addMissingField(Mesg mesg, int num, IntFunction<Field> definitions) {
        if (mesg.getField(num) != null) {
            return;
        }
        Field definition = definitions.apply(num);
        if (definition != null) {
            mesg.addField(new Field(definition));
        }
    }

    /**
     * Gives a copied message its name and the field definitions of its profile. The raw values are
     * kept, so a value written with a scale reads back scaled; fields the profile does not know
     * stay as they came.
     */
    static void applyProfile(Mesg mesg, String name, IntFunction<Field> definitions) {
        mesg.name = name;
        for (int i = 0; i < mesg.fields.size(); i++) {
            Field decoded = mesg.fields.get(i);
            Field definition = definitions.apply(decoded.getNum());
            if (definition == null) {
                continue;
            }
            Field field = new Field(definition);
            for (int v = 0; v < decoded.getNumValues(); v++) {
                field.setRawValue(v, decoded.getRawValue(v));
            }
            mesg.fields.set(i, field);
        }
    }
}
