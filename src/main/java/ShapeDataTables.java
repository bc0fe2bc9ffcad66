/**
 * Builds four constant lookup tables once, when the interface is initialized: sixteen rows of
 * eight ints, sixteen two-byte rows, sixteen eight-byte rows and four sixteen-byte rows. Each
 * field calls its own static builder, which fills a fresh array row by row and returns it. The
 * builders share no state and read no other field, so the order in which they run does not change
 * any result.
 */
public interface ShapeDataTables {
    int[][] shapeCells = buildShapeCells();
    byte[][] maskRows = buildMaskRows();
    byte[][] facingBounds = buildFacingBounds();
    byte[][] glyphRows = buildGlyphRows();

    static int[][] buildShapeCells() {
        int[][] table = new int[16][];

        // In each row exactly one of the first two values is nonzero, at 8 or -8, and the fourth
        // is 0. The third value, 0 to 3, fixes the fifth, sixth and eighth: 0 gives 186, 160, 180;
        // 1 gives 54, 160, 0; 2 gives 120, 94, 270; 3 gives 120, 270, 90. The seventh values are
        // the sixteen multiples of 9 from 36 to 171, each used once.
        table[0] = new int[]{-8, 0, 0, 0, 186, 160, 36, 180};
        table[1] = new int[]{8, 0, 1, 0, 54, 160, 45, 0};
        table[2] = new int[]{0, 8, 2, 0, 120, 94, 54, 270};
        table[3] = new int[]{0, -8, 3, 0, 120, 270, 63, 90};
        table[4] = new int[]{-8, 0, 3, 0, 120, 270, 81, 90};
        table[5] = new int[]{8, 0, 3, 0, 120, 270, 72, 90};
        table[6] = new int[]{-8, 0, 2, 0, 120, 94, 99, 270};
        table[7] = new int[]{8, 0, 2, 0, 120, 94, 90, 270};
        table[8] = new int[]{0, -8, 0, 0, 186, 160, 126, 180};
        table[9] = new int[]{0, 8, 0, 0, 186, 160, 135, 180};
        table[10] = new int[]{0, -8, 1, 0, 54, 160, 108, 0};
        table[11] = new int[]{0, 8, 1, 0, 54, 160, 117, 0};
        table[12] = new int[]{8, 0, 0, 0, 186, 160, 144, 180};
        table[13] = new int[]{-8, 0, 1, 0, 54, 160, 153, 0};
        table[14] = new int[]{0, 8, 3, 0, 120, 270, 162, 90};
        table[15] = new int[]{0, -8, 2, 0, 120, 94, 171, 270};

        return table;
    }

    static byte[][] buildMaskRows() {
        byte[][] table = new byte[16][];
        table[0] = new byte[]{-8, 0};
        // new byte[2] yields {0, 0}, so rows 1, 5 and 7 are zero pairs.
        table[1] = new byte[2];
        table[2] = new byte[]{-5, 0};
        table[3] = new byte[]{-5, -3};
        table[4] = new byte[]{-8, 0};
        table[5] = new byte[2];
        table[6] = new byte[]{-8, 0};
        table[7] = new byte[2];
        table[8] = new byte[]{0, -4};
        table[9] = new byte[]{0, 10};
        table[10] = new byte[]{-16, -4};
        table[11] = new byte[]{-16, 10};
        table[12] = new byte[]{15, 0};
        table[13] = new byte[]{-20, 0};
        table[14] = new byte[]{-5, 8};
        table[15] = new byte[]{-5, -3};

        return table;
    }

    static byte[][] buildFacingBounds() {
        byte[][] table = new byte[16][];
        // All values fit the byte range -128 to 127 without a cast; rows 4 and 6 are identical,
        // and so are rows 5 and 7.
        table[0] = new byte[]{-5, 0, -5, -10, -10, -15, 10, 15};
        table[1] = new byte[]{13, 0, 13, -10, 10, -15, 10, 15};
        table[2] = new byte[]{-5, 0, 15, 0, -6, 0, 17, 10};
        table[3] = new byte[]{-5, -15, 15, -15, -5, -25, 17, 10};
        table[4] = new byte[]{-10, 0, -10, -15, -15, -15, 10, 15};
        table[5] = new byte[]{25, 0, 25, -15, 10, -15, 10, 15};
        table[6] = new byte[]{-10, 0, -10, -15, -15, -15, 10, 15};
        table[7] = new byte[]{25, 0, 25, -15, 10, -15, 10, 15};
        table[8] = new byte[]{0, -15, 25, -15, 0, -25, 30, 10};
        table[9] = new byte[]{0, 0, 25, 0, 0, 0, 30, 10};
        table[10] = new byte[]{-13, -15, 12, -15, -15, -25, 30, 10};
        table[11] = new byte[]{-13, 0, 12, 0, -15, 0, 30, 10};
        table[12] = new byte[]{30, 0, 30, -10, 25, -10, 10, 10};
        table[13] = new byte[]{-20, 0, -20, -10, -25, -10, 10, 10};
        table[14] = new byte[]{-5, 5, 13, 5, -5, 0, 25, 10};
        table[15] = new byte[]{-5, -15, 13, -15, -5, -25, 25, 10};

        return table;
    }

    static byte[][] buildGlyphRows() {
        byte[][] table = new byte[4][];
        // In each row the last six entries repeat one pair three times, and row 3 repeats (3, -66)
        // from entry 8 on; rows 2 and 3 hold (0, 0) at entries 6 and 7.
        table[0] = new byte[]{-16, -32, -16, -32, -7, -30, -16, -32, -25, -40, -26, -36, -26, -36, -26, -36};
        table[1] = new byte[]{28, -33, 28, -33, 21, -30, -16, -32, 33, -40, 31, -36, 31, -36, 31, -36};
        table[2] = new byte[]{0, -29, 9, -18, 9, -18, 0, 0, 4, -13, 2, -11, 2, -11, 2, -11};
        table[3] = new byte[]{1, -59, 1, -59, 1, -51, 0, 0, 3, -66, 3, -66, 3, -66, 3, -66};

        return table;
    }
}
