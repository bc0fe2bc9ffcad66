/*
 * Checks, one at a time, the UnitManager and GameCanvas rules that play relies on, on the level as
 * Harness.play leaves it. Each test places the hero and units with the hero and at helpers, may
 * edit tiles or objects to build a case, then calls one rule or runs ticks and reads unit columns
 * back: 2 and 3 position, 4 state, 16 facing, 33 held back. Tiles are 16 pixels square, so cell
 * [row][column] spans x from column * 16 to column * 16 + 15.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The unit rules the jobs rest on, driven on the shipped level (units 0-9 of level.dat: unit 1 kind 2
 * at 60,300; unit 2 kind 0 at 240,250; units 4-6 the queued spawn group, slots 10-12; the crate at
 * 200,530, box x 200-232, y 498-530; the pickup strip 100,560 48 x 10; walls at row 18 cols 11-14).
 */
public class UnitRulesTest {
    GameCanvas g;
    UnitManager um;
    /**
     * The same array as um.units, so writes through u change the live units.
     */
    short[][] u;

    @BeforeEach
    void play() throws Exception {
        g = Harness.play();
        um = g.unitManager;
        u = um.units;
    }

    void hero(int x, int y, int facing) {
        g.playerX = x << 8;
        g.playerY = y << 8;
        g.playerFacing = facing;
    }

    void at(int unit, int x, int y, int facing) {
        u[unit][2] = (short) x;
        u[unit][3] = (short) y;
        u[unit][16] = (short) facing;
    }

    @Test
    void angleToGivesScreenDirections() {
        // Gives the direction of the first point as seen from the second, in degrees: 0 to the
        // right and 90 up, since screen y grows downward, so 100,90 from 100,100 gives 90.
        assertEquals(0, g.angleTo(110, 100, 100, 100, 1));
        assertEquals(90, g.angleTo(100, 90, 100, 100, 1));
        assertEquals(180, g.angleTo(90, 100, 100, 100, 1));
        assertEquals(270, g.angleTo(100, 110, 100, 100, 1));
    }

    @Test
    void facingBandsPickUpRightDownLeft() {
        // The hero 60 pixels above, right of, below and left of unit 2 at 240,250, in the order of
        // facings 0 to 3.
        int[][] heroAt = {{240, 190}, {290, 250}, {240, 310}, {180, 250}};
        for (int d = 0; d < 4; d++) {
            hero(heroAt[d][0], heroAt[d][1], 2);
            // The unit starts facing the opposite way, so startAttack must turn it; the next
            // facing round must then not see the hero.
            at(2, 240, 250, (d + 2) % 4);
            um.startAttack(2);
            assertEquals(d, u[2][16], "startAttack, hero in direction " + d);
            assertTrue(um.isFacingClear(2), "isFacingClear facing " + d);
            u[2][16] = (short) ((d + 1) % 4);
            assertFalse(um.isFacingClear(2), "isFacingClear facing away, hero in direction " + d);
        }
    }

    @Test
    void kindsAbove9LookAtTheScreenCentre() {
        u[2][0] = 10; // its eye at 265,218
        at(2, 240, 250, 3);
        g.targetX = 100;
        g.targetY = 218;
        g.playerY = 228 << 8;
        // Row 13, column 10 covers x 160 to 175 and y 208 to 223.
        g.tileMap.cells[13][10] = 50; // a wall on the line to the hero, not on the one to 120,160
        assertTrue(um.isFacingClear(2));
    }

    @Test
    void wallsBlockLinesAndTiles() {
        // x 200 is column 12, within the walled columns 11 to 14 of row 18, y 288 to 303, which
        // the path from y 250 to 340 crosses; at x 100, column 6, it passes.
        assertTrue(g.isPathBlocked(200, 250, 200, 340, 4, 1));
        assertFalse(g.isPathBlocked(100, 250, 100, 340, 4, 1));
        assertTrue(um.isBlocked(200, 295));
        assertTrue(um.isBlocked(0, 100));
        assertFalse(um.isBlocked(100, 100));
        // Points just off the map on any side count as open, while 0,100, in column 0, is a wall.
        assertFalse(um.isBlocked(-1, 100));
        assertFalse(um.isBlocked(100, -1));
        assertFalse(um.isBlocked(g.mapColumns * 16, 100));
        assertFalse(um.isBlocked(100, g.mapRows * 16));
    }

    @Test
    void crateHidesHeroOnlyWhenBetween() {
        // The hero at y 600 is below the crate box, y 498 to 530; a unit at y 450 facing down has
        // it between them only at x 216, inside the box's x range 200 to 232.
        g.playerY = 600 << 8;
        g.targetY = 580;
        for (int unit = 1; unit <= 2; unit++) { // kind 2, then kind 0 (which also tests targetY)
            g.targetX = 216;
            at(unit, 216, 450, 2);
            assertTrue(um.collidesWithObstacle(unit), "crate between, unit " + unit);
            g.targetX = 100;
            at(unit, 100, 450, 2);
            assertFalse(um.collidesWithObstacle(unit), "nothing between, unit " + unit);
        }
    }

