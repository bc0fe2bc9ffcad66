/*
 * Holds the world that UnitManager and GameCanvas share: the hero, the level, units, projectiles,
 * effects and draw queues. It also holds the helpers both use: integer square root, rectangle,
 * segment and path tests, angles and offsets. Data files are split into lines by readLines and
 * into integers by numbers; readTexts and startLevel build on both. startLevel parses /level.dat
 * into the tile map, objects, pickups and UnitManager's per-unit arrays, each sized to the unit
 * count, and the canvas extends it to load sprites.
 */
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's world as UnitManager sees it: the hero, the level (tile map, objects, pickups), the
 * effects and projectiles in play, and the geometry the units use. GameCanvas draws it and runs
 * the loop. Hero positions are 24.8 fixed point with y at the feet; everything else is pixels.
 */
public abstract class GameState extends Canvas {
    public static int trackedUnit = -1;
    public static int trackedUnitData;

    public UnitManager unitManager;

    // the hero
    public int playerX;
    public int playerY;
    public int targetX;
    public int targetY;
    public int playerFacing;
    public int playerState;
    public int playerHealth;
    public boolean playerInvulnerable;
    public int playerTransform;

    public int[] screenRect = {0, 0, 240, 320};
    public boolean combatEnabled = true;
    public boolean controlEnabled;
    public boolean objectiveActive;
    public boolean spawningPaused;
    public int gameMode;
    public boolean escortActive;
    public int escortIndex;
    public int[] unitKinds;
    public int[][] anchorPoints;
    public int[] partyUnits = {-1, -1, -1};
    public int[] trackedUnits = {-1};
    public int scanStep = 8;
    public int unitLayer = 1;
    public short hoveredUnit = -1;
    public short[] previousStates;

    // units in update and draw order
    public byte[] unitList;
    /**
     * startLevel makes this the same array as unitList.
     */
    public byte[] drawOrder;
    public int unitCount;
    public int drawOrderCount;
    public int unitSlotCount;

    // projectiles: 0 type (0 free), 1 owner, 2 x, 3 y, 4 and 5 the step per tick, all 24.8
    public int[][] items = new int[16][6];
    public int itemState;

    // sprite ids by draw group: 0 the hero, 3 map objects, 4 kinds 0 and 9, 5 kinds 1 to 7, 6 kind 8
    public int[] spriteSets = {5120, 0, 0, 4096, 5120, 12288, 12289};
    /**
     * Sprite id to {colour, frames, animations}, as GameCanvas.loadSprite builds them;
     * spriteSource is the path prefix of their files.
     */
    public Hashtable spriteBank = new Hashtable();
    public String spriteSource = "/";

    public int markerX;
    public int markerY;
    public int viewX;
    public int viewY;

    public boolean eventFlag;
    public int eventType;
    public int eventMode;
    public int eventTextId;
    public int eventGroup;
    public int eventId;
    public int nextState;
    public int primaryText = -1;
    public int secondaryText = -1;

    /**
     * 16 until a size line in /level.dat sets it.
     */
    public int tileSize = 16;
    public int mapColumns;
    public int mapRows;
    public TileMap tileMap;

    public int objectCount;
    public int[] activeObjects;
    public short[][] objects;

    public boolean introDone;
    public boolean redraw;
    public int stateDelay;

    public Random random = new Random();
    /**
     * Read once, when the canvas is constructed.
     */
    public Hashtable texts = readTexts();

    // queued draws of this frame: x, y, sprite, slot; resting ones are drawn first
    public Vector restingQueue = new Vector();
    public Vector drawQueue = new Vector();
    // effects in play: slot, x, y (24.8)
    public Vector effects = new Vector();

