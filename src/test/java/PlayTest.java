/*
 * Plays the shipped level under Harness: the intro into play, the loaded level data, hero movement
 * and strikes, and each unit kind spotting, chasing, hitting, going down and reacting to pickups
 * and alarms. Most tests start from Harness.play, place the hero, keep one or two units in play
 * and then run ticks, reading unit columns 2 and 3 as position, 4 as state, 16 as facing and 33 as
 * held back. Damage shows as drops of playerHealth from 100.
 */
import static org.junit.jupiter.api.Assertions.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Test;

/**
 * Jobs 5 to 17: the intro, the shipped level, the hero and the units in play.
 */
public class PlayTest {
    // units of the shipped level
    static final int GUARD = 0, RANGED = 1, MELEE = 2, THROWER = 3, SPAWNER = 4, WATCH = 7, ROUTE = 8;

    /**
     * The hero's position is fixed point with 8 fraction bits: pixel 160 is stored as 160 << 8 =
     * 40960.
     */
    static void hero(GameCanvas g, int x, int y) {
        g.playerX = x << 8;
        g.playerY = y << 8;
    }

    /** Keeps only the given units in play: the others are queued as spawn reserves are. */
    static void only(GameCanvas g, int a, int b) {
        for (int i = 0; i < g.unitCount; i++) {
            // Units a and b get 0 and every other unit 1; passing -1 for b keeps a alone.
            g.unitManager.units[i][33] = (short) (i == a || i == b ? 0 : 1);
        }
    }

    static int distance(GameCanvas g, int u) {
        short[] r = g.unitManager.units[u];
        return (int) g.unitManager.distance(r[2], r[3], g.playerX >> 8, g.playerY >> 8);
    }

    @Test
    public void introPlaysIntoTheLevel() throws Exception {
        GameCanvas g = Harness.start();
        g.keyPressed(-6);
        assertEquals(GameCanvas.INTRO, g.screen);
        Graphics gr = Image.createImage(240, 320).getGraphics();
        g.paint(gr);
        assertTrue(g.unitManager.introTimer > 0);
        // 400 paints suffice for the intro to end and the level, with its 10 units, to load.
        for (int i = 0; i < 400; i++) {
            g.paint(gr);
        }
        assertEquals(GameCanvas.PLAY, g.screen);
        assertTrue(g.introDone);
        assertEquals(10, g.unitCount);
        g.tick();
        g.paint(gr);
    }

    @Test
    public void levelHoldsWhatPlayNeeds() throws Exception {
        GameCanvas g = Harness.play();
        UnitManager um = g.unitManager;
        assertEquals(1, g.gameMode);
        assertTrue(um.isBlocked(0, 0));
        assertTrue(um.isBlocked(100, 485));
        assertFalse(um.isBlocked(100, 400));
        assertEquals(1, um.units[GUARD][4]);
        assertEquals(8, um.units[GUARD][11]);
        assertEquals(12, UnitManager.templates[1].length);
        assertEquals(1, um.units[SPAWNER][33]);
        assertEquals(-1, um.spawnTypes[0]);
        assertArrayEquals(new short[] {0, 100, 560, 1, 3, 3, 10}, um.pickups[0]);
        assertEquals(160, g.anchorPoints[19][0]);
        assertEquals(11, g.objects[0][3]);
    }

    @Test
    public void heroMovesAndStrikes() throws Exception {
        GameCanvas g = Harness.play();
        int y = g.playerY;
        g.keys = 8;
        Harness.ticks(g, 10);
        // Key bits 8 move the hero 3 pixels up per tick: 10 ticks lower playerY by 30 << 8.
        assertEquals(y - (30 << 8), g.playerY);
        assertEquals(3, g.playerFacing);
        // the wall of row 30 stops the hero
        Harness.ticks(g, 40);
        assertEquals(504, g.playerY >> 8);
        g.keys = 0;
        hero(g, 160, 300);
        g.tick();
        // targetY sits 20 above the hero at 280, and viewY 160, half the 320 screen height, above
        // that at 120.
        assertEquals(280, g.targetY);
        assertEquals(120, g.viewY);

        only(g, MELEE, -1);
        hero(g, 245, 270);
        g.tick();
        short[] u = g.unitManager.units[MELEE];
        // Firing beside the melee unit sets its column 5 to 1, its state to 27 and its animation
        // slot, 100 plus the unit index, to 36 plus its facing.
        g.keyPressed(g.getKeyCode(GameCanvas.FIRE));
        assertEquals(1, u[5]);
        assertEquals(27, u[4]);
        assertEquals(36 + u[16], g.slotAnim[100 + MELEE]);
    }

