/*
 * Runs the game and draws it. One thread calls tick and then repaints every TICK milliseconds.
 * While the ad screen shows, a second thread paints the ad into an off-screen image, and paint
 * only copies that image. Key presses take the screen from the ad to the intro, and they set
 * held-direction bits that tick turns into hero moves. Each sprite slot holds a sprite id, an
 * animation number and a clock in milliseconds: tick advances every used clock, and the current
 * frame comes from the clock and the animation's time per frame. tick and paint are synchronized
 * on the canvas, because paint reads the queues that tick's unit updates fill.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The game's screen and loop: the ad screen first, then the intro, then play. Sprites are read
 * from /<id>.ani (frames as plain boxes, animations as frame lists with a time per frame and a
 * walk step per tick) and played in numbered slots: 0 the hero, 100 + unit a unit's body, others
 * effects.
 */
public class GameCanvas extends GameState implements Runnable {
    /**
     * Milliseconds of one loop step, and also what each used slot's clock gains per tick, so the
     * frame times in .ani files are in the same milliseconds.
     */
    public static final int TICK = 50;
    /**
     * Values of screen. keyPressed moves AD to INTRO, and AppMain.finishIntro sets PLAY.
     */
    public static final int AD = 0;
    public static final int INTRO = 1;
    public static final int PLAY = 2;

    public MIDlet midlet;
    public AdScreen adScreen;
    public int screen = AD;
    /**
     * Read by both threads: stop clears it, and each loop ends when it next tests it.
     */
    public boolean running;
    // held direction keys: 1 left, 2 right, 4 down, 8 up
    public int keys;

    /**
     * Slot arrays indexed by slot number. Unit i uses slot 100 + i, so at most 360 units fit. A
     * slotSprite of 0 marks an empty slot: getFrame gives 0, drawSlot skips it and tick leaves its
     * clock alone.
     */
    public int[] slotSprite = new int[460];
    public int[] slotAnim = new int[460];
    public int[] slotTime = new int[460];
    /**
     * Walk step of the last slot given to setSpriteLayer, handed back by getScrollX and getScrollY
     * whatever their argument.
     */
    public int scrollX;
    public int scrollY;
    // the ad screen as its own thread last drew it: its paint reads the ad service
    public Image adFrame;

    public GameCanvas(MIDlet m) {
        midlet = m;
        setFullScreenMode(true);
        unitManager = new UnitManager(this);
        adScreen = new AdScreen(m, this);
        // Matches the fixed 240 by 320 screen that paint fills and that tick uses to clamp the
        // view.
        adFrame = Image.createImage(240, 320);
    }

    public static String getImei() {
        String imei = System.getProperty("phone.imei");
        // Gives an empty string when the platform has no phone.imei property, so callers never get
        // null.
        return imei == null ? "" : imei;
    }