    // the unit 2 box spans cols 15-17, rows 14-15; walls all round, the right side open or not
    void pocket(boolean rightOpen) {
        // Column 14 forms the left wall, and rows 13 and 16, columns 14 to 17, form the top and
        // bottom; column 18 closes the right except rows 14 and 15 when rightOpen.
        short[][] c = g.tileMap.cells;
        for (int k = 13; k <= 16; k++) {
            c[k][14] = 50;
            c[13][k + 1] = c[16][k + 1] = 50;
            c[k][18] = (short) (rightOpen && (k == 14 || k == 15) ? 0 : 50);
        }
    }

    @Test
    void findPathTakesFirstFreeDirectionElseWaits() {
        at(2, 240, 250, 2);
        pocket(true);
        // With only the right open the unit turns to facing 1 in state 6 with animation 6; walled
        // in all round it ends in state 9 facing 3.
        um.findPath(2);
        assertEquals(6, u[2][4]);
        assertEquals(1, u[2][16]);
        assertEquals(6, g.slotAnim[102]);
        pocket(false);
        um.findPath(2);
        assertEquals(9, u[2][4], "all four blocked: runAlternative");
        assertEquals(3, u[2][16]);
    }

    @Test
    void sidestepProbesSecondSegmentAtItsOffsets() {
        at(2, 240, 250, 1);
        g.tileMap.cells[16][15] = 50; // the first segment, below the unit, is walled
        g.objects[0][0] = 240; // the crate, 35 to 67 above the unit, meets the second segment (20 to 52) only
        g.objects[0][1] = 215;
        um.updateAnimation(2);
        assertEquals(4, u[2][4]);
        assertEquals(17, g.slotAnim[102]);
    }

    @Test
    void tryEngageOutsideWindowChangesNothing() {
        at(2, 240, 250, 2); // getReach 40
        short[] before = (short[]) u[2].clone();
        hero(240, 211, 2); // 39 away
        // The engage window runs from 40 to 90 inclusive: 39 and 91 fail here, while 90 and 40
        // pass in the next test.
        assertFalse(um.tryEngage(2));
        hero(149, 250, 2); // 91 away
        assertFalse(um.tryEngage(2));
        assertArrayEquals(before, u[2]);
    }

    @Test
    void tryEngageInsideWindowSetsLungeStep() {
        at(2, 240, 250, 2);
        hero(150, 250, 2); // 90 to the left: +5
        assertTrue(um.tryEngage(2));
        assertEquals(3, u[2][16]);
        // The lunge step in column 10 is a third of the adjusted distance: (90 + 5) / 3 = 31
        // leftward, facing 3, and (40 - 18) / 3 = 7 rightward, facing 1.
        assertEquals(95 / 3, u[2][10]);
        at(2, 240, 250, 2);
        hero(280, 250, 2); // 40 to the right: -18
        assertTrue(um.tryEngage(2));
        assertEquals(1, u[2][16]);
        assertEquals(22 / 3, u[2][10]);
    }

    @Test
    void placePickupMission1StartsEventAndGroup() {
        for (int k = 4; k <= 7; k++) {
            // The mark 9 lets the test see which of units 4 to 7 the pickup resets.
            u[k][35] = 9;
        }
        hero(110, 560, 2);
        g.tick();
        assertEquals(2, um.pickups[0][3]);
        assertEquals(0, um.spawnTypes[0]);
        assertEquals(10, um.spawnCounts[0]);
        assertEquals(4, um.slotUnitIndex[0]);
        // Only unit 4, named by slotUnitIndex, is released; column 35 is reset for units 4 to 6
        // but not for unit 7.
        assertEquals(0, u[4][33]);
        assertEquals(1, u[5][33]);
        assertEquals(0, u[4][35]);
        assertEquals(0, u[5][35]);
        assertEquals(0, u[6][35]);
        assertEquals(9, u[7][35]);
        assertTrue(g.eventFlag);
        assertEquals(4, g.eventGroup);
        assertEquals(14, g.eventId);
        assertEquals(5, g.eventType);
        assertEquals(2, g.eventMode);
        assertEquals(442, g.eventTextId);
        assertEquals(231, g.primaryText);
        assertEquals(230, g.secondaryText);
    }

    @Test
    void spawnGroupReleasesOneEachThenMission1Event() {
        hero(110, 560, 2);
        g.tick();
        // Downing a unit by setting its state to 0 makes the next tick release the following one
        // in state 2.
        u[4][4] = 0;
        g.tick();
        assertEquals(0, u[5][33]);
        assertEquals(2, u[5][4]);
        assertEquals(1, u[6][33], "one unit per downed spawner");
        u[5][4] = 0;
        g.tick();
        assertEquals(0, u[6][33]);
        // While the third unit is still up, pickup column 4 stays 3 and the event 14; downing it
        // sets -100 and moves the event to 15.
        assertEquals(3, um.pickups[0][4]);
        assertEquals(14, g.eventId);
        u[6][4] = 0;
        g.tick();
        assertEquals(-100, um.pickups[0][4]);
        assertEquals(4, g.eventGroup);
        assertEquals(15, g.eventId);
    }