    /**
     * Bitwise floor square root; expects n of 0 or more. For n = 10, bit drops to 4. Then 10 >= 4
     * gives n = 6 and r = 4. With bit 1, 6 >= 5 gives n = 1 and r = 2 + 1 = 3. The result is 3.
     */
    public static long sqrt(long n) {
        long r = 0;
        long bit = 1L << 62;
        while (bit > n) {
            bit >>= 2;
        }
        while (bit != 0) {
            if (n >= r + bit) {
                n -= r + bit;
                r = (r >> 1) + bit;
            } else {
                r >>= 1;
            }
            bit >>= 2;
        }
        return r;
    }

    public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Half-open boxes, so boxes that only share an edge do not overlap.
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    /**
     * Degrees 0 to 360 of the direction from (x2, y2) to (x1, y1): 0 right, 90 up on screen.
     */
    public int angleTo(int x1, int y1, int x2, int y2, int unused) {
        double dx = x1 - x2;
        // Flipped because screen y grows downward, so up is a positive angle.
        double dy = y2 - y1;
        if (dx == 0 && dy == 0) {
            return 0;
        }
        double ax = Math.abs(dx);
        double ay = Math.abs(dy);
        // atan of t in 0 to 1 to within a third of a degree
        double t = ax >= ay ? ay / ax : ax / ay;
        double a = Math.toDegrees(Math.PI / 4 * t + 0.273 * t * (1 - t));
        if (ay > ax) {
            a = 90 - a;
        }
        if (dx < 0) {
            a = 180 - a;
        }
        if (dy < 0) {
            a = 360 - a;
        }
        // Rounds to the nearest degree, so a direction just below right can give 360.
        return (int) (a + 0.5);
    }

    public int cosOffset(int r, int deg) {
        // Truncates toward zero.
        return (int) (r * Math.cos(Math.toRadians(deg)));
    }

    public int sinOffset(int r, int deg) {
        // The sine is negated so positive degrees point up on screen, as in angleTo.
        return (int) (-r * Math.sin(Math.toRadians(deg)));
    }

    /**
     * True when a wall tile lies on the segment, sampled every step pixels.
     */
    public boolean isPathBlocked(int x1, int y1, int x2, int y2, int step, int unused) {
        // Samples length / step + 1 points, both ends included. From (0, 0) to (30, 40) at step 8,
        // the length is 50, so n = 6 and 7 points are tested. When n is 0, only the start point is
        // tested.
        int n = (int) sqrt((long) (x2 - x1) * (x2 - x1) + (long) (y2 - y1) * (y2 - y1)) / step;
        for (int i = 0; i <= n; i++) {
            if (unitManager.isBlocked(n == 0 ? x1 : x1 + (x2 - x1) * i / n, n == 0 ? y1 : y1 + (y2 - y1) * i / n)) {
                return true;
            }
        }
        return false;
    }

    private static long cross(int ax, int ay, int bx, int by, int cx, int cy) {
        // Worked in long so large coordinates do not overflow. The sign tells which side of a to b
        // the point c lies on.
        return (long) (bx - ax) * (cy - ay) - (long) (by - ay) * (cx - ax);
    }

    public boolean segmentsCross(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
        long d1 = cross(x3, y3, x4, y4, x1, y1);
        long d2 = cross(x3, y3, x4, y4, x2, y2);
        long d3 = cross(x1, y1, x2, y2, x3, y3);
        long d4 = cross(x1, y1, x2, y2, x4, y4);
        // Only a proper crossing counts: touching or collinear segments give false.
        return (d1 > 0 && d2 < 0 || d1 < 0 && d2 > 0) && (d3 > 0 && d4 < 0 || d3 < 0 && d4 > 0);
    }

    public byte randomRange(int lo, int hi) {
        // Both ends inclusive. The cast to byte wraps results outside -128 to 127.
        return (byte) (lo + random.nextInt(hi - lo + 1));
    }

    public int getAdjustedPlayerX() {
        // Facing right moves the reach 16 pixels left, in 24.8.
        return playerFacing == 1 ? playerX - (16 << 8) : playerX;
    }