    @Test
    public void guardsPatrolAndIdleUnitsWait() throws Exception {
        GameCanvas g = Harness.play();
        only(g, GUARD, RANGED);
        short[] guard = g.unitManager.units[GUARD];
        Harness.ticks(g, 210);
        // After 210 ticks the guard is at x 260, facing 0, above y 420; 40 ticks later it faces 3
        // in state 1, while the ranged unit still waits in state 2 at x 60.
        assertEquals(260, guard[2]);
        assertEquals(0, guard[16]);
        assertTrue(guard[3] < 420);
        Harness.ticks(g, 40);
        assertEquals(3, guard[16]);
        assertEquals(1, guard[4]);
        assertEquals(2, g.unitManager.units[RANGED][4]);
        assertEquals(60, g.unitManager.units[RANGED][2]);
    }

    @Test
    public void unitsSpotTheHeroUnlessAWallHidesHim() throws Exception {
        GameCanvas g = Harness.play();
        only(g, MELEE, -1);
        // behind the wall of row 18
        hero(g, 200, 330);
        // Five ticks with the wall between leave the unit in state 2; one tick after stepping
        // clear sends it to state 4.
        Harness.ticks(g, 5);
        assertEquals(2, g.unitManager.units[MELEE][4]);
        hero(g, 250, 330);
        g.tick();
        assertEquals(4, g.unitManager.units[MELEE][4]);
    }

    @Test
    public void chasersCloseIn() throws Exception {
        GameCanvas g = Harness.play();
        only(g, MELEE, -1);
        short[] u = g.unitManager.units[MELEE];
        hero(g, 250, 420);
        g.tick();
        assertEquals(4, u[4]);
        int d = distance(g, MELEE);
        Harness.ticks(g, 10);
        // Ten ticks must close the distance by 20, give or take 1, about 2 pixels a tick.
        assertEquals(d - 20, distance(g, MELEE), 1);
    }

    @Test
    public void meleeHurtsTheHeroUnlessInvulnerable() throws Exception {
        GameCanvas g = Harness.play();
        only(g, MELEE, -1);
        hero(g, 250, 280);
        g.tick();
        g.unitManager.setState(MELEE, 4);
        g.playerInvulnerable = true;
        // into the first of the two ticks of the strike frame 3
        Harness.ticks(g, 7);
        assertEquals(5, g.unitManager.units[MELEE][4]);
        assertEquals(3, g.getFrame(100 + MELEE));
        assertEquals(100, g.playerHealth);
        g.playerInvulnerable = false;
        // Runs until the unit leaves state 5, at most 26 ticks.
        for (int i = 0; i < 26 && g.unitManager.units[MELEE][4] == 5; i++) {
            g.tick();
        }
        // the second tick of frame 3 alone hits: the other frames have no hit box
        assertEquals(85, g.playerHealth);
    }

    @Test
    public void rangedUnitsShoot() throws Exception {
        GameCanvas g = Harness.play();
        only(g, RANGED, -1);
        hero(g, 64, 400);
        for (int i = 0; i < 40 && g.playerHealth == 100; i++) {
            g.tick();
        }
        assertEquals(90, g.playerHealth);
    }

    @Test
    public void throwersThrow() throws Exception {
        GameCanvas g = Harness.play();
        only(g, THROWER, -1);
        hero(g, 160, 260);
        boolean thrown = false;
        for (int i = 0; i < 40 && g.playerHealth == 100; i++) {
            g.tick();
            // Records whether the unit passes through state 29 or 33 before the hit, which costs
            // 10 health.
            thrown |= g.unitManager.units[THROWER][4] == 29 || g.unitManager.units[THROWER][4] == 33;
        }
        assertTrue(thrown);
        assertEquals(90, g.playerHealth);
    }