    public void start() {
        // Ad data, connection and images are set up before either thread starts, so the ad
        // thread's first paint finds them ready.
        adScreen.persistData(0);
        adScreen.connect();
        adScreen.loadImages();
        running = true;
        new Thread(this).start();
        new Thread() {
            public void run() {
                // Ends as soon as the screen leaves AD; paint stops reading adFrame at the same
                // moment.
                while (running && screen == AD) {
                    adScreen.paint(adFrame.getGraphics());
                    try {
                        Thread.sleep(TICK);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }.start();
    }

    public void stop() {
        running = false;
    }

    public void run() {
        while (running) {
            // serviceRepaints waits for the paint, so each tick is drawn before the sleep; a step
            // therefore takes TICK plus the work time.
            tick();
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(TICK);
            } catch (InterruptedException e) {
            }
        }
    }

    // ---- sprites and slots

    public void loadSprite(int id, String source) {
        // A sprite is read only once: later calls for a loaded id, as startLevel makes each level,
        // return at once.
        if (spriteBank.get(new Integer(id)) != null) {
            return;
        }
        // The file name is source, id and ".ani"; for example "/" and 4096 give "/4096.ani".
        Vector lines = readLines(source + id + ".ani");
        Vector frames = new Vector();
        Hashtable anims = new Hashtable();
        // Outlines are white unless a 'c' line sets a colour.
        int color = 0xffffff;
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            int[] n = numbers(line);
            // The first character is the tag: 'c' colour, 'f' a frame box kept whole, 'a' an
            // animation keyed by its first number. Other tags are ignored. readLines drops blank
            // lines, so charAt(0) always exists.
            if (line.charAt(0) == 'c') {
                color = n[0];
            } else if (line.charAt(0) == 'f') {
                frames.addElement(n);
            } else if (line.charAt(0) == 'a') {
                // For "a 3 100 2 0 5 6", n is {3, 100, 2, 0, 5, 6}. Key 3 then stores {100, 2, 0,
                // 5, 6}: 100 ms per frame, a step of (2, 0), and frames 5 and 6.
                int[] a = new int[n.length - 1];
                System.arraycopy(n, 1, a, 0, a.length);
                anims.put(new Integer(n[0]), a);
            }
        }
        int[][] f = new int[frames.size()][];
        frames.copyInto(f);
        // Bank entry: [0] the colour, [1] the frames in file order (a frame's number is the index
        // of its 'f' line), [2] the animations.
        spriteBank.put(new Integer(id), new Object[] {new Integer(color), f, anims});
    }

    private Object[] sprite(int id) {
        return (Object[]) spriteBank.get(new Integer(id));
    }

    // the slot's animation: time per frame, step x, step y, frame numbers; -1 holds the default
    private int[] anim(int slot) {
        Hashtable anims = (Hashtable) sprite(slotSprite[slot])[2];
        int[] a = (int[]) anims.get(new Integer(slotAnim[slot]));
        // If the slot's animation number is missing from the sprite, the sprite's animation -1 is
        // used.
        return a != null ? a : (int[]) anims.get(new Integer(-1));
    }

    // the number of the slot's current frame in its sprite
    private int frameNumber(int slot) {
        // Frame numbers start after the three header numbers: time, step x and step y.
        return anim(slot)[3 + getFrame(slot)];
    }

    // the frame box of the slot's current frame: x, y, w, h, then the hit box
    private int[] frame(int slot) {
        return ((int[][]) sprite(slotSprite[slot])[1])[frameNumber(slot)];
    }

    /**
     * Starts an animation in a slot; -1 plays the slot's animation again from its start.
     */
    public void setAnimation(int slot, int spriteId, int anim) {
        // With -1 the sprite and animation are kept and only the clock restarts.
        if (anim != -1) {
            slotSprite[slot] = spriteId;
            slotAnim[slot] = anim;
        }
        slotTime[slot] = 0;
    }

    public int getFrame(int slot) {
        if (slotSprite[slot] == 0) {
            return 0;
        }
        int[] a = anim(slot);
        // With {100, 2, 0, 5, 6} and a clock of 250: 250 / 100 = 2, and 2 % 2 = 0. The animation
        // has wrapped back to its first frame, so animations loop.
        return slotTime[slot] / a[0] % (a.length - 3);
    }

    public int getFrameTime(int slot) {
        return slotTime[slot];
    }

    /**
     * The number of frame changes of the slot's animation in one play.
     */
    public int getFrameCount(int slot) {
        // The animation's length less its three header numbers.
        return anim(slot).length - 3;
    }

    /**
     * Makes slot the current unit: getScrollX and getScrollY give its walk step for this tick.
     */
    public void setSpriteLayer(int slot, int layer) {
        // An empty slot gives a zero step. The layer argument is not read.
        int[] a = slotSprite[slot] == 0 ? new int[3] : anim(slot);
        scrollX = a[1];
        scrollY = a[2];
    }

    public int getScrollX(int unused) {
        return scrollX;
    }

    public int getScrollY(int unused) {
        return scrollY;
    }

    public void getHitBox(short[] box, int slot, int unused) {
        // The hit box is numbers 4 to 7 of the frame line, so frames used for hits need at least
        // eight numbers.
        int[] f = frame(slot);
        for (int i = 0; i < 4; i++) {
            box[i] = (short) f[4 + i];
        }
    }

    /**
     * set and transform are not read. The box is moved by (x, y) and keeps its size; an empty slot
     * gives all zeros.
     */
    public void getFrameBounds(int set, int slot, int x, int y, int transform, int[] out) {
        if (slotSprite[slot] == 0) {
            out[0] = out[1] = out[2] = out[3] = 0;
            return;
        }
        int[] f = frame(slot);
        out[0] = x + f[0];
        out[1] = y + f[1];
        out[2] = f[2];
        out[3] = f[3];
    }

    public void getFrameBounds(short[] out, int set, int frame, int transform) {
        // Here frame is a frame number in the sprite, not a slot.
        int[] f = ((int[][]) sprite(set)[1])[frame];
        for (int i = 0; i < 4; i++) {
            out[i] = (short) f[i];
        }
    }

    private void drawBox(Graphics g, Object[] sprite, int frame, int x, int y) {
        int[] f = ((int[][]) sprite[1])[frame];
        // Frames of width 0 or less are not drawn. drawRect spans one pixel more than it is given,
        // so the outline covers exactly w by h.
        if (f[2] > 0) {
            g.setColor(((Integer) sprite[0]).intValue());
            g.drawRect(x + f[0], y + f[1], f[2] - 1, f[3] - 1);
        }
    }

    public void drawFrame(Graphics g, Hashtable bank, int spriteId, int frame, int x, int y, int flags) {
        // Draws from the given bank, not spriteBank; flags are not read.
        drawBox(g, (Object[]) bank.get(new Integer(spriteId)), frame, x, y);
    }

    public void drawSprite(Graphics g, Hashtable bank, int spriteId, int x, int y, int flags) {
        // Always draws the sprite's frame 0.
        drawBox(g, (Object[]) bank.get(new Integer(spriteId)), 0, x, y);
    }

    private void drawSlot(Graphics g, int slot, int x, int y) {
        if (slotSprite[slot] != 0) {
            // Slot positions are world pixels; subtracting the view makes them screen pixels.
            drawBox(g, sprite(slotSprite[slot]), frameNumber(slot), x - viewX, y - viewY);
        }
    }

    // ---- the level

    public void startLevel() {
        // super reads /level.dat and fills the units before their sprites load and their
        // animations start.
        super.startLevel();
        // All of these except 9216 are entries of spriteSets. 5120 serves both the hero and group
        // 4, and loadSprite reads it only once.
        loadSprite(4096, spriteSource);
        loadSprite(5120, spriteSource);
        loadSprite(12288, spriteSource);
        loadSprite(12289, spriteSource);
        loadSprite(9216, spriteSource);
        setAnimation(0, spriteSets[0], 0);
        // The animation number is 4 for units in state 1, else 0, plus facing (column 16) plus the
        // type offset. For example, state 1, facing 2 and offset 8 give 14.
        for (int i = 0; i < unitCount; i++) {
            short[] u = unitManager.units[i];
            // guards walk, the others stand
            setAnimation(100 + i, unitManager.getSpriteId(i), (u[4] == 1 ? 4 : 0) + u[16] + unitManager.getTypeOffset(i));
        }
    }

    /**
     * One step of the game: the hero's move, every unit, the hover and pickups, projectiles and
     * effects, then the animation clocks.
     */
    public synchronized void tick() {
        // Before PLAY nothing moves and no clock runs.
        if (screen != PLAY) {
            return;
        }
        // Unit updates refill both queues through drawUnit and drawResting, so paint shows only
        // this tick's draws.
        restingQueue.removeAllElements();
        drawQueue.removeAllElements();
        // Only one direction moves the hero, 3 pixels a tick: left wins over right, right over
        // down, down over up. Held left and up (keys 9) go left.
        if (controlEnabled && keys != 0) {
            // Work is done in whole pixels. An accepted move writes back x << 8, which clears the
            // hero's 8 fraction bits.
            int x = playerX >> 8;
            int y = playerY >> 8;
            if ((keys & 1) != 0) {
                x -= 3;
                playerFacing = 0;
            } else if ((keys & 2) != 0) {
                x += 3;
                playerFacing = 1;
            } else if ((keys & 4) != 0) {
                y += 3;
                playerFacing = 2;
            } else {
                y -= 3;
                playerFacing = 3;
            }
            // Four probes, 8 pixels either side at the feet and 8 pixels higher. If any probe is
            // in a wall, the whole move is dropped, with no sliding along the wall.
            if (!unitManager.isBlocked(x - 8, y) && !unitManager.isBlocked(x + 8, y) && !unitManager.isBlocked(x - 8, y - 8) && !unitManager.isBlocked(x + 8, y - 8)) {
                playerX = x << 8;
                playerY = y << 8;
            }
        }
        targetX = playerX >> 8;
        targetY = (playerY >> 8) - 20;
        // Centres the target in the 240 by 320 view and clamps it to the map. For 40 columns of 16
        // (640 wide) and a target x of 600: 600 - 120 = 480, then min(400, 480) = 400. If the map
        // is narrower than the screen, max gives 0.
        viewX = Math.max(0, Math.min(mapColumns * tileSize - 240, targetX - 120));
        viewY = Math.max(0, Math.min(mapRows * tileSize - 320, targetY - 160));

        for (int i = 0; i < unitCount; i++) {
            unitManager.updateUnit(unitList[i], false);
        }
        unitManager.updateHover();
        unitManager.pickUpAtCursor();

        // Projectiles move by their step in 24.8. The hero's hit box is 35 by 50, with its bottom
        // at the feet and its left 16 pixels left of x. A hit deals 10 and frees the projectile;
        // so does a wall or leaving the view.
        for (int i = 0; i < items.length; i++) {
            int[] p = items[i];
            if (p[0] != 0) {
                p[2] += p[4];
                p[3] += p[5];
                if (rectsOverlap(p[2] >> 8, p[3] >> 8, 4, 4, (playerX >> 8) - 16, (playerY >> 8) - 50, 35, 50)) {
                    hitPlayer(10, p[1]);
                    p[0] = 0;
                } else if (unitManager.isBlocked(p[2] >> 8, p[3] >> 8) || !rectsOverlap(p[2] >> 8, p[3] >> 8, 1, 1, viewX, viewY, 240, 320)) {
                    p[0] = 0;
                }
            }
        }
        // Walks backwards so removeElementAt does not skip an entry. An effect ends after one
        // play: at 100 ms a frame and 4 frames it ends at 400 ms, which is 8 ticks.
        for (int i = effects.size() - 1; i >= 0; i--) {
            int slot = ((int[]) effects.elementAt(i))[0];
            if (slotSprite[slot] == 0 || slotTime[slot] >= anim(slot)[0] * getFrameCount(slot)) {
                effects.removeElementAt(i);
            }
        }
        for (int i = 0; i < slotSprite.length; i++) {
            // Every used slot advances, units' bodies included, whether drawn or not.
            if (slotSprite[i] != 0) {
                slotTime[i] += TICK;
            }
        }
    }

    /**
     * Fire: units in the hero's reach lose a point of health (column 5) and are hurt (state 27).
     */
    public void strike() {
        UnitManager um = unitManager;
        int[] r = new int[4];
        int f = playerFacing;
        for (int i = 0; i < unitCount; i++) {
            short[] u = um.units[i];
            // Only units with a state above 0 and not 32, a behaviour (column 11) other than -1,
            // and a column 33 of zero can be struck.
            if (u[4] > 0 && u[4] != 32 && u[11] != -1 && u[33] == 0) {
                getFrameBounds(spriteSets[Mobile.typeSpriteIndex[u[0]]], 100 + i, u[2], u[3], 0, r);
                // The reach box comes from the facingBounds row for the hero's facing: columns 4
                // and 5 are its offset and 6 and 7 its size, measured from the adjusted hero x and
                // the feet.
                if (rectsOverlap(r[0], r[1], r[2], r[3], (getAdjustedPlayerX() >> 8) + facingBound(f, 4),
                        (playerY >> 8) + facingBound(f, 5), facingBound(f, 6), facingBound(f, 7))) {
                    u[5]--;
                    um.setState(i, 27);
                    // The hurt animation number is 36 plus facing plus the type offset.
                    setAnimation(100 + i, um.getSpriteId(i), 36 + u[16] + um.getTypeOffset(i));
                }
            }
        }
    }

    private int facingBound(int facing, int i) {
        return ShapeDataTables.facingBounds[facing][i];
    }

    // ---- keys and drawing

    private int keyBit(int action) {
        // Only the four directions set a bit, so FIRE and other actions leave keys unchanged.
        return action == LEFT ? 1 : action == RIGHT ? 2 : action == DOWN ? 4 : action == UP ? 8 : 0;
    }

    protected synchronized void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        if (screen == AD) {
            if (action == UP) {
                adScreen.up();
            } else if (action == DOWN) {
                adScreen.down();
            } else if (action == FIRE) {
                adScreen.goToOVI();
            } else if (keyCode == -6 || keyCode == -7) {
                adScreen.releaseImages();
                loadSprite(18433, spriteSource);
                screen = INTRO;
            }
        } else if (screen == PLAY) {
            // FIRE strikes once per press, because its keyBit is 0 and nothing repeats it.
            if (action == FIRE && controlEnabled) {
                strike();
            }
            keys |= keyBit(action);
        }
    }

