/*
 * Holds lookup tables of attribute ids. Each STYLEABLE_n array lists ids in a fixed order, and
 * each STYLEABLE_n_INDEX_i constant is slot i of array n, so a reader pairs an array with its own
 * index constants and reads STYLEABLE_n[STYLEABLE_n_INDEX_i]. The class has no methods and no
 * mutable fields of its own. The int constants are compile-time constants, while the arrays are
 * created once by the static initializer when the class is first initialized. The same id can sit
 * at different slots in different arrays, so an index constant only has meaning against the array
 * named in its prefix.
 */
package unnamed;

/**
 * Attribute id arrays ({@code STYLEABLE_n}) and the position of an attribute
 * within its array ({@code STYLEABLE_n_INDEX_i}).
 */
public final class ResourceIds {
    /**
     * A static final int with a literal initializer is a compile-time constant, so javac copies
     * its value into every class that reads it. After a value here changes, callers compiled
     * earlier keep the old number until they are recompiled, and reading these constants does not
     * start class initialization. Slots 3 to 7 of STYLEABLE_24 hold 2130968677, 2130968704,
     * 2130968705, 2130968706 and 2130968707, so STYLEABLE_24[7] is 2130968707.
     */
    public static final int STYLEABLE_24_INDEX_7 = 7;
    /**
     * Each index constant equals the number after INDEX_ in its own name, which is what lets a
     * reader trust the name. STYLEABLE_29 has 42 entries, slots 0 to 41. Slot 31 holds 2130968840,
     * the last of the run 2130968834 to 2130968840 that fills slots 25 to 31.
     */
    public static final int STYLEABLE_29_INDEX_31 = 31;
    /**
     * STYLEABLE_35 is the two-element array {2130969314, 2130969315}. This constant and
     * STYLEABLE_35_INDEX_1 cover both slots, so a read with either stays in bounds.
     */
    public static final int STYLEABLE_35_INDEX_0 = 0;
    /**
     * STYLEABLE_73 has seven entries, and constants 0 to 6 for it are declared in this class, one
     * per slot. Slot 2 holds 2130969059, the first id after the two smaller ids 16843296 and
     * 16843916.
     */
    public static final int STYLEABLE_73_INDEX_2 = 2;
    /**
     * STYLEABLE_128 is {16842754, 16842994, 16843087}, and INDEX_0, INDEX_1 and INDEX_2 give all
     * three slots a name. Several index constants share the value 0 (this one,
     * STYLEABLE_35_INDEX_0, STYLEABLE_78_INDEX_0 and more), yet they are not interchangeable.
     * Index 0 picks 16842754 here but 2130969314 in STYLEABLE_35.
     */
    public static final int STYLEABLE_128_INDEX_0 = 0;
    public static final int STYLEABLE_132_INDEX_4 = 4;
    /**
     * STYLEABLE_132 has 74 entries, slots 0 to 73. Slot 56 holds 2130969617, the first of the
     * three consecutive ids 2130969617 to 2130969619 at slots 56 to 58.
     */
    public static final int STYLEABLE_132_INDEX_56 = 56;
    /**
     * STYLEABLE_24[8] is 2130968708. Slot 9 then jumps to 2130968710, so from that slot on an id
     * can no longer be worked out from its slot by simple offset.
     */
    public static final int STYLEABLE_24_INDEX_8 = 8;
    public static final int STYLEABLE_29_INDEX_32 = 32;
    public static final int STYLEABLE_35_INDEX_1 = 1;
    public static final int STYLEABLE_73_INDEX_3 = 3;
    /**
     * The id at slot 0 of STYLEABLE_78, 16843237, also appears at STYLEABLE_29[6] and
     * STYLEABLE_74[5]. That is why each array carries its own set of index constants rather than
     * one shared slot number per id.
     */
    public static final int STYLEABLE_78_INDEX_0 = 0;
    /**
     * STYLEABLE_112 holds the single id 2130968709, so 0 is its only in-range position. Any other
     * index throws ArrayIndexOutOfBoundsException.
     */
    public static final int STYLEABLE_112_INDEX_0 = 0;
    public static final int STYLEABLE_128_INDEX_1 = 1;
    public static final int STYLEABLE_132_INDEX_5 = 5;
    public static final int STYLEABLE_132_INDEX_57 = 57;
    public static final int STYLEABLE_24_INDEX_9 = 9;
    public static final int STYLEABLE_29_INDEX_33 = 33;
    public static final int STYLEABLE_73_INDEX_4 = 4;
    public static final int STYLEABLE_78_INDEX_1 = 1;
    public static final int STYLEABLE_128_INDEX_2 = 2;
    public static final int STYLEABLE_132_INDEX_6 = 6;
    public static final int STYLEABLE_132_INDEX_58 = 58;
    public static final int STYLEABLE_24_INDEX_10 = 10;
    public static final int STYLEABLE_29_INDEX_34 = 34;
    public static final int STYLEABLE_73_INDEX_5 = 5;
    public static final int STYLEABLE_78_INDEX_2 = 2;
    public static final int STYLEABLE_132_INDEX_7 = 7;
    public static final int STYLEABLE_132_INDEX_59 = 59;
    public static final int STYLEABLE_24_INDEX_11 = 11;
    public static final int STYLEABLE_29_INDEX_35 = 35;
    public static final int STYLEABLE_73_INDEX_6 = 6;
    public static final int STYLEABLE_78_INDEX_3 = 3;
    /**
     * STYLEABLE_129 has 27 entries, and a constant for each slot 0 to 26 is declared in this
     * class. Slot 0 holds 2130969859. Its ids climb by one from 2130969859 to 2130969880, then
     * skip 2130969881 and 2130969884. From slot 22 on, a slot therefore no longer equals its id
     * minus 2130969859: slot 22 holds 2130969882.
     */
    public static final int STYLEABLE_129_INDEX_0 = 0;
    public static final int STYLEABLE_132_INDEX_8 = 8;
    public static final int STYLEABLE_132_INDEX_60 = 60;
    public static final int STYLEABLE_24_INDEX_12 = 12;
    public static final int STYLEABLE_29_INDEX_36 = 36;
    public static final int STYLEABLE_78_INDEX_4 = 4;
    public static final int STYLEABLE_115_INDEX_0 = 0;
    public static final int STYLEABLE_129_INDEX_1 = 1;
    public static final int STYLEABLE_132_INDEX_9 = 9;
    public static final int STYLEABLE_132_INDEX_61 = 61;
    /**
     * STYLEABLE_20 has 27 entries, and every slot 0 to 26 has an INDEX constant in this class.
     * Slot 0 holds 2130968656.
     */
    public static final int STYLEABLE_20_INDEX_0 = 0;
    public static final int STYLEABLE_24_INDEX_13 = 13;
    public static final int STYLEABLE_29_INDEX_37 = 37;
    public static final int STYLEABLE_74_INDEX_0 = 0;
    public static final int STYLEABLE_78_INDEX_5 = 5;
    public static final int STYLEABLE_115_INDEX_1 = 1;
    public static final int STYLEABLE_129_INDEX_2 = 2;
    public static final int STYLEABLE_132_INDEX_10 = 10;
    /**
     * STYLEABLE_132[64] is 2130969809, the start of the seven ids 2130969809 to 2130969815 at
     * slots 64 to 70.
     */
    public static final int STYLEABLE_132_INDEX_64 = 64;
    public static final int STYLEABLE_20_INDEX_1 = 1;
    public static final int STYLEABLE_24_INDEX_14 = 14;
    public static final int STYLEABLE_29_INDEX_39 = 39;
    public static final int STYLEABLE_74_INDEX_1 = 1;
    public static final int STYLEABLE_78_INDEX_6 = 6;
    /**
     * The id 16842964 appears at STYLEABLE_101[1], STYLEABLE_11[0] and STYLEABLE_74[0]. With this
     * constant at 1, STYLEABLE_101[STYLEABLE_101_INDEX_1] returns that id. The same value 1 used
     * against STYLEABLE_11 would return 16843919 instead.
     */
    public static final int STYLEABLE_101_INDEX_1 = 1;
    public static final int STYLEABLE_115_INDEX_2 = 2;
    public static final int STYLEABLE_129_INDEX_3 = 3;
    public static final int STYLEABLE_132_INDEX_11 = 11;
    public static final int STYLEABLE_132_INDEX_65 = 65;
    public static final int STYLEABLE_20_INDEX_2 = 2;
    public static final int STYLEABLE_24_INDEX_15 = 15;
    public static final int STYLEABLE_29_INDEX_40 = 40;
    public static final int STYLEABLE_74_INDEX_2 = 2;
    public static final int STYLEABLE_78_INDEX_7 = 7;
    public static final int STYLEABLE_101_INDEX_2 = 2;
    public static final int STYLEABLE_115_INDEX_3 = 3;
    public static final int STYLEABLE_129_INDEX_4 = 4;
    public static final int STYLEABLE_132_INDEX_12 = 12;
    public static final int STYLEABLE_132_INDEX_66 = 66;
    public static final int STYLEABLE_20_INDEX_3 = 3;
    public static final int STYLEABLE_24_INDEX_16 = 16;
    public static final int STYLEABLE_29_INDEX_41 = 41;
    public static final int STYLEABLE_74_INDEX_3 = 3;
    /**
     * STYLEABLE_78 has 13 entries, slots 0 to 12. Slot 11 holds 2130969829 and slot 12 holds
     * 2130969830.
     */
    public static final int STYLEABLE_78_INDEX_11 = 11;
    public static final int STYLEABLE_101_INDEX_3 = 3;
    public static final int STYLEABLE_115_INDEX_4 = 4;
    public static final int STYLEABLE_129_INDEX_5 = 5;
    public static final int STYLEABLE_132_INDEX_13 = 13;
    public static final int STYLEABLE_132_INDEX_67 = 67;
    public static final int STYLEABLE_20_INDEX_4 = 4;
    public static final int STYLEABLE_24_INDEX_17 = 17;
    public static final int STYLEABLE_74_INDEX_4 = 4;
    public static final int STYLEABLE_78_INDEX_12 = 12;
    public static final int STYLEABLE_101_INDEX_4 = 4;
    public static final int STYLEABLE_115_INDEX_5 = 5;
    public static final int STYLEABLE_129_INDEX_6 = 6;
    public static final int STYLEABLE_132_INDEX_14 = 14;
    public static final int STYLEABLE_132_INDEX_68 = 68;
    public static final int STYLEABLE_20_INDEX_5 = 5;
    public static final int STYLEABLE_24_INDEX_18 = 18;
    /**
     * STYLEABLE_30 has seven entries, and constants INDEX_0 to INDEX_6 for it are declared, so
     * every slot has a name. Slot 0 holds 2130968785.
     */
    public static final int STYLEABLE_30_INDEX_0 = 0;
    public static final int STYLEABLE_74_INDEX_5 = 5;
    public static final int STYLEABLE_101_INDEX_5 = 5;
    public static final int STYLEABLE_115_INDEX_6 = 6;
    public static final int STYLEABLE_129_INDEX_7 = 7;
    public static final int STYLEABLE_132_INDEX_15 = 15;
    public static final int STYLEABLE_132_INDEX_69 = 69;
    public static final int STYLEABLE_20_INDEX_6 = 6;
    public static final int STYLEABLE_24_INDEX_19 = 19;
    public static final int STYLEABLE_30_INDEX_1 = 1;
    public static final int STYLEABLE_74_INDEX_6 = 6;
    /**
     * STYLEABLE_79 starts with the same two ids as STYLEABLE_37, 16843015 and 2130968747, so slots
     * 0 and 1 agree between those arrays. They diverge at slot 2, where STYLEABLE_79 holds
     * 2130968749 and STYLEABLE_37 holds 2130968757.
     */
    public static final int STYLEABLE_79_INDEX_0 = 0;
    public static final int STYLEABLE_101_INDEX_6 = 6;
    public static final int STYLEABLE_115_INDEX_7 = 7;
    public static final int STYLEABLE_129_INDEX_8 = 8;
    public static final int STYLEABLE_132_INDEX_16 = 16;
    public static final int STYLEABLE_132_INDEX_70 = 70;
    public static final int STYLEABLE_20_INDEX_7 = 7;
    public static final int STYLEABLE_24_INDEX_20 = 20;
    public static final int STYLEABLE_30_INDEX_2 = 2;
    public static final int STYLEABLE_74_INDEX_7 = 7;
    public static final int STYLEABLE_79_INDEX_1 = 1;
    public static final int STYLEABLE_101_INDEX_7 = 7;
    public static final int STYLEABLE_115_INDEX_8 = 8;
    public static final int STYLEABLE_129_INDEX_9 = 9;
    public static final int STYLEABLE_132_INDEX_17 = 17;
    public static final int STYLEABLE_132_INDEX_71 = 71;
    public static final int STYLEABLE_20_INDEX_8 = 8;
    public static final int STYLEABLE_24_INDEX_21 = 21;
    public static final int STYLEABLE_30_INDEX_3 = 3;
    public static final int STYLEABLE_74_INDEX_8 = 8;
    public static final int STYLEABLE_79_INDEX_2 = 2;
    public static final int STYLEABLE_101_INDEX_8 = 8;
    public static final int STYLEABLE_115_INDEX_9 = 9;
    public static final int STYLEABLE_129_INDEX_10 = 10;
    public static final int STYLEABLE_132_INDEX_18 = 18;
    public static final int STYLEABLE_132_INDEX_72 = 72;
    public static final int STYLEABLE_20_INDEX_9 = 9;
    public static final int STYLEABLE_24_INDEX_23 = 23;
    /**
     * STYLEABLE_30[4] is 2130969711. The same id is at STYLEABLE_75[2], so STYLEABLE_30_INDEX_4
     * and STYLEABLE_75_INDEX_2 name one id through two different arrays.
     */
    public static final int STYLEABLE_30_INDEX_4 = 4;
    /**
     * STYLEABLE_48 is {2130968702, 2130968703} and STYLEABLE_50 is {2130968702}. Both INDEX_0
     * constants are 0 and both read 2130968702, but only STYLEABLE_48 has a slot 1.
     */
    public static final int STYLEABLE_48_INDEX_0 = 0;
    public static final int STYLEABLE_74_INDEX_9 = 9;
    public static final int STYLEABLE_79_INDEX_3 = 3;
    public static final int STYLEABLE_101_INDEX_9 = 9;
    public static final int STYLEABLE_129_INDEX_11 = 11;
    public static final int STYLEABLE_132_INDEX_19 = 19;
    /**
     * STYLEABLE_132[73] is 2130969844, the last element. 73 is the highest index that stays in
     * range for this 74-entry array.
     */
    public static final int STYLEABLE_132_INDEX_73 = 73;
    public static final int STYLEABLE_20_INDEX_10 = 10;
    public static final int STYLEABLE_30_INDEX_5 = 5;
    public static final int STYLEABLE_48_INDEX_1 = 1;
    public static final int STYLEABLE_74_INDEX_10 = 10;
    public static final int STYLEABLE_79_INDEX_4 = 4;
    public static final int STYLEABLE_101_INDEX_10 = 10;
    /**
     * STYLEABLE_116 has eleven entries. Slot 0 holds 2130968933, the first of the seven
     * consecutive ids 2130968933 to 2130968939 at slots 0 to 6.
     */
    public static final int STYLEABLE_116_INDEX_0 = 0;
    public static final int STYLEABLE_129_INDEX_12 = 12;
    public static final int STYLEABLE_132_INDEX_20 = 20;
    public static final int STYLEABLE_20_INDEX_11 = 11;
    public static final int STYLEABLE_30_INDEX_6 = 6;
    public static final int STYLEABLE_74_INDEX_11 = 11;
    public static final int STYLEABLE_79_INDEX_6 = 6;
    public static final int STYLEABLE_101_INDEX_11 = 11;
    public static final int STYLEABLE_116_INDEX_1 = 1;
    public static final int STYLEABLE_129_INDEX_13 = 13;
    public static final int STYLEABLE_132_INDEX_21 = 21;
    /**
     * STYLEABLE_133 is {16842804, 2130969085, 2130969086}. Its slot 0 id, 16842804, also opens
     * STYLEABLE_18, STYLEABLE_29, STYLEABLE_86, STYLEABLE_113, STYLEABLE_114 and STYLEABLE_135.
     */
    public static final int STYLEABLE_133_INDEX_0 = 0;
    public static final int STYLEABLE_20_INDEX_12 = 12;
    public static final int STYLEABLE_74_INDEX_12 = 12;
    public static final int STYLEABLE_79_INDEX_7 = 7;
    public static final int STYLEABLE_101_INDEX_12 = 12;
    public static final int STYLEABLE_116_INDEX_2 = 2;
    public static final int STYLEABLE_129_INDEX_14 = 14;
    public static final int STYLEABLE_132_INDEX_22 = 22;
    public static final int STYLEABLE_133_INDEX_1 = 1;
    public static final int STYLEABLE_20_INDEX_13 = 13;
    /**
     * STYLEABLE_27 has 13 entries: 16843071 and 16843072 at slots 0 and 1, then 2130968759 at slot
     * 2. Slot 3, read through this constant, is 2130968760.
     */
    public static final int STYLEABLE_27_INDEX_3 = 3;
    public static final int STYLEABLE_50_INDEX_0 = 0;
    public static final int STYLEABLE_74_INDEX_13 = 13;
    public static final int STYLEABLE_79_INDEX_8 = 8;
    public static final int STYLEABLE_101_INDEX_13 = 13;
    public static final int STYLEABLE_116_INDEX_3 = 3;
    public static final int STYLEABLE_129_INDEX_15 = 15;
    public static final int STYLEABLE_132_INDEX_23 = 23;
    public static final int STYLEABLE_133_INDEX_2 = 2;
    public static final int STYLEABLE_20_INDEX_14 = 14;
    /**
     * STYLEABLE_32 is {2130968830, 2130968833}, so this constant reads 2130968830 and
     * STYLEABLE_32_INDEX_1 reads 2130968833.
     */
    public static final int STYLEABLE_32_INDEX_0 = 0;
    public static final int STYLEABLE_74_INDEX_14 = 14;
    public static final int STYLEABLE_79_INDEX_9 = 9;
    public static final int STYLEABLE_101_INDEX_14 = 14;
    public static final int STYLEABLE_116_INDEX_4 = 4;
    public static final int STYLEABLE_129_INDEX_16 = 16;
    public static final int STYLEABLE_132_INDEX_24 = 24;
    public static final int STYLEABLE_20_INDEX_15 = 15;
    public static final int STYLEABLE_32_INDEX_1 = 1;
    public static final int STYLEABLE_51_INDEX_0 = 0;
    public static final int STYLEABLE_74_INDEX_15 = 15;
    public static final int STYLEABLE_79_INDEX_10 = 10;
    public static final int STYLEABLE_101_INDEX_15 = 15;
    public static final int STYLEABLE_116_INDEX_5 = 5;
    public static final int STYLEABLE_129_INDEX_17 = 17;
    public static final int STYLEABLE_132_INDEX_25 = 25;
    public static final int STYLEABLE_20_INDEX_16 = 16;
    /**
     * STYLEABLE_29_INDEX_0 reads 16842804. STYLEABLE_29 puts its seven smaller ids (16842804 to
     * 16843237) in slots 0 to 6 and its larger ids from slot 7 on, in ascending order throughout.
     */
    public static final int STYLEABLE_29_INDEX_0 = 0;
    public static final int STYLEABLE_51_INDEX_1 = 1;
    public static final int STYLEABLE_74_INDEX_16 = 16;
    public static final int STYLEABLE_101_INDEX_16 = 16;
    public static final int STYLEABLE_116_INDEX_6 = 6;
    public static final int STYLEABLE_129_INDEX_18 = 18;
    public static final int STYLEABLE_132_INDEX_26 = 26;
    public static final int STYLEABLE_20_INDEX_17 = 17;
    public static final int STYLEABLE_29_INDEX_1 = 1;
    public static final int STYLEABLE_33_INDEX_0 = 0;
    /**
     * STYLEABLE_74[19] is 2130969829, the same id as STYLEABLE_78[11] and STYLEABLE_116[9]. Three
     * different index values (19, 11 and 9) locate one id, depending on the array.
     */
    public static final int STYLEABLE_74_INDEX_19 = 19;
    public static final int STYLEABLE_101_INDEX_17 = 17;
    /**
     * STYLEABLE_116[9] is 2130969829 and STYLEABLE_116[10] is 2130969830. That pair follows
     * 2130969714 and 2130969722 at slots 7 and 8.
     */
    public static final int STYLEABLE_116_INDEX_9 = 9;
    public static final int STYLEABLE_129_INDEX_19 = 19;
    public static final int STYLEABLE_132_INDEX_27 = 27;
    public static final int STYLEABLE_20_INDEX_18 = 18;
    public static final int STYLEABLE_29_INDEX_3 = 3;
    public static final int STYLEABLE_33_INDEX_1 = 1;
    public static final int STYLEABLE_74_INDEX_20 = 20;
    public static final int STYLEABLE_101_INDEX_18 = 18;
    public static final int STYLEABLE_116_INDEX_10 = 10;
    public static final int STYLEABLE_129_INDEX_20 = 20;
    public static final int STYLEABLE_132_INDEX_28 = 28;
    public static final int STYLEABLE_20_INDEX_19 = 19;
    public static final int STYLEABLE_29_INDEX_4 = 4;
    public static final int STYLEABLE_33_INDEX_2 = 2;
    /**
     * STYLEABLE_74 has 22 entries, so 21 is its last slot, holding 2130970004. Any larger index
     * throws ArrayIndexOutOfBoundsException.
     */
    public static final int STYLEABLE_74_INDEX_21 = 21;
    /**
     * STYLEABLE_82 is {2130968757, 2130970046}. Its slot 1 id, 2130970046, is also
     * STYLEABLE_79[10] and the only entry of STYLEABLE_127.
     */
    public static final int STYLEABLE_82_INDEX_0 = 0;
    public static final int STYLEABLE_101_INDEX_19 = 19;
    public static final int STYLEABLE_129_INDEX_21 = 21;
    public static final int STYLEABLE_132_INDEX_29 = 29;
    public static final int STYLEABLE_20_INDEX_20 = 20;
    public static final int STYLEABLE_29_INDEX_5 = 5;
    public static final int STYLEABLE_54_INDEX_0 = 0;
    public static final int STYLEABLE_82_INDEX_1 = 1;
    public static final int STYLEABLE_101_INDEX_20 = 20;
    /**
     * STYLEABLE_117 opens with the same three ids as STYLEABLE_24 (16843039, 16843040, 16843840),
     * so for slots 0 to 2 the two arrays' constants agree. Slot 2 here is 16843840.
     */
    public static final int STYLEABLE_117_INDEX_2 = 2;
    public static final int STYLEABLE_129_INDEX_22 = 22;
    public static final int STYLEABLE_132_INDEX_30 = 30;
    public static final int STYLEABLE_20_INDEX_21 = 21;
    public static final int STYLEABLE_29_INDEX_6 = 6;
    public static final int STYLEABLE_34_INDEX_0 = 0;
    public static final int STYLEABLE_54_INDEX_1 = 1;
    /**
     * STYLEABLE_75 is {16842766, 2130968784, 2130969711, 2130969781}. Slot 0 is 16842766, which is
     * also the first id of STYLEABLE_132.
     */
    public static final int STYLEABLE_75_INDEX_0 = 0;
    public static final int STYLEABLE_101_INDEX_21 = 21;
    public static final int STYLEABLE_117_INDEX_3 = 3;
    public static final int STYLEABLE_129_INDEX_23 = 23;
    public static final int STYLEABLE_132_INDEX_31 = 31;
    public static final int STYLEABLE_20_INDEX_22 = 22;
    public static final int STYLEABLE_29_INDEX_7 = 7;
    public static final int STYLEABLE_34_INDEX_1 = 1;
    public static final int STYLEABLE_54_INDEX_2 = 2;
    public static final int STYLEABLE_75_INDEX_1 = 1;
    /**
     * STYLEABLE_83 is exactly {2130969714, 2130969722}. That pair also appears side by side in
     * larger arrays, such as STYLEABLE_74 at slots 17 and 18 and STYLEABLE_101 at slots 29 and 30.
     */
    public static final int STYLEABLE_83_INDEX_0 = 0;
    public static final int STYLEABLE_101_INDEX_22 = 22;
    public static final int STYLEABLE_117_INDEX_4 = 4;
    public static final int STYLEABLE_129_INDEX_24 = 24;
    public static final int STYLEABLE_132_INDEX_32 = 32;
    public static final int STYLEABLE_20_INDEX_23 = 23;
    public static final int STYLEABLE_29_INDEX_8 = 8;
    public static final int STYLEABLE_34_INDEX_2 = 2;
    public static final int STYLEABLE_75_INDEX_2 = 2;
    public static final int STYLEABLE_83_INDEX_1 = 1;
    public static final int STYLEABLE_101_INDEX_23 = 23;
    public static final int STYLEABLE_117_INDEX_5 = 5;
    public static final int STYLEABLE_129_INDEX_25 = 25;
    public static final int STYLEABLE_132_INDEX_33 = 33;
    public static final int STYLEABLE_20_INDEX_24 = 24;
    public static final int STYLEABLE_29_INDEX_9 = 9;
    public static final int STYLEABLE_34_INDEX_3 = 3;
    public static final int STYLEABLE_75_INDEX_3 = 3;
    public static final int STYLEABLE_101_INDEX_24 = 24;
    public static final int STYLEABLE_117_INDEX_6 = 6;
    /**
     * STYLEABLE_129[26] is 2130969887, the last of its 27 entries.
     */
    public static final int STYLEABLE_129_INDEX_26 = 26;
    public static final int STYLEABLE_132_INDEX_34 = 34;
    public static final int STYLEABLE_20_INDEX_25 = 25;
    public static final int STYLEABLE_29_INDEX_10 = 10;
    public static final int STYLEABLE_34_INDEX_4 = 4;
    public static final int STYLEABLE_101_INDEX_25 = 25;
    public static final int STYLEABLE_132_INDEX_35 = 35;
    public static final int STYLEABLE_20_INDEX_26 = 26;
    public static final int STYLEABLE_29_INDEX_11 = 11;
    public static final int STYLEABLE_34_INDEX_5 = 5;
    /**
     * STYLEABLE_76 has eleven entries. Slot 1 holds 2130968677, an id that also sits at
     * STYLEABLE_74[6] and STYLEABLE_24[3].
     */
    public static final int STYLEABLE_76_INDEX_1 = 1;
    public static final int STYLEABLE_85_INDEX_0 = 0;
    public static final int STYLEABLE_101_INDEX_26 = 26;
    /**
     * STYLEABLE_130 has 16 entries: twelve smaller ids in slots 0 to 11, followed by four larger
     * ones. Slot 0 holds 16842901.
     */
    public static final int STYLEABLE_130_INDEX_0 = 0;
    public static final int STYLEABLE_132_INDEX_36 = 36;
    public static final int STYLEABLE_29_INDEX_12 = 12;
    public static final int STYLEABLE_34_INDEX_6 = 6;
    public static final int STYLEABLE_76_INDEX_2 = 2;
    public static final int STYLEABLE_85_INDEX_1 = 1;
    public static final int STYLEABLE_101_INDEX_27 = 27;
    public static final int STYLEABLE_130_INDEX_1 = 1;
    public static final int STYLEABLE_132_INDEX_37 = 37;
    public static final int STYLEABLE_21_INDEX_1 = 1;
    public static final int STYLEABLE_29_INDEX_13 = 13;
    public static final int STYLEABLE_34_INDEX_7 = 7;
    public static final int STYLEABLE_76_INDEX_3 = 3;
    public static final int STYLEABLE_85_INDEX_2 = 2;
    public static final int STYLEABLE_101_INDEX_28 = 28;
    /**
     * STYLEABLE_120 has ten entries. Slot 0 is 16843039 and slot 6 is 2130969069.
     */
    public static final int STYLEABLE_120_INDEX_0 = 0;
    public static final int STYLEABLE_130_INDEX_2 = 2;
    public static final int STYLEABLE_132_INDEX_38 = 38;
    public static final int STYLEABLE_21_INDEX_2 = 2;
    public static final int STYLEABLE_29_INDEX_14 = 14;
    public static final int STYLEABLE_34_INDEX_8 = 8;
    public static final int STYLEABLE_76_INDEX_4 = 4;
    /**
     * STYLEABLE_101 has 36 entries, slots 0 to 35. Slot 31 holds 2130969832, the first of the four
     * consecutive ids 2130969832 to 2130969835 at slots 31 to 34, which come before 2130970013 at
     * slot 35.
     */
    public static final int STYLEABLE_101_INDEX_31 = 31;
    public static final int STYLEABLE_120_INDEX_1 = 1;
    public static final int STYLEABLE_130_INDEX_3 = 3;
    public static final int STYLEABLE_132_INDEX_39 = 39;
    public static final int STYLEABLE_21_INDEX_3 = 3;
    public static final int STYLEABLE_29_INDEX_15 = 15;
    public static final int STYLEABLE_34_INDEX_9 = 9;
    public static final int STYLEABLE_76_INDEX_5 = 5;
    public static final int STYLEABLE_86_INDEX_0 = 0;
    public static final int STYLEABLE_101_INDEX_32 = 32;
    public static final int STYLEABLE_120_INDEX_2 = 2;
    public static final int STYLEABLE_130_INDEX_4 = 4;
    public static final int STYLEABLE_132_INDEX_40 = 40;
    /**
     * STYLEABLE_11 has nine entries, and constants INDEX_0 to INDEX_8 name all of them. Slot 0 is
     * 16842964 and slot 3 is 2130969069, an id also found at STYLEABLE_74[9] and STYLEABLE_1[12].
     */
    public static final int STYLEABLE_11_INDEX_0 = 0;
    public static final int STYLEABLE_21_INDEX_4 = 4;
    public static final int STYLEABLE_29_INDEX_16 = 16;
    public static final int STYLEABLE_34_INDEX_10 = 10;
    public static final int STYLEABLE_76_INDEX_7 = 7;
    public static final int STYLEABLE_86_INDEX_1 = 1;
    public static final int STYLEABLE_101_INDEX_33 = 33;
    public static final int STYLEABLE_120_INDEX_3 = 3;
    public static final int STYLEABLE_130_INDEX_5 = 5;
    public static final int STYLEABLE_132_INDEX_41 = 41;
    public static final int STYLEABLE_11_INDEX_1 = 1;
    public static final int STYLEABLE_21_INDEX_5 = 5;
    public static final int STYLEABLE_29_INDEX_17 = 17;
    public static final int STYLEABLE_34_INDEX_11 = 11;
    public static final int STYLEABLE_76_INDEX_8 = 8;
    public static final int STYLEABLE_86_INDEX_2 = 2;
    public static final int STYLEABLE_101_INDEX_34 = 34;
    public static final int STYLEABLE_120_INDEX_4 = 4;
    public static final int STYLEABLE_130_INDEX_6 = 6;
    public static final int STYLEABLE_132_INDEX_42 = 42;
    public static final int STYLEABLE_11_INDEX_2 = 2;
    public static final int STYLEABLE_21_INDEX_6 = 6;
    public static final int STYLEABLE_29_INDEX_18 = 18;
    public static final int STYLEABLE_34_INDEX_12 = 12;
    public static final int STYLEABLE_76_INDEX_9 = 9;
    /**
     * Slot 35 is the last of STYLEABLE_101's 36 entries and holds 2130970013.
     */
    public static final int STYLEABLE_101_INDEX_35 = 35;
    public static final int STYLEABLE_120_INDEX_5 = 5;
    public static final int STYLEABLE_130_INDEX_7 = 7;
    public static final int STYLEABLE_132_INDEX_43 = 43;
    public static final int STYLEABLE_11_INDEX_3 = 3;
    public static final int STYLEABLE_21_INDEX_7 = 7;
    public static final int STYLEABLE_29_INDEX_19 = 19;
    public static final int STYLEABLE_34_INDEX_13 = 13;
    public static final int STYLEABLE_76_INDEX_10 = 10;
    public static final int STYLEABLE_120_INDEX_6 = 6;
    public static final int STYLEABLE_130_INDEX_8 = 8;
    public static final int STYLEABLE_132_INDEX_44 = 44;
    public static final int STYLEABLE_11_INDEX_4 = 4;
    public static final int STYLEABLE_21_INDEX_8 = 8;
    public static final int STYLEABLE_29_INDEX_20 = 20;
    public static final int STYLEABLE_34_INDEX_14 = 14;
    /**
     * STYLEABLE_88 has five entries, and constants INDEX_0 to INDEX_4 name all of them. Slot 0
     * holds 2130969412.
     */
    public static final int STYLEABLE_88_INDEX_0 = 0;
    public static final int STYLEABLE_120_INDEX_7 = 7;
    public static final int STYLEABLE_130_INDEX_9 = 9;
    public static final int STYLEABLE_132_INDEX_45 = 45;
    public static final int STYLEABLE_11_INDEX_5 = 5;
    public static final int STYLEABLE_29_INDEX_21 = 21;
    public static final int STYLEABLE_34_INDEX_15 = 15;
    /**
     * STYLEABLE_77 begins with 16843191 to 16843194, the same four ids STYLEABLE_74 holds at slots
     * 1 to 4. STYLEABLE_77_INDEX_0 (value 0) and STYLEABLE_74_INDEX_1 (value 1) therefore read the
     * same id from different arrays.
     */
    public static final int STYLEABLE_77_INDEX_0 = 0;
    public static final int STYLEABLE_88_INDEX_1 = 1;
    public static final int STYLEABLE_120_INDEX_8 = 8;
    public static final int STYLEABLE_130_INDEX_10 = 10;
    public static final int STYLEABLE_132_INDEX_46 = 46;
    public static final int STYLEABLE_11_INDEX_6 = 6;
    public static final int STYLEABLE_29_INDEX_22 = 22;
    public static final int STYLEABLE_34_INDEX_16 = 16;
    public static final int STYLEABLE_77_INDEX_1 = 1;
    public static final int STYLEABLE_88_INDEX_2 = 2;
    public static final int STYLEABLE_120_INDEX_9 = 9;
    /**
     * STYLEABLE_130[12] is 2130969177, the first of its four larger ids.
     */
    public static final int STYLEABLE_130_INDEX_12 = 12;
    public static final int STYLEABLE_132_INDEX_47 = 47;
    public static final int STYLEABLE_11_INDEX_7 = 7;
    public static final int STYLEABLE_29_INDEX_23 = 23;
    public static final int STYLEABLE_34_INDEX_17 = 17;
    /**
     * STYLEABLE_69 is {2130969245, 2130969249}, so slot 0 holds 2130969245.
     */
    public static final int STYLEABLE_69_INDEX_0 = 0;
    public static final int STYLEABLE_77_INDEX_2 = 2;
    public static final int STYLEABLE_88_INDEX_3 = 3;
    /**
     * STYLEABLE_130[14] is 2130969893. The same id is STYLEABLE_18[20], so these two arrays need
     * different index values for it.
     */
    public static final int STYLEABLE_130_INDEX_14 = 14;
    public static final int STYLEABLE_132_INDEX_48 = 48;
    public static final int STYLEABLE_11_INDEX_8 = 8;
    /**
     * STYLEABLE_24 has 24 entries, and slot 0 holds 16843039.
     */
    public static final int STYLEABLE_24_INDEX_0 = 0;
    public static final int STYLEABLE_29_INDEX_24 = 24;
    public static final int STYLEABLE_34_INDEX_18 = 18;
    public static final int STYLEABLE_69_INDEX_1 = 1;
    public static final int STYLEABLE_77_INDEX_3 = 3;
    public static final int STYLEABLE_88_INDEX_4 = 4;
    public static final int STYLEABLE_132_INDEX_49 = 49;
    public static final int STYLEABLE_24_INDEX_1 = 1;
    public static final int STYLEABLE_29_INDEX_25 = 25;
    public static final int STYLEABLE_34_INDEX_19 = 19;
    public static final int STYLEABLE_77_INDEX_4 = 4;
    /**
     * STYLEABLE_107 is the one-element array {2130969466}. The same id is STYLEABLE_33[1].
     */
    public static final int STYLEABLE_107_INDEX_0 = 0;
    /**
     * STYLEABLE_131 is {2130969943}, so 0 is its only in-range index.
     */
    public static final int STYLEABLE_131_INDEX_0 = 0;
    public static final int STYLEABLE_132_INDEX_50 = 50;
    public static final int STYLEABLE_24_INDEX_2 = 2;
    public static final int STYLEABLE_29_INDEX_26 = 26;
    public static final int STYLEABLE_34_INDEX_20 = 20;
    public static final int STYLEABLE_77_INDEX_5 = 5;
    public static final int STYLEABLE_132_INDEX_51 = 51;
    /**
     * STYLEABLE_13 is {2130969384, 2130969385, 2130969386}: three consecutive ids, named by
     * INDEX_0 to INDEX_2.
     */
    public static final int STYLEABLE_13_INDEX_0 = 0;
    public static final int STYLEABLE_24_INDEX_3 = 3;
    public static final int STYLEABLE_29_INDEX_27 = 27;
    public static final int STYLEABLE_34_INDEX_21 = 21;
    public static final int STYLEABLE_77_INDEX_6 = 6;
    /**
     * STYLEABLE_132[0] is 16842766. The array's seven smaller ids fill slots 0 to 6, and its 67
     * larger ids fill slots 7 to 73.
     */
    public static final int STYLEABLE_132_INDEX_0 = 0;
    public static final int STYLEABLE_132_INDEX_52 = 52;
    public static final int STYLEABLE_13_INDEX_1 = 1;
    public static final int STYLEABLE_24_INDEX_4 = 4;
    public static final int STYLEABLE_29_INDEX_28 = 28;
    public static final int STYLEABLE_34_INDEX_22 = 22;
    public static final int STYLEABLE_77_INDEX_7 = 7;
    public static final int STYLEABLE_132_INDEX_1 = 1;
    public static final int STYLEABLE_132_INDEX_53 = 53;
    public static final int STYLEABLE_13_INDEX_2 = 2;
    public static final int STYLEABLE_24_INDEX_5 = 5;
    public static final int STYLEABLE_29_INDEX_29 = 29;
    public static final int STYLEABLE_34_INDEX_23 = 23;
    public static final int STYLEABLE_73_INDEX_0 = 0;
    /**
     * STYLEABLE_77[8] is 2130969283, just before 2130969288 at slot 9, the last of its ten
     * entries.
     */
    public static final int STYLEABLE_77_INDEX_8 = 8;
    public static final int STYLEABLE_132_INDEX_2 = 2;
    public static final int STYLEABLE_132_INDEX_54 = 54;
    public static final int STYLEABLE_24_INDEX_6 = 6;
    public static final int STYLEABLE_29_INDEX_30 = 30;
    public static final int STYLEABLE_73_INDEX_1 = 1;
    /**
     * STYLEABLE_77[9] is 2130969288. The same id is at STYLEABLE_99[13] and STYLEABLE_101[26].
     */
    public static final int STYLEABLE_77_INDEX_9 = 9;
    /**
     * STYLEABLE_111 is {2130969254}, so 0 is its only in-range index.
     */
    public static final int STYLEABLE_111_INDEX_0 = 0;
    public static final int STYLEABLE_132_INDEX_3 = 3;
    /**
     * STYLEABLE_132[55] is 2130969606, the last of the five ids 2130969602 to 2130969606 at slots
     * 51 to 55.
     */
    public static final int STYLEABLE_132_INDEX_55 = 55;
    /**
     * These arrays are public static final, but final fixes only the reference. Any code can
     * overwrite an element, and every reader of the field would then see the changed id. The
     * static initializer allocates them in textual order, and none refers to another. STYLEABLE_1
     * has 29 ids in ascending order, with 2130969069 at slot 12 and 2130969204 at slot 13.
     */
    public static final int[] STYLEABLE_1 = new int[]{2130968668, 2130968675, 2130968676, 2130968927, 2130968928, 2130968929, 2130968930, 2130968931, 2130968932, 2130968990, 2130969022, 2130969023, 2130969069, 2130969204, 2130969212, 2130969221, 2130969222, 2130969226, 2130969246, 2130969270, 2130969411, 2130969568, 2130969632, 2130969651, 2130969652, 2130969837, 2130969841, 2130969989, 2130970003};
    /**
     * STYLEABLE_2 holds one id, 16842931, which is also the first entry of STYLEABLE_43,
     * STYLEABLE_68 and STYLEABLE_101.
     */
    public static final int[] STYLEABLE_2 = new int[]{16842931};
    /**
     * STYLEABLE_3 is {16843071}. That id is also STYLEABLE_27[0] and STYLEABLE_132[3].
     */
    public static final int[] STYLEABLE_3 = new int[]{16843071};
    /**
     * STYLEABLE_4 has length zero: a loop over it runs no times, and any index, 0 included, throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] STYLEABLE_4 = new int[0];
    /**
     * STYLEABLE_5 shares five of its six ids with STYLEABLE_1, but at other slots. For example,
     * 2130969204 is STYLEABLE_5[3] and STYLEABLE_1[13], so positions cannot be carried from one
     * array to the other.
     */
    public static final int[] STYLEABLE_5 = new int[]{2130968668, 2130968675, 2130968841, 2130969204, 2130969841, 2130970003};
    public static final int[] STYLEABLE_6 = new int[]{2130969102, 2130969252};
    /**
     * STYLEABLE_7 puts its one smaller id, 16842994, at slot 0, ahead of seven larger ids.
     * 16842994 is also STYLEABLE_128[1].
     */
    public static final int[] STYLEABLE_7 = new int[]{16842994, 2130968750, 2130968753, 2130969400, 2130969401, 2130969563, 2130969760, 2130969778};
    /**
     * STYLEABLE_8 and STYLEABLE_123 have identical contents but are separate objects. == between
     * them is false, java.util.Arrays.equals is true, and a write into one leaves the other
     * unchanged.
     */
    public static final int[] STYLEABLE_8 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] STYLEABLE_9 = new int[]{16842960, 16843161};
    /**
     * STYLEABLE_10 starts with 16843161, which is the sole entry of STYLEABLE_124 and slot 1 of
     * STYLEABLE_9.
     */
    public static final int[] STYLEABLE_10 = new int[]{16843161, 16843849, 16843850, 16843851};
    public static final int[] STYLEABLE_11 = new int[]{16842964, 16843919, 16844096, 2130969069, 2130969104, 2130969389, 2130969390, 2130969391, 2130969826};
    public static final int[] STYLEABLE_12 = new int[]{2130969817, 2130969818, 2130969822, 2130969823};
    public static final int[] STYLEABLE_13 = new int[]{2130969384, 2130969385, 2130969386};
    /**
     * STYLEABLE_14, like STYLEABLE_4, is a zero-length array. The two are distinct objects, so ==
     * between them is false even though both are empty.
     */
    public static final int[] STYLEABLE_14 = new int[0];
    public static final int[] STYLEABLE_15 = new int[]{16843033, 2130969805, 2130969986, 2130969987};
    public static final int[] STYLEABLE_16 = new int[]{16843074, 2130969975, 2130969976, 2130969977};
    public static final int[] STYLEABLE_17 = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * STYLEABLE_18 has 22 entries. The ids 2130969893 and 2130969948 at its end also close
     * STYLEABLE_130, at slots 14 and 15.
     */
    public static final int[] STYLEABLE_18 = new int[]{16842804, 2130968660, 2130968661, 2130968662, 2130968663, 2130968664, 2130969047, 2130969048, 2130969049, 2130969050, 2130969052, 2130969053, 2130969054, 2130969055, 2130969073, 2130969139, 2130969177, 2130969187, 2130969303, 2130969393, 2130969893, 2130969948};
    /**
     * STYLEABLE_19 opens with two smaller ids, 16842839 and 16842926, and holds only larger ids
     * after them, in ascending order.
     */
    public static final int[] STYLEABLE_19 = new int[]{16842839, 16842926, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968611, 2130968617, 2130968626, 2130968627, 2130968628, 2130968629, 2130968658, 2130968722, 2130968742, 2130968743, 2130968744, 2130968745, 2130968746, 2130968755, 2130968756, 2130968783, 2130968794, 2130968855, 2130968856, 2130968857, 2130968859, 2130968860, 2130968861, 2130968862, 2130968887, 2130968889, 2130968911, 2130968942, 2130969013, 2130969018, 2130969019, 2130969028, 2130969033, 2130969060, 2130969061, 2130969065, 2130969066, 2130969068, 2130969221, 2130969240, 2130969396, 2130969397, 2130969398, 2130969399, 2130969402, 2130969403, 2130969404, 2130969405, 2130969406, 2130969407, 2130969408, 2130969409, 2130969410, 2130969599, 2130969600, 2130969601, 2130969631, 2130969633, 2130969660, 2130969663, 2130969664, 2130969665, 2130969700, 2130969706, 2130969708, 2130969709, 2130969790, 2130969791, 2130969855, 2130969916, 2130969918, 2130969919, 2130969920, 2130969922, 2130969923, 2130969924, 2130969925, 2130969936, 2130969937, 2130970006, 2130970007, 2130970009, 2130970010, 2130970053, 2130970068, 2130970069, 2130970070, 2130970071, 2130970072, 2130970073, 2130970074, 2130970075, 2130970076, 2130970077};
    /**
     * In STYLEABLE_20, slots 0 to 17 hold ids from 2130968656 to 2130968695, and slots 18 to 26
     * hold larger ones, ending with 2130970052.
     */
    public static final int[] STYLEABLE_20 = new int[]{2130968656, 2130968669, 2130968679, 2130968680, 2130968681, 2130968682, 2130968683, 2130968685, 2130968686, 2130968687, 2130968688, 2130968689, 2130968690, 2130968691, 2130968692, 2130968693, 2130968694, 2130968695, 2130969223, 2130969224, 2130969300, 2130969488, 2130969495, 2130969576, 2130969578, 2130970051, 2130970052};
    public static final int[] STYLEABLE_21 = new int[]{16843065, 2130969209, 2130969247, 2130969507, 2130969749, 2130969751, 2130970019, 2130970022, 2130970027};
    public static final int[] STYLEABLE_22 = new int[]{2130968624, 2130968677, 2130969069, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969213, 2130969501, 2130969567, 2130969591, 2130969593, 2130969594, 2130969675};
    public static final int[] STYLEABLE_23 = new int[]{16843072, 2130968917, 2130969264, 2130969714, 2130969722};
    /**
     * STYLEABLE_24 lists 2130969434, 2130969435 and 2130969436 at slots 14 to 16. STYLEABLE_60
     * holds the same three ids at slots 0 to 2, so the same id needs index 14 here and index 0
     * there.
     */
    public static final int[] STYLEABLE_24 = new int[]{16843039, 16843040, 16843840, 2130968677, 2130968704, 2130968705, 2130968706, 2130968707, 2130968708, 2130968710, 2130968711, 2130968712, 2130968713, 2130969197, 2130969434, 2130969435, 2130969436, 2130969591, 2130969593, 2130969594, 2130969598, 2130969714, 2130969722, 2130969747};
    public static final int[] STYLEABLE_25 = new int[]{2130968635};
    public static final int[] STYLEABLE_26 = new int[]{2130969659, 2130969745};
    public static final int[] STYLEABLE_27 = new int[]{16843071, 16843072, 2130968759, 2130968760, 2130968761, 2130968763, 2130968764, 2130968765, 2130968933, 2130968934, 2130968936, 2130968937, 2130968939};
    public static final int[] STYLEABLE_28 = new int[]{16843016, 2130968780, 2130968781, 2130968782};
    public static final int[] STYLEABLE_29 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968786, 2130968787, 2130968791, 2130968792, 2130968795, 2130968796, 2130968797, 2130968799, 2130968800, 2130968801, 2130968802, 2130968803, 2130968804, 2130968805, 2130968810, 2130968811, 2130968812, 2130968814, 2130968834, 2130968835, 2130968836, 2130968837, 2130968838, 2130968839, 2130968840, 2130969087, 2130969210, 2130969227, 2130969232, 2130969680, 2130969714, 2130969722, 2130969756, 2130969938, 2130969953};
    public static final int[] STYLEABLE_30 = new int[]{2130968785, 2130968806, 2130968807, 2130968808, 2130969711, 2130969779, 2130969781};
    public static final int[] STYLEABLE_31 = new int[]{2130969248, 2130969250, 2130969251};
    public static final int[] STYLEABLE_32 = new int[]{2130968830, 2130968833};
    public static final int[] STYLEABLE_33 = new int[]{2130968831, 2130969466, 2130969712};
    /**
     * STYLEABLE_34 has 24 ids in ascending order, and constants INDEX_0 to INDEX_23 in this class
     * name every slot.
     */
    public static final int[] STYLEABLE_34 = new int[]{2130968846, 2130968847, 2130968848, 2130968940, 2130969106, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969121, 2130969189, 2130969494, 2130969689, 2130969691, 2130969827, 2130969989, 2130969991, 2130969992, 2130969999, 2130970002, 2130970005};
    public static final int[] STYLEABLE_35 = new int[]{2130969314, 2130969315};
    public static final int[] STYLEABLE_36 = new int[]{16843173, 16843551, 16844359, 2130968636, 2130969296};
    public static final int[] STYLEABLE_37 = new int[]{16843015, 2130968747, 2130968757, 2130968758};
    /**
     * STYLEABLE_38, STYLEABLE_39 and STYLEABLE_41 share long runs of ids, but not slot for slot.
     * STYLEABLE_41 goes from 2130969333 to 2130969335 without 2130969334, which the other two
     * hold, so a position in one is not a position in another.
     */
    public static final int[] STYLEABLE_38 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968642, 2130968645, 2130968699, 2130968700, 2130968701, 2130968778, 2130968922, 2130968923, 2130969046, 2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969162, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969200, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 2130969336, 2130969337, 2130969338, 2130969339, 2130969340, 2130969341, 2130969342, 2130969343, 2130969344, 2130969345, 2130969346, 2130969347, 2130969348, 2130969349, 2130969350, 2130969351, 2130969352, 2130969353, 2130969354, 2130969355, 2130969356, 2130969357, 2130969358, 2130969359, 2130969360, 2130969361, 2130969363, 2130969364, 2130969368, 2130969369, 2130969370, 2130969371, 2130969372, 2130969373, 2130969374, 2130969377, 2130969388, 2130969557, 2130969558, 2130969607, 2130969615, 2130969624, 2130969654, 2130969655, 2130969656, 2130970030, 2130970032, 2130970034, 2130970058};
    /**
     * STYLEABLE_39 holds 2130969382 between 2130969377 and 2130969388. STYLEABLE_38 and
     * STYLEABLE_41 go straight from 2130969377 to 2130969388.
     */
    public static final int[] STYLEABLE_39 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968699, 2130968700, 2130968701, 2130968778, 2130968818, 2130968819, 2130968820, 2130968821, 2130968822, 2130968919, 2130968922, 2130968923, 2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969162, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969200, 2130969307, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 2130969336, 2130969337, 2130969338, 2130969339, 2130969340, 2130969341, 2130969342, 2130969343, 2130969344, 2130969345, 2130969346, 2130969347, 2130969348, 2130969349, 2130969350, 2130969351, 2130969352, 2130969353, 2130969354, 2130969355, 2130969356, 2130969357, 2130969358, 2130969359, 2130969360, 2130969361, 2130969363, 2130969364, 2130969368, 2130969369, 2130969370, 2130969371, 2130969372, 2130969373, 2130969374, 2130969377, 2130969382, 2130969388};
    public static final int[] STYLEABLE_40 = new int[]{2130968925, 2130969620};
    public static final int[] STYLEABLE_41 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968642, 2130968645, 2130968699, 2130968700, 2130968701, 2130968778, 2130968918, 2130968922, 2130968923, 2130969011, 2130969046, 2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969162, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969200, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969335, 2130969336, 2130969337, 2130969338, 2130969339, 2130969340, 2130969341, 2130969342, 2130969343, 2130969344, 2130969345, 2130969346, 2130969347, 2130969348, 2130969349, 2130969350, 2130969351, 2130969352, 2130969353, 2130969354, 2130969355, 2130969356, 2130969358, 2130969359, 2130969360, 2130969361, 2130969363, 2130969364, 2130969368, 2130969369, 2130969370, 2130969371, 2130969372, 2130969373, 2130969374, 2130969377, 2130969388, 2130969557, 2130969558, 2130969607, 2130969615, 2130969624, 2130969656, 2130970032, 2130970034};
    public static final int[] STYLEABLE_42 = new int[]{2130969295, 2130969825};
    public static final int[] STYLEABLE_43 = new int[]{16842931, 2130969311, 2130969312, 2130969313, 2130969362, 2130969375, 2130969376};
    public static final int[] STYLEABLE_44 = new int[]{2130968655, 2130968984, 2130968985, 2130968986, 2130968987, 2130968988, 2130968989, 2130968991, 2130968992, 2130968993, 2130969503};
    public static final int[] STYLEABLE_45 = new int[]{2130968652, 2130968653, 2130968696, 2130968854, 2130969051, 2130969196, 2130969789, 2130969959};
    public static final int[] STYLEABLE_46 = new int[]{2130969069};
    public static final int[] STYLEABLE_47 = new int[]{2130968845, 2130969069, 2130969114, 2130969115, 2130969210, 2130969756, 2130969770};
    public static final int[] STYLEABLE_48 = new int[]{2130968702, 2130968703};
    public static final int[] STYLEABLE_49 = new int[]{16842766, 2130968677, 2130968678, 2130968721, 2130969069, 2130969087, 2130969129, 2130969130, 2130969210, 2130969225, 2130969492, 2130969649, 2130969680, 2130969714, 2130969722, 2130969756, 2130970044};
    public static final int[] STYLEABLE_50 = new int[]{2130968702};
    public static final int[] STYLEABLE_51 = new int[]{2130969281, 2130969394};
    public static final int[] STYLEABLE_52 = new int[]{2130969178, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185};
    public static final int[] STYLEABLE_53 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969176, 2130969186, 2130969187, 2130969188, 2130970039};
    public static final int[] STYLEABLE_54 = new int[]{16843017, 16843264, 2130969191};
    public static final int[] STYLEABLE_55 = new int[]{16842755, 16842960, 16842961};
    public static final int[] STYLEABLE_56 = new int[]{16842755, 16842961};
    public static final int[] STYLEABLE_57 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] STYLEABLE_58 = new int[]{16843173, 16844052};
    public static final int[] STYLEABLE_59 = new int[]{2130968638, 2130968715, 2130968740, 2130968941, 2130968978, 2130969241, 2130969242, 2130969243, 2130969244, 2130969589, 2130969682, 2130969683, 2130969686, 2130970060};
    /**
     * STYLEABLE_60 holds 2130969596, which STYLEABLE_24 does not. After the shared run, the slots
     * therefore diverge: 2130969598 is STYLEABLE_60[7] but STYLEABLE_24[20].
     */
    public static final int[] STYLEABLE_60 = new int[]{2130969434, 2130969435, 2130969436, 2130969591, 2130969593, 2130969594, 2130969596, 2130969598};
    public static final int[] STYLEABLE_61 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968983, 2130969193, 2130969557, 2130969559, 2130970030, 2130970032, 2130970034};
    /**
     * STYLEABLE_62 and STYLEABLE_64 agree on slots 0 to 15 and differ from slot 16 on.
     * STYLEABLE_62[16] is 2130970062, while STYLEABLE_64[16] is 2130970061.
     */
    public static final int[] STYLEABLE_62 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968983, 2130969193, 2130969557, 2130969559, 2130970032, 2130970034, 2130970062, 2130970063, 2130970064, 2130970065, 2130970066};
    public static final int[] STYLEABLE_63 = new int[]{2130968983, 2130969046, 2130969193, 2130969293, 2130969559, 2130969607, 2130969609, 2130969610, 2130969611, 2130969612, 2130969783, 2130970032};
    public static final int[] STYLEABLE_64 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968983, 2130969193, 2130969557, 2130969559, 2130970032, 2130970034, 2130970061, 2130970062, 2130970063, 2130970064, 2130970065};
    public static final int[] STYLEABLE_65 = new int[]{2130969193, 2130969559, 2130969560, 2130969561, 2130969579, 2130969581, 2130969582, 2130970036, 2130970037, 2130970038, 2130970055, 2130970056, 2130970057};
    /**
     * STYLEABLE_66 goes from 2130969349 to 2130969351, while STYLEABLE_38 also carries 2130969350
     * between them. Slots after that point differ between the two arrays.
     */
    public static final int[] STYLEABLE_66 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968699, 2130968700, 2130968701, 2130968778, 2130968922, 2130968923, 2130969200, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 2130969336, 2130969337, 2130969338, 2130969339, 2130969340, 2130969341, 2130969342, 2130969343, 2130969344, 2130969345, 2130969346, 2130969347, 2130969348, 2130969349, 2130969351, 2130969352, 2130969353, 2130969354, 2130969355, 2130969356, 2130969357, 2130969358, 2130969359, 2130969360, 2130969361, 2130969363, 2130969364, 2130969368, 2130969369, 2130969370, 2130969371, 2130969372, 2130969373, 2130969374, 2130969377, 2130969388, 2130969490, 2130969497, 2130969506, 2130969510};
    public static final int[] STYLEABLE_67 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130969023, 2130969031, 2130969499, 2130969755};
    public static final int[] STYLEABLE_68 = new int[]{16842931, 16842996, 16842997, 16843137};
    public static final int[] STYLEABLE_69 = new int[]{2130969245, 2130969249};
    public static final int[] STYLEABLE_70 = new int[]{16843436, 16843437};
    public static final int[] STYLEABLE_71 = new int[]{2130968670, 2130968671, 2130968672, 2130968673, 2130968677};
    public static final int[] STYLEABLE_72 = new int[]{2130969438, 2130969439, 2130969440, 2130969441, 2130969442, 2130969443};
    /**
     * STYLEABLE_73 holds 16843296 and 16843916, then 2130969059, then the consecutive ids
     * 2130969774 to 2130969777 at slots 3 to 6.
     */
    public static final int[] STYLEABLE_73 = new int[]{16843296, 16843916, 2130969059, 2130969774, 2130969775, 2130969776, 2130969777};
    public static final int[] STYLEABLE_74 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968677, 2130968678, 2130968951, 2130969069, 2130969226, 2130969228, 2130969229, 2130969230, 2130969233, 2130969234, 2130969680, 2130969714, 2130969722, 2130969829, 2130969830, 2130970004};
    public static final int[] STYLEABLE_75 = new int[]{16842766, 2130968784, 2130969711, 2130969781};
    public static final int[] STYLEABLE_76 = new int[]{16843277, 2130968677, 2130968997, 2130968998, 2130968999, 2130969000, 2130969574, 2130969662, 2130970082, 2130970083, 2130970084};
    public static final int[] STYLEABLE_77 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969262, 2130969274, 2130969275, 2130969282, 2130969283, 2130969288};
    public static final int[] STYLEABLE_78 = new int[]{16843237, 2130968762, 2130968786, 2130968788, 2130968789, 2130968790, 2130968791, 2130969680, 2130969714, 2130969722, 2130969819, 2130969829, 2130969830};
    public static final int[] STYLEABLE_79 = new int[]{16843015, 2130968747, 2130968749, 2130968751, 2130968752, 2130968757, 2130968777, 2130968793, 2130969091, 2130969098, 2130970046};
    public static final int[] STYLEABLE_80 = new int[]{2130969820, 2130969821};
    public static final int[] STYLEABLE_81 = new int[]{2130969024, 2130969029, 2130969030, 2130969032, 2130969304};
    public static final int[] STYLEABLE_82 = new int[]{2130968757, 2130970046};
    public static final int[] STYLEABLE_83 = new int[]{2130969714, 2130969722};
    public static final int[] STYLEABLE_84 = new int[]{2130969962, 2130969963, 2130969964, 2130969965, 2130970023, 2130970024, 2130970025};
    /**
     * STYLEABLE_85 and STYLEABLE_86 differ only at slot 0 (16843958 versus 16842804). Slots 1 and
     * 2 hold 16844159 and 2130969393 in both, so the INDEX_1 and INDEX_2 constants of either array
     * read the same ids.
     */
    public static final int[] STYLEABLE_85 = new int[]{16843958, 16844159, 2130969393};
    public static final int[] STYLEABLE_86 = new int[]{16842804, 16844159, 2130969393};
    public static final int[] STYLEABLE_87 = new int[]{2130968677, 2130968832, 2130969294};
    public static final int[] STYLEABLE_88 = new int[]{2130969412, 2130969414, 2130969567, 2130969838, 2130969990};
    public static final int[] STYLEABLE_89 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int[] STYLEABLE_90 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968592, 2130968612, 2130968614, 2130968637, 2130968926, 2130969233, 2130969234, 2130969577, 2130969750, 2130970012};
    public static final int[] STYLEABLE_91 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969648, 2130969831};
    public static final int[] STYLEABLE_92 = new int[]{2130969511, 2130969512, 2130969513, 2130969514, 2130969515, 2130969516};
    public static final int[] STYLEABLE_93 = new int[]{2130968642, 2130968645, 2130969046, 2130969556, 2130969558, 2130969607, 2130969654, 2130969655, 2130969656, 2130970032};
    public static final int[] STYLEABLE_94 = new int[]{2130969580, 2130969583};
    public static final int[] STYLEABLE_95 = new int[]{2130968649, 2130968980, 2130969307, 2130969517, 2130969557, 2130969757};
    public static final int[] STYLEABLE_96 = new int[]{2130969001, 2130969308};
    public static final int[] STYLEABLE_97 = new int[]{2130969890, 2130969891, 2130969892};
    public static final int[] STYLEABLE_98 = new int[]{16843093, 16843097, 16843173, 2130969433, 2130969714};
    public static final int[] STYLEABLE_99 = new int[]{2130968615, 2130968677, 2130969069, 2130969260, 2130969261, 2130969266, 2130969267, 2130969271, 2130969272, 2130969273, 2130969285, 2130969286, 2130969287, 2130969288, 2130969299, 2130969500};
    public static final int[] STYLEABLE_100 = new int[]{2130969203, 2130969269, 2130969502, 2130969591, 2130969596, 2130969598, 2130969714, 2130969722};
    public static final int[] STYLEABLE_101 = new int[]{16842931, 16842964, 16842973, 16843039, 2130968724, 2130969029, 2130969030, 2130969057, 2130969069, 2130969203, 2130969261, 2130969263, 2130969265, 2130969266, 2130969267, 2130969268, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969284, 2130969286, 2130969288, 2130969289, 2130969500, 2130969714, 2130969722, 2130969832, 2130969833, 2130969834, 2130969835, 2130970013};
    public static final int[] STYLEABLE_102 = new int[]{2130968829, 2130969888};
    public static final int[] STYLEABLE_103 = new int[]{2130968657, 2130969043, 2130969044, 2130969045, 2130969392, 2130969485, 2130969496, 2130969562, 2130969572, 2130969585, 2130969681, 2130969799, 2130969800, 2130969801, 2130969802, 2130969803, 2130970014, 2130970015, 2130970016};
    public static final int[] STYLEABLE_104 = new int[]{16843126, 16843465, 2130969588};
    public static final int[] STYLEABLE_105 = new int[]{2130969816};
    public static final int[] STYLEABLE_106 = new int[]{16842972, 16843551, 2130969350, 2130969557, 2130970058};
    public static final int[] STYLEABLE_107 = new int[]{2130969466};
    public static final int[] STYLEABLE_108 = new int[]{2130969508, 2130970050};
    public static final int[] STYLEABLE_109 = new int[]{2130969590, 2130969597};
    public static final int[] STYLEABLE_110 = new int[]{16842948, 16842987, 16842993, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969309, 2130969679, 2130969788, 2130969806};
    public static final int[] STYLEABLE_111 = new int[]{2130969254};
    public static final int[] STYLEABLE_112 = new int[]{2130968709};
    public static final int[] STYLEABLE_113 = new int[]{16842804, 16843087, 16843088, 2130968677, 2130969002, 2130969004, 2130969069, 2130969190, 2130969211, 2130969567, 2130969829, 2130969830, 2130969988};
    public static final int[] STYLEABLE_114 = new int[]{16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968643, 2130968644, 2130968659, 2130968667, 2130968677, 2130968834, 2130968916, 2130969003, 2130969198, 2130969203, 2130969211, 2130969235, 2130969306, 2130969657, 2130969658, 2130969697, 2130969698, 2130969699, 2130969836, 2130969845, 2130970045, 2130970059};
    public static final int[] STYLEABLE_115 = new int[]{2130968946, 2130968947, 2130968948, 2130968949, 2130968950, 2130968952, 2130968953, 2130968954, 2130968955, 2130968956};
    public static final int[] STYLEABLE_116 = new int[]{2130968933, 2130968934, 2130968935, 2130968936, 2130968937, 2130968938, 2130968939, 2130969714, 2130969722, 2130969829, 2130969830};
    public static final int[] STYLEABLE_117 = new int[]{16843039, 16843040, 16843840, 2130968677, 2130968704, 2130968945, 2130969714, 2130969722};
    public static final int[] STYLEABLE_118 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130969201, 2130969202, 2130969297, 2130969298, 2130969509, 2130969960, 2130969961, 2130969966, 2130969967, 2130969968, 2130969972, 2130969973, 2130969974, 2130969978, 2130969979, 2130969980, 2130970019, 2130970020, 2130970021, 2130970026};
    public static final int[] STYLEABLE_119 = new int[]{2130969785, 2130969786, 2130969787};
    public static final int[] STYLEABLE_120 = new int[]{16843039, 2130968613, 2130968646, 2130968674, 2130968677, 2130968678, 2130969069, 2130969486, 2130969714, 2130969722};
    public static final int[] STYLEABLE_121 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969632};
    public static final int[] STYLEABLE_122 = new int[]{16842960, 2130968924};
    public static final int[] STYLEABLE_123 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] STYLEABLE_124 = new int[]{16843161};
    public static final int[] STYLEABLE_125 = new int[]{2130969005};
    public static final int[] STYLEABLE_126 = new int[]{16843044, 16843045, 16843074, 2130969759, 2130969797, 2130969851, 2130969852, 2130969856, 2130969969, 2130969970, 2130969971, 2130970018, 2130970028, 2130970029};
    public static final int[] STYLEABLE_127 = new int[]{2130970046};
    public static final int[] STYLEABLE_128 = new int[]{16842754, 16842994, 16843087};
    public static final int[] STYLEABLE_129 = new int[]{2130969859, 2130969860, 2130969861, 2130969862, 2130969863, 2130969864, 2130969865, 2130969866, 2130969867, 2130969868, 2130969869, 2130969870, 2130969871, 2130969872, 2130969873, 2130969874, 2130969875, 2130969876, 2130969877, 2130969878, 2130969879, 2130969880, 2130969882, 2130969883, 2130969885, 2130969886, 2130969887};
    public static final int[] STYLEABLE_130 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969177, 2130969187, 2130969893, 2130969948};
    public static final int[] STYLEABLE_131 = new int[]{2130969943};
    public static final int[] STYLEABLE_132 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968729, 2130968730, 2130968731, 2130968732, 2130968733, 2130968734, 2130968735, 2130968736, 2130968737, 2130968738, 2130968739, 2130968957, 2130968958, 2130968959, 2130968960, 2130968961, 2130968962, 2130968981, 2130968982, 2130969077, 2130969078, 2130969079, 2130969080, 2130969081, 2130969082, 2130969083, 2130969084, 2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969099, 2130969100, 2130969105, 2130969205, 2130969206, 2130969207, 2130969208, 2130969216, 2130969217, 2130969219, 2130969220, 2130969602, 2130969603, 2130969604, 2130969605, 2130969606, 2130969617, 2130969618, 2130969619, 2130969645, 2130969646, 2130969647, 2130969714, 2130969722, 2130969809, 2130969810, 2130969811, 2130969812, 2130969813, 2130969814, 2130969815, 2130969842, 2130969843, 2130969844};
    public static final int[] STYLEABLE_133 = new int[]{16842804, 2130969085, 2130969086};
    /**
     * STYLEABLE_134 holds the six ids 2130968927 to 2130968932 at slots 5 to 10, while STYLEABLE_1
     * holds them at slots 3 to 8.
     */
    public static final int[] STYLEABLE_134 = new int[]{16842927, 16843072, 2130968748, 2130968842, 2130968844, 2130968927, 2130968928, 2130968929, 2130968930, 2130968931, 2130968932, 2130969411, 2130969413, 2130969487, 2130969500, 2130969565, 2130969566, 2130969632, 2130969837, 2130969839, 2130969840, 2130969989, 2130969993, 2130969994, 2130969995, 2130969996, 2130969997, 2130969998, 2130970000, 2130970001};
    /**
     * STYLEABLE_135 has seven smaller ids, starting with 16842804, followed by 2130968677 as its
     * last entry, slot 7.
     */
    public static final int[] STYLEABLE_135 = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968677};
    public static final int[] STYLEABLE_136 = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130970030};
    public static final int[] STYLEABLE_137 = new int[]{16842960, 2130968665, 2130968920, 2130968921, 2130969063, 2130969308, 2130969554, 2130969607, 2130969807, 2130970031, 2130970033};
    public static final int[] STYLEABLE_138 = new int[]{2130968924, 2130969671, 2130969672, 2130969673, 2130969674};
    public static final int[] STYLEABLE_139 = new int[]{16842752, 16842970, 2130969592, 2130969595, 2130969958};
    public static final int[] STYLEABLE_140 = new int[]{16842964, 2130968677, 2130968678};
    public static final int[] STYLEABLE_141 = new int[]{16842948};
    /**
     * STYLEABLE_142 is {16842960, 16842994, 16842995}. Its first id, 16842960, also opens
     * STYLEABLE_9, STYLEABLE_122 and STYLEABLE_137.
     */
    public static final int[] STYLEABLE_142 = new int[]{16842960, 16842994, 16842995};
}
