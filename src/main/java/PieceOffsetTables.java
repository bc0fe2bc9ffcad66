/**
 * Offset tables kept as parallel arrays. Each four-row table has one row per value 0 to 3,
 * matching the four-row shape of throwOffsets, eyeOffsetsKind8 and rotationPivots.
 */
public interface PieceOffsetTables {
    /**
     * Interface fields are implicitly public, static and final, so each table is built once, by
     * its builder, when the interface is initialized; the fields are set up in the order written,
     * and no builder reads another field.
     */
    int[][] bodyOffsetsKind0 = buildBodyOffsetsKind0();
    int[][] bodyOffsetsKind8 = buildBodyOffsetsKind8();
    int[][] bodyOffsetsKind1 = buildBodyOffsetsKind1();
    int[][] offsetsKind0 = buildOffsetsKind0();
    int[][] offsetsKind8 = buildOffsetsKind8();
    int[][] offsetsKind1 = buildOffsetsKind1();
    /**
     * Inline table of four two-entry rows; unlike the builder tables, no row here has a zero
     * entry.
     */
    int[][] throwOffsets = {{23, -58}, {6, -56}, {-2, -58}, {6, -56}};
    int[][] shotOffsets = buildShotOffsets();
    int[][] castOffsets = buildCastOffsets();
    int[][] eyeOffsetsKind8 = {{16, -25}, {12, -25}, {15, -25}, {11, -25}};
    int[][] eyeOffsetsKind1 = buildEyeOffsetsKind1();
    int[][] eyeOffsetsKind2 = buildEyeOffsetsKind2();
    /**
     * Each row holds two pairs; in rows 0 and 2 the pairs share their second value and differ in
     * the first, while in rows 1 and 3 they share the first and differ in the second.
     */
    int[][] rotationPivots = {{4, -24, 46, -24}, {54, -16, 54, -4}, {4, 4, 46, 4}, {-4, -16, -4, -4}};
    /**
     * dropOffsets, dropBias and holdOffsets hold the same numbers, but each literal makes its own
     * array, so writing into one leaves the other two as they were.
     */
    int[][] dropOffsets = {{43, -44}, {57, -21}, {13, -4}, {3, -33}};
    int[][] dropBias = {{43, -44}, {57, -21}, {13, -4}, {3, -33}};
    int[][] holdOffsets = {{43, -44}, {57, -21}, {13, -4}, {3, -33}};
    int[][] ghostOffsets = buildGhostOffsets();
    int[][] ghostBias = {{3, -34}, {19, -16}, {-3, 7}, {-17, -21}};
    int[] paletteColors = buildPaletteColors();

    /**
     * 4x4 grid that starts at zero, with only the listed cells set. The bodyOffsetsKind8 and
     * bodyOffsetsKind1 builders use the same cell pattern with -25/35 and -20/34 in place of
     * -20/35.
     */
    static int[][] buildBodyOffsetsKind0() {
        // new int[4][] makes four null rows, so every row must be allocated before the element
        // writes below, or those writes would throw a NullPointerException.
        int[][] table = new int[4][];
        table[0] = new int[4];
        table[1] = new int[4];
        table[2] = new int[4];
        table[3] = new int[4];
        // Worked result: the rows become {0, -20, 35, -20}, {35, 0, 35, -20}, {0, 0, 35, 0} and
        // {0, 0, 0, -20}.
        table[0][1] = -20;
        table[0][2] = 35;
        table[0][3] = -20;
        table[1][0] = 35;
        table[1][2] = 35;
        table[1][3] = -20;
        table[2][2] = 35;
        table[3][3] = -20;
        return table;
    }

    /**
     * Row 0 here reads {0, -25, 35, -25}; each cell left unset stays 0, as in the Kind0 table.
     */
    static int[][] buildBodyOffsetsKind8() {
        int[][] table = new int[4][];
        table[0] = new int[4];
        table[1] = new int[4];
        table[2] = new int[4];
        table[3] = new int[4];
        table[0][1] = -25;
        table[0][2] = 35;
        table[0][3] = -25;
        table[1][0] = 35;
        table[1][2] = 35;
        table[1][3] = -25;
        table[2][2] = 35;
        table[3][3] = -25;
        return table;
    }