    @Test
    public void kindZeroLunges() throws Exception {
        GameCanvas g = Harness.play();
        only(g, MELEE, -1);
        hero(g, 250, 330);
        g.tick();
        // Twelve ticks after the spot, unit 2 is in state 11 and the lunge has taken 15 health.
        Harness.ticks(g, 12);
        assertEquals(11, g.unitManager.units[MELEE][4]);
        assertEquals(85, g.playerHealth);
    }

    @Test
    public void struckUnitsGoDownAndBlinkOut() throws Exception {
        GameCanvas g = Harness.play();
        only(g, RANGED, -1);
        short[] u = g.unitManager.units[RANGED];
        hero(g, 65, 320);
        // Facing 3 toward the unit just above, two strikes, each followed by a tick, must bring
        // column 5 and the state to 0.
        g.playerFacing = 3;
        g.tick();
        g.strike();
        g.tick();
        g.strike();
        g.tick();
        assertEquals(0, u[5]);
        assertEquals(0, u[4]);
        boolean effect = false;
        for (int i = 0; i < 20; i++) {
            g.tick();
            effect |= g.effects.size() > 0;
        }
        assertTrue(effect);
        // With the hero moved far off to 60,700, 30 ticks bring the downed unit to state 32.
        hero(g, 60, 700);
        Harness.ticks(g, 30);
        assertEquals(32, u[4]);
    }

    @Test
    public void aDownedSpawnerReleasesTheNextOfItsGroup() throws Exception {
        GameCanvas g = Harness.play();
        UnitManager um = g.unitManager;
        // 145,570 lies on the pickup strip, x 100 to 148 and y 560 to 570; standing there releases
        // the spawner and leaves the unit after it held.
        hero(g, 145, 570);
        g.playerFacing = 0;
        g.tick();
        assertEquals(0, um.units[SPAWNER][33]);
        assertEquals(1, um.units[SPAWNER + 1][33]);
        // Zeroing column 5 and setting state 0 downs the spawner; the next tick must release the
        // unit after it and keep the third held.
        um.units[SPAWNER][5] = 0;
        um.setState(SPAWNER, 0);
        g.tick();
        assertEquals(0, um.units[SPAWNER + 1][33]);
        assertEquals(1, um.units[SPAWNER + 2][33]);
    }

    @Test
    public void heroHoversDownedUnitsTakesPickupsAndFindsTheMarker() throws Exception {
        GameCanvas g = Harness.play();
        UnitManager um = g.unitManager;
        only(g, RANGED, -1);
        um.units[RANGED][4] = 0;
        hero(g, 70, 300);
        g.playerFacing = 0;
        g.tick();
        assertEquals(RANGED, g.hoveredUnit);
        assertEquals(-1, um.units[RANGED][10]);

        hero(g, 145, 570);
        g.tick();
        assertEquals(2, um.pickups[0][3]);
        assertEquals(4, g.eventGroup);
        assertEquals(14, g.eventId);

        // isInMarkerZone reads the hero's position directly, so no tick is needed after moving him
        // to 240,100.
        assertFalse(um.isInMarkerZone());
        hero(g, 240, 100);
        assertTrue(um.isInMarkerZone());
    }

    @Test
    public void theWatchRaisesTheAlarmAndTheRouteUnitsLeave() throws Exception {
        GameCanvas g = Harness.play();
        only(g, WATCH, ROUTE);
        short[] route = g.unitManager.units[ROUTE];
        hero(g, 260, 160);
        g.tick();
        // The watch raises alertLevel to 1 on the first tick and the route unit enters state 36 on
        // the next; it then moves up, its y falling.
        assertEquals(1, g.unitManager.alertLevel);
        g.tick();
        assertEquals(36, route[4]);
        int y = route[3];
        Harness.ticks(g, 5);
        assertTrue(route[3] < y);
    }
}