    public int spriteSet(int id) {
        return spriteSets[id];
    }

    public void spawnEffect(int type, int x, int y, int slot, int unit, int anim) {
        // Only the slot and position are kept. tick removes the effect once its slot's animation
        // has played once or the slot is empty.
        effects.addElement(new int[] {slot, x, y});
    }

    public void spawnSimpleEffect(int type, int x, int y, int slot, int unit) {
        spawnEffect(type, x, y, slot, unit, -1);
    }

    /**
     * Starts a projectile at pixel (x, y) along the owner's aim, 4 pixels a tick.
     */
    public void spawnProjectile(int type, int x, int y, int unused, int owner) {
        // Takes the first free slot and aims by the owner's column 6. 4 << 8 is 4 pixels in 24.8,
        // so angle 90 gives a step of (0, -1024), straight up.
        for (int i = 0; i < items.length; i++) {
            if (items[i][0] == 0) {
                int angle = unitManager.units[owner][6];
                items[i] = new int[] {type, owner, x << 8, y << 8, cosOffset(4 << 8, angle), sinOffset(4 << 8, angle)};
                return;
            }
        }
    }

    public void hitPlayer(int damage, int unit) {
        // Not floored: health can go negative, and paint draws that as an empty bar.
        playerHealth -= damage;
    }

    public void triggerEvent(int group, int id) {
        eventGroup = group;
        eventId = id;
    }

    public void raiseAlarm() {
        unitManager.alertLevel = 1;
    }

    public void setPrimaryText(int id) {
        primaryText = id;
    }

    public void setSecondaryText(int id) {
        secondaryText = id;
    }

    public void log(String s) {
        System.out.println(s);
    }

    public void drawUnit(int x, int y, int group, int slot, int a, int b, int c) {
        // Entries are x, y, the group's sprite id and the slot; paint uses only x, y and the slot.
        drawQueue.addElement(new int[] {x, y, spriteSets[group], slot});
    }

    public void drawResting(int x, int y, int group, int slot, int a, int b, int c) {
        restingQueue.addElement(new int[] {x, y, spriteSets[group], slot});
    }

