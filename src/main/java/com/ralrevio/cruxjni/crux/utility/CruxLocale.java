/*
 * Maps between integer locale ids and locale code strings through native calls, with the ids
 * declared here as a gap-free block of int constants from 0 to 203. The annotation marks int
 * parameters and results that carry such an id, and toString wraps the native reverse lookup so
 * callers never receive null.
 */
package com.ralrevio.cruxjni.crux.utility;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxLocale {


    /**
     * Source retention means the annotation is dropped at compile time; it documents which ints
     * are locale ids but enforces nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxLocaleEnum {}

    /**
     * Ids run without gaps from AF = 0 to ZU = 203, so a valid id is any int from 0 to MAX_ID - 1;
     * inserting a constant means renumbering every later one as well as MAX_ID.
     */
    public static final int AF = 0, AK = 1, AM = 2, AR = 3, ARS = 4, AS = 5, ASA = 6, AST = 7,
            AZ = 8, BE = 9, BEM = 10, BEZ = 11, BG = 12, BH = 13, BM = 14, BN = 15, BO = 16,
            BR = 17, BRX = 18, BS = 19, CA = 20, CE = 21, CGG = 22, CHR = 23, CKB = 24, CS = 25,
            CY = 26, DA = 27, DE = 28, DSB = 29, DV = 30, DZ = 31, EE = 32, EL = 33, EN = 34,
            EO = 35, ES = 36, ET = 37, EU = 38, FA = 39, FF = 40, FI = 41, FIL = 42, FO = 43,
            FR = 44, FUR = 45, FY = 46, GA = 47, GD = 48, GL = 49, GSW = 50, GU = 51, GUW = 52,
            GV = 53, HA = 54, HAW = 55, HE = 56, HI = 57, HR = 58, HSB = 59, HU = 60, HY = 61,
            ID = 62, IG = 63, II = 64, IN = 65, IO = 66, IS = 67, IT = 68, IU = 69, IW = 70,
            JA = 71, JBO = 72, JGO = 73, JI = 74, JMC = 75, JV = 76, JW = 77, KA = 78, KAB = 79,
            KAJ = 80, KCG = 81, KDE = 82, KEA = 83, KK = 84, KKJ = 85, KL = 86, KM = 87, KN = 88,
            KO = 89, KS = 90, KSB = 91, KSH = 92, KU = 93, KW = 94, KY = 95, LAG = 96, LB = 97,
            LG = 98, LKT = 99, LN = 100, LO = 101, LT = 102, LV = 103, MAS = 104, MG = 105,
            MGO = 106, MK = 107, ML = 108, MN = 109, MO = 110, MR = 111, MS = 112, MT = 113,
            MY = 114, NAH = 115, NAQ = 116, NB = 117, ND = 118, NE = 119, NL = 120, NN = 121,
            NNH = 122, NO = 123, NQO = 124, NR = 125, NSO = 126, NY = 127, NYN = 128, OM = 129,
            OR = 130, OS = 131, PA = 132, PAP = 133, PL = 134, PRG = 135, PS = 136, PT = 137,
            PT_PT = 138, RM = 139, RO = 140, ROF = 141, ROOT = 142, RU = 143, RWK = 144, SAH = 145,
            SAQ = 146, SD = 147, SDH = 148, SE = 149, SEH = 150, SES = 151, SG = 152, SH = 153,
            SHI = 154, SI = 155, SK = 156, SL = 157, SMA = 158, SMI = 159, SMJ = 160, SMN = 161,
            SMS = 162, SN = 163, SO = 164, SQ = 165, SR = 166, SS = 167, SSY = 168, ST = 169,
            SV = 170, SW = 171, SYR = 172, TA = 173, TE = 174, TEO = 175, TH = 176, TI = 177,
            TIG = 178, TK = 179, TL = 180, TN = 181, TO = 182, TR = 183, TS = 184, TZM = 185,
            UG = 186, UK = 187, UR = 188, UZ = 189, VE = 190, VI = 191, VO = 192, VUN = 193, WA = 194,
            WAE = 195, WO = 196, XH = 197, XOG = 198, YI = 199, YO = 200, YUE = 201, ZH = 202,
            ZU = 203;

    /**
     * One past the highest id, 204 here, usable as an exclusive upper bound or as the size of an
     * array indexed by id.
     */
    public static final int MAX_ID = ZU + 1;

    
    public CruxLocale() { }

    /**
     * Resolved entirely in native code; nothing on the Java side checks that the returned int lies
     * within 0 to MAX_ID - 1.
     */
    public static native @CruxLocale.CruxLocaleEnum int get_from_string(String code);

    public static native String get_locale_string(@CruxLocale.CruxLocaleEnum int lang);

    /**
     * @return the locale code, or the string "NULL" if none is returned for lang
     */
    public static String toString(@CruxLocale.CruxLocaleEnum int lang) {
        String str = get_locale_string(lang);
        // A null from the native lookup becomes the literal text NULL, so the result can be
        // concatenated or logged without a null check.
        return (str != null) ? str : "NULL";
    }
}