    /**
     * Row 0 reads {0, -20, 34, -20}; only the 35 cells of the Kind0 table become 34.
     */
    static int[][] buildBodyOffsetsKind1() {
        int[][] table = new int[4][];
        table[0] = new int[4];
        table[1] = new int[4];
        table[2] = new int[4];
        table[3] = new int[4];
        table[0][1] = -20;
        table[0][2] = 34;
        table[0][3] = -20;
        table[1][0] = 34;
        table[1][2] = 34;
        table[1][3] = -20;
        table[2][2] = 34;
        table[3][3] = -20;
        return table;
    }

    /**
     * Twelve rows of four, where a new int[4] starts as zeros. Rows 0 to 3 and 8 to 11 follow the
     * same pattern as buildOffsetsKind8 and buildOffsetsKind1. Rows 4 and 6 use 49 and 56
     * where those tables use a single constant.
     */
    static int[][] buildOffsetsKind0() {
        // All twelve rows start null and are given zeroed int[4] arrays first, so every cell not
        // written below keeps 0.
        int[][] table = new int[12][];
        table[0] = new int[4];
        table[1] = new int[4];
        table[2] = new int[4];
        table[3] = new int[4];
        table[4] = new int[4];
        table[5] = new int[4];
        table[6] = new int[4];
        table[7] = new int[4];
        table[8] = new int[4];
        table[9] = new int[4];
        table[10] = new int[4];
        table[11] = new int[4];
        // Rows 0 to 3 alternate: even rows read {0, 0, 18, 0} and odd rows {0, -20, 18, -20}, so
        // 18 takes the place of the 35 used in rows 8 to 11.
        table[0][2] = 18;
        table[1][1] = -20;
        table[1][2] = 18;
        table[1][3] = -20;
        table[2][2] = 18;
        table[3][1] = -20;
        table[3][2] = 18;
        table[3][3] = -20;
        // Row 4 reads {49, 0, 49, -20} and row 5 {0, 0, 0, -20}; rows 6 and 7 repeat this with 56.
        table[4][0] = 49;
        table[4][2] = 49;
        table[4][3] = -20;
        table[5][3] = -20;
        table[6][0] = 56;
        table[6][2] = 56;
        table[6][3] = -20;
        table[7][3] = -20;
        // Rows 8 to 11 read {35, 0, 35, -20}, {0, 0, 0, -20}, {0, 0, 35, 0} and {0, -20, 35, -20}.
        table[8][0] = 35;
        table[8][2] = 35;
        table[8][3] = -20;
        table[9][3] = -20;
        table[10][2] = 35;
        table[11][1] = -20;
        table[11][2] = 35;
        table[11][3] = -20;
        return table;
    }

    /**
     * Every nonzero cell here is 35 or -25, so the values Kind0 varies by row (18, 49, 56) all
     * become 35.
     */
    static int[][] buildOffsetsKind8() {
        int[][] table = new int[12][];
        table[0] = new int[4];
        table[1] = new int[4];
        table[2] = new int[4];
        table[3] = new int[4];
        table[4] = new int[4];
        table[5] = new int[4];
        table[6] = new int[4];
        table[7] = new int[4];
        table[8] = new int[4];
        table[9] = new int[4];
        table[10] = new int[4];
        table[11] = new int[4];
        table[0][2] = 35;
        table[1][1] = -25;
        table[1][2] = 35;
        table[1][3] = -25;
        table[2][2] = 35;
        table[3][1] = -25;
        table[3][2] = 35;
        table[3][3] = -25;
        table[4][0] = 35;
        table[4][2] = 35;
        table[4][3] = -25;
        table[5][3] = -25;
        table[6][0] = 35;
        table[6][2] = 35;
        table[6][3] = -25;
        table[7][3] = -25;
        table[8][0] = 35;
        table[8][2] = 35;
        table[8][3] = -25;
        table[9][3] = -25;
        table[10][2] = 35;
        table[11][1] = -25;
        table[11][2] = 35;
        table[11][3] = -25;
        return table;
    }