    /**
     * Draws the message box of a text id with the text the game's text data holds for it.
     */
    public void drawMessage(Graphics g, int id, int width, int rows, int x, int y) {
        // The box is one font row high per row and centred on x.
        int h = rows * g.getFont().getHeight();
        g.setColor(0xffffff);
        g.drawRect(x - width / 2, y, width, h);
        g.drawString((String) texts.get(new Integer(id)), x, y, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Lines of a data file, comments (#) and blank lines left out.
     */
    public static Vector readLines(String name) {
        // On any error, including a missing resource, the error is printed and the lines read so
        // far are returned. Only text ended by '\n' becomes a line, and each byte is read as one
        // character.
        Vector lines = new Vector();
        try {
            InputStream in = GameState.class.getResourceAsStream(name);
            StringBuffer sb = new StringBuffer();
            int ch;
            while ((ch = in.read()) != -1) {
                if (ch != '\n') {
                    sb.append((char) ch);
                    continue;
                }
                if (sb.length() > 0 && sb.charAt(0) != '#') {
                    lines.addElement(sb.toString());
                }
                sb.setLength(0);
            }
            in.close();
        } catch (Exception e) {
            System.out.println("DATA ERR: " + name + " " + e);
        }
        return lines;
    }

    /**
     * The numbers after a line's tag.
     */
    public static int[] numbers(String line) {
        Vector v = new Vector();
        int i = line.indexOf(' ');
        // Splits on spaces from the first one on; runs of spaces add nothing. "f 0 0  16 16" gives
        // {0, 0, 16, 16}, and a line with no space gives an empty array.
        while (i != -1 && i < line.length()) {
            int j = line.indexOf(' ', i + 1);
            if (j == -1) {
                j = line.length();
            }
            if (j > i + 1) {
                v.addElement(line.substring(i + 1, j));
            }
            i = j;
        }
        int[] n = new int[v.size()];
        for (int k = 0; k < n.length; k++) {
            n[k] = Integer.parseInt((String) v.elementAt(k));
        }
        return n;
    }

    /**
     * The game's texts by id from /text.dat: the id, a space, the text.
     */
    public static Hashtable readTexts() {
        Hashtable texts = new Hashtable();
        Vector lines = readLines("/text.dat");
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            // Only the first space splits, so the text may contain spaces.
            int sp = line.indexOf(' ');
            texts.put(Integer.valueOf(line.substring(0, sp)), line.substring(sp + 1));
        }
        return texts;
    }

    /**
     * Clears the hero's health, state, projectiles, effects and UnitManager's alarm counters,
     * without reading the level again.
     */
    public void resetLevel() {
        playerHealth = 100;
        playerState = 0;
        hoveredUnit = -1;
        itemState = 0;
        items = new int[16][6];
        effects.removeAllElements();
        unitManager.alertLevel = 0;
        unitManager.captureCount = 0;
        unitManager.blocked = false;
    }

    /**
     * Loads /level.dat and fills UnitManager's arrays. Lines: size, mode, marker, escort, map rows
     * ('#' a wall), anchor points, templates, units, objects and pickups.
     */
    public void startLevel() {
        UnitManager um = unitManager;
        Vector lines = readLines("/level.dat");
        Vector rows = new Vector();
        Vector units = new Vector();
        Vector objs = new Vector();
        Vector pickups = new Vector();
        anchorPoints = new int[20][2];
        // Static, so each level load replaces the templates of the last one.
        UnitManager.templates = new short[32][];
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            // Map lines keep their text as a row, so they are not split into numbers; every other
            // line is.
            int[] n = line.startsWith("map") ? null : numbers(line);
            if (line.startsWith("size")) {
                tileSize = n[0];
            } else if (line.startsWith("mode")) {
                gameMode = n[0];
            } else if (line.startsWith("marker")) {
                markerX = n[0];
                markerY = n[1];
            } else if (line.startsWith("hero")) {
                playerX = n[0] << 8;
                playerY = n[1] << 8;
            } else if (line.startsWith("escort")) {
                escortIndex = n[0];
            } else if (line.startsWith("map")) {
                rows.addElement(line.substring(4));
            } else if (line.startsWith("anchor")) {
                // The anchor number indexes a table of 20.
                anchorPoints[n[0]][0] = n[1];
                anchorPoints[n[0]][1] = n[2];
            } else if (line.startsWith("template")) {
                short[] t = new short[n.length - 1];
                for (int k = 0; k < t.length; k++) {
                    t[k] = (short) n[k + 1];
                }
                // The first number is the template's index, below 32; the rest are its columns.
                UnitManager.templates[n[0]] = t;
            } else if (line.startsWith("unit")) {
                units.addElement(n);
            } else if (line.startsWith("object")) {
                objs.addElement(n);
            } else if (line.startsWith("pickup")) {
                pickups.addElement(n);
            }
        }

        mapRows = rows.size();
        // Columns come from the first row, so every row must be at least that long.
        mapColumns = ((String) rows.elementAt(0)).length();
        tileMap = new TileMap(mapColumns, mapRows);
        for (int r = 0; r < mapRows; r++) {
            for (int c = 0; c < mapColumns; c++) {
                // '#' becomes tile value 50 and anything else 0.
                tileMap.cells[r][c] = (short) (((String) rows.elementAt(r)).charAt(c) == '#' ? 50 : 0);
            }
        }

        objectCount = objs.size();
        objects = new short[objectCount][11];
        activeObjects = new int[objectCount];
        for (int i = 0; i < objectCount; i++) {
            // kind, sub-kind, x, y, frame, sprite set
            int[] n = (int[]) objs.elementAt(i);
            // File order to columns: kind to 3, sub-kind to 2, x to 0, y to 1, frame to 5, sprite
            // set to 10.
            objects[i][3] = (short) n[0];
            objects[i][2] = (short) n[1];
            objects[i][0] = (short) n[2];
            objects[i][1] = (short) n[3];
            objects[i][5] = (short) n[4];
            objects[i][10] = (short) n[5];
            activeObjects[i] = i;
        }

        um.pickups = new short[pickups.size()][7];
        for (int i = 0; i < um.pickups.length; i++) {
            // kind, x, y, orientation, length, count, first slot
            int[] n = (int[]) pickups.elementAt(i);
            for (int k = 0; k < 7; k++) {
                // Copied as is, so each pickup line needs at least 7 numbers.
                um.pickups[i][k] = (short) n[k];
            }
        }
        um.spawnTypes = new byte[um.pickups.length];
        for (int i = 0; i < um.spawnTypes.length; i++) {
            // Every pickup starts with spawn type -1.
            um.spawnTypes[i] = -1;
        }
        um.spawnCounts = new byte[um.pickups.length];
        um.slotUnitIndex = new byte[um.pickups.length];

        int n = units.size();
        // 39 columns per unit, and every per-unit array below is sized to the same count.
        um.units = new short[n][39];
        um.bodyLeft = new int[n];
        um.bodyTop = new int[n];
        um.bodyRight = new int[n];
        um.bodyBottom = new int[n];
        um.attackLeft = new int[n];
        um.attackTop = new int[n];
        um.attackRight = new int[n];
        um.attackBottom = new int[n];
        um.altOffsetX1 = new int[n];
        um.altOffsetY1 = new int[n];
        um.altOffsetX2 = new int[n];
        um.altOffsetY2 = new int[n];
        um.hitX1 = new int[n];
        um.hitX2 = new int[n];
        um.hitX3 = new int[n];
        um.hitX4 = new int[n];
        um.hitY1 = new int[n];
        um.hitY2 = new int[n];
        um.hitY3 = new int[n];
        um.hitY4 = new int[n];
        um.lastFrame = new int[n];
        um.currentFrame = new int[n];
        unitKinds = new int[n];
        previousStates = new short[n];
        unitList = new byte[n];
        // Shares one array, so reordering one reorders the other.
        drawOrder = unitList;
        unitCount = n;
        drawOrderCount = n;
        unitSlotCount = n;
        for (int i = 0; i < n; i++) {
            // kind, x, y, state, health, behaviour (column 11), facing, template, queued (33),
            // unit kind
            int[] d = (int[]) units.elementAt(i);
            short[] u = um.units[i];
            // File order to columns: kind 0, x 2, y 3, state 4, health 5, behaviour 11, facing 16,
            // template 17, queued 33; the unit kind goes to unitKinds.
            u[0] = (short) d[0];
            u[2] = (short) d[1];
            u[3] = (short) d[2];
            u[4] = (short) d[3];
            u[5] = (short) d[4];
            u[11] = (short) d[5];
            u[16] = (short) d[6];
            u[17] = (short) d[7];
            u[33] = (short) d[8];
            unitKinds[i] = d[9];
            u[7] = -1;
            u[8] = -1;
            u[9] = -1;
            u[18] = 0;
            u[19] = 1;
            u[20] = 2;
            u[24] = -1;
            u[25] = -1;
            // template 27 and 30 units wait for the escort alert
            u[12] = (short) (u[17] == 27 || u[17] == 30 ? -10 : 0);
            um.lastFrame[i] = -1;
            unitList[i] = (byte) i;
            // Called last, once the unit's row is filled.
            um.loadBodyBounds(i);
            um.loadProbeBounds(i);
        }
        controlEnabled = true;
        // Only mode 2 starts with an active objective.
        objectiveActive = gameMode == 2;
    }
}
