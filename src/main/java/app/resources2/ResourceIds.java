/*
 * Holds fixed groups of int values as public static final arrays, plus int constants that name
 * positions inside some of those arrays. A caller picks a group with ARRAY_n and a slot with the
 * matching ARRAY_n_INDEX_m, so ARRAY_30[ARRAY_30_INDEX_12] reads the value at position 12 of
 * ARRAY_30, which is 2130968783. There are no methods and no state beyond the arrays, which are
 * built once when the class is initialized. Declaration order carries no meaning: index constants
 * for one array are scattered among those for others, and the arrays follow all of them.
 */
package app.resources2;

/**
 * Declared abstract but with no abstract members, so it cannot be created with new; everything is
 * reached statically through the class name.
 */
public abstract class ResourceIds {
    /**
     * In every index constant here, the value equals the number after INDEX, and it is meant for
     * the array whose number follows ARRAY. Here 12 selects ARRAY_30[12]: positions 0 to 6 hold
     * the seven 168… values, then 2130968773, 2130968774, 2130968778, 2130968779, 2130968782, and
     * 2130968783 lands at 12. These fields are constant variables, so javac copies the literal
     * into any code that reads them. A changed value reaches such code only after that code is
     * recompiled. Reading one also does not trigger class initialization.
     */
    public static final int ARRAY_30_INDEX_12 = 12;
    /**
     * ARRAY_74 has seven elements, and its constants 0 through 6 name every one of them, so the
     * set is complete with no gaps; ARRAY_74[ARRAY_74_INDEX_0] is 16843296.
     */
    public static final int ARRAY_74_INDEX_0 = 0;
    /**
     * ARRAY_78 has ten elements and constants for all of 0 through 9, but only 8 and 9 sit here; 0
     * through 7 are declared much further down, which is harmless because each constant stands
     * alone.
     */
    public static final int ARRAY_78_INDEX_8 = 8;
    /**
     * ARRAY_111 has twelve elements, yet only position 0 is named, giving 16842948; the other
     * eleven positions can be read only with a literal index.
     */
    public static final int ARRAY_111_INDEX_0 = 0;
    /**
     * The ARRAY_133 constants cover 0 to 61 and 64 to 73, spread through the whole list. ARRAY_133
     * holds 74 values, so 73 is its last valid position. 62 and 63 have no name even though those
     * slots exist.
     */
    public static final int ARRAY_133_INDEX_31 = 31;
    public static final int ARRAY_30_INDEX_13 = 13;
    /**
     * ARRAY_49 holds exactly two values, 2130968693 and 2130968694, and both positions are named
     * here and on the line after next.
     */
    public static final int ARRAY_49_INDEX_0 = 0;
    public static final int ARRAY_74_INDEX_1 = 1;
    public static final int ARRAY_78_INDEX_9 = 9;
    public static final int ARRAY_133_INDEX_32 = 32;
    public static final int ARRAY_30_INDEX_14 = 14;
    public static final int ARRAY_49_INDEX_1 = 1;
    public static final int ARRAY_74_INDEX_2 = 2;
    /**
     * ARRAY_112 has a single element, so 0 is its only valid index; any larger value throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int ARRAY_112_INDEX_0 = 0;
    public static final int ARRAY_133_INDEX_33 = 33;
    public static final int ARRAY_30_INDEX_15 = 15;
    public static final int ARRAY_74_INDEX_3 = 3;
    /**
     * ARRAY_79 has 13 elements, but names exist only for 0 to 7 and for 11 and 12, leaving 8, 9
     * and 10 unnamed. Tracing the last one: ARRAY_79[ARRAY_79_INDEX_12] is 2130969734, the final
     * entry, and position 11 just before it holds 2130969733.
     */
    public static final int ARRAY_79_INDEX_0 = 0;
    public static final int ARRAY_133_INDEX_34 = 34;
    public static final int ARRAY_30_INDEX_16 = 16;
    /**
     * ARRAY_50 has 17 elements, with names for 0 to 12 and for 15 and 16 only. Counting from
     * 16842766 at position 0, ARRAY_50[ARRAY_50_INDEX_15] is 2130969672 and position 16 is the
     * last value, 2130969946.
     */
    public static final int ARRAY_50_INDEX_0 = 0;
    public static final int ARRAY_74_INDEX_4 = 4;
    public static final int ARRAY_79_INDEX_1 = 1;
    public static final int ARRAY_113_INDEX_0 = 0;
    public static final int ARRAY_133_INDEX_35 = 35;
    public static final int ARRAY_30_INDEX_17 = 17;
    public static final int ARRAY_50_INDEX_1 = 1;
    public static final int ARRAY_74_INDEX_5 = 5;
    public static final int ARRAY_79_INDEX_2 = 2;
    /**
     * ARRAY_131 has 16 elements, with names for 0 to 10, 12 and 14. Position 12 is the first 2130…
     * value, 2130969135, and ARRAY_131[ARRAY_131_INDEX_14] is 2130969794.
     */
    public static final int ARRAY_131_INDEX_0 = 0;
    public static final int ARRAY_133_INDEX_36 = 36;
    public static final int ARRAY_30_INDEX_18 = 18;
    public static final int ARRAY_50_INDEX_2 = 2;
    public static final int ARRAY_74_INDEX_6 = 6;
    public static final int ARRAY_79_INDEX_3 = 3;
    public static final int ARRAY_131_INDEX_1 = 1;
    public static final int ARRAY_133_INDEX_37 = 37;
    public static final int ARRAY_30_INDEX_19 = 19;
    public static final int ARRAY_50_INDEX_3 = 3;
    public static final int ARRAY_79_INDEX_4 = 4;
    public static final int ARRAY_131_INDEX_2 = 2;
    public static final int ARRAY_133_INDEX_38 = 38;
    public static final int ARRAY_30_INDEX_20 = 20;
    public static final int ARRAY_50_INDEX_4 = 4;
    /**
     * ARRAY_75 has 22 elements, with names for 0 to 16 and 19 to 21; 17 and 18 have none. Position
     * 21 is the final value, 2130969907.
     */
    public static final int ARRAY_75_INDEX_0 = 0;
    public static final int ARRAY_79_INDEX_5 = 5;
    /**
     * ARRAY_116 has ten elements and constants for all of 0 through 9, so every slot is named.
     */
    public static final int ARRAY_116_INDEX_0 = 0;
    public static final int ARRAY_131_INDEX_3 = 3;
    public static final int ARRAY_133_INDEX_39 = 39;
    public static final int ARRAY_30_INDEX_21 = 21;
    public static final int ARRAY_50_INDEX_5 = 5;
    public static final int ARRAY_75_INDEX_1 = 1;
    public static final int ARRAY_79_INDEX_6 = 6;
    /**
     * The ARRAY_102 names start at 1, not 0, so ARRAY_102[0], which is 16842931, has no constant.
     * The run ends at 28, resumes at 31 and stops at 35, the last of the array's 36 positions,
     * which holds 2130969916.
     */
    public static final int ARRAY_102_INDEX_1 = 1;
    public static final int ARRAY_116_INDEX_1 = 1;
    public static final int ARRAY_131_INDEX_4 = 4;
    public static final int ARRAY_133_INDEX_40 = 40;
    /**
     * ARRAY_24 has 24 elements. Names run from 0 to 21, skip 22, and end with 23, the last slot.
     */
    public static final int ARRAY_24_INDEX_0 = 0;
    public static final int ARRAY_30_INDEX_22 = 22;
    public static final int ARRAY_50_INDEX_6 = 6;
    public static final int ARRAY_75_INDEX_2 = 2;
    public static final int ARRAY_79_INDEX_7 = 7;
    public static final int ARRAY_102_INDEX_2 = 2;
    public static final int ARRAY_116_INDEX_2 = 2;
    public static final int ARRAY_131_INDEX_5 = 5;
    public static final int ARRAY_133_INDEX_41 = 41;
    public static final int ARRAY_24_INDEX_1 = 1;
    public static final int ARRAY_30_INDEX_23 = 23;
    public static final int ARRAY_50_INDEX_7 = 7;
    public static final int ARRAY_75_INDEX_3 = 3;
    public static final int ARRAY_79_INDEX_11 = 11;
    public static final int ARRAY_102_INDEX_3 = 3;
    public static final int ARRAY_116_INDEX_3 = 3;
    public static final int ARRAY_131_INDEX_6 = 6;
    public static final int ARRAY_133_INDEX_42 = 42;
    public static final int ARRAY_24_INDEX_2 = 2;
    public static final int ARRAY_30_INDEX_24 = 24;
    public static final int ARRAY_50_INDEX_8 = 8;
    public static final int ARRAY_75_INDEX_4 = 4;
    public static final int ARRAY_79_INDEX_12 = 12;
    public static final int ARRAY_102_INDEX_4 = 4;
    public static final int ARRAY_116_INDEX_4 = 4;
    public static final int ARRAY_131_INDEX_7 = 7;
    public static final int ARRAY_133_INDEX_43 = 43;
    public static final int ARRAY_24_INDEX_3 = 3;
    public static final int ARRAY_30_INDEX_25 = 25;
    public static final int ARRAY_50_INDEX_9 = 9;
    public static final int ARRAY_75_INDEX_5 = 5;
    public static final int ARRAY_102_INDEX_5 = 5;
    public static final int ARRAY_116_INDEX_5 = 5;
    public static final int ARRAY_131_INDEX_8 = 8;
    public static final int ARRAY_133_INDEX_44 = 44;
    public static final int ARRAY_24_INDEX_4 = 4;
    public static final int ARRAY_30_INDEX_26 = 26;
    public static final int ARRAY_50_INDEX_10 = 10;
    public static final int ARRAY_75_INDEX_6 = 6;
    public static final int ARRAY_80_INDEX_0 = 0;
    public static final int ARRAY_102_INDEX_6 = 6;
    public static final int ARRAY_116_INDEX_6 = 6;
    public static final int ARRAY_131_INDEX_9 = 9;
    public static final int ARRAY_133_INDEX_45 = 45;
    public static final int ARRAY_24_INDEX_5 = 5;
    public static final int ARRAY_30_INDEX_27 = 27;
    public static final int ARRAY_50_INDEX_11 = 11;
    public static final int ARRAY_75_INDEX_7 = 7;
    public static final int ARRAY_80_INDEX_1 = 1;
    public static final int ARRAY_102_INDEX_7 = 7;
    public static final int ARRAY_116_INDEX_7 = 7;
    public static final int ARRAY_131_INDEX_10 = 10;
    public static final int ARRAY_133_INDEX_46 = 46;
    public static final int ARRAY_24_INDEX_6 = 6;
    public static final int ARRAY_30_INDEX_28 = 28;
    public static final int ARRAY_50_INDEX_12 = 12;
    public static final int ARRAY_75_INDEX_8 = 8;
    public static final int ARRAY_80_INDEX_2 = 2;
    public static final int ARRAY_102_INDEX_8 = 8;
    public static final int ARRAY_116_INDEX_8 = 8;
    public static final int ARRAY_131_INDEX_12 = 12;
    public static final int ARRAY_133_INDEX_47 = 47;
    public static final int ARRAY_24_INDEX_7 = 7;
    public static final int ARRAY_30_INDEX_29 = 29;
    public static final int ARRAY_50_INDEX_15 = 15;
    public static final int ARRAY_75_INDEX_9 = 9;
    public static final int ARRAY_80_INDEX_3 = 3;
    public static final int ARRAY_102_INDEX_9 = 9;
    public static final int ARRAY_116_INDEX_9 = 9;
    public static final int ARRAY_131_INDEX_14 = 14;
    public static final int ARRAY_133_INDEX_48 = 48;
    public static final int ARRAY_24_INDEX_8 = 8;
    public static final int ARRAY_30_INDEX_30 = 30;
    public static final int ARRAY_50_INDEX_16 = 16;
    public static final int ARRAY_75_INDEX_10 = 10;
    public static final int ARRAY_80_INDEX_4 = 4;
    public static final int ARRAY_102_INDEX_10 = 10;
    public static final int ARRAY_133_INDEX_49 = 49;
    public static final int ARRAY_24_INDEX_9 = 9;
    public static final int ARRAY_30_INDEX_31 = 31;
    public static final int ARRAY_75_INDEX_11 = 11;
    /**
     * ARRAY_80 has eleven elements, with names for 0 to 4 and 6 to 10; position 5 is the only slot
     * without a constant.
     */
    public static final int ARRAY_80_INDEX_6 = 6;
    public static final int ARRAY_102_INDEX_11 = 11;
    /**
     * ARRAY_117 has eleven elements, with names for 0 to 6 and for 9 and 10.
     * ARRAY_117[ARRAY_117_INDEX_10] is 2130969734, the same number that ARRAY_79 keeps at 12,
     * which shows that a shared value need not share a position.
     */
    public static final int ARRAY_117_INDEX_0 = 0;
    /**
     * ARRAY_132 holds one value, 2130969846, so this 0 is its only valid index.
     */
    public static final int ARRAY_132_INDEX_0 = 0;
    public static final int ARRAY_133_INDEX_50 = 50;
    public static final int ARRAY_24_INDEX_10 = 10;
    public static final int ARRAY_30_INDEX_32 = 32;
    public static final int ARRAY_51_INDEX_0 = 0;
    public static final int ARRAY_75_INDEX_12 = 12;
    public static final int ARRAY_80_INDEX_7 = 7;
    public static final int ARRAY_102_INDEX_12 = 12;
    public static final int ARRAY_117_INDEX_1 = 1;
    public static final int ARRAY_133_INDEX_51 = 51;
    public static final int ARRAY_24_INDEX_11 = 11;
    public static final int ARRAY_30_INDEX_33 = 33;
    public static final int ARRAY_75_INDEX_13 = 13;
    public static final int ARRAY_80_INDEX_8 = 8;
    public static final int ARRAY_102_INDEX_13 = 13;
    public static final int ARRAY_117_INDEX_2 = 2;
    /**
     * Although ARRAY_133_INDEX_0 comes after INDEX_52 in source order, its value is still 0.
     * Declaration order never changes a constant's value, since each one is assigned its own
     * literal.
     */
    public static final int ARRAY_133_INDEX_0 = 0;
    public static final int ARRAY_133_INDEX_52 = 52;
    public static final int ARRAY_24_INDEX_12 = 12;
    public static final int ARRAY_30_INDEX_34 = 34;
    public static final int ARRAY_75_INDEX_14 = 14;
    public static final int ARRAY_80_INDEX_9 = 9;
    public static final int ARRAY_102_INDEX_14 = 14;
    public static final int ARRAY_117_INDEX_3 = 3;
    public static final int ARRAY_133_INDEX_1 = 1;
    public static final int ARRAY_133_INDEX_53 = 53;
    public static final int ARRAY_24_INDEX_13 = 13;
    public static final int ARRAY_30_INDEX_35 = 35;
    public static final int ARRAY_75_INDEX_15 = 15;
    public static final int ARRAY_80_INDEX_10 = 10;
    public static final int ARRAY_102_INDEX_15 = 15;
    public static final int ARRAY_117_INDEX_4 = 4;
    public static final int ARRAY_133_INDEX_2 = 2;
    public static final int ARRAY_133_INDEX_54 = 54;
    public static final int ARRAY_24_INDEX_14 = 14;
    public static final int ARRAY_30_INDEX_36 = 36;
    public static final int ARRAY_75_INDEX_16 = 16;
    public static final int ARRAY_102_INDEX_16 = 16;
    public static final int ARRAY_117_INDEX_5 = 5;
    public static final int ARRAY_133_INDEX_3 = 3;
    public static final int ARRAY_133_INDEX_55 = 55;
    public static final int ARRAY_24_INDEX_15 = 15;
    public static final int ARRAY_30_INDEX_37 = 37;
    /**
     * ARRAY_55 has three elements, and 0, 1 and 2 are all named on this and the following groups
     * of lines.
     */
    public static final int ARRAY_55_INDEX_0 = 0;
    public static final int ARRAY_75_INDEX_19 = 19;
    public static final int ARRAY_102_INDEX_17 = 17;
    public static final int ARRAY_117_INDEX_6 = 6;
    public static final int ARRAY_133_INDEX_4 = 4;
    public static final int ARRAY_133_INDEX_56 = 56;
    public static final int ARRAY_24_INDEX_16 = 16;
    public static final int ARRAY_30_INDEX_39 = 39;
    public static final int ARRAY_55_INDEX_1 = 1;
    public static final int ARRAY_75_INDEX_20 = 20;
    public static final int ARRAY_102_INDEX_18 = 18;
    public static final int ARRAY_117_INDEX_9 = 9;
    public static final int ARRAY_133_INDEX_5 = 5;
    public static final int ARRAY_133_INDEX_57 = 57;
    public static final int ARRAY_24_INDEX_17 = 17;
    public static final int ARRAY_30_INDEX_40 = 40;
    public static final int ARRAY_55_INDEX_2 = 2;
    public static final int ARRAY_75_INDEX_21 = 21;
    /**
     * ARRAY_83 holds 2130968743 and 2130969948, and both positions get a name. ARRAY_128 holds
     * 2130969948 alone, at position 0 rather than 1, so these indexes apply only to ARRAY_83.
     */
    public static final int ARRAY_83_INDEX_0 = 0;
    public static final int ARRAY_102_INDEX_19 = 19;
    public static final int ARRAY_117_INDEX_10 = 10;
    public static final int ARRAY_133_INDEX_6 = 6;
    public static final int ARRAY_133_INDEX_58 = 58;
    public static final int ARRAY_24_INDEX_18 = 18;
    public static final int ARRAY_30_INDEX_41 = 41;
    public static final int ARRAY_83_INDEX_1 = 1;
    public static final int ARRAY_102_INDEX_20 = 20;
    public static final int ARRAY_133_INDEX_7 = 7;
    public static final int ARRAY_133_INDEX_59 = 59;
    public static final int ARRAY_24_INDEX_19 = 19;
    public static final int ARRAY_76_INDEX_0 = 0;
    public static final int ARRAY_102_INDEX_21 = 21;
    /**
     * The ARRAY_118 names start at 2 and run to 6. Its eight elements leave 0, 1 and 7 unnamed.
     */
    public static final int ARRAY_118_INDEX_2 = 2;
    public static final int ARRAY_133_INDEX_8 = 8;
    public static final int ARRAY_133_INDEX_60 = 60;
    public static final int ARRAY_24_INDEX_20 = 20;
    public static final int ARRAY_76_INDEX_1 = 1;
    public static final int ARRAY_84_INDEX_0 = 0;
    public static final int ARRAY_102_INDEX_22 = 22;
    public static final int ARRAY_118_INDEX_3 = 3;
    public static final int ARRAY_133_INDEX_9 = 9;
    public static final int ARRAY_133_INDEX_61 = 61;
    public static final int ARRAY_24_INDEX_21 = 21;
    public static final int ARRAY_76_INDEX_2 = 2;
    public static final int ARRAY_84_INDEX_1 = 1;
    public static final int ARRAY_102_INDEX_23 = 23;
    public static final int ARRAY_118_INDEX_4 = 4;
    public static final int ARRAY_133_INDEX_10 = 10;
    /**
     * Here the ARRAY_133 run jumps from 61 to 64. ARRAY_133[64] is 2130969712 and position 73 is
     * 2130969748, which fits the array's 74 values.
     */
    public static final int ARRAY_133_INDEX_64 = 64;
    public static final int ARRAY_24_INDEX_23 = 23;
    public static final int ARRAY_33_INDEX_0 = 0;
    public static final int ARRAY_76_INDEX_3 = 3;
    public static final int ARRAY_102_INDEX_24 = 24;
    public static final int ARRAY_118_INDEX_5 = 5;
    public static final int ARRAY_133_INDEX_11 = 11;
    public static final int ARRAY_133_INDEX_65 = 65;
    public static final int ARRAY_33_INDEX_1 = 1;
    public static final int ARRAY_102_INDEX_25 = 25;
    public static final int ARRAY_118_INDEX_6 = 6;
    public static final int ARRAY_133_INDEX_12 = 12;
    public static final int ARRAY_133_INDEX_66 = 66;
    /**
     * The ARRAY_77 names start at 1 and skip 6. Its eleven elements leave 0 and 6 unnamed, and 10
     * is the last slot.
     */
    public static final int ARRAY_77_INDEX_1 = 1;
    public static final int ARRAY_86_INDEX_0 = 0;
    public static final int ARRAY_102_INDEX_26 = 26;
    public static final int ARRAY_133_INDEX_13 = 13;
    public static final int ARRAY_133_INDEX_67 = 67;
    public static final int ARRAY_34_INDEX_0 = 0;
    public static final int ARRAY_77_INDEX_2 = 2;
    public static final int ARRAY_86_INDEX_1 = 1;
    public static final int ARRAY_102_INDEX_27 = 27;
    public static final int ARRAY_133_INDEX_14 = 14;
    public static final int ARRAY_133_INDEX_68 = 68;
    /**
     * This is the only name for ARRAY_27. Its value 3 selects 2130968747 from that array's
     * thirteen entries.
     */
    public static final int ARRAY_27_INDEX_3 = 3;
    public static final int ARRAY_34_INDEX_1 = 1;
    public static final int ARRAY_77_INDEX_3 = 3;
    public static final int ARRAY_86_INDEX_2 = 2;
    public static final int ARRAY_102_INDEX_28 = 28;
    public static final int ARRAY_133_INDEX_15 = 15;
    public static final int ARRAY_133_INDEX_69 = 69;
    /**
     * ARRAY_11 has nine elements, and constants 0 through 8 name them all.
     */
    public static final int ARRAY_11_INDEX_0 = 0;
    public static final int ARRAY_34_INDEX_2 = 2;
    public static final int ARRAY_77_INDEX_4 = 4;
    public static final int ARRAY_102_INDEX_31 = 31;
    public static final int ARRAY_121_INDEX_0 = 0;
    public static final int ARRAY_133_INDEX_16 = 16;
    public static final int ARRAY_133_INDEX_70 = 70;
    public static final int ARRAY_11_INDEX_1 = 1;
    /**
     * ARRAY_28 has eleven elements, and only position 0, holding 2130968753, gets a name.
     */
    public static final int ARRAY_28_INDEX_0 = 0;
    public static final int ARRAY_77_INDEX_5 = 5;
    public static final int ARRAY_87_INDEX_0 = 0;
    public static final int ARRAY_102_INDEX_32 = 32;
    public static final int ARRAY_121_INDEX_1 = 1;
    public static final int ARRAY_133_INDEX_17 = 17;
    public static final int ARRAY_133_INDEX_71 = 71;
    public static final int ARRAY_11_INDEX_2 = 2;
    public static final int ARRAY_77_INDEX_7 = 7;
    public static final int ARRAY_87_INDEX_1 = 1;
    public static final int ARRAY_102_INDEX_33 = 33;
    public static final int ARRAY_121_INDEX_2 = 2;
    public static final int ARRAY_133_INDEX_18 = 18;
    public static final int ARRAY_133_INDEX_72 = 72;
    public static final int ARRAY_11_INDEX_3 = 3;
    public static final int ARRAY_77_INDEX_8 = 8;
    public static final int ARRAY_87_INDEX_2 = 2;
    public static final int ARRAY_102_INDEX_34 = 34;
    public static final int ARRAY_121_INDEX_3 = 3;
    public static final int ARRAY_133_INDEX_19 = 19;
    public static final int ARRAY_133_INDEX_73 = 73;
    public static final int ARRAY_11_INDEX_4 = 4;
    /**
     * ARRAY_30 has 42 elements. Names cover 0, 1, 3 to 37, 39, 40 and 41, so 2 and 38 lack
     * constants. Position 38 holds 2130969659, the value that ARRAY_84 keeps at 1.
     */
    public static final int ARRAY_30_INDEX_0 = 0;
    public static final int ARRAY_77_INDEX_9 = 9;
    public static final int ARRAY_102_INDEX_35 = 35;
    public static final int ARRAY_121_INDEX_4 = 4;
    public static final int ARRAY_133_INDEX_20 = 20;
    public static final int ARRAY_11_INDEX_5 = 5;
    public static final int ARRAY_30_INDEX_1 = 1;
    public static final int ARRAY_77_INDEX_10 = 10;
    public static final int ARRAY_121_INDEX_5 = 5;
    public static final int ARRAY_133_INDEX_21 = 21;
    /**
     * ARRAY_134 has three elements, and 0, 1 and 2 are each named.
     */
    public static final int ARRAY_134_INDEX_0 = 0;
    public static final int ARRAY_11_INDEX_6 = 6;
    public static final int ARRAY_30_INDEX_3 = 3;
    public static final int ARRAY_89_INDEX_0 = 0;
    public static final int ARRAY_121_INDEX_6 = 6;
    public static final int ARRAY_133_INDEX_22 = 22;
    public static final int ARRAY_134_INDEX_1 = 1;
    public static final int ARRAY_11_INDEX_7 = 7;
    public static final int ARRAY_30_INDEX_4 = 4;
    public static final int ARRAY_78_INDEX_0 = 0;
    public static final int ARRAY_89_INDEX_1 = 1;
    public static final int ARRAY_121_INDEX_7 = 7;
    public static final int ARRAY_133_INDEX_23 = 23;
    public static final int ARRAY_134_INDEX_2 = 2;
    public static final int ARRAY_11_INDEX_8 = 8;
    public static final int ARRAY_30_INDEX_5 = 5;
    /**
     * ARRAY_72 has five elements, and constants 0 through 4 cover them all.
     */
    public static final int ARRAY_72_INDEX_0 = 0;
    public static final int ARRAY_78_INDEX_1 = 1;
    public static final int ARRAY_89_INDEX_2 = 2;
    public static final int ARRAY_121_INDEX_8 = 8;
    public static final int ARRAY_133_INDEX_24 = 24;
    public static final int ARRAY_30_INDEX_6 = 6;
    public static final int ARRAY_72_INDEX_1 = 1;
    public static final int ARRAY_78_INDEX_2 = 2;
    public static final int ARRAY_89_INDEX_3 = 3;
    public static final int ARRAY_121_INDEX_9 = 9;
    public static final int ARRAY_133_INDEX_25 = 25;
    public static final int ARRAY_30_INDEX_7 = 7;
    public static final int ARRAY_72_INDEX_2 = 2;
    public static final int ARRAY_78_INDEX_3 = 3;
    public static final int ARRAY_89_INDEX_4 = 4;
    public static final int ARRAY_133_INDEX_26 = 26;
    /**
     * ARRAY_13 has three elements, and all three positions are named.
     */
    public static final int ARRAY_13_INDEX_0 = 0;
    public static final int ARRAY_30_INDEX_8 = 8;
    public static final int ARRAY_72_INDEX_3 = 3;
    public static final int ARRAY_78_INDEX_4 = 4;
    /**
     * ARRAY_108 holds the single value 2130969416, which ARRAY_34 keeps at position 1; this
     * constant fits ARRAY_108 only.
     */
    public static final int ARRAY_108_INDEX_0 = 0;
    public static final int ARRAY_133_INDEX_27 = 27;
    public static final int ARRAY_13_INDEX_1 = 1;
    public static final int ARRAY_30_INDEX_9 = 9;
    public static final int ARRAY_72_INDEX_4 = 4;
    public static final int ARRAY_78_INDEX_5 = 5;
    public static final int ARRAY_133_INDEX_28 = 28;
    public static final int ARRAY_13_INDEX_2 = 2;
    public static final int ARRAY_30_INDEX_10 = 10;
    public static final int ARRAY_78_INDEX_6 = 6;
    public static final int ARRAY_133_INDEX_29 = 29;
    public static final int ARRAY_30_INDEX_11 = 11;
    public static final int ARRAY_78_INDEX_7 = 7;
    public static final int ARRAY_133_INDEX_30 = 30;
    /**
     * The final modifier fixes only the array reference, not its elements. Any code that writes an
     * element changes the value every other reader sees, for the rest of the run. All of these
     * arrays are built together the first time any of them is read. ARRAY_1 holds 29 values in
     * ascending order and has no index constants.
     */
    public static final int[] ARRAY_1 = {2130968661, 2130968668, 2130968669, 2130968911, 2130968912, 2130968913, 2130968914, 2130968915, 2130968916, 2130968957, 2130968988, 2130968989, 2130969033, 2130969171, 2130969180, 2130969189, 2130969190, 2130969194, 2130969218, 2130969243, 2130969379, 2130969513, 2130969581, 2130969600, 2130969601, 2130969741, 2130969745, 2130969892, 2130969906};
    /**
     * ARRAY_2, ARRAY_3 and several later arrays each hold one value, so 0 is their only valid
     * index.
     */
    public static final int[] ARRAY_2 = {16842931};
    public static final int[] ARRAY_3 = {16843071};
    /**
     * ARRAY_4 has length 0, so any index throws ArrayIndexOutOfBoundsException and a loop over it
     * runs zero times. ARRAY_14 is also empty but is a separate object, so ARRAY_4 == ARRAY_14 is
     * false.
     */
    public static final int[] ARRAY_4 = new int[0];
    /**
     * ARRAY_5 begins with the same two values as ARRAY_1, but 2130969171, at position 13 in
     * ARRAY_1, sits at 3 here. A position taken from one array cannot be reused in another even
     * when the values overlap.
     */
    public static final int[] ARRAY_5 = {2130968661, 2130968668, 2130968825, 2130969171, 2130969745, 2130969906};
    public static final int[] ARRAY_6 = {2130969064, 2130969225};
    public static final int[] ARRAY_7 = {16842994, 2130968736, 2130968739, 2130969368, 2130969369, 2130969509, 2130969676, 2130969686};
    /**
     * ARRAY_8 and ARRAY_124 hold the same six values in the same order but are distinct objects.
     * == compares them as unequal while Arrays.equals reports them equal, and a write to one
     * leaves the other untouched.
     */
    public static final int[] ARRAY_8 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] ARRAY_9 = {16842960, 16843161};
    public static final int[] ARRAY_10 = {16843161, 16843849, 16843850, 16843851};
    public static final int[] ARRAY_11 = {16842964, 16843919, 16844096, 2130969033, 2130969065, 2130969357, 2130969358, 2130969359, 2130969730};
    public static final int[] ARRAY_12 = {2130969721, 2130969722, 2130969726, 2130969727};
    public static final int[] ARRAY_13 = {2130969352, 2130969353, 2130969354};
    public static final int[] ARRAY_14 = new int[0];
    public static final int[] ARRAY_15 = {16843033, 2130969709, 2130969889, 2130969890};
    public static final int[] ARRAY_16 = {16843074, 2130969882, 2130969883, 2130969884};
    public static final int[] ARRAY_17 = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    public static final int[] ARRAY_18 = {16842804, 2130968654, 2130968655, 2130968656, 2130968657, 2130968658, 2130969011, 2130969012, 2130969013, 2130969014, 2130969016, 2130969017, 2130969018, 2130969019, 2130969037, 2130969099, 2130969135, 2130969145, 2130969272, 2130969361, 2130969794, 2130969851};
    /**
     * ARRAY_19 is one of the largest groups, starting with two 168… values followed by a long run
     * of 2130… values. Its values ascend throughout, so Arrays.binarySearch can find a value's
     * position in it.
     */
    public static final int[] ARRAY_19 = {16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968616, 2130968623, 2130968624, 2130968625, 2130968626, 2130968652, 2130968709, 2130968728, 2130968729, 2130968730, 2130968731, 2130968732, 2130968741, 2130968742, 2130968770, 2130968781, 2130968838, 2130968839, 2130968840, 2130968842, 2130968843, 2130968844, 2130968845, 2130968870, 2130968872, 2130968895, 2130968926, 2130968979, 2130968984, 2130968985, 2130968991, 2130968996, 2130969024, 2130969025, 2130969029, 2130969030, 2130969032, 2130969189, 2130969212, 2130969364, 2130969365, 2130969366, 2130969367, 2130969370, 2130969371, 2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969377, 2130969378, 2130969556, 2130969557, 2130969558, 2130969580, 2130969582, 2130969609, 2130969611, 2130969612, 2130969613, 2130969638, 2130969643, 2130969645, 2130969646, 2130969697, 2130969698, 2130969757, 2130969817, 2130969819, 2130969820, 2130969821, 2130969823, 2130969824, 2130969825, 2130969826, 2130969839, 2130969840, 2130969909, 2130969910, 2130969912, 2130969913, 2130969953, 2130969973, 2130969974, 2130969975, 2130969976, 2130969977, 2130969978, 2130969979, 2130969980, 2130969981, 2130969982};
    public static final int[] ARRAY_20 = {2130968650, 2130968662, 2130968672, 2130968673, 2130968674, 2130968675, 2130968676, 2130968678, 2130968679, 2130968680, 2130968681, 2130968682, 2130968683, 2130968684, 2130968685, 2130968686, 2130968687, 2130968688, 2130969191, 2130969192, 2130969271, 2130969438, 2130969442, 2130969533, 2130969535, 2130969951, 2130969952};
    public static final int[] ARRAY_21 = {16843065, 2130969177, 2130969219, 2130969224, 2130969452, 2130969667, 2130969669, 2130969921, 2130969924, 2130969931};
    public static final int[] ARRAY_22 = {2130968621, 2130968670, 2130969033, 2130969083, 2130969084, 2130969085, 2130969086, 2130969087, 2130969088, 2130969089, 2130969181, 2130969447, 2130969512, 2130969548, 2130969550, 2130969551, 2130969623};
    public static final int[] ARRAY_23 = {16843072, 2130968901, 2130969237, 2130969651, 2130969659};
    public static final int[] ARRAY_24 = {16843039, 16843040, 16843840, 2130968670, 2130968695, 2130968696, 2130968697, 2130968698, 2130968699, 2130968701, 2130968702, 2130968703, 2130968704, 2130969153, 2130969385, 2130969386, 2130969387, 2130969548, 2130969550, 2130969551, 2130969555, 2130969651, 2130969659, 2130969666};
    public static final int[] ARRAY_25 = {2130968630};
    public static final int[] ARRAY_26 = {2130969608, 2130969664};
    public static final int[] ARRAY_27 = {16843071, 16843072, 2130968745, 2130968746, 2130968747, 2130968749, 2130968750, 2130968751, 2130968917, 2130968918, 2130968920, 2130968921, 2130968923};
    public static final int[] ARRAY_28 = {2130968753, 2130968754, 2130968755, 2130968756, 2130968757, 2130968758, 2130968759, 2130968760, 2130968761, 2130968762, 2130968763};
    public static final int[] ARRAY_29 = {16843016, 2130968767, 2130968768, 2130968769};
    /**
     * ARRAY_30 is the array that the ARRAY_30_INDEX_* constants select from. Positions 0 to 6 are
     * the 168… values, and 2130969651 and 2130969659 sit at 37 and 38.
     */
    public static final int[] ARRAY_30 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968773, 2130968774, 2130968778, 2130968779, 2130968782, 2130968783, 2130968784, 2130968786, 2130968787, 2130968788, 2130968789, 2130968790, 2130968791, 2130968792, 2130968797, 2130968798, 2130968799, 2130968801, 2130968818, 2130968819, 2130968820, 2130968821, 2130968822, 2130968823, 2130968824, 2130969051, 2130969178, 2130969196, 2130969204, 2130969625, 2130969651, 2130969659, 2130969672, 2130969841, 2130969857};
    public static final int[] ARRAY_31 = {2130968772, 2130968793, 2130968794, 2130968795, 2130969648, 2130969687, 2130969689};
    public static final int[] ARRAY_32 = {2130969220, 2130969222, 2130969223};
    public static final int[] ARRAY_33 = {2130968814, 2130968817};
    public static final int[] ARRAY_34 = {2130968815, 2130969416, 2130969649};
    public static final int[] ARRAY_35 = {2130968829, 2130968830, 2130968831, 2130968924, 2130969067, 2130969068, 2130969069, 2130969070, 2130969071, 2130969072, 2130969073, 2130969074, 2130969082, 2130969147, 2130969441, 2130969632, 2130969634, 2130969731, 2130969892, 2130969894, 2130969895, 2130969902, 2130969905, 2130969908};
    public static final int[] ARRAY_36 = {2130969282, 2130969283};
    public static final int[] ARRAY_37 = {16843173, 16843551, 16844359, 2130968631, 2130969267};
    public static final int[] ARRAY_38 = {16843015, 2130968733, 2130968743, 2130968744};
    /**
     * ARRAY_39, ARRAY_40, ARRAY_42 and ARRAY_67 share long runs, such as 2130969284 through
     * 2130969301, but their positions differ. For example, 16843551 is at 13 in ARRAY_39 and at 15
     * in ARRAY_42, because ARRAY_42 inserts 16843189 and 16843190 first.
     */
    public static final int[] ARRAY_39 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968635, 2130968638, 2130968690, 2130968691, 2130968692, 2130968765, 2130968906, 2130968907, 2130969010, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969167, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 2130969336, 2130969337, 2130969338, 2130969339, 2130969343, 2130969356, 2130969503, 2130969504, 2130969564, 2130969572, 2130969578, 2130969603, 2130969604, 2130969605, 2130969934, 2130969936, 2130969938, 2130969958};
    public static final int[] ARRAY_40 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968690, 2130968691, 2130968692, 2130968765, 2130968806, 2130968807, 2130968808, 2130968809, 2130968810, 2130968903, 2130968906, 2130968907, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969167, 2130969275, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 2130969336, 2130969337, 2130969338, 2130969339, 2130969343, 2130969351, 2130969356};
    public static final int[] ARRAY_41 = {2130968909, 2130969577};
    public static final int[] ARRAY_42 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968635, 2130968638, 2130968690, 2130968691, 2130968692, 2130968765, 2130968902, 2130968906, 2130968907, 2130968975, 2130969010, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969167, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969326, 2130969327, 2130969328, 2130969329, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 2130969336, 2130969337, 2130969338, 2130969339, 2130969343, 2130969356, 2130969503, 2130969504, 2130969564, 2130969572, 2130969578, 2130969605, 2130969719, 2130969936, 2130969938};
    public static final int[] ARRAY_43 = {2130969266, 2130969729};
    public static final int[] ARRAY_44 = {16842931, 2130969278, 2130969279, 2130969281, 2130969330, 2130969341, 2130969342};
    public static final int[] ARRAY_45 = {2130968649, 2130968951, 2130968952, 2130968953, 2130968954, 2130968955, 2130968956, 2130968958, 2130968959, 2130968960, 2130969449};
    public static final int[] ARRAY_46 = {2130968647, 2130968648, 2130968689, 2130968837, 2130969015, 2130969152, 2130969696, 2130969863};
    public static final int[] ARRAY_47 = {2130969033};
    public static final int[] ARRAY_48 = {2130968828, 2130969033, 2130969075, 2130969076, 2130969178, 2130969672, 2130969677};
    public static final int[] ARRAY_49 = {2130968693, 2130968694};
    public static final int[] ARRAY_50 = {16842766, 2130968670, 2130968671, 2130968708, 2130969033, 2130969051, 2130969090, 2130969091, 2130969178, 2130969193, 2130969440, 2130969598, 2130969625, 2130969651, 2130969659, 2130969672, 2130969946};
    /**
     * ARRAY_51 keeps just 2130968693, which is also ARRAY_49[0]. Both ARRAY_51_INDEX_0 and
     * ARRAY_49_INDEX_0 are 0, yet they belong to different arrays.
     */
    public static final int[] ARRAY_51 = {2130968693};
    public static final int[] ARRAY_52 = {2130969254, 2130969362};
    public static final int[] ARRAY_53 = {2130969136, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142, 2130969143};
    public static final int[] ARRAY_54 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969134, 2130969144, 2130969145, 2130969146, 2130969943};
    public static final int[] ARRAY_55 = {16843017, 16843264, 2130969149};
    public static final int[] ARRAY_56 = {16842755, 16842960, 16842961};
    /**
     * ARRAY_57 is ARRAY_56 without its middle value, so 16842961 moves from position 2 in ARRAY_56
     * to position 1 here.
     */
    public static final int[] ARRAY_57 = {16842755, 16842961};
    public static final int[] ARRAY_58 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] ARRAY_59 = {16843173, 16844052};
    public static final int[] ARRAY_60 = {2130968633, 2130968705, 2130968727, 2130968925, 2130968946, 2130969213, 2130969214, 2130969215, 2130969216, 2130969546, 2130969627, 2130969628, 2130969629, 2130969961};
    public static final int[] ARRAY_61 = {2130969385, 2130969386, 2130969387, 2130969548, 2130969550, 2130969551, 2130969553, 2130969555};
    public static final int[] ARRAY_62 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968950, 2130969151, 2130969503, 2130969505, 2130969934, 2130969936, 2130969938};
    public static final int[] ARRAY_63 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968950, 2130969151, 2130969503, 2130969505, 2130969936, 2130969938, 2130969963, 2130969964, 2130969965, 2130969966, 2130969967};
    public static final int[] ARRAY_64 = {2130968950, 2130969010, 2130969151, 2130969264, 2130969505, 2130969564, 2130969566, 2130969567, 2130969568, 2130969569, 2130969690, 2130969936};
    public static final int[] ARRAY_65 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968950, 2130969151, 2130969503, 2130969505, 2130969936, 2130969938, 2130969962, 2130969963, 2130969964, 2130969965, 2130969966};
    public static final int[] ARRAY_66 = {2130969151, 2130969505, 2130969506, 2130969507, 2130969536, 2130969538, 2130969539, 2130969940, 2130969941, 2130969942, 2130969955, 2130969956, 2130969957};
    public static final int[] ARRAY_67 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968690, 2130968691, 2130968692, 2130968765, 2130968906, 2130968907, 2130969167, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 2130969336, 2130969337, 2130969338, 2130969339, 2130969343, 2130969356, 2130969439, 2130969444, 2130969451, 2130969455};
    public static final int[] ARRAY_68 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968989, 2130968994, 2130969445, 2130969670};
    public static final int[] ARRAY_69 = {16842931, 16842996, 16842997, 16843137};
    public static final int[] ARRAY_70 = {2130969217, 2130969221, 2130969930};
    public static final int[] ARRAY_71 = {16843436, 16843437};
    public static final int[] ARRAY_72 = {2130968663, 2130968664, 2130968665, 2130968666, 2130968670};
    public static final int[] ARRAY_73 = {2130969388, 2130969389, 2130969390, 2130969391, 2130969392, 2130969393};
    public static final int[] ARRAY_74 = {16843296, 16843916, 2130969023, 2130969682, 2130969683, 2130969684, 2130969685};
    public static final int[] ARRAY_75 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968670, 2130968671, 2130968934, 2130969033, 2130969194, 2130969197, 2130969199, 2130969202, 2130969205, 2130969206, 2130969625, 2130969651, 2130969659, 2130969733, 2130969734, 2130969907};
    public static final int[] ARRAY_76 = {16842766, 2130968771, 2130969648, 2130969689};
    public static final int[] ARRAY_77 = {16843277, 2130968670, 2130968962, 2130968963, 2130968964, 2130968965, 2130969520, 2130969610, 2130969983, 2130969984, 2130969985};
    public static final int[] ARRAY_78 = {16843191, 16843192, 16843193, 16843194, 2130969235, 2130969247, 2130969248, 2130969255, 2130969256, 2130969261};
    public static final int[] ARRAY_79 = {16843237, 2130968748, 2130968773, 2130968775, 2130968776, 2130968777, 2130968778, 2130969625, 2130969651, 2130969659, 2130969723, 2130969733, 2130969734};
    public static final int[] ARRAY_80 = {16843015, 2130968733, 2130968735, 2130968737, 2130968738, 2130968743, 2130968764, 2130968780, 2130969054, 2130969061, 2130969948};
    public static final int[] ARRAY_81 = {2130969724, 2130969725};
    public static final int[] ARRAY_82 = {2130968990, 2130968992, 2130968993, 2130968995, 2130969273};
    public static final int[] ARRAY_83 = {2130968743, 2130969948};
    /**
     * ARRAY_84 holds only 2130969651 and 2130969659. Many other arrays, such as ARRAY_30 at 37 and
     * 38, ARRAY_50 at 13 and 14 and ARRAY_79 at 8 and 9, hold the same pair at other positions.
     */
    public static final int[] ARRAY_84 = {2130969651, 2130969659};
    public static final int[] ARRAY_85 = {2130969867, 2130969868, 2130969869, 2130969870, 2130969925, 2130969926, 2130969927};
    public static final int[] ARRAY_86 = {16843958, 16844159, 2130969361};
    public static final int[] ARRAY_87 = {16842804, 16844159, 2130969361};
    public static final int[] ARRAY_88 = {2130968670, 2130968816, 2130969265};
    public static final int[] ARRAY_89 = {2130969380, 2130969382, 2130969512, 2130969742, 2130969893};
    public static final int[] ARRAY_90 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int[] ARRAY_91 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968632, 2130968910, 2130969205, 2130969206, 2130969534, 2130969668, 2130969915};
    public static final int[] ARRAY_92 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969597, 2130969735};
    public static final int[] ARRAY_93 = {2130969457, 2130969458, 2130969459, 2130969460, 2130969461, 2130969462};
    public static final int[] ARRAY_94 = {2130968635, 2130968638, 2130969010, 2130969502, 2130969504, 2130969564, 2130969603, 2130969604, 2130969605, 2130969936};
    public static final int[] ARRAY_95 = {2130969537, 2130969540};
    public static final int[] ARRAY_96 = {2130968643, 2130968947, 2130969275, 2130969463, 2130969503, 2130969673};
    public static final int[] ARRAY_97 = {2130968966, 2130969276};
    public static final int[] ARRAY_98 = {2130969791, 2130969792, 2130969793};
    public static final int[] ARRAY_99 = {16843093, 16843097, 16843173, 2130969384, 2130969651};
    public static final int[] ARRAY_100 = {2130968614, 2130968670, 2130969033, 2130969233, 2130969234, 2130969239, 2130969240, 2130969244, 2130969245, 2130969246, 2130969258, 2130969259, 2130969260, 2130969261, 2130969270, 2130969446};
    public static final int[] ARRAY_101 = {2130969170, 2130969242, 2130969448, 2130969548, 2130969553, 2130969555, 2130969651, 2130969659};
    /**
     * ARRAY_102 is the array the ARRAY_102_INDEX_* constants address. Its 36 entries run from
     * 16842931 at 0 to 2130969916 at 35.
     */
    public static final int[] ARRAY_102 = {16842931, 16842964, 16842973, 16843039, 2130968711, 2130968992, 2130968993, 2130969021, 2130969033, 2130969170, 2130969234, 2130969236, 2130969238, 2130969239, 2130969240, 2130969241, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969257, 2130969259, 2130969261, 2130969262, 2130969446, 2130969651, 2130969659, 2130969736, 2130969737, 2130969738, 2130969739, 2130969916};
    public static final int[] ARRAY_103 = {2130968813, 2130969790};
    public static final int[] ARRAY_104 = {2130968651, 2130969006, 2130969007, 2130969008, 2130969360, 2130969435, 2130969443, 2130969508, 2130969518, 2130969542, 2130969626, 2130969704, 2130969705, 2130969706, 2130969707, 2130969708, 2130969917, 2130969918, 2130969919};
    public static final int[] ARRAY_105 = {16843126, 16843465, 2130969545};
    public static final int[] ARRAY_106 = {2130969720};
    public static final int[] ARRAY_107 = {16842972, 16843551, 2130969318, 2130969503, 2130969958};
    public static final int[] ARRAY_108 = {2130969416};
    public static final int[] ARRAY_109 = {2130969453, 2130969950};
    public static final int[] ARRAY_110 = {2130969547, 2130969554};
    public static final int[] ARRAY_111 = {16842948, 16842987, 16842993, 2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969277, 2130969624, 2130969695, 2130969710};
    public static final int[] ARRAY_112 = {2130969227};
    public static final int[] ARRAY_113 = {2130968700};
    public static final int[] ARRAY_114 = {16842804, 16843087, 16843088, 2130968670, 2130968967, 2130968969, 2130969033, 2130969148, 2130969179, 2130969512, 2130969733, 2130969734, 2130969891};
    public static final int[] ARRAY_115 = {16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968636, 2130968637, 2130968653, 2130968660, 2130968670, 2130968818, 2130968900, 2130968968, 2130969154, 2130969170, 2130969179, 2130969207, 2130969274, 2130969606, 2130969607, 2130969635, 2130969636, 2130969637, 2130969740, 2130969749, 2130969947, 2130969959};
    public static final int[] ARRAY_116 = {2130968929, 2130968930, 2130968931, 2130968932, 2130968933, 2130968935, 2130968936, 2130968937, 2130968938, 2130968939};
    public static final int[] ARRAY_117 = {2130968917, 2130968918, 2130968919, 2130968920, 2130968921, 2130968922, 2130968923, 2130969651, 2130969659, 2130969733, 2130969734};
    public static final int[] ARRAY_118 = {16843039, 16843040, 16843840, 2130968670, 2130968695, 2130968928, 2130969651, 2130969659};
    public static final int[] ARRAY_119 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130969168, 2130969169, 2130969268, 2130969269, 2130969454, 2130969864, 2130969865, 2130969866, 2130969871, 2130969872, 2130969873, 2130969877, 2130969878, 2130969879, 2130969880, 2130969881, 2130969885, 2130969886, 2130969887, 2130969921, 2130969922, 2130969923, 2130969928, 2130969929, 2130969930};
    public static final int[] ARRAY_120 = {2130969692, 2130969693, 2130969694};
    public static final int[] ARRAY_121 = {16843039, 2130968612, 2130968639, 2130968667, 2130968670, 2130968671, 2130969033, 2130969436, 2130969651, 2130969659};
    public static final int[] ARRAY_122 = {16842930, 16843126, 16843131, 16843362, 2130969581};
    public static final int[] ARRAY_123 = {16842960, 2130968908};
    /**
     * This array's six values match ARRAY_8's element for element, but changing one array does not
     * change the other.
     */
    public static final int[] ARRAY_124 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] ARRAY_125 = {16843161};
    public static final int[] ARRAY_126 = {2130968970};
    public static final int[] ARRAY_127 = {16843044, 16843045, 16843074, 2130969675, 2130969703, 2130969753, 2130969754, 2130969758, 2130969874, 2130969875, 2130969876, 2130969920, 2130969932, 2130969933};
    public static final int[] ARRAY_128 = {2130969948};
    public static final int[] ARRAY_129 = {16842754, 16842994, 16843087};
    public static final int[] ARRAY_130 = {2130969761, 2130969762, 2130969763, 2130969764, 2130969765, 2130969766, 2130969767, 2130969768, 2130969769, 2130969770, 2130969771, 2130969772, 2130969773, 2130969774, 2130969775, 2130969776, 2130969777, 2130969778, 2130969779, 2130969780, 2130969781, 2130969782, 2130969784, 2130969785, 2130969787, 2130969788, 2130969789};
    public static final int[] ARRAY_131 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969135, 2130969145, 2130969794, 2130969851};
    public static final int[] ARRAY_132 = {2130969846};
    /**
     * ARRAY_133 has 74 entries, which makes ARRAY_133_INDEX_73 its last valid position. Position
     * 62 holds 2130969651 and position 63 holds 2130969659, the two slots that have no constant.
     */
    public static final int[] ARRAY_133 = {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968716, 2130968717, 2130968718, 2130968719, 2130968720, 2130968721, 2130968722, 2130968723, 2130968724, 2130968725, 2130968726, 2130968940, 2130968941, 2130968942, 2130968943, 2130968944, 2130968945, 2130968948, 2130968949, 2130969041, 2130969042, 2130969043, 2130969044, 2130969045, 2130969046, 2130969047, 2130969048, 2130969055, 2130969056, 2130969057, 2130969058, 2130969059, 2130969060, 2130969062, 2130969063, 2130969066, 2130969172, 2130969173, 2130969174, 2130969175, 2130969185, 2130969186, 2130969187, 2130969188, 2130969559, 2130969560, 2130969561, 2130969562, 2130969563, 2130969574, 2130969575, 2130969576, 2130969594, 2130969595, 2130969596, 2130969651, 2130969659, 2130969712, 2130969713, 2130969714, 2130969715, 2130969716, 2130969717, 2130969718, 2130969746, 2130969747, 2130969748};
    public static final int[] ARRAY_134 = {16842804, 2130969049, 2130969050};
    public static final int[] ARRAY_135 = {16842927, 16843072, 2130968734, 2130968826, 2130968827, 2130968911, 2130968912, 2130968913, 2130968914, 2130968915, 2130968916, 2130969379, 2130969381, 2130969437, 2130969446, 2130969510, 2130969511, 2130969581, 2130969741, 2130969743, 2130969744, 2130969892, 2130969896, 2130969897, 2130969898, 2130969899, 2130969900, 2130969901, 2130969903, 2130969904};
    public static final int[] ARRAY_136 = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968670, 2130969671};
    public static final int[] ARRAY_137 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130969934};
    public static final int[] ARRAY_138 = {16842960, 2130968659, 2130968904, 2130968905, 2130969027, 2130969276, 2130969500, 2130969564, 2130969711, 2130969935, 2130969937};
    public static final int[] ARRAY_139 = {2130968908, 2130969619, 2130969620, 2130969621, 2130969622};
    public static final int[] ARRAY_140 = {16842752, 16842970, 2130969549, 2130969552, 2130969862};
    public static final int[] ARRAY_141 = {16842964, 2130968670, 2130968671};
    public static final int[] ARRAY_142 = {16842948};
    /**
     * ARRAY_143 holds three values, and none of its positions has an index constant.
     */
    public static final int[] ARRAY_143 = {16842960, 16842994, 16842995};
}