    @Test
    void mission2PickupsRecordStepsAndObjectiveEnds() {
        g.gameMode = 2;
        g.objectiveActive = true;
        short[] done = {0, 0, 0, 2, 3, 1, 0};
        // Rows 0 to 2 share one array whose column 3 is 2, the value a taken pickup shows in the
        // mission 1 test; rows 3 and 4 lie at the strip and at 100,100.
        um.pickups = new short[][] {done, done, done, {3, 100, 560, 1, 3, 1, 10}, {4, 100, 100, 1, 3, 1, 11}};
        um.spawnTypes = new byte[] {-1, -1, -1, -1, -1};
        um.spawnCounts = new byte[5];
        um.slotUnitIndex = new byte[5];
        hero(110, 560, 2);
        g.tick();
        hero(110, 100, 2);
        g.tick();
        // Taking both pickups records steps 0 and 1, sets spawnTypes[1] to 4 and marks and
        // releases unit 5.
        assertEquals(0, um.firstStep);
        assertEquals(1, um.lastStep);
        assertEquals(4, um.spawnTypes[1]);
        assertEquals(1, u[5][35]);
        assertEquals(0, u[5][33]);
        u[4][4] = 0;
        g.tick();
        assertEquals(-100, um.pickups[3][4]);
        assertTrue(g.objectiveActive, "row 4 not yet exhausted");
        u[5][4] = 0;
        g.tick();
        assertEquals(-100, um.pickups[4][4]);
        assertFalse(g.objectiveActive);
        assertEquals(0, g.eventId);
    }

    // the scripted capture scene: firstIndex unit 2 (kind 0) strikes currentIndex unit 1; others queued
    void scene(int firstState) {
        // Units 1 and 2 alone are in play; blocked and the two indices pose the capture scene
        // directly.
        for (int k = 0; k < u.length; k++) {
            u[k][33] = (short) (k == 1 || k == 2 ? 0 : 1);
        }
        um.blocked = true;
        um.firstIndex = 2;
        um.currentIndex = 1;
        u[2][4] = (short) firstState;
        u[2][16] = 2;
    }

    void strike() {
        // Slot 102 is unit 2's animation slot, 100 plus its index.
        g.setAnimation(102, 5120, 30);
        g.slotTime[102] = 300; // frame 3, getStrikeFrame
        g.tick();
    }

    @Test
    void captureStrikeThenBackToIdle() {
        scene(5);
        strike();
        assertEquals(1, um.captureCount);
        assertEquals(31, u[1][4]);
        assertEquals(44, g.slotAnim[101]);
        g.slotTime[102] = 300;
        um.updateUnit(2, false);
        assertEquals(1, um.captureCount, "one count per strike");
        g.tick();
        // One tick later unit 1 is back in state 2 and unit 2 stays in state 5.
        assertEquals(2, u[1][4]);
        assertEquals(5, u[2][4]);
        assertEquals(1, um.captureCount);
    }

    @Test
    void thirdCaptureRests() {
        scene(5);
        um.captureCount = 2;
        // With two captures made before, this strike is the third; itemState 1 and column 1 at 7
        // let the test see both reset.
        g.itemState = 1;
        u[1][1] = 7;
        strike();
        assertEquals(3, um.captureCount);
        um.updateUnit(1, false); // currentIndex's own step in state 31
        assertEquals(0, u[1][4]);
        assertEquals(0, g.itemState);
        assertEquals(45, g.slotAnim[101]);
        assertEquals(1, u[1][1], "column 1 cleared, then the rest counter counts");
    }

    @Test
    void restCounterStartsSequenceOnce() {
        scene(2);
        u[1][4] = 0;
        u[1][1] = 0;
        for (int t = 0; u[1][1] < 30 && t < 40; t++) {
            g.tick();
            assertNotEquals(35, u[2][4]);
        }
        assertEquals(30, u[1][1]);
        // At 30 control is taken from the player; the next tick starts state 35 with sequenceTimer
        // 145, column 10 at 50 and facing 2.
        assertFalse(g.controlEnabled);
        g.tick();
        assertEquals(35, u[2][4]);
        assertEquals(145, um.sequenceTimer);
        assertEquals(50, u[2][10]);
        assertEquals(2, u[2][16]);
        um.sequenceTimer = 0;
        // Putting unit 2 back in state 2 with the timer cleared shows that the sequence does not
        // start a second time.
        u[2][4] = 2;
        g.tick();
        assertEquals(2, u[2][4], "the counter stops at 31");
        assertEquals(0, um.sequenceTimer);
    }
}