    protected synchronized void keyReleased(int keyCode) {
        // Runs on any screen, so a bit set in play is cleared wherever its key comes up.
        keys &= ~keyBit(getGameAction(keyCode));
    }

    protected synchronized void paint(Graphics g) {
        if (screen == AD) {
            // Copies what the ad thread last drew, so paint itself never calls the ad screen.
            g.drawImage(adFrame, 0, 0, Graphics.TOP | Graphics.LEFT);
            return;
        }
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        if (screen == INTRO) {
            unitManager.drawIntro(g);
            return;
        }
        g.setColor(0x606060);
        // Covers the tiles under the view plus one more at the far edges. For viewY 10 and tiles
        // of 16, rows 0 to 20 are drawn. A tile is drawn as a wall when its top-left corner is
        // blocked.
        for (int r = viewY / tileSize; r < mapRows && r <= (viewY + 320) / tileSize; r++) {
            for (int c = viewX / tileSize; c < mapColumns && c <= (viewX + 240) / tileSize; c++) {
                if (unitManager.isBlocked(c * tileSize, r * tileSize)) {
                    g.fillRect(c * tileSize - viewX, r * tileSize - viewY, tileSize, tileSize);
                }
            }
        }
        short[][] p = unitManager.pickups;
        g.setColor(0xffff00);
        for (int i = 0; i < p.length; i++) {
            // Pickups with orientation 2 are not drawn. Orientation 1 draws a bar 16 pixels per
            // unit of length wide and 10 high; other orientations draw it 10 wide and that tall.
            if (p[i][3] != 2) {
                g.fillRect(p[i][1] - viewX, p[i][2] - viewY, p[i][3] == 1 ? p[i][4] << 4 : 10, p[i][3] == 1 ? 10 : p[i][4] << 4);
            }
        }
        g.setColor(0x00ffff);
        // The 96-pixel marker square is filled while isInMarkerZone holds and outlined otherwise.
        if (unitManager.isInMarkerZone()) {
            g.fillRect(markerX - viewX, markerY - viewY, 96, 96);
        } else {
            g.drawRect(markerX - viewX, markerY - viewY, 95, 95);
        }
        for (int i = 0; i < objectCount; i++) {
            short[] o = objects[activeObjects[i]];
            // Column 10 picks the sprite group and column 5 the frame.
            drawBox(g, sprite(spriteSet(o[10])), o[5], o[0] - viewX, o[1] - viewY);
        }
        // Resting units are drawn first, so moving ones appear over them.
        for (int i = 0; i < restingQueue.size(); i++) {
            int[] d = (int[]) restingQueue.elementAt(i);
            drawSlot(g, d[3], d[0], d[1]);
        }
        for (int i = 0; i < drawQueue.size(); i++) {
            int[] d = (int[]) drawQueue.elementAt(i);
            drawSlot(g, d[3], d[0], d[1]);
        }
        if (hoveredUnit != -1) {
            short[] u = unitManager.units[hoveredUnit];
            g.setColor(0xffffff);
            g.fillRect(u[2] + 8 - viewX, u[3] - 46 - viewY, 8, 6);
        }
        for (int i = 0; i < effects.size(); i++) {
            int[] e = (int[]) effects.elementAt(i);
            // Effect positions are 24.8, so they are shifted to pixels here.
            drawSlot(g, e[0], e[1] >> 8, e[2] >> 8);
        }
        g.setColor(0xffffff);
        for (int i = 0; i < items.length; i++) {
            if (items[i][0] != 0) {
                g.fillRect((items[i][2] >> 8) - viewX, (items[i][3] >> 8) - viewY, 4, 4);
            }
        }
        g.setColor(0x00ff00);
        // The same 35 by 50 box as the projectile hit test, since drawRect adds one pixel.
        g.drawRect((playerX >> 8) - 16 - viewX, (playerY >> 8) - 50 - viewY, 34, 49);
        g.setColor(0xff0000);
        // One pixel per health point; health below zero draws no bar.
        g.fillRect(4, 4, Math.max(0, playerHealth), 4);
        if (primaryText != -1) {
            // Both text boxes are centred at x 120, one under the other.
            drawMessage(g, primaryText, 200, 1, 120, 270);
        }
        if (secondaryText != -1) {
            drawMessage(g, secondaryText, 200, 1, 120, 292);
        }
    }
}