    /**
     * Same cell pattern as buildOffsetsKind8, with 34 for every 35 and -25 kept; the Kind1 body
     * table instead pairs 34 with -20.
     */
    static int[][] buildOffsetsKind1() {
        int[][] table = new int[12][];
        table[0] = new int[4];
        table[1] = new int[4];
        table[2] = new int[4];
        table[3] = new int[4];
        table[4] = new int[4];
        table[5] = new int[4];
        table[6] = new int[4];
        table[7] = new int[4];
        table[8] = new int[4];
        table[9] = new int[4];
        table[10] = new int[4];
        table[11] = new int[4];
        table[0][2] = 34;
        table[1][1] = -25;
        table[1][2] = 34;
        table[1][3] = -25;
        table[2][2] = 34;
        table[3][1] = -25;
        table[3][2] = 34;
        table[3][3] = -25;
        table[4][0] = 34;
        table[4][2] = 34;
        table[4][3] = -25;
        table[5][3] = -25;
        table[6][0] = 34;
        table[6][2] = 34;
        table[6][3] = -25;
        table[7][3] = -25;
        table[8][0] = 34;
        table[8][2] = 34;
        table[8][3] = -25;
        table[9][3] = -25;
        table[10][2] = 34;
        table[11][1] = -25;
        table[11][2] = 34;
        table[11][3] = -25;
        return table;
    }

    static int[][] buildShotOffsets() {
        int[][] table = new int[4][];
        table[0] = new int[]{19, -42};
        table[1] = new int[]{21, -35};
        table[2] = new int[]{3, -19};
        // The last row keeps a zero first entry, so this row reads (0, -30). The other
        // two-column builders follow the same pattern.
        table[3] = new int[2];
        table[3][1] = -30;
        return table;
    }

    static int[][] buildCastOffsets() {
        int[][] table = new int[4][];
        table[0] = new int[]{11, -52};
        table[1] = new int[]{27, -27};
        table[2] = new int[]{5, -13};
        table[3] = new int[2];
        table[3][1] = -26;
        return table;
    }

    /**
     * Two rows, 2 and 3, start from zeroed arrays here, giving (0, -23) and (0, -27), while rows 0
     * and 1 are literals.
     */
    static int[][] buildEyeOffsetsKind1() {
        int[][] table = new int[4][];
        table[0] = new int[]{27, -30};
        table[1] = new int[]{18, -25};
        table[2] = new int[2];
        table[2][1] = -23;
        table[3] = new int[2];
        table[3][1] = -27;
        return table;
    }

    /**
     * Values sit close to castOffsets: row 1 matches (27, -27), and the others differ by one or
     * two, as in (11, -50) against (11, -52).
     */
    static int[][] buildEyeOffsetsKind2() {
        int[][] table = new int[4][];
        table[0] = new int[]{11, -50};
        table[1] = new int[]{27, -27};
        table[2] = new int[]{5, -12};
        table[3] = new int[2];
        table[3][1] = -25;
        return table;
    }

    /**
     * Resulting rows are {0, -18, 20, -18}, {28, -10, 28, 0}, {0, 8, 20, 8} and {-8, -10, -8, 0},
     * so rows 1 and 3 end in zero and row 2 has no negative cell.
     */
    static int[][] buildGhostOffsets() {
        int[][] table = new int[4][];
        table[0] = new int[4];
        table[1] = new int[4];
        table[2] = new int[4];
        table[3] = new int[4];
        table[0][1] = -18;
        table[0][2] = 20;
        table[0][3] = -18;
        table[1][0] = 28;
        table[1][1] = -10;
        table[1][2] = 28;
        table[2][1] = 8;
        table[2][2] = 20;
        table[2][3] = 8;
        table[3][0] = -8;
        table[3][1] = -10;
        table[3][2] = -8;
        return table;
    }

    /**
     * colors[1] is never assigned, so it keeps the int default 0; the other seven entries are set
     * from decimal constants.
     */
    static int[] buildPaletteColors() {
        int[] colors = new int[8];
        colors[0] = 16777215;
        colors[2] = 16711680;
        colors[3] = 65280;
        colors[4] = 255;
        colors[5] = 3355443;
        colors[6] = 3368550;
        colors[7] = 52326;
        return colors;
    }
}
