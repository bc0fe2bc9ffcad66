import javax.microedition.lcdui.Graphics;

/**
 * Implementing ShapeDataTables and PieceOffsetTables lets the eye, body, attack, shot and throw
 * offset tables be read by name. Most rows are picked by facing [16] or by state, so these methods
 * expect facing to be a valid row index for the table in use.
 */
public class UnitManager implements Mobile, ShapeDataTables, PieceOffsetTables, Tickable
{
	/**
	 * Shared game state. Animation, scroll, frame and hit-box calls cast it to GameCanvas, so the
	 * object passed to the constructor must be a GameCanvas or those casts throw
	 * ClassCastException.
	 */
	public GameState game;

public byte pathState = -1;
/**
 * Scripted mode switch. When true, the sight, reach and engage tests measure from firstIndex to
 * currentIndex instead of to the hero, the wall push-backs in states 3 and 4 are skipped, body
 * corners stop refreshing, and state 0 turns off the hero's controls.
 */
public boolean blocked;
/**
 * Counts the strikes that move currentIndex into state 31 during the scripted sequence. State 31
 * compares it with 3 to decide whether firstIndex attacks again or the sequence rests. Nothing in
 * this class resets it.
 */
public byte captureCount = 0;
/**
 * isBlocked treats a tile as solid when the low 12 bits of its map entry exceed this value, so an
 * entry of 41 blocks and an entry of 40 does not.
 */
public int hitThreshold = 40;

/**
 * Probe segment offsets filled by loadOffsets. The first segment runs from (hitX1, hitY1) to
 * (hitX2, hitY2) and comes from the facing's table row; the second runs from (hitX3, hitY3) to
 * (hitX4, hitY4) and comes from the row after it. updateAnimation slides both across the unit's
 * position.
 */
public int[] hitX1;
public int[] hitX2;
public int[] hitX3;
public int[] hitX4;

public int[] hitY1;
public int[] hitY2;
public int[] hitY3;
public int[] hitY4;

/**
 * Two body corners relative to the unit's position, taken from the body table row for its facing.
 * Wall tests check each corner with isBlocked and the box between them with lineBlocked.
 * updateUnit reloads them each tick only in states 3, 4, 6, 7 and 9 while not blocked, so other
 * states read the last values loaded.
 */
public int[] bodyLeft;
public int[] bodyTop;
public int[] bodyRight;
public int[] bodyBottom;

/**
 * Attack or probe corners relative to the unit. loadAttackBounds fills them from row state - 12
 * for states 12 to 23, and loadFacingAttackBounds fills them from rows 8 to 11 for states 5 and
 * 11. The wander, turn and post-switch wall checks read them.
 */
public int[] attackLeft;
public int[] attackTop;
public int[] attackRight;
public int[] attackBottom;

/**
 * Probe corners for planMovement and findPath, loaded by loadProbeBounds from the same body tables
 * as bodyLeft to bodyBottom.
 */
public int[] altOffsetX1;
public int[] altOffsetY1;
public int[] altOffsetX2;
public int[] altOffsetY2;

/**
 * Last animation frame seen for each unit, so that a frame effect fires once, on the tick its
 * frame is first reached. Setting an entry to -1 makes the next frame count as new. State 30
 * reuses the entry as a tick counter cycling from 0 to 15.
 */
public int[] lastFrame;
/**
 * Frame read this tick from sprite 100 + unit, compared with lastFrame to detect a frame change.
 */
public int[] currentFrame;

/**
 * One row per pickup. The code reads [0] as its type and [1]/[2] as its corner. [3] is its
 * orientation, with 1 meaning horizontal and 2 meaning taken. [4] is its length in 16-pixel steps,
 * set to -100 once its spawn group is used up. [5] is how many units it releases and [6] is the
 * slot of its first unit.
 */
public short[][] pickups;

/**
 * For each spawn group, the index of the unit most recently released, found through
 * findUnitBySlot.
 */
public byte[] slotUnitIndex;

/**
 * For each spawn group, the pickup row that opened it. placePickup treats the first entry holding
 * -1 as free.
 */
public byte[] spawnTypes;
/**
 * For each spawn group, the slot number of the last released unit. State 0 raises it by one per
 * release until the pickup's limit is reached.
 */
public byte[] spawnCounts;
/**
 * Spawn group cursor shared by placePickup and state 0; each assigns it before using it.
 */
public byte spawnIndex = 0;
/**
 * Path rows selected by a unit's [17]. Each row holds triples, read through [18], [19] and [20] as
 * x, y and facing, and advanceAlongPath moves all three indexes on by 3. The table is static, so
 * every UnitManager shares it.
 */
public static short[][] templates;
public int[] waypointX;
public int[] waypointY;

/**
 * Acting unit of the scripted sequence run while blocked. currentIndex is the unit it acts on, and
 * many tests measure between the positions of these two rows.
 */
public int firstIndex;
public int currentIndex;
/**
 * Animation id last stored for a 29 or 33 attack pose by planMovement, updateAnimation or state
 * 28; it is -1 until one of them runs.
 */
public int idleFrame = -1;
/**
 * When zero, role 7 units count toward the leader call in state 0 and turn to throw in states 8,
 * 27 and 37. When nonzero, updateUnit starts the walk-home switch for slots 27 and 30. Nothing in
 * this class changes it.
 */
public byte alertLevel = 0;

/**
 * One row per unit, indexed by unit number. Columns read here include kind [0], counter [1], pixel
 * position [2]/[3], state [4], angle [6], travel [10], role [11], facing [16] and slot [17]. They
 * also include path indexes [18]-[20], engage point [21]/[22], target point [24]/[25], home point
 * [26]/[27], saved corners [12]-[15] and [28]-[31], the skip flag [33] and spawn group [35].
 */
public short[][] units;

public int lastTarget = -1;
/**
 * Distances from the unit to anchor point 19, taken when the walk-home switch starts. States 8, 27
 * and 37 compare homeDistY with the travel in [10] to end the first leg of the walk.
 */
public int homeDistX;
public int homeDistY;
/**
 * Set to 145 when the scripted sequence sends firstIndex into state 35.
 */
public int sequenceTimer;
public boolean pathFound;
public byte attackRange = 0;
public int cooldown;
public int sourceY;

public int idleLimit = 120;

/**
 * Map extent and view centre. Instance initializers run in textual order, so the derived fields
 * use the values above them: mapEdgeX is 2364 - 20 = 2344, limitX is 2364 + 21 + 240 - 107 = 2518
 * and limitY is 236 - 67 = 169.
 */
public int mapWidth = 2364;
public int mapHeight = 236;
public int mapEdgeX = mapWidth - 20;
public int centreX = 107;
public int centreY = 67;
public int limitX = mapWidth + 21 + 240 - centreX;
public int limitY = mapHeight - centreY;

public int scanX;
public int scanY;
public int scanDirection;

public int stepIndex = 0;
public int stepCount = 0;

public boolean routeReady;

/**
 * In game mode 2, placePickup records the spawn group opened by pickup type 3 in firstStep and the
 * one opened by type 4 in lastStep. Both are -1 until that happens.
 */
public int firstStep = -1;
public int lastStep = -1;

public int goalX;

/**
 * Intro clock, raised by 2 on each drawIntro call. The panel slides and the two messages are keyed
 * to its value.
 */
public int introTimer;
public int goalDistance;

/**
 * Vertical offsets added to the intro's top and bottom panel frames. drawIntro changes them and
 * does not reset them when the intro ends.
 */
public int topPanelOffset = 0;
public int bottomPanelOffset = 0;
public boolean searching;

/**
 * UnitManager constructor
 * 
 * @param gameState
 */
public UnitManager(GameState gameState)
{
	// Only the game reference is set here. The tables and per-unit arrays stay null until they are
	// assigned from outside, and that must happen before updateUnit or any probe method runs.
	game = gameState;
}

/**
 * Checks if the facing is clear
 * 
 * @param u unit index
 * @return true if there is a clear facing
 */
public boolean isFacingClear(int u)
{
	// Stays false unless the early guard passes, the angle falls in the facing's sector and the
	// sight line is clear.
	boolean flag = false;
	// Fallback aim point at the centre of the screen rectangle; for example, a rectangle (0, 0,
	// 240, 320) gives (120, 160). Only negative kinds and kinds above 9 keep it, because kinds 0
	// to 9 replace it below.
	int x = (game.screenRect[0] + (game.screenRect[2] / 2));
	int y = (game.screenRect[1] + (game.screenRect[3] / 2));

	// Nothing is seen while scripted mode has currentIndex in state 32, or, outside scripted mode,
	// while playerState is 11 or 12. Both cases return false.
	if (!(blocked && units[currentIndex][4] == 32) && !(!blocked && (game.playerState == 11 || game.playerState == 12)))
	{
		int xOffset = 0;
		int yOffset = 0;
		// Eye offset added to the unit's position for the angle and the sight line. Kinds 10 and
		// 11 use a fixed offset of 25 right and 32 up, and kinds 1 to 9 read theirs from a table
		// row chosen by facing.
		if (((units[u][0] == 10) || (units[u][0] == 11)))
		{
			xOffset = 25;
			yOffset = -32;
		}
		else
		{
			// Kinds 1, 3 and 5 use one eye table and kinds 2, 4, 6 and 7 use the other. Kind 0 and
			// negative kinds keep a zero offset.
			if ((units[u][0] > 0) && (units[u][0] < 8))
			{
				if ((units[u][0] == 1) || (units[u][0] == 3) || (units[u][0] == 5))
				{
					xOffset = eyeOffsetsKind1[units[u][16]][0];
					yOffset = eyeOffsetsKind1[units[u][16]][1];
				}
				else
				{
					xOffset = eyeOffsetsKind2[units[u][16]][0];
					yOffset = eyeOffsetsKind2[units[u][16]][1];
				}
			}
			else
			{
				// Kinds 8 and 9 use their own table; kinds above 11 keep a zero offset.
				if ((units[u][0] == 8) || (units[u][0] == 9))
				{
					xOffset = eyeOffsetsKind8[units[u][16]][0];
					yOffset = eyeOffsetsKind8[units[u][16]][1];

				}
			}
		}

		// Kind 0 aims at the hero's pixel position, which is the fixed-point value shifted right
		// by 8.
		if (units[u][0] == 0)
		{
			x = (game.playerX >> 8);
			y = (game.playerY >> 8);
		}
		else
		{
			// Kinds 1 to 9 aim at targetX, 10 pixels above the hero's feet.
			if ((units[u][0] > 0) && (units[u][0] <= 9))
			{
				x = (game.targetX);
				y = ((game.playerY >> 8) - 10);
			}
		}

		// GET VIEWING ANGLE
		if (units[u][0] <= 0)
			units[u][6] = (short)game.angleTo((game.playerX >> 8), (game.playerY >> 8), (units[u][2] + xOffset), (units[u][3] + yOffset), 1);
		else
			if ((units[u][0] > 0) && (units[u][0] < 8))
				units[u][6] = (short)game.angleTo(game.targetX, game.targetY, (units[u][2] + xOffset), (units[u][3] + yOffset), 1);
			else
				units[u][6] = (short)game.angleTo(game.targetX, game.targetY, (units[u][2] + xOffset), (units[u][3] + yOffset), 1);

		// Facing index selects the angle range the viewer must lie in
		switch (units[u][16])
		{
			// The sectors are: facing 0 takes 45 to 135, facing 1 takes below 45 or above 315,
			// facing 2 takes 225 to 315, and facing 3 takes strictly between 135 and 225. Every
			// whole angle from 0 to 360 falls in exactly one sector; for example, 135 counts only
			// for facing 0 and 225 only for facing 2.
			case 0:
			{
				if (units[u][6] <= 135 && units[u][6] >= 45)
				{
				    // The sector test uses the angle toward targetX/targetY (or toward the hero
				    // for kind 0), but the sight line runs to the aim point chosen above. So a
				    // unit of kind 1 to 9 can pass the angle test and still fail the line test.
				    if(!game.isPathBlocked((units[u][2] + xOffset), (units[u][3] + yOffset), x, y, 4, 1))
					flag = true;
				    break;
				}
				break;
			}
			case 1:
			{
				if (units[u][6] < 45 && units[u][6] >= 0 || units[u][6] <= 360 && units[u][6] > 315)
				{
				    if(!game.isPathBlocked((units[u][2] + xOffset), (units[u][3] + yOffset), x, y, 4, 1))
					flag = true;
				    break;
				}
				break;
			}
			case 2:
			{
				if (units[u][6] >= 225 && units[u][6] <= 315)
				{
				    if(!game.isPathBlocked((units[u][2] + xOffset), (units[u][3] + yOffset), x, y, 4, 1))
					flag = true;
				    break;
				}
				break;
			}
			case 3:
			{
				if (units[u][6] > 135 && units[u][6] < 225)
				{
				    if(!game.isPathBlocked((units[u][2] + xOffset), (units[u][3] + yOffset), x, y, 4, 1))
					flag = true;
				    break;
				}
				break;
			}
			default:
				break;
		}
	}

	return flag;
}

    /**
     * Runs one tick for one unit. It refreshes helper state, applies the scroll, handles
     * turnaround and alert switches, runs the current state, takes back moves that ended in walls
     * and then draws the unit. Hero positions are fixed point, so playerX 25600 >> 8 is pixel 100,
     * and effects are spawned at position << 8.
     */
    public void updateUnit(int unit, boolean flag) {
        // Rows in a negative state, with role [11] equal to -1 or with [33] nonzero are skipped
        // entirely: no state logic, no scrolling and no drawing.
        if (units[unit][4] >= 0 && units[unit][11] != -1 && units[unit][33] == 0) {
            // Body corners follow the facing only in the walking, chasing and returning states,
            // and they stay frozen while blocked.
            if ((units[unit][4] == 4 || units[unit][4] == 7 || units[unit][4] == 9 || units[unit][4] == 3 || units[unit][4] == 6) && !blocked) {
                loadBodyBounds(unit);
            }
            // Wander and turn states 12 to 23 map to attack rows 0 to 11 through state - 12.
            if (units[unit][4] >= 12 && units[unit][4] <= 23 && !blocked) {
                loadAttackBounds(unit);
            }
            // States 5 and 11 read attack rows 8 to 11 by facing, even while blocked.
            if (units[unit][4] == 5 || units[unit][4] == 11) {
                loadFacingAttackBounds(unit);
            }
            ((GameCanvas) game).setSpriteLayer(100 + unit, game.unitLayer);
            // dx and dy stay 0 for the states excluded below, so the turn-around undo further down
            // subtracts nothing for those states.
            int dx = 0;
            int dy = 0;
            // follow the scrolling of the view
            if (units[unit][4] != 10 && units[unit][4] != 11 && units[unit][4] != 28 && units[unit][4] != 31 && units[unit][4] != 32 && units[unit][4] != 34) {
                // Every unit not in states 10, 11, 28, 31, 32 or 34 moves with this tick's scroll;
                // for example, a scroll of 3 shifts its x by 3.
                dx = ((GameCanvas) game).getScrollX(0);
                dy = ((GameCanvas) game).getScrollY(0);
                units[unit][2] += dx;
                units[unit][3] += dy;
                // State 9 keeps its saved wall corners [28]-[31] in step with the unit: facings
                // other than 0 and 2 shift the x corners, and facings 0 and 2 shift the y corners.
                if (units[unit][4] == 9) {
                    if (units[unit][16] != 0 && units[unit][16] != 2) {
                        units[unit][28] += dx;
                        units[unit][30] += dx;
                    } else {
                        units[unit][29] += dy;
                        units[unit][31] += dy;
                    }
                }
                // State 7 shifts the corners saved in [12]-[15] the same way.
                if (units[unit][4] == 7) {
                    if (units[unit][16] != 0 && units[unit][16] != 2) {
                        units[unit][12] += dx;
                        units[unit][14] += dx;
                    } else {
                        units[unit][13] += dy;
                        units[unit][15] += dy;
                    }
                }
                // In state 3 the travel counter [10] adds up the scroll on the walking axis: y for
                // facings 0 and 2, x for facings 1 and 3. With a scroll of 3 per tick toward +x, a
                // unit facing 1 reaches isMovingPast(unit, 90) after 30 ticks.
                if (units[unit][4] == 3) {
                    if (units[unit][16] != 3 && units[unit][16] != 1) {
                        if (units[unit][16] == 0 || units[unit][16] == 2) {
                            units[unit][10] += dy;
                        }
                    } else {
                        units[unit][10] += dx;
                    }
                }
            }
            // Walk-home switch. It runs once per unit, because [12] moves from the marker -10 to
            // -11. It stores the distances to anchor point 19, faces the unit 0, sets state 36 and
            // clears the travel in [10], which state 36 then counts up.
            if (alertLevel != 0 && (units[unit][17] == 27 || units[unit][17] == 30) && units[unit][4] != 36 && units[unit][12] == -10) {
                units[unit][12] = -11;
                homeDistX = Math.abs(game.anchorPoints[19][0] - units[unit][2]);
                homeDistY = Math.abs(game.anchorPoints[19][1] - units[unit][3]);
                units[unit][16] = 0;
                setState(unit, 36);
                units[unit][10] = 0;
                ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 16 + units[unit][16] + getTypeOffset(unit));
            }
            // Turn-around: when hitsBoundary reports a hit outside state 0 and role 1, this tick's
            // scroll is taken back and the facing flips to its opposite. Travel and counter are
            // cleared and the unit walks on in state 3. The state is written directly, so
            // previousStates keeps the old value.
            if (!blocked && units[unit][4] != 0 && units[unit][11] != 1 && hitsBoundary(unit)) {
                units[unit][2] -= dx;
                units[unit][3] -= dy;
                // turn around
                if (units[unit][16] == 3) {
                    units[unit][16] = 1;
                } else if (units[unit][16] == 1) {
                    units[unit][16] = 3;
                } else if (units[unit][16] == 0) {
                    units[unit][16] = 2;
                } else if (units[unit][16] == 2) {
                    units[unit][16] = 0;
                }
                units[unit][10] = 0;
                units[unit][1] = 0;
                ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 16 + units[unit][16] + getTypeOffset(unit));
                units[unit][4] = 3;
            }
            // The label lets the nested kind switch in state 5 leave this outer switch directly.
            stateSwitch: switch (units[unit][4]) {
                case 0:
                    // Outside scripted mode, state 0 plays the idle effects and, for roles 6 and
                    // 8, releases the next unit of the spawn group. Inside scripted mode it only
                    // drives the sequence timing.
                    if (!blocked) {
                        int effectAnim = 0;
                        boolean frameChanged = false;
                        // Units whose unitKinds entry is 27 skip frame tracking, so frameChanged
                        // stays false for them and neither effect below fires.
                        if (game.unitKinds[unit] != 27) {
                            currentFrame[unit] = ((GameCanvas) game).getFrame(100 + unit);
                            frameChanged = currentFrame[unit] != lastFrame[unit];
                            if (units[unit][0] == 0) {
                                // Effect animation ids by kind: kind 0 uses 98 to 101, kinds 1 to
                                // 7 use 106 to 109 and every other kind uses 102 to 105, each
                                // chosen by adding the facing. For example, kind 8 with facing 2
                                // gives 104.
                                effectAnim = 98 + units[unit][16];
                            } else if (units[unit][0] > 0 && units[unit][0] < 8) {
                                effectAnim = 106 + units[unit][16];
                            } else {
                                effectAnim = 102 + units[unit][16];
                            }
                            if (frameChanged) {
                                // On each return to frame 0 the effect sprite 350 + unit is
                                // restarted and effect 37 is spawned at the unit's position in
                                // fixed point, x << 8.
                                if (currentFrame[unit] == 0) {
                                    ((GameCanvas) game).setAnimation(350 + unit, 9216, effectAnim);
                                    game.spawnEffect(37, units[unit][2] << 8, units[unit][3] << 8, 350 + unit, unit, effectAnim);
                                }
                                lastFrame[unit] = currentFrame[unit];
                            }
                        }
                        // Kinds 8 and 9 add effect 36 on sprite 91 + unit when frame 4 is first
                        // reached.
                        if ((units[unit][0] == 8 || units[unit][0] == 9) && frameChanged) {
                            if (currentFrame[unit] == 4) {
                                ((GameCanvas) game).setAnimation(91 + unit, 9216, effectAnim);
                                game.spawnEffect(36, units[unit][2] << 8, units[unit][3] << 8, 91 + unit, unit, effectAnim);
                            }
                            lastFrame[unit] = currentFrame[unit];
                        }
                        // Roles 6 and 8 leave this block and release the next group unit below;
                        // every other role stops here.
                        if (units[unit][11] != 6 && units[unit][11] != 8) {
                            if (units[unit][11] == 7) {
                                // Role 7 only counts once the idle animation has run its action
                                // time, which state 0 sets to 800 for kinds 0 to 9 in facings 0 to
                                // 3.
                                if (((GameCanvas) game).getFrameTime(100 + unit) >= getActionTime(unit)) {
                                    int leaderIndex = findUnitBySlot(27);
                                    // Because of short-circuit evaluation, [1]++ only runs while
                                    // alertLevel is 0. The comparison uses the value before the
                                    // increment, so starting from 0 the values 0 to 19 fail and 20
                                    // passes: the 21st finished check triggers. The leader is the
                                    // unit findUnitBySlot(27) returns. It gets [5] = 200 and the 46
                                    // + facing animation while this unit moves to state 37.
                                    if (alertLevel == 0 && units[unit][1]++ >= 20) {
                                        setState(unit, 37);
                                        units[leaderIndex][5] = 200;
                                        ((GameCanvas) game).setAnimation(100 + leaderIndex, getSpriteId(leaderIndex), 46 + units[leaderIndex][16] + getTypeOffset(leaderIndex));
                                    }
                                }
                                break;
                            }
                            // When [7], [8] and [9] are all -1 and [23] exceeds 50, [23] is
                            // cleared; for example, 51 becomes 0.
                            if (units[unit][7] == -1 && units[unit][8] == -1 && units[unit][9] == -1 && units[unit][23] > 50
                                    && (units[unit][7] == -1 || units[unit][8] == -1 || units[unit][9] == -1)) {
                                units[unit][23] = 0;
                            }
                            break;
                        }
                        // bring in the next unit of this spawn group
                        units[unit][11] = 101;
                        // [35] holds the group index that placePickup wrote for every unit of the
                        // group. Setting [11] to 101 moves this unit out of roles 6 and 8, so it
                        // does not release a successor again.
                        spawnIndex = (byte) units[unit][35];
                        // The release limit is pickups[type][5] + pickups[type][6] - 1. With 3
                        // and 2 the limit is 4, so a counter starting at 1 releases the units
                        // found for 2, 3 and 4, and the next call marks the group done. While
                        // spawningPaused is set, this test fails and the group is marked done as
                        // well.
                        if (spawnCounts[spawnIndex] < pickups[spawnTypes[spawnIndex]][5] + pickups[spawnTypes[spawnIndex]][6] - 1 && !game.spawningPaused) {
                            // The released unit is the one whose slot equals the raised count, so
                            // slots are released in order.
                            spawnCounts[spawnIndex]++;
                            slotUnitIndex[spawnIndex] = (byte) findUnitBySlot(spawnCounts[spawnIndex]);
                            // Clearing [33] lets updateUnit process the unit from its next call,
                            // and [1] restarts its counter.
                            units[slotUnitIndex[spawnIndex]][33] = 0;
                            units[slotUnitIndex[spawnIndex]][1] = 0;
                            // offsetX + x reduces to the hero's pixel x, so [24]/[25] become the
                            // hero's position. [21]/[22] keep the spot where the unit stands and
                            // [23] keeps its facing; the returning states use both.
                            int offsetX = (game.playerX >> 8) - units[slotUnitIndex[spawnIndex]][2];
                            int offsetY = (game.playerY >> 8) - units[slotUnitIndex[spawnIndex]][3];
                            units[slotUnitIndex[spawnIndex]][24] = (short) (offsetX + units[slotUnitIndex[spawnIndex]][2]);
                            units[slotUnitIndex[spawnIndex]][25] = (short) (offsetY + units[slotUnitIndex[spawnIndex]][3]);
                            units[slotUnitIndex[spawnIndex]][21] = units[slotUnitIndex[spawnIndex]][2];
                            units[slotUnitIndex[spawnIndex]][22] = units[slotUnitIndex[spawnIndex]][3];
                            units[slotUnitIndex[spawnIndex]][23] = units[slotUnitIndex[spawnIndex]][16];
                            // The released unit starts according to its kind and role. Kind 0
                            // chases in state 4 with animation 16 + facing, role 6 stands in state
                            // 2 with 0 + facing, and role 8 patrols in state 1 with 4 + facing.
                            // Any other unit keeps its state.
                            if (units[slotUnitIndex[spawnIndex]][0] == 0) {
                                setState(slotUnitIndex[spawnIndex], 4);
                                ((GameCanvas) game).setAnimation(100 + slotUnitIndex[spawnIndex], getSpriteId(slotUnitIndex[spawnIndex]), 16 + units[slotUnitIndex[spawnIndex]][16] + getTypeOffset(slotUnitIndex[spawnIndex]));
                                break;
                            }
                            if (units[slotUnitIndex[spawnIndex]][11] == 6) {
                                setState(slotUnitIndex[spawnIndex], 2);
                                ((GameCanvas) game).setAnimation(100 + slotUnitIndex[spawnIndex], getSpriteId(slotUnitIndex[spawnIndex]), 0 + units[slotUnitIndex[spawnIndex]][16] + getTypeOffset(slotUnitIndex[spawnIndex]));
                                break;
                            }
                            if (units[slotUnitIndex[spawnIndex]][11] == 8) {
                                setState(slotUnitIndex[spawnIndex], 1);
                                ((GameCanvas) game).setAnimation(100 + slotUnitIndex[spawnIndex], getSpriteId(slotUnitIndex[spawnIndex]), 4 + units[slotUnitIndex[spawnIndex]][16] + getTypeOffset(slotUnitIndex[spawnIndex]));
                            }
                            break;
                        }
                        // Limit reached or spawning paused: the group's pickup row is marked -100.
                        // In mode 2, once pickups 3 and 4 are both marked, objectiveActive clears.
                        // In mode 1, a group opened by pickup 0 raises event (4, 15).
                        pickups[spawnTypes[spawnIndex]][4] = -100;
                        if (game.gameMode == 2) {
                            if (pickups[3][4] == -100 && pickups[4][4] == -100) {
                                game.objectiveActive = false;
                            }
                            break;
                        }
                        if (game.gameMode == 1 && spawnTypes[spawnIndex] == 0) {
                            game.triggerEvent(4, 15);
                        }
                        break;
                    }
                    // Scripted branch: hero control stays off. The drawing code below counts
                    // currentIndex's [1] up to 31 while blocked, so this start fires while it
                    // reads 30. It sends firstIndex into state 35 facing 2 with 50 in [10] and
                    // sets sequenceTimer to 145.
                    game.controlEnabled = false;
                    if (units[currentIndex][1] == 30) {
                        sequenceTimer = 145;
                        units[firstIndex][10] = 50;
                        setState(firstIndex, 35);
                        units[firstIndex][16] = 2;
                    }
                    break;
                case 1:
                    // Guard state; checkWaypoint runs first. The hero is spotted within 640 when the
                    // unit faces it clear with nothing in the way and it is in view. It is also
                    // spotted within 60 when the unit is not facing it clear but both wall tests,
                    // to the hero's eye and to 10 pixels above the hero's feet, are clear.
                    checkWaypoint(unit);
                    if (distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8) <= 640L && (isFacingClear(unit) && !collidesWithObstacle(unit) && isInView(unit)
                            || !game.isPathBlocked(units[unit][2], units[unit][3], game.targetX, game.targetY, 4, 1)
                            && !game.isPathBlocked(units[unit][2], units[unit][3], game.targetX, (game.playerY >> 8) - 10, 4, 1) && !isFacingClear(unit) && !collidesWithObstacle(unit)
                            && distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8) <= 60L)) {
                        // Kinds 1 to 9 go straight to attack state 5, though only when
                        // combatEnabled; the animation changes regardless. Other kinds chase in
                        // state 4. lastFrame = -1 lets the attack's first frame trigger its
                        // effect.
                        if (units[unit][0] >= 1 && units[unit][0] <= 9) {
                            if (game.combatEnabled) {
                                setState(unit, 5);
                            }
                            lastFrame[unit] = -1;
                            ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 0 + units[unit][16] + getTypeOffset(unit));
                        } else {
                            ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 16 + units[unit][16] + getTypeOffset(unit));
                            setState(unit, 4);
                            units[unit][1] = 0;
                        }
                        // Entering the chase records the hero's position as the target [24]/[25],
                        // the spot where the unit spotted the hero as the engage point [21]/[22],
                        // and its facing in [23]. The returning states walk back to that spot.
                        int offsetX = (game.playerX >> 8) - units[unit][2];
                        int offsetY = (game.playerY >> 8) - units[unit][3];
                        units[unit][24] = (short) (offsetX + units[unit][2]);
                        units[unit][25] = (short) (offsetY + units[unit][3]);
                        units[unit][21] = units[unit][2];
                        units[unit][22] = units[unit][3];
                        units[unit][23] = units[unit][16];
                    }
                    break;
                case 2:
                    // In mode 1, an escort-role unit (role 2) waits without any checks while the
                    // escort is active.
                    if (game.gameMode == 1 && game.escortActive && units[unit][11] == 2) {
                        break;
                    }
                    if (blocked) {
                        // Scripted mode: firstIndex rises 40 pixels on each tick its animation
                        // shows frame 7, and other units do nothing.
                        if (unit == firstIndex && ((GameCanvas) game).getFrame(100 + unit) == 7) {
                            units[unit][3] -= 40;
                        }
                        break;
                    }
                    if (units[unit][11] == 7) {
                        // Role 7 only turns to throw when it faces the hero clear and is on
                        // screen. The angle is taken from 16 pixels left of the hero. Above 45 up
                        // to 135 gives facing 0, up to 225 gives 3, up to 315 gives 2, and the
                        // rest gives 1. An angle of exactly 0 matches no branch and keeps the old
                        // facing; for example, 200 gives facing 3.
                        if (isFacingClear(unit) && isInView(unit)) {
                            units[unit][6] = (short) game.angleTo((game.playerX >> 8) - 16, game.playerY >> 8, units[unit][2], units[unit][3], 1);
                            if (units[unit][6] <= 135 && units[unit][6] > 45) {
                                units[unit][16] = 0;
                            } else if (units[unit][6] > 135 && units[unit][6] <= 225) {
                                units[unit][16] = 3;
                            } else if (units[unit][6] > 225 && units[unit][6] <= 315) {
                                units[unit][16] = 2;
                            } else if (units[unit][6] > 315 && units[unit][6] <= 360 || units[unit][6] > 0 && units[unit][6] <= 45) {
                                units[unit][16] = 1;
                            }
                            setState(unit, 28);
                            units[unit][24] = (short) ((game.playerX >> 8) - units[unit][2] + units[unit][2]);
                            units[unit][25] = (short) ((game.playerY >> 8) - units[unit][3] + units[unit][3]);
                            units[unit][1] = 0;
                        }
                        break;
                    }
                    // Same spotting test as the guard state, except that the close-range
                    // alternative also needs the unit to be in view.
                    if (distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8) <= 640L && (isFacingClear(unit) && !collidesWithObstacle(unit) && isInView(unit)
                            || !game.isPathBlocked(units[unit][2], units[unit][3], game.targetX, game.targetY, 4, 1)
                            && !game.isPathBlocked(units[unit][2], units[unit][3], game.targetX, (game.playerY >> 8) - 10, 4, 1) && !isFacingClear(unit) && !collidesWithObstacle(unit)
                            && distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8) <= 60L && isInView(unit))) {
                        int offsetX = (game.playerX >> 8) - units[unit][2];
                        int offsetY = (game.playerY >> 8) - units[unit][3];
                        units[unit][24] = (short) (offsetX + units[unit][2]);
                        units[unit][25] = (short) (offsetY + units[unit][3]);
                        units[unit][21] = units[unit][2];
                        units[unit][22] = units[unit][3];
                        units[unit][23] = units[unit][16];
                        ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 16 + units[unit][16] + getTypeOffset(unit));
                        setState(unit, 4);
                        units[unit][1] = 0;
                        // In mode 1, the unit in slot 7 raises the alarm when it spots the hero.
                        if (game.gameMode == 1 && units[unit][17] == 7) {
                            game.raiseAlarm();
                        }
                    }
                    break;
                case 3:
                    {
                        // Scripted mode: once firstIndex has [23] equal to -1 and has walked 160
                        // on its axis, it stops in state 2 with its travel cleared.
                        if (blocked) {
                            if (units[firstIndex][23] == -1 && isMovingPast(firstIndex, 160)) {
                                setState(firstIndex, 2);
                                units[firstIndex][10] = 0;
                            }
                            break;
                        }
                        // Kind 0 acts or turns toward the player every tick. All kinds then check
                        // isMovingPast(unit, 90) to attack (when combatEnabled) or turn, clearing
                        // the travel in [10].
                        if (units[unit][0] == 0) {
                            if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
                                processAction(unit);
                            } else {
                                faceTowardPlayer(unit);
                            }
                        }
                        if (isMovingPast(unit, 90)) {
                            if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
                                if (game.combatEnabled) {
                                    setState(unit, 5);
                                }
                                if (units[unit][0] == 0) {
                                    lastFrame[unit] = -1;
                                }
                            } else {
                                faceTowardPlayer(unit);
                            }
                            units[unit][10] = 0;
                        }
                        // bumped marks body corners inside a wall. escortHit applies in mode 1
                        // when the escort is not active and its role is not 2: it marks a unit
                        // whose unitKinds entry is not 3 while some unit of kind 0 to 9 overlaps
                        // the box beside the hero.
                        int bumped = 0;
                        int escortHit = 0;
                        if (isBlocked(units[unit][2] + bodyLeft[unit], units[unit][3] + bodyTop[unit]) || isBlocked(units[unit][2] + bodyRight[unit], units[unit][3] + bodyBottom[unit])
                                || lineBlocked(units[unit][2] + bodyLeft[unit], units[unit][3] + bodyTop[unit], units[unit][2] + bodyRight[unit], units[unit][3] + bodyBottom[unit])) {
                            bumped = 1;
                        }
                        if (game.gameMode == 1 && units[game.escortIndex][11] != 2 && !game.escortActive && game.unitKinds[unit] != 3 && isEnemyNearby(unit)) {
                            escortHit = 1;
                        }
                        if (escortHit != 0) {
                            // An escort hit takes back this tick's scroll. Kind 0 then picks a
                            // turn state through updateFacing, and the other kinds clear their
                            // travel and replan.
                            units[unit][2] -= ((GameCanvas) game).getScrollX(0);
                            units[unit][3] -= ((GameCanvas) game).getScrollY(0);
                            if (units[unit][0] == 0) {
                                updateFacing(unit);
                            } else {
                                units[unit][10] = 0;
                                planMovement(unit);
                            }
                        }
                        if (bumped != 0) {
                            // Operator precedence makes this (3 * scroll) >> 1, unlike the 3 *
                            // (scroll >> 1) of states 6 and 7. A scroll of 5 pushes back 7 here
                            // and 6 there, and a scroll of -5 gives -8 here, since >> rounds down.
                            units[unit][2] -= 3 * ((GameCanvas) game).getScrollX(0) >> 1;
                            units[unit][3] -= 3 * ((GameCanvas) game).getScrollY(0) >> 1;
                            planMovement(unit);
                        }
                        break;
                    }
                // Chase state. Each tick it tries to attack, stops on a wall, steers through
                // chaseStep and counts the ticks without sight.
                case 4:
                    {
                        int bumped = 0;
                        long dist;
                        // The reach distance is measured to 16 pixels left of the hero when
                        // playerFacing is 1.
                        if (game.playerFacing == 1) {
                            dist = distance(units[unit][2], units[unit][3], (game.playerX >> 8) - 16, game.playerY >> 8);
                        } else {
                            dist = distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8);
                        }
                        // An attack starts when the hero is reachable. The wall test runs to 10
                        // pixels above the hero's feet, from the hero's eye x for kinds other than
                        // 0 and from the hero's x for kind 0. There must also be no obstacle, the
                        // hero within getReach, the hero alive, and playerState neither 11 nor
                        // 12. While blocked, the scripted target counts instead. Both cases are
                        // skipped while the escort is active with [11] == 2.
                        if (!blocked && (!game.escortActive || units[game.escortIndex][11] != 2) && (units[unit][0] != 0
                                && !game.isPathBlocked(units[unit][2], units[unit][3], game.targetX, (game.playerY >> 8) - 10, 4, 1)
                                || units[unit][0] == 0 && !game.isPathBlocked(units[unit][2], units[unit][3], game.playerX >> 8, (game.playerY >> 8) - 10, 4, 1))
                                && !collidesWithObstacle(unit) && dist <= getReach(unit) && game.playerHealth > 0 && game.playerState != 11 && game.playerState != 12 || blocked
                                && (!game.escortActive || units[game.escortIndex][11] != 2)
                                && !game.isPathBlocked(units[firstIndex][2], units[firstIndex][3], units[currentIndex][2], units[currentIndex][3], 4, 1) && !collidesWithObstacle(unit)
                                && distance(units[firstIndex][2], units[firstIndex][3], units[currentIndex][2], units[currentIndex][3]) <= getReach(unit)) {
                            startAttack(unit);
                            break;
                        }
                        // Outside scripted mode, body corners inside a wall stop the chase.
                        if ((isBlocked(units[unit][2] + bodyLeft[unit], units[unit][3] + bodyTop[unit]) || isBlocked(units[unit][2] + bodyRight[unit], units[unit][3] + bodyBottom[unit])
                                || lineBlocked(units[unit][2] + bodyLeft[unit], units[unit][3] + bodyTop[unit], units[unit][2] + bodyRight[unit], units[unit][3] + bodyBottom[unit])) && !blocked) {
                            bumped = 1;
                        }
                        if (bumped != 0) {
                            // The walled corners are saved in [12]-[15] and the unit steps back by
                            // (3 * scroll) >> 1.
                            units[unit][12] = (short) (units[unit][2] + bodyLeft[unit]);
                            units[unit][13] = (short) (units[unit][3] + bodyTop[unit]);
                            units[unit][14] = (short) (units[unit][2] + bodyRight[unit]);
                            units[unit][15] = (short) (units[unit][3] + bodyBottom[unit]);
                            units[unit][2] -= 3 * ((GameCanvas) game).getScrollX(0) >> 1;
                            units[unit][3] -= 3 * ((GameCanvas) game).getScrollY(0) >> 1;
                            // The escort unit in role 2 is instead shifted 20 pixels right, faced
                            // 2 and given animation 40 + facing, and it stays in state 4.
                            if (game.escortActive && unit == game.escortIndex && units[game.escortIndex][11] == 2) {
                                units[game.escortIndex][2] += 20;
                                units[game.escortIndex][16] = 2;
                                ((GameCanvas) game).setAnimation(100 + game.escortIndex, getSpriteId(game.escortIndex), 40 + units[game.escortIndex][16] + getTypeOffset(game.escortIndex));
                                break;
                            }
                            // Other units face across toward the engage point [21]/[22] with the
                            // animSet 0 frames and enter the returning state 6.
                            setFacing(unit, units[unit][21], units[unit][22], units[unit][2], units[unit][3], (byte) 0);
                            setState(unit, 6);
                            break;
                        }
                        // chaseStep either starts a lunge or steers toward the target point, and
                        // its choices can change the state before the lines below run.
                        chaseStep(unit);
                        if (blocked) {
                            // Scripted mode: firstIndex's target point becomes currentIndex's
                            // position, since the added and subtracted x cancel.
                            units[firstIndex][24] = (short) (units[currentIndex][2] - units[firstIndex][2] + units[firstIndex][2]);
                            units[firstIndex][25] = (short) (units[currentIndex][3] - units[firstIndex][3] + units[firstIndex][3]);
                            break;
                        }
                        units[unit][24] = (short) ((game.playerX >> 8) - units[unit][2] + units[unit][2]);
                        units[unit][25] = (short) ((game.playerY >> 8) - units[unit][3] + units[unit][3]);
                        // The counter [1] grows on each tick that both hero sight lines are walled
                        // or an obstacle is in the way, and it is not reset here when sight
                        // returns. At 1000 the unit gives up: the home point [26]/[27] takes the
                        // engage point, findPath picks a direction and the counter restarts.
                        if (game.isPathBlocked(units[unit][2], units[unit][3], game.targetX, game.targetY, 4, 1)
                                && game.isPathBlocked(units[unit][2], units[unit][3], game.targetX, (game.playerY >> 8) - 10, 4, 1) || collidesWithObstacle(unit)) {
                            units[unit][1]++;
                            if (units[unit][1] >= 1000) {
                                setState(unit, 6);
                                int homeX = units[unit][21] - units[unit][2];
                                int homeY = units[unit][22] - units[unit][3];
                                units[unit][26] = (short) (homeX + units[unit][2]);
                                units[unit][27] = (short) (homeY + units[unit][3]);
                                findPath(unit);
                                units[unit][1] = 0;
                            }
                        }
                        break;
                    }
                case 5:
                    // The attack depends on kind. Kind 0 melees with a hitbox, kinds 1 to 7 shoot
                    // through startRangedAttack, and kinds 8 and 9 switch to state 28. Every branch
                    // leaves through break stateSwitch, so this case never runs case 6.
                    switch (units[unit][0]) {
                        // Kind 0 melee: effect 34 on sprite 93 fires with animation 13 + facing
                        // once, when frame 3 is first reached.
                        case 0:
                            currentFrame[unit] = ((GameCanvas) game).getFrame(100 + unit);
                            if (currentFrame[unit] != lastFrame[unit]) {
                                if (currentFrame[unit] == 3) {
                                    ((GameCanvas) game).setAnimation(93, 9216, 13 + units[unit][16]);
                                    game.spawnSimpleEffect(34, units[unit][2] << 8, units[unit][3] << 8, 93, unit);
                                }
                                lastFrame[unit] = currentFrame[unit];
                            }
                            if (!blocked) {
                                // getHitBox fills x, y, width and height of the current frame's
                                // hitbox relative to the unit; x and y are made absolute here. A
                                // zero width or height means no hitbox this frame. The hero's box
                                // is 35 by 30, starting 16 pixels left of and 50 above the hero
                                // pixel. No hit is dealt while playerState is 3 or 4 or the hero is
                                // shielded.
                                short[] box = new short[5];
                                ((GameCanvas) game).getHitBox(box, 100 + unit, 0);
                                box[0] += units[unit][2];
                                box[1] += units[unit][3];
                                if (game.playerFacing == 1) {
                                    if (box[2] > 0 && box[3] > 0 && GameCanvas.rectsOverlap(box[0], box[1], box[2], box[3], (game.playerX >> 8) - 16,
                                            (game.playerY >> 8) - 50, 35, 30) && game.playerState != 3 && game.playerState != 4 && !game.playerInvulnerable) {
                                        game.hitPlayer(15, unit);
                                    }
                                } else if (box[2] > 0 && box[3] > 0 && GameCanvas.rectsOverlap(box[0], box[1], box[2], box[3], (game.playerX >> 8) - 16,
                                        (game.playerY >> 8) - 50, 35, 30) && game.playerState != 3 && game.playerState != 4 && !game.playerInvulnerable) {
                                    game.hitPlayer(15, unit);
                                }
                            }
                            // Scripted strike: when firstIndex reaches its strike frame (3 in
                            // facings 0 to 3) and currentIndex is not yet in state 31,
                            // captureCount rises and currentIndex plays animation 44 in state 31.
                            // The state test keeps this to one count per strike.
                            if (blocked) {
                                if (((GameCanvas) game).getFrame(100 + firstIndex) == getStrikeFrame(firstIndex) && units[currentIndex][4] != 31) {
                                    captureCount++;
                                    units[currentIndex][4] = 31;
                                    ((GameCanvas) game).setAnimation(100 + currentIndex, getSpriteId(currentIndex), 44);
                                }
                                break stateSwitch;
                            }
                            // When the melee animation ends, a strip up to 48 pixels ahead is
                            // scanned along the attack box edge. Facing 0 looks toward +y, 1
                            // toward -x, 2 toward -y and 3 toward +x. Any blocked probe replays
                            // through updateAnimation; a clear strip lets updateFacing pick the
                            // next move.
                            if (((GameCanvas) game).getFrameTime(100 + unit) >= getActionTime(unit)) {
                                if (units[unit][16] == 0) {
                                    int blockedAhead = 0;
                                    // The probe advances by scanStep >> 1, which must be at least
                                    // 1 for the loop to end. With scanStep 8 it tests offsets 0,
                                    // 4, up to 48, thirteen rows in all.
                                    for (int step = 0; step <= 48; step += game.scanStep >> 1) {
                                        if (isBlocked(units[unit][2] + attackLeft[unit], units[unit][3] + step) || isBlocked(units[unit][2] + attackRight[unit], units[unit][3] + step)
                                                || lineBlocked(units[unit][2] + attackLeft[unit], units[unit][3] + step, units[unit][2] + attackRight[unit], units[unit][3] + step)) {
                                            blockedAhead = 1;
                                            break;
                                        }
                                    }
                                    if (blockedAhead != 0) {
                                        updateAnimation(unit);
                                    } else {
                                        updateFacing(unit);
                                    }
                                } else if (units[unit][16] == 1) {
                                    int blockedAhead = 0;
                                    for (int step = 0; step <= 48; step += game.scanStep >> 1) {
                                        if (isBlocked(units[unit][2] - step, units[unit][3] + attackTop[unit]) || isBlocked(units[unit][2] - step, units[unit][3] + attackBottom[unit])
                                                || lineBlocked(units[unit][2] - step, units[unit][3] + attackTop[unit], units[unit][2] - step, units[unit][3] + attackBottom[unit])) {
                                            blockedAhead = 1;
                                            break;
                                        }
                                    }
                                    if (blockedAhead != 0) {
                                        updateAnimation(unit);
                                    } else {
                                        updateFacing(unit);
                                    }
                                } else if (units[unit][16] == 2) {
                                    int blockedAhead = 0;
                                    for (int step = 0; step <= 48; step += game.scanStep >> 1) {
                                        if (isBlocked(units[unit][2] + attackLeft[unit], units[unit][3] - step) || isBlocked(units[unit][2] + attackRight[unit], units[unit][3] - step)
                                                || lineBlocked(units[unit][2] + attackLeft[unit], units[unit][3] - step, units[unit][2] + attackRight[unit], units[unit][3] - step)) {
                                            blockedAhead = 1;
                                            break;
                                        }
                                    }
                                    if (blockedAhead != 0) {
                                        updateAnimation(unit);
                                    } else {
                                        updateFacing(unit);
                                    }
                                } else if (units[unit][16] == 3) {
                                    int blockedAhead = 0;
                                    for (int step = 0; step <= 48; step += game.scanStep >> 1) {
                                        if (isBlocked(units[unit][2] + step, units[unit][3] + attackTop[unit]) || isBlocked(units[unit][2] + step, units[unit][3] + attackBottom[unit])
                                                || lineBlocked(units[unit][2] + step, units[unit][3] + attackTop[unit], units[unit][2] + step, units[unit][3] + attackBottom[unit])) {
                                            blockedAhead = 1;
                                            break;
                                        }
                                    }
                                    if (blockedAhead != 0) {
                                        updateAnimation(unit);
                                    } else {
                                        updateFacing(unit);
                                    }
                                }
                            }
                            break stateSwitch;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            // Kinds 1 to 7 start their ranged move at once and aim their target
                            // point at the hero.
                            startRangedAttack(unit);
                            units[unit][1] = 0;
                            units[unit][24] = (short) ((game.playerX >> 8) - units[unit][2] + units[unit][2]);
                            units[unit][25] = (short) ((game.playerY >> 8) - units[unit][3] + units[unit][3]);
                            units[unit][1] = 0;
                            break stateSwitch;
                        case 8:
                        case 9:
                            // Kinds 8 and 9 go to the throw decision in state 28 with [1] cleared.
                            setState(unit, 28);
                            units[unit][24] = (short) ((game.playerX >> 8) - units[unit][2] + units[unit][2]);
                            units[unit][25] = (short) ((game.playerY >> 8) - units[unit][3] + units[unit][3]);
                            units[unit][1] = 0;
                            break stateSwitch;
                        // Other kinds stay in state 5 and do nothing here.
                        default:
                            break stateSwitch;
                    }
                case 6:
                    // Returning state. On a bump the body corners go into [28]-[31] for state 9 to
                    // recheck. The push-back is 4 * (scroll >> 1) for kind 0 and 3 * (scroll >> 1)
                    // for other kinds, so a scroll of 5 gives 8 and 6. The unit then repaths if
                    // isPathBlocked, and otherwise faces its engage point [21]/[22].
                    if (isBlocked(units[unit][2] + bodyLeft[unit], units[unit][3] + bodyTop[unit]) || isBlocked(units[unit][2] + bodyRight[unit], units[unit][3] + bodyBottom[unit])
                            || lineBlocked(units[unit][2] + bodyLeft[unit], units[unit][3] + bodyTop[unit], units[unit][2] + bodyRight[unit], units[unit][3] + bodyBottom[unit])) {
                        units[unit][28] = (short) (units[unit][2] + bodyLeft[unit]);
                        units[unit][29] = (short) (units[unit][3] + bodyTop[unit]);
                        units[unit][30] = (short) (units[unit][2] + bodyRight[unit]);
                        units[unit][31] = (short) (units[unit][3] + bodyBottom[unit]);
                        if (units[unit][0] == 0) {
                            units[unit][2] -= 4 * (((GameCanvas) game).getScrollX(0) >> 1);
                            units[unit][3] -= 4 * (((GameCanvas) game).getScrollY(0) >> 1);
                        } else {
                            units[unit][2] -= 3 * (((GameCanvas) game).getScrollX(0) >> 1);
                            units[unit][3] -= 3 * (((GameCanvas) game).getScrollY(0) >> 1);
                        }
                        // This isPathBlocked is the class's own quadrant sweep toward [21]/[22],
                        // not the game's sight-line test.
                        if (isPathBlocked(unit)) {
                            findPath(unit);
                        } else {
                            setFacing(unit, units[unit][21], units[unit][22], units[unit][2], units[unit][3], (byte) 0);
                        }
                    }
                    // Sight regained, either by a clear facing or by both sight lines open within
                    // 60, sends the unit back to the chase.
                    if (isFacingClear(unit) && !collidesWithObstacle(unit) || !isFacingClear(unit) && distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8) <= 60L
                            && !game.isPathBlocked(units[unit][2], units[unit][3], game.targetX, game.targetY, 4, 1)
                            && !game.isPathBlocked(units[unit][2], units[unit][3], game.targetX, (game.playerY >> 8) - 10, 4, 1) && !collidesWithObstacle(unit)) {
                        int offsetX = (game.playerX >> 8) - units[unit][2];
                        int offsetY = (game.playerY >> 8) - units[unit][3];
                        units[unit][24] = (short) (offsetX + units[unit][2]);
                        units[unit][25] = (short) (offsetY + units[unit][3]);
                        ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 16 + units[unit][16] + getTypeOffset(unit));
                        setState(unit, 4);
                        units[unit][1] = 0;
                    }
                    break;
                // Re-check state for the corners saved in [12]-[15]. It chases or attacks if the
                // hero can be reached, waits while the body or the saved corners are walled, and
                // heads home when both are.
                case 7:
                    {
                        // The target point follows the hero on every tick of this state.
                        int offsetX = (game.playerX >> 8) - units[unit][2];
                        int offsetY = (game.playerY >> 8) - units[unit][3];
                        units[unit][24] = (short) (offsetX + units[unit][2]);
                        units[unit][25] = (short) (offsetY + units[unit][3]);
                        if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
                            if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
                                // The counter restarts whenever the unit faces the hero clear.
                                units[unit][1] = 0;
                                // Kinds 8 and 9 always fall back to chasing in state 4. Other
                                // kinds attack through startAttack when the hero is within
                                // getReach (kind 0) or within 35 (kinds above 0). Otherwise
                                // kinds above 0 that are in view shoot, and the rest chase. While
                                // blocked none of this runs.
                                if (units[unit][0] != 8 && units[unit][0] != 9) {
                                    if (!blocked) {
                                        if (distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8) <= getReach(unit) && units[unit][0] == 0
                                                || distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8) <= 35L && units[unit][0] > 0) {
                                            startAttack(unit);
                                            break;
                                        }
                                        if (units[unit][0] > 0 && isInView(unit)) {
                                            startRangedAttack(unit);
                                        } else {
                                            ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 16 + units[unit][16] + getTypeOffset(unit));
                                            setState(unit, 4);
                                        }
                                    }
                                } else {
                                    int targetX = (game.playerX >> 8) - units[unit][2];
                                    int targetY = (game.playerY >> 8) - units[unit][3];
                                    units[unit][24] = (short) (targetX + units[unit][2]);
                                    units[unit][25] = (short) (targetY + units[unit][3]);
                                    ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 16 + units[unit][16] + getTypeOffset(unit));
                                    setState(unit, 4);
                                }
                            }
                        } else if (distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8) <= 60L
                                && !game.isPathBlocked(units[unit][2], units[unit][3], game.targetX, game.targetY + 5, 4, 1)
                                && !game.isPathBlocked(units[unit][2], units[unit][3], game.targetX, (game.playerY >> 8) - 10, 4, 1) && !collidesWithObstacle(unit)) {
                            // A close hero with open sight lines (the first one aimed 5 pixels
                            // below targetY) also sends the unit back to the chase.
                            int targetX = (game.playerX >> 8) - units[unit][2];
                            int targetY = (game.playerY >> 8) - units[unit][3];
                            units[unit][24] = (short) (targetX + units[unit][2]);
                            units[unit][25] = (short) (targetY + units[unit][3]);
                            ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 16 + units[unit][16] + getTypeOffset(unit));
                            setState(unit, 4);
                            units[unit][1] = 0;
                        } else if (units[unit][1] >= 1000) {
                            setState(unit, 6);
                            int homeX = units[unit][21] - units[unit][2];
                            int homeY = units[unit][22] - units[unit][3];
                            units[unit][26] = (short) (homeX + units[unit][2]);
                            units[unit][27] = (short) (homeY + units[unit][3]);
                            findPath(unit);
                            units[unit][1]++;
                        }
                        // Goes on when either the body corners are clear now or the corners saved
                        // on the bump in [12]-[15] are clear; otherwise the unit heads home
                        // further down.
                        if (!isBlocked(units[unit][2] + bodyLeft[unit], units[unit][3] + bodyTop[unit]) && !isBlocked(units[unit][2] + bodyRight[unit], units[unit][3] + bodyBottom[unit])
                                && !lineBlocked(units[unit][2] + bodyLeft[unit], units[unit][3] + bodyTop[unit], units[unit][2] + bodyRight[unit], units[unit][3] + bodyBottom[unit])
                                || !isBlocked(units[unit][12], units[unit][13]) && !isBlocked(units[unit][14], units[unit][15])
                                && !lineBlocked(units[unit][12], units[unit][13], units[unit][14], units[unit][15])) {
                            // With both clear the bump is over: the saved corners are wiped and
                            // the unit chases again, facing across toward the hero with the
                            // animSet 1 frames.
                            if (!isBlocked(units[unit][2] + bodyLeft[unit], units[unit][3] + bodyTop[unit]) && !isBlocked(units[unit][2] + bodyRight[unit], units[unit][3] + bodyBottom[unit])
                                    && !lineBlocked(units[unit][2] + bodyLeft[unit], units[unit][3] + bodyTop[unit], units[unit][2] + bodyRight[unit], units[unit][3] + bodyBottom[unit])) {
                                if (!isBlocked(units[unit][12], units[unit][13]) && !isBlocked(units[unit][14], units[unit][15])
                                        && !lineBlocked(units[unit][12], units[unit][13], units[unit][14], units[unit][15])) {
                                    units[unit][12] = 0;
                                    units[unit][13] = 0;
                                    units[unit][14] = 0;
                                    units[unit][15] = 0;
                                    int targetX = (game.playerX >> 8) - units[unit][2];
                                    int targetY = (game.playerY >> 8) - units[unit][3];
                                    units[unit][24] = (short) (targetX + units[unit][2]);
                                    units[unit][25] = (short) (targetY + units[unit][3]);
                                    setFacing(unit, game.playerX >> 8, game.playerY >> 8, units[unit][2], units[unit][3], (byte) 1);
                                    setState(unit, 4);
                                    break;
                                }
                            } else {
                                // If the body is still walled while the saved corners are clear,
                                // the new corners are saved and the unit steps back by 3 * (scroll
                                // >> 1). It then turns across toward the hero with the animSet 0
                                // frames.
                                units[unit][12] = (short) (units[unit][2] + bodyLeft[unit]);
                                units[unit][13] = (short) (units[unit][3] + bodyTop[unit]);
                                units[unit][14] = (short) (units[unit][2] + bodyRight[unit]);
                                units[unit][15] = (short) (units[unit][3] + bodyBottom[unit]);
                                units[unit][2] -= 3 * (((GameCanvas) game).getScrollX(0) >> 1);
                                units[unit][3] -= 3 * (((GameCanvas) game).getScrollY(0) >> 1);
                                setFacing(unit, game.playerX >> 8, game.playerY >> 8, units[unit][2], units[unit][3], (byte) 0);
                            }
                            // Angle for the attack facing, taken from 16 pixels left of the hero
                            // when playerFacing is 1.
                            if (game.playerFacing == 1) {
                                units[unit][6] = (short) game.angleTo((game.playerX >> 8) - 16, game.playerY >> 8, units[unit][2], units[unit][3], 1);
                            } else {
                                units[unit][6] = (short) game.angleTo(game.playerX >> 8, game.playerY >> 8, units[unit][2], units[unit][3], 1);
                            }
                            // Within reach of a living hero the unit attacks. The facing comes
                            // from the angle sector, and the frame is 28 for facing 0, 29 for 1,
                            // 30 for 2 and 31 for 3, plus the type offset. For example, an angle
                            // of 100 gives facing 0 and frame 28 plus the offset.
                            if (distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8) <= getReach(unit) && game.playerHealth > 0) {
                                int frame = -1;
                                if (game.combatEnabled) {
                                    setState(unit, 5);
                                }
                                if (units[unit][0] == 0) {
                                    lastFrame[unit] = -1;
                                }
                                if (units[unit][6] <= 135 && units[unit][6] > 45) {
                                    units[unit][16] = 0;
                                    frame = 28 + getTypeOffset(unit);
                                } else if (units[unit][6] <= 225 && units[unit][6] > 135) {
                                    units[unit][16] = 3;
                                    frame = 31 + getTypeOffset(unit);
                                } else if (units[unit][6] <= 315 && units[unit][6] > 225) {
                                    units[unit][16] = 2;
                                    frame = 30 + getTypeOffset(unit);
                                } else if (units[unit][6] <= 45 && units[unit][6] >= 0 || units[unit][6] > 315 && units[unit][6] <= 360) {
                                    units[unit][16] = 1;
                                    frame = 29 + getTypeOffset(unit);
                                }
                                ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), frame);
                                break;
                            }
                            // Kind 0 lunges in state 10 when both wall tests are clear, nothing is
                            // in the way, the hero is alive and tryEngage agrees. lastFrame = -1
                            // lets the lunge's frame effects fire from its first frame.
                            if (units[unit][0] == 0 && (game.playerFacing == 1 && !game.isPathBlocked(units[unit][2], units[unit][3], game.targetX, game.targetY, 4, 1)
                                    && !game.isPathBlocked(units[unit][2], units[unit][3], game.targetX, (game.playerY >> 8) - 10, 4, 1) && !collidesWithObstacle(unit) || game.playerFacing != 1
                                    && !game.isPathBlocked(units[unit][2], units[unit][3], game.targetX, game.targetY, 4, 1)
                                    && !game.isPathBlocked(units[unit][2], units[unit][3], game.targetX, (game.playerY >> 8) - 10, 4, 1) && !collidesWithObstacle(unit)) && game.playerHealth > 0
                                    && tryEngage(unit)) {
                                lastFrame[unit] = -1;
                                setState(unit, 10);
                            }
                            break;
                        }
                        // Both the body and the saved corners are walled. The saved corners clear,
                        // the home point takes the engage point, the unit steps back and findPath
                        // picks a direction. setState(unit, 6) runs after findPath, so it replaces
                        // the state 9 that findPath leaves when every direction is blocked.
                        int homeX = units[unit][21] - units[unit][2];
                        int homeY = units[unit][22] - units[unit][3];
                        units[unit][12] = 0;
                        units[unit][13] = 0;
                        units[unit][14] = 0;
                        units[unit][15] = 0;
                        units[unit][26] = (short) (homeX + units[unit][2]);
                        units[unit][27] = (short) (homeY + units[unit][3]);
                        units[unit][1] = 0;
                        units[unit][2] -= 3 * (((GameCanvas) game).getScrollX(0) >> 1);
                        units[unit][3] -= 3 * (((GameCanvas) game).getScrollY(0) >> 1);
                        findPath(unit);
                        setState(unit, 6);
                        break;
                    }
                case 8:
                    {
                        // State 8 plays the same frame-0 effect as state 0. Kinds 8 and 9 add
                        // effect 35 on sprite 400 + unit with animation 33 + facing.
                        currentFrame[unit] = ((GameCanvas) game).getFrame(100 + unit);
                        int bumped = 0;
                        int effectAnim;
                        boolean frameChanged = currentFrame[unit] != lastFrame[unit];
                        if (units[unit][0] == 0) {
                            effectAnim = 98 + units[unit][16];
                        } else if (units[unit][0] > 0 && units[unit][0] < 8) {
                            effectAnim = 106 + units[unit][16];
                        } else {
                            effectAnim = 102 + units[unit][16];
                        }
                        if (frameChanged) {
                            if (currentFrame[unit] == 0) {
                                ((GameCanvas) game).setAnimation(350 + unit, 9216, effectAnim);
                                game.spawnEffect(37, units[unit][2] << 8, units[unit][3] << 8, 350 + unit, unit, effectAnim);
                            }
                            lastFrame[unit] = currentFrame[unit];
                        }
                        if ((units[unit][0] == 8 || units[unit][0] == 9) && frameChanged) {
                            if (currentFrame[unit] == 0) {
                                ((GameCanvas) game).setAnimation(400 + unit, 9216, 33 + units[unit][16]);
                                game.spawnEffect(35, units[unit][2] << 8, units[unit][3] << 8, 400 + unit, unit, effectAnim);
                            }
                            lastFrame[unit] = currentFrame[unit];
                        }
                        // Acts once the animation has run its action time: 500 for kind 0 and
                        // kinds 8 and 9, and 0 for kinds 1 to 7, so those act on every tick.
                        if (((GameCanvas) game).getFrameTime(100 + unit) >= getActionTime(unit)) {
                            if (units[unit][11] == 7) {
                                // Role 7 with alertLevel 0 turns and throws from state 28;
                                // otherwise it walks home in two legs. [12] = -11 marks the first
                                // leg, facing 0 until |[10]| reaches homeDistY, and then [12]
                                // becomes -12 and the unit faces 3. For example, with homeDistY
                                // 100, [10] = -60 keeps the first leg and -100 starts the second
                                // with [10] cleared.
                                if (alertLevel == 0) {
                                    units[unit][6] = (short) game.angleTo((game.playerX >> 8) - 16, game.playerY >> 8, units[unit][2], units[unit][3], 1);
                                    if (units[unit][6] <= 135 && units[unit][6] > 45) {
                                        units[unit][16] = 0;
                                    } else if (units[unit][6] > 135 && units[unit][6] <= 225) {
                                        units[unit][16] = 3;
                                    } else if (units[unit][6] > 225 && units[unit][6] <= 315) {
                                        units[unit][16] = 2;
                                    } else if (units[unit][6] > 315 && units[unit][6] <= 360 || units[unit][6] > 0 && units[unit][6] <= 45) {
                                        units[unit][16] = 1;
                                    }
                                    setState(unit, 28);
                                    units[unit][24] = (short) ((game.playerX >> 8) - units[unit][2] + units[unit][2]);
                                    units[unit][25] = (short) ((game.playerY >> 8) - units[unit][3] + units[unit][3]);
                                    units[unit][1] = 0;
                                    break;
                                }
                                if (units[unit][12] == -11 && Math.abs(units[unit][10]) < homeDistY) {
                                    units[unit][4] = 36;
                                    units[unit][16] = 0;
                                    ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 16 + getTypeOffset(unit) + units[unit][16]);
                                    break;
                                }
                                if (units[unit][12] == -11 && Math.abs(units[unit][10]) >= homeDistY) {
                                    units[unit][12] = -12;
                                    units[unit][16] = 3;
                                    units[unit][4] = 36;
                                    ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 16 + getTypeOffset(unit) + units[unit][16]);
                                    units[unit][10] = 0;
                                    break;
                                }
                                if (units[unit][12] == -12) {
                                    units[unit][4] = 36;
                                    units[unit][16] = 3;
                                    ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 16 + getTypeOffset(unit) + units[unit][16]);
                                }
                                break;
                            }
                            // An escort-role unit stands down to state 2 while the escort is
                            // active.
                            if (units[unit][11] == 2 && game.escortActive) {
                                setState(unit, 2);
                                break;
                            }
                            long dist;
                            if (game.playerFacing == 1) {
                                dist = distance(units[unit][2], units[unit][3], (game.playerX >> 8) - 16, game.playerY >> 8);
                            } else {
                                dist = distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8);
                            }
                            // Same attack test as the chase state, without the player-state and
                            // escort checks.
                            if (!blocked && (units[unit][0] != 0 && !game.isPathBlocked(units[unit][2], units[unit][3], game.targetX, (game.playerY >> 8) - 10, 4, 1)
                                    || units[unit][0] == 0 && !game.isPathBlocked(units[unit][2], units[unit][3], game.playerX >> 8, (game.playerY >> 8) - 10, 4, 1))
                                    && !collidesWithObstacle(unit) && dist <= getReach(unit) && game.playerHealth > 0) {
                                startAttack(unit);
                                break;
                            }
                            // Kinds other than 8 and 9 resume the chase, facing across toward the
                            // hero; kinds 8 and 9 clear their travel and replan.
                            if (units[unit][0] != 8 && units[unit][0] != 9) {
                                setState(unit, 4);
                                int offsetX = (game.playerX >> 8) - units[unit][2];
                                int offsetY = (game.playerY >> 8) - units[unit][3];
                                units[unit][24] = (short) (offsetX + units[unit][2]);
                                units[unit][25] = (short) (offsetY + units[unit][3]);
                                setFacing(unit, game.playerX >> 8, game.playerY >> 8, units[unit][2], units[unit][3], (byte) 1);
                                break;
                            }
                            units[unit][10] = 0;
                            planMovement(unit);
                        }
                        break;
                    }
                // Waiting state, set through runAlternative when findPath finds every direction
                // blocked.
                case 9:
                    {
                        // The home point [26]/[27] is refreshed from the engage point on every
                        // tick of the wait.
                        int homeX = units[unit][21] - units[unit][2];
                        int homeY = units[unit][22] - units[unit][3];
                        units[unit][26] = (short) (homeX + units[unit][2]);
                        units[unit][27] = (short) (homeY + units[unit][3]);
                        // Spotting the hero ends the wait and starts a chase.
                        if (isFacingClear(unit) && !collidesWithObstacle(unit) || !game.isPathBlocked(units[unit][2], units[unit][3], game.targetX, game.targetY, 4, 1)
                                && !game.isPathBlocked(units[unit][2], units[unit][3], game.targetX, (game.playerY >> 8) - 10, 4, 1) && !isFacingClear(unit) && !collidesWithObstacle(unit)
                                && distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8) <= 60L) {
                            int offsetX = (game.playerX >> 8) - units[unit][2];
                            int offsetY = (game.playerY >> 8) - units[unit][3];
                            units[unit][24] = (short) (offsetX + units[unit][2]);
                            units[unit][25] = (short) (offsetY + units[unit][3]);
                            ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 16 + units[unit][16] + getTypeOffset(unit));
                            setState(unit, 4);
                            units[unit][1] = 0;
                            break;
                        }
                        // With the body clear, the wait ends only once the corners saved on entry
                        // [28]-[31] are clear as well. Those corners are then wiped and the unit
                        // returns in state 6, facing its engage point.
                        if (!isBlocked(units[unit][2] + bodyLeft[unit], units[unit][3] + bodyTop[unit]) && !isBlocked(units[unit][2] + bodyRight[unit], units[unit][3] + bodyBottom[unit])
                                && !lineBlocked(units[unit][2] + bodyLeft[unit], units[unit][3] + bodyTop[unit], units[unit][2] + bodyRight[unit], units[unit][3] + bodyBottom[unit])) {
                            if (!isBlocked(units[unit][28], units[unit][29]) && !isBlocked(units[unit][30], units[unit][31])
                                    && !lineBlocked(units[unit][28], units[unit][29], units[unit][30], units[unit][31])) {
                                units[unit][28] = 0;
                                units[unit][29] = 0;
                                units[unit][30] = 0;
                                units[unit][31] = 0;
                                setFacing(unit, units[unit][21], units[unit][22], units[unit][2], units[unit][3], (byte) 0);
                                setState(unit, 6);
                            }
                            break;
                        }
                        // Still walled: the corners are saved again and the unit steps back, by 4
                        // * (scroll >> 1) for kind 0 and 3 * (scroll >> 1) for the others. It then
                        // either repaths or faces the engage point.
                        units[unit][28] = (short) (units[unit][2] + bodyLeft[unit]);
                        units[unit][29] = (short) (units[unit][3] + bodyTop[unit]);
                        units[unit][30] = (short) (units[unit][2] + bodyRight[unit]);
                        units[unit][31] = (short) (units[unit][3] + bodyBottom[unit]);
                        if (units[unit][0] == 0) {
                            units[unit][2] -= 4 * (((GameCanvas) game).getScrollX(0) >> 1);
                            units[unit][3] -= 4 * (((GameCanvas) game).getScrollY(0) >> 1);
                        } else {
                            units[unit][2] -= 3 * (((GameCanvas) game).getScrollX(0) >> 1);
                            units[unit][3] -= 3 * (((GameCanvas) game).getScrollY(0) >> 1);
                        }
                        if (isPathBlocked(unit)) {
                            findPath(unit);
                            break;
                        }
                        setFacing(unit, units[unit][21], units[unit][22], units[unit][2], units[unit][3], (byte) 0);
                        break;
                    }
                case 10:
                    {
                        // Lunge. hitPlayer is called on every tick the hitbox overlaps the hero, not
                        // once per lunge.
                        short[] box = new short[5];
                        ((GameCanvas) game).getHitBox(box, 100 + unit, 0);
                        box[0] += units[unit][2];
                        box[1] += units[unit][3];
                        if (game.playerFacing == 1) {
                            if (box[2] > 0 && box[3] > 0
                                    && GameCanvas.rectsOverlap(box[0], box[1], box[2], box[3], (game.playerX >> 8) - 16, (game.playerY >> 8) - 50, 35, 30)
                                    && game.playerState != 3 && !game.playerInvulnerable && game.playerState != 4) {
                                game.hitPlayer(15, unit);
                            }
                        } else if (box[2] > 0 && box[3] > 0
                                && GameCanvas.rectsOverlap(box[0], box[1], box[2], box[3], (game.playerX >> 8) - 16, (game.playerY >> 8) - 50, 35, 30)
                                && game.playerState != 3 && game.playerState != 4 && !game.playerInvulnerable) {
                            game.hitPlayer(15, unit);
                        }
                        // Frame change detection: effect 33 on sprite 94, with animation 17 +
                        // facing, fires when frame 3 is first reached.
                        currentFrame[unit] = ((GameCanvas) game).getFrame(100 + unit);
                        if (currentFrame[unit] != lastFrame[unit]) {
                            if (currentFrame[unit] == 3) {
                                ((GameCanvas) game).setAnimation(94, 9216, 17 + units[unit][16]);
                                game.spawnSimpleEffect(33, units[unit][2] << 8, units[unit][3] << 8, 94, unit);
                            }
                            // Scripted lunge: on each frame change firstIndex moves [10] pixels
                            // along its angle [6], which is the step tryEngage set from distance /
                            // 3. When firstIndex reaches its lunge frame (2), currentIndex goes
                            // into state 31 with animation 44 and a capture is counted.
                            if (blocked && units[currentIndex][4] != 0) {
                                units[firstIndex][2] += game.cosOffset(units[firstIndex][10], units[firstIndex][6]);
                                units[firstIndex][3] += game.sinOffset(units[firstIndex][10], units[firstIndex][6]);
                                if (((GameCanvas) game).getFrame(100 + firstIndex) == getLungeFrame(firstIndex)) {
                                    captureCount++;
                                    units[currentIndex][4] = 31;
                                    ((GameCanvas) game).setAnimation(100 + currentIndex, getSpriteId(currentIndex), 44);
                                }
                            }
                            lastFrame[unit] = currentFrame[unit];
                        }
                        // The lunge ends after its action time, timed on this unit outside
                        // scripted mode and on firstIndex inside it, and the lunger moves to state
                        // 11.
                        if (!blocked && ((GameCanvas) game).getFrameTime(100 + unit) >= getActionTime(unit) || blocked && ((GameCanvas) game).getFrameTime(100 + firstIndex) >= getActionTime(firstIndex)) {
                            if (!blocked) {
                                setState(unit, 11);
                                break;
                            }
                            setState(firstIndex, 11);
                        }
                        break;
                    }
                case 11:
                    if (!blocked && units[unit][16] != 0 && units[unit][16] != 2 && units[unit][16] != 3) {
                        short facing = units[unit][16];
                    }
                    break;
                case 12:
                    {
                        // Wander state paired with 13. updateAnimation enters 12 or 13 for facing
                        // 3, and rows 0 and 1 of the attack tables give their probe corners.
                        int pathBlocked = 0;
                        int bumped = 0;
                        // A bump is an attack corner inside a wall, or either corner lying over
                        // the hero's current frame.
                        if (isBlocked(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit]) || isBlocked(units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit])
                                || lineBlocked(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit], units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit])
                                || isTargetUnder(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit], unit) || isTargetUnder(units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit], unit)) {
                            bumped = 1;
                        }
                        // On a bump the unit steps back one scroll step. Within 640 of the hero it
                        // either attacks through startAttack, chases with animation 4 +
                        // facing, replans (kinds 1 to 9 here, 1 to 7 in the other wander states)
                        // or walks in state 3. The walk here faces 0 with animation 16. Farther
                        // away it falls through to the wander roll.
                        if (bumped != 0) {
                            units[unit][2] -= ((GameCanvas) game).getScrollX(0);
                            units[unit][3] -= ((GameCanvas) game).getScrollY(0);
                            if (distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8) <= 640L) {
                                if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
                                    if (canAttack(unit) && units[unit][0] == 0) {
                                        startAttack(unit);
                                        break;
                                    }
                                    int offsetX = (game.playerX >> 8) - units[unit][2];
                                    int offsetY = (game.playerY >> 8) - units[unit][3];
                                    units[unit][24] = (short) (offsetX + units[unit][2]);
                                    units[unit][25] = (short) (offsetY + units[unit][3]);
                                    setState(unit, 4);
                                    ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 4 + units[unit][16] + getTypeOffset(unit));
                                    break;
                                }
                                if (units[unit][0] >= 1 && units[unit][0] <= 9) {
                                    units[unit][10] = 0;
                                    planMovement(unit);
                                    break;
                                }
                                if (canAttack(unit) && units[unit][0] == 0) {
                                    startAttack(unit);
                                    break;
                                }
                                units[unit][16] = 0;
                                units[unit][10] = 0;
                                setState(unit, 3);
                                ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 16 + getTypeOffset(unit));
                                break;
                            }
                        }
                        // Kinds 1 to 7 stop wandering and face the hero whenever any unit of kind
                        // 0 to 9 overlaps the box beside the hero.
                        if (units[unit][0] >= 1 && units[unit][0] <= 7 && isEnemyNearby(unit)) {
                            faceTowardPlayer(unit);
                            break;
                        }
                        // The unit wanders again once the cooldown has passed: 500 for kind 0 and
                        // kinds 8 and 9, and 0 for kinds 1 to 7, so those roll every tick. A first
                        // roll of 1 then picks staying in 12, switching to 13, or trying a turn
                        // toward +x; a first roll of 2 acts or turns toward the hero.
                        if (((GameCanvas) game).getFrameTime(100 + unit) >= getCooldown(unit)) {
                            byte roll = game.randomRange(1, 2);
                            if (roll == 1) {
                                byte subRoll = game.randomRange(1, 3);
                                if (subRoll == 1) {
                                    setState(unit, 12);
                                    int frame = 15 + getTypeOffset(unit);
                                    ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), frame);
                                } else if (subRoll == 2) {
                                    setState(unit, 13);
                                    int frame = 14 + getTypeOffset(unit);
                                    ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), frame);
                                } else if (subRoll == 3) {
                                    // Turn probe: a vertical strip between body top and body
                                    // bottom, moved step pixels right of the row-8 x offset in the
                                    // kind's table, in steps of scanStep >> 1. Kinds above 9 match
                                    // no clause and always count as clear. Any blocked probe takes
                                    // back this tick's scroll and falls back to roll 2.
                                    for (int step = 0; step <= 48; step += game.scanStep >> 1) {
                                        if (units[unit][0] == 0 && (isBlocked(units[unit][2] + step + PieceOffsetTables.offsetsKind0[8][0], units[unit][3] + bodyTop[unit])
                                                || isBlocked(units[unit][2] + step + PieceOffsetTables.offsetsKind0[8][0], units[unit][3] + bodyBottom[unit]) || lineBlocked(units[unit][2] + step
                                                + PieceOffsetTables.offsetsKind0[8][0], units[unit][3] + bodyTop[unit], units[unit][2] + step + PieceOffsetTables.offsetsKind0[8][0],
                                                units[unit][3] + bodyBottom[unit])) || (units[unit][0] == 8 || units[unit][0] == 9) && (isBlocked(units[unit][2]
                                                + step + PieceOffsetTables.offsetsKind8[8][0], units[unit][3] + bodyTop[unit])
                                                || isBlocked(units[unit][2] + step + PieceOffsetTables.offsetsKind8[8][0], units[unit][3] + bodyBottom[unit]) || lineBlocked(units[unit][2] + step
                                                + PieceOffsetTables.offsetsKind8[8][0], units[unit][3] + bodyTop[unit], units[unit][2] + step + PieceOffsetTables.offsetsKind8[8][0],
                                                units[unit][3] + bodyBottom[unit])) || units[unit][0] >= 1 && units[unit][0] <= 7 && (isBlocked(units[unit][2] + step
                                                + PieceOffsetTables.offsetsKind1[8][0], units[unit][3] + bodyTop[unit])
                                                || isBlocked(units[unit][2] + step + PieceOffsetTables.offsetsKind1[8][0], units[unit][3] + bodyBottom[unit]) || lineBlocked(units[unit][2] + step
                                                + PieceOffsetTables.offsetsKind1[8][0], units[unit][3] + bodyTop[unit], units[unit][2] + step + PieceOffsetTables.offsetsKind1[8][0],
                                                units[unit][3] + bodyBottom[unit]))) {
                                            units[unit][2] -= ((GameCanvas) game).getScrollX(0);
                                            units[unit][3] -= ((GameCanvas) game).getScrollY(0);
                                            pathBlocked = 1;
                                            break;
                                        }
                                    }
                                    if (pathBlocked != 0) {
                                        roll = 2;
                                    } else {
                                        // A clear strip starts the turn state 20 with animation 27
                                        // + offset.
                                        setState(unit, 20);
                                        int frame = 27 + getTypeOffset(unit);
                                        ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), frame);
                                    }
                                }
                            }
                            if (roll == 2) {
                                if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
                                    processAction(unit);
                                    break;
                                }
                                faceTowardPlayer(unit);
                            }
                        }
                        break;
                    }
                // Paired with state 12 and differs only in its bump fallback: kinds 1 to 7 replan,
                // a facing-clear unit chases without first trying canAttack, and the walk uses
                // facing 2 with animation 18.
                case 13:
                    {
                        int pathBlocked = 0;
                        int bumped = 0;
                        if (isBlocked(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit]) || isBlocked(units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit])
                                || lineBlocked(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit], units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit])
                                || isTargetUnder(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit], unit) || isTargetUnder(units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit], unit)) {
                            bumped = 1;
                        }
                        if (bumped != 0) {
                            units[unit][2] -= ((GameCanvas) game).getScrollX(0);
                            units[unit][3] -= ((GameCanvas) game).getScrollY(0);
                            if (distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8) <= 640L) {
                                if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
                                    int offsetX = (game.playerX >> 8) - units[unit][2];
                                    int offsetY = (game.playerY >> 8) - units[unit][3];
                                    units[unit][24] = (short) (offsetX + units[unit][2]);
                                    units[unit][25] = (short) (offsetY + units[unit][3]);
                                    setState(unit, 4);
                                    ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 4 + units[unit][16] + getTypeOffset(unit));
                                    break;
                                }
                                if (units[unit][0] >= 1 && units[unit][0] <= 7) {
                                    units[unit][10] = 0;
                                    planMovement(unit);
                                    break;
                                }
                                if (canAttack(unit) && units[unit][0] == 0) {
                                    startAttack(unit);
                                    break;
                                }
                                units[unit][16] = 2;
                                units[unit][10] = 0;
                                setState(unit, 3);
                                ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 18 + getTypeOffset(unit));
                                break;
                            }
                        }
                        if (units[unit][0] >= 1 && units[unit][0] <= 7 && isEnemyNearby(unit)) {
                            faceTowardPlayer(unit);
                            break;
                        }
                        if (((GameCanvas) game).getFrameTime(100 + unit) >= getCooldown(unit)) {
                            byte roll = game.randomRange(1, 2);
                            if (roll == 1) {
                                byte subRoll = game.randomRange(1, 3);
                                if (subRoll == 1) {
                                    setState(unit, 12);
                                    int frame = 15 + getTypeOffset(unit);
                                    ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), frame);
                                } else if (subRoll == 2) {
                                    setState(unit, 13);
                                    int frame = 14 + getTypeOffset(unit);
                                    ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), frame);
                                } else if (subRoll == 3) {
                                    for (int step = 0; step <= 48; step += game.scanStep >> 1) {
                                        if (units[unit][0] == 0 && (isBlocked(units[unit][2] + step + PieceOffsetTables.offsetsKind0[8][0], units[unit][3] + bodyTop[unit])
                                                || isBlocked(units[unit][2] + step + PieceOffsetTables.offsetsKind0[8][0], units[unit][3] + bodyBottom[unit]) || lineBlocked(units[unit][2] + step
                                                + PieceOffsetTables.offsetsKind0[8][0], units[unit][3] + bodyTop[unit], units[unit][2] + step + PieceOffsetTables.offsetsKind0[8][0],
                                                units[unit][3] + bodyBottom[unit])) || (units[unit][0] == 8 || units[unit][0] == 9) && (isBlocked(units[unit][2]
                                                + step + PieceOffsetTables.offsetsKind8[8][0], units[unit][3] + bodyTop[unit])
                                                || isBlocked(units[unit][2] + step + PieceOffsetTables.offsetsKind8[8][0], units[unit][3] + bodyBottom[unit]) || lineBlocked(units[unit][2] + step
                                                + PieceOffsetTables.offsetsKind8[8][0], units[unit][3] + bodyTop[unit], units[unit][2] + step + PieceOffsetTables.offsetsKind8[8][0],
                                                units[unit][3] + bodyBottom[unit])) || units[unit][0] >= 1 && units[unit][0] <= 7 && (isBlocked(units[unit][2] + step
                                                + PieceOffsetTables.offsetsKind1[8][0], units[unit][3] + bodyTop[unit])
                                                || isBlocked(units[unit][2] + step + PieceOffsetTables.offsetsKind1[8][0], units[unit][3] + bodyBottom[unit]) || lineBlocked(units[unit][2] + step
                                                + PieceOffsetTables.offsetsKind1[8][0], units[unit][3] + bodyTop[unit], units[unit][2] + step + PieceOffsetTables.offsetsKind1[8][0],
                                                units[unit][3] + bodyBottom[unit]))) {
                                            units[unit][2] -= ((GameCanvas) game).getScrollX(0);
                                            units[unit][3] -= ((GameCanvas) game).getScrollY(0);
                                            pathBlocked = 1;
                                            break;
                                        }
                                    }
                                    if (pathBlocked != 0) {
                                        roll = 2;
                                    } else {
                                        setState(unit, 20);
                                        int frame = 27 + getTypeOffset(unit);
                                        ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), frame);
                                    }
                                }
                            }
                            if (roll == 2) {
                                if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
                                    processAction(unit);
                                    break;
                                }
                                faceTowardPlayer(unit);
                            }
                        }
                        break;
                    }
                // Wander pair 14/15 for facing 1, using attack rows 2 and 3. Its wander roll picks
                // 14 (animation 11), 15 (animation 10), or a turn probe toward -x that leads to
                // state 21 with animation 25. The bump walk uses facing 0 with animation 16.
                case 14:
                    {
                        int pathBlocked = 0;
                        int bumped = 0;
                        if (isBlocked(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit]) || isBlocked(units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit])
                                || lineBlocked(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit], units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit])
                                || isTargetUnder(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit], unit) || isTargetUnder(units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit], unit)) {
                            bumped = 1;
                        }
                        if (bumped != 0) {
                            units[unit][2] -= ((GameCanvas) game).getScrollX(0);
                            units[unit][3] -= ((GameCanvas) game).getScrollY(0);
                            if (distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8) <= 640L) {
                                if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
                                    int offsetX = (game.playerX >> 8) - units[unit][2];
                                    int offsetY = (game.playerY >> 8) - units[unit][3];
                                    units[unit][24] = (short) (offsetX + units[unit][2]);
                                    units[unit][25] = (short) (offsetY + units[unit][3]);
                                    setState(unit, 4);
                                    ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 4 + units[unit][16] + getTypeOffset(unit));
                                    break;
                                }
                                if (units[unit][0] >= 1 && units[unit][0] <= 7) {
                                    units[unit][10] = 0;
                                    planMovement(unit);
                                    break;
                                }
                                if (canAttack(unit) && units[unit][0] == 0) {
                                    startAttack(unit);
                                    break;
                                }
                                units[unit][16] = 0;
                                units[unit][10] = 0;
                                setState(unit, 3);
                                ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 16 + getTypeOffset(unit));
                                break;
                            }
                        }
                        if (units[unit][0] >= 1 && units[unit][0] <= 7 && isEnemyNearby(unit)) {
                            faceTowardPlayer(unit);
                            break;
                        }
                        if (((GameCanvas) game).getFrameTime(100 + unit) >= getCooldown(unit)) {
                            byte roll = game.randomRange(1, 2);
                            if (roll == 1) {
                                byte subRoll = game.randomRange(1, 3);
                                if (subRoll == 1) {
                                    setState(unit, 14);
                                    int frame = 11 + getTypeOffset(unit);
                                    ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), frame);
                                } else if (subRoll == 2) {
                                    setState(unit, 15);
                                    int frame = 10 + getTypeOffset(unit);
                                    ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), frame);
                                } else if (subRoll == 3) {
                                    // Leftward turn probe: the strip between body top and bottom
                                    // moves step pixels left of x, with no table offset.
                                    for (int step = 0; step <= 48; step += game.scanStep >> 1) {
                                        if (isBlocked(units[unit][2] - step, units[unit][3] + bodyTop[unit]) || isBlocked(units[unit][2] - step, units[unit][3] + bodyBottom[unit])
                                                || lineBlocked(units[unit][2] - step, units[unit][3] + bodyTop[unit], units[unit][2] - step, units[unit][3] + bodyBottom[unit])) {
                                            units[unit][2] -= ((GameCanvas) game).getScrollX(0);
                                            units[unit][3] -= ((GameCanvas) game).getScrollY(0);
                                            pathBlocked = 1;
                                            break;
                                        }
                                    }
                                    if (pathBlocked != 0) {
                                        roll = 2;
                                    } else {
                                        setState(unit, 21);
                                        int frame = 25 + getTypeOffset(unit);
                                        ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), frame);
                                    }
                                }
                            }
                            if (roll == 2) {
                                if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
                                    processAction(unit);
                                    break;
                                }
                                faceTowardPlayer(unit);
                            }
                        }
                        break;
                    }
                // Paired with state 14; its bump walk uses facing 2 with animation 18 where state
                // 14 uses facing 0 with 16.
                case 15:
                    {
                        int pathBlocked = 0;
                        int bumped = 0;
                        if (isBlocked(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit]) || isBlocked(units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit])
                                || lineBlocked(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit], units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit])
                                || isTargetUnder(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit], unit) || isTargetUnder(units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit], unit)) {
                            bumped = 1;
                        }
                        if (bumped != 0) {
                            units[unit][2] -= ((GameCanvas) game).getScrollX(0);
                            units[unit][3] -= ((GameCanvas) game).getScrollY(0);
                            if (distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8) <= 640L) {
                                if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
                                    int offsetX = (game.playerX >> 8) - units[unit][2];
                                    int offsetY = (game.playerY >> 8) - units[unit][3];
                                    units[unit][24] = (short) (offsetX + units[unit][2]);
                                    units[unit][25] = (short) (offsetY + units[unit][3]);
                                    setState(unit, 4);
                                    ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 4 + units[unit][16] + getTypeOffset(unit));
                                    break;
                                }
                                if (units[unit][0] >= 1 && units[unit][0] <= 7) {
                                    units[unit][10] = 0;
                                    planMovement(unit);
                                    break;
                                }
                                if (canAttack(unit) && units[unit][0] == 0) {
                                    startAttack(unit);
                                    break;
                                }
                                units[unit][16] = 2;
                                units[unit][10] = 0;
                                setState(unit, 3);
                                ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 18 + getTypeOffset(unit));
                                break;
                            }
                        }
                        if (units[unit][0] >= 1 && units[unit][0] <= 7 && isEnemyNearby(unit)) {
                            faceTowardPlayer(unit);
                            break;
                        }
                        if (((GameCanvas) game).getFrameTime(100 + unit) >= getCooldown(unit)) {
                            byte roll = game.randomRange(1, 2);
                            if (roll == 1) {
                                byte subRoll = game.randomRange(1, 3);
                                if (subRoll == 1) {
                                    setState(unit, 14);
                                    int frame = 11 + getTypeOffset(unit);
                                    ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), frame);
                                } else if (subRoll == 2) {
                                    setState(unit, 15);
                                    int frame = 10 + getTypeOffset(unit);
                                    ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), frame);
                                } else if (subRoll == 3) {
                                    for (int step = 0; step <= 48; step += game.scanStep >> 1) {
                                        if (isBlocked(units[unit][2] - step, units[unit][3] + bodyTop[unit]) || isBlocked(units[unit][2] - step, units[unit][3] + bodyBottom[unit])
                                                || lineBlocked(units[unit][2] - step, units[unit][3] + bodyTop[unit], units[unit][2] - step, units[unit][3] + bodyBottom[unit])) {
                                            units[unit][2] -= ((GameCanvas) game).getScrollX(0);
                                            units[unit][3] -= ((GameCanvas) game).getScrollY(0);
                                            pathBlocked = 1;
                                            break;
                                        }
                                    }
                                    if (pathBlocked != 0) {
                                        roll = 2;
                                    } else {
                                        setState(unit, 21);
                                        int frame = 25 + getTypeOffset(unit);
                                        ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), frame);
                                    }
                                }
                            }
                            if (roll == 2) {
                                if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
                                    processAction(unit);
                                    break;
                                }
                                faceTowardPlayer(unit);
                            }
                        }
                        break;
                    }
                // Wander pair 16/17 for facing 0, using attack rows 4 and 5. Role 7 units skip the
                // bump and nearby checks and follow the patrol rules below. The bump walk uses
                // facing 3 with animation 19.
                case 16:
                    {
                        int pathBlocked = 0;
                        int bumped = 0;
                        if (units[unit][11] != 7) {
                            if (isBlocked(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit]) || isBlocked(units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit])
                                    || lineBlocked(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit], units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit])
                                    || isTargetUnder(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit], unit)
                                    || isTargetUnder(units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit], unit)) {
                                bumped = 1;
                            }
                            if (bumped != 0) {
                                units[unit][2] -= ((GameCanvas) game).getScrollX(0);
                                units[unit][3] -= ((GameCanvas) game).getScrollY(0);
                                if (distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8) <= 640L) {
                                    if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
                                        int offsetX = (game.playerX >> 8) - units[unit][2];
                                        int offsetY = (game.playerY >> 8) - units[unit][3];
                                        units[unit][24] = (short) (offsetX + units[unit][2]);
                                        units[unit][25] = (short) (offsetY + units[unit][3]);
                                        setState(unit, 4);
                                        ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 4 + units[unit][16] + getTypeOffset(unit));
                                        break;
                                    }
                                    if (units[unit][0] >= 1 && units[unit][0] <= 7) {
                                        units[unit][10] = 0;
                                        planMovement(unit);
                                        break;
                                    }
                                    if (canAttack(unit) && units[unit][0] == 0) {
                                        startAttack(unit);
                                        break;
                                    }
                                    units[unit][16] = 3;
                                    units[unit][10] = 0;
                                    setState(unit, 3);
                                    ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 19 + getTypeOffset(unit));
                                    break;
                                }
                            }
                            if (units[unit][0] >= 1 && units[unit][0] <= 7 && isEnemyNearby(unit)) {
                                faceTowardPlayer(unit);
                                break;
                            }
                        }
                        // Role 7 at or past the first x of its template row, before the cooldown
                        // ends, turns to throw. A unit already facing 0 with a clear view keeps
                        // facing 0; any other takes the facing of its angle sector.
                        if (units[unit][11] == 7 && units[unit][2] >= templates[units[unit][17]][0] && ((GameCanvas) game).getFrameTime(100 + unit) < getCooldown(unit)) {
                            if (isFacingClear(unit) && !collidesWithObstacle(unit) && units[unit][16] == 0) {
                                setState(unit, 28);
                                units[unit][24] = (short) ((game.playerX >> 8) - units[unit][2] + units[unit][2]);
                                units[unit][25] = (short) ((game.playerY >> 8) - units[unit][3] + units[unit][3]);
                                units[unit][1] = 0;
                            } else {
                                units[unit][6] = (short) game.angleTo((game.playerX >> 8) - 16, game.playerY >> 8, units[unit][2], units[unit][3], 1);
                                if (units[unit][6] <= 135 && units[unit][6] > 45) {
                                    units[unit][16] = 0;
                                } else if (units[unit][6] > 135 && units[unit][6] <= 225) {
                                    units[unit][16] = 3;
                                } else if (units[unit][6] > 225 && units[unit][6] <= 315) {
                                    units[unit][16] = 2;
                                } else if (units[unit][6] > 315 && units[unit][6] <= 360 || units[unit][6] > 0 && units[unit][6] <= 45) {
                                    units[unit][16] = 1;
                                }
                                setState(unit, 28);
                                units[unit][24] = (short) ((game.playerX >> 8) - units[unit][2] + units[unit][2]);
                                units[unit][25] = (short) ((game.playerY >> 8) - units[unit][3] + units[unit][3]);
                                units[unit][1] = 0;
                            }
                        }
                        // The cooldown for state 16 is 500 for kind 0, 0 for kinds 1 to 7 and for
                        // role 7 units of other kinds, and 500 otherwise. Once it has passed, role
                        // 7 always throws.
                        if (((GameCanvas) game).getFrameTime(100 + unit) >= getCooldown(unit)) {
                            if (units[unit][11] == 7) {
                                units[unit][6] = (short) game.angleTo((game.playerX >> 8) - 16, game.playerY >> 8, units[unit][2], units[unit][3], 1);
                                if (units[unit][6] <= 135 && units[unit][6] > 45) {
                                    units[unit][16] = 0;
                                } else if (units[unit][6] > 135 && units[unit][6] <= 225) {
                                    units[unit][16] = 3;
                                } else if (units[unit][6] > 225 && units[unit][6] <= 315) {
                                    units[unit][16] = 2;
                                } else if (units[unit][6] > 315 && units[unit][6] <= 360 || units[unit][6] > 0 && units[unit][6] <= 45) {
                                    units[unit][16] = 1;
                                }
                                setState(unit, 28);
                                units[unit][24] = (short) ((game.playerX >> 8) - units[unit][2] + units[unit][2]);
                                units[unit][25] = (short) ((game.playerY >> 8) - units[unit][3] + units[unit][3]);
                                units[unit][1] = 0;
                                break;
                            }
                            byte roll = game.randomRange(1, 2);
                            if (roll == 1) {
                                byte subRoll = game.randomRange(1, 3);
                                if (subRoll == 1) {
                                    setState(unit, 16);
                                    int frame = 8 + getTypeOffset(unit);
                                    ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), frame);
                                } else if (subRoll == 2) {
                                    setState(unit, 17);
                                    int frame = 9 + getTypeOffset(unit);
                                    ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), frame);
                                } else if (subRoll == 3) {
                                    // Downward turn probe along +y: a horizontal strip between
                                    // body left and body right, moved step pixels below the unit.
                                    // A clear strip means state 22 with animation 24.
                                    for (int step = 0; step <= 48; step += game.scanStep >> 1) {
                                        if (isBlocked(units[unit][2] + bodyLeft[unit], units[unit][3] + step) || isBlocked(units[unit][2] + bodyRight[unit], units[unit][3] + step)
                                                || lineBlocked(units[unit][2] + bodyLeft[unit], units[unit][3] + step, units[unit][2] + bodyRight[unit], units[unit][3] + step)) {
                                            units[unit][2] -= ((GameCanvas) game).getScrollX(0);
                                            units[unit][3] -= ((GameCanvas) game).getScrollY(0);
                                            pathBlocked = 1;
                                            break;
                                        }
                                    }
                                    if (pathBlocked != 0) {
                                        roll = 2;
                                    } else {
                                        setState(unit, 22);
                                        int frame = 24 + getTypeOffset(unit);
                                        ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), frame);
                                    }
                                }
                            }
                            if (roll == 2) {
                                if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
                                    processAction(unit);
                                    break;
                                }
                                faceTowardPlayer(unit);
                            }
                        }
                        break;
                    }
                // Paired with state 16; its bump walk uses facing 1 with animation 17.
                case 17:
                    {
                        int pathBlocked = 0;
                        int bumped = 0;
                        if (units[unit][11] != 7) {
                            if (isBlocked(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit]) || isBlocked(units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit])
                                    || lineBlocked(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit], units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit])
                                    || isTargetUnder(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit], unit)
                                    || isTargetUnder(units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit], unit)) {
                                bumped = 1;
                            }
                            if (bumped != 0) {
                                units[unit][2] -= ((GameCanvas) game).getScrollX(0);
                                units[unit][3] -= ((GameCanvas) game).getScrollY(0);
                                if (distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8) <= 640L) {
                                    if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
                                        int offsetX = (game.playerX >> 8) - units[unit][2];
                                        int offsetY = (game.playerY >> 8) - units[unit][3];
                                        units[unit][24] = (short) (offsetX + units[unit][2]);
                                        units[unit][25] = (short) (offsetY + units[unit][3]);
                                        setState(unit, 4);
                                        ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 4 + units[unit][16] + getTypeOffset(unit));
                                        break;
                                    }
                                    if (units[unit][0] >= 1 && units[unit][0] <= 7) {
                                        units[unit][10] = 0;
                                        planMovement(unit);
                                        break;
                                    }
                                    if (canAttack(unit) && units[unit][0] == 0) {
                                        startAttack(unit);
                                        break;
                                    }
                                    units[unit][16] = 1;
                                    units[unit][10] = 0;
                                    setState(unit, 3);
                                    ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 17 + getTypeOffset(unit));
                                    break;
                                }
                            }
                            if (units[unit][0] >= 1 && units[unit][0] <= 7 && isEnemyNearby(unit)) {
                                faceTowardPlayer(unit);
                                break;
                            }
                        }
                        // Role 7 goes back to state 16 with animation 44 + offset when any unit
                        // overlaps the box beside the hero. It does the same when it has reached
                        // 160 pixels left of its template row's first x before the cooldown ends.
                        if (units[unit][11] == 7) {
                            if (isEnemyNearby(unit)) {
                                setState(unit, 16);
                                ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 44 + getTypeOffset(unit));
                            }
                            if (units[unit][2] <= templates[units[unit][17]][0] - 160 && ((GameCanvas) game).getFrameTime(100 + unit) < getCooldown(unit)) {
                                setState(unit, 16);
                                ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 44 + getTypeOffset(unit));
                            }
                        }
                        // After the cooldown, role 7 always goes back to state 16.
                        if (((GameCanvas) game).getFrameTime(100 + unit) >= getCooldown(unit)) {
                            if (units[unit][11] == 7) {
                                setState(unit, 16);
                                ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 44 + getTypeOffset(unit));
                                break;
                            }
                            byte roll = game.randomRange(1, 2);
                            if (roll == 1) {
                                byte subRoll = game.randomRange(1, 3);
                                if (subRoll == 1) {
                                    setState(unit, 16);
                                    int frame = 8 + getTypeOffset(unit);
                                    ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), frame);
                                } else if (subRoll == 2) {
                                    setState(unit, 17);
                                    int frame = 9 + getTypeOffset(unit);
                                    ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), frame);
                                } else if (subRoll == 3) {
                                    for (int step = 0; step <= 48; step += game.scanStep >> 1) {
                                        if (isBlocked(units[unit][2] + bodyLeft[unit], units[unit][3] + step) || isBlocked(units[unit][2] + bodyRight[unit], units[unit][3] + step)
                                                || lineBlocked(units[unit][2] + bodyLeft[unit], units[unit][3] + step, units[unit][2] + bodyRight[unit], units[unit][3] + step)) {
                                            units[unit][2] -= ((GameCanvas) game).getScrollX(0);
                                            units[unit][3] -= ((GameCanvas) game).getScrollY(0);
                                            pathBlocked = 1;
                                            break;
                                        }
                                    }
                                    if (pathBlocked != 0) {
                                        roll = 2;
                                    } else {
                                        setState(unit, 22);
                                        int frame = 24 + getTypeOffset(unit);
                                        ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), frame);
                                    }
                                }
                            }
                            if (roll == 2) {
                                if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
                                    processAction(unit);
                                    break;
                                }
                                faceTowardPlayer(unit);
                            }
                        }
                        break;
                    }
                // Wander pair 18/19 for facing 2, using attack rows 6 and 7. As in state 12, a
                // facing-clear kind 0 may attack before chasing, and the bump walk uses facing 3
                // with animation 19.
                case 18:
                    {
                        int pathBlocked = 0;
                        int bumped = 0;
                        if (isBlocked(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit]) || isBlocked(units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit])
                                || lineBlocked(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit], units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit])
                                || isTargetUnder(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit], unit) || isTargetUnder(units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit], unit)) {
                            bumped = 1;
                        }
                        if (bumped != 0) {
                            units[unit][2] -= ((GameCanvas) game).getScrollX(0);
                            units[unit][3] -= ((GameCanvas) game).getScrollY(0);
                            if (distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8) <= 640L) {
                                if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
                                    if (canAttack(unit) && units[unit][0] == 0) {
                                        startAttack(unit);
                                        break;
                                    }
                                    int offsetX = (game.playerX >> 8) - units[unit][2];
                                    int offsetY = (game.playerY >> 8) - units[unit][3];
                                    units[unit][24] = (short) (offsetX + units[unit][2]);
                                    units[unit][25] = (short) (offsetY + units[unit][3]);
                                    setState(unit, 4);
                                    ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 4 + units[unit][16] + getTypeOffset(unit));
                                    break;
                                }
                                if (units[unit][0] >= 1 && units[unit][0] <= 7) {
                                    units[unit][10] = 0;
                                    planMovement(unit);
                                    break;
                                }
                                if (canAttack(unit) && units[unit][0] == 0) {
                                    startAttack(unit);
                                    break;
                                }
                                units[unit][16] = 3;
                                units[unit][10] = 0;
                                setState(unit, 3);
                                ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 19 + getTypeOffset(unit));
                                break;
                            }
                        }
                        if (units[unit][0] >= 1 && units[unit][0] <= 7 && isEnemyNearby(unit)) {
                            faceTowardPlayer(unit);
                            break;
                        }
                        if (((GameCanvas) game).getFrameTime(100 + unit) >= getCooldown(unit)) {
                            byte roll = game.randomRange(1, 2);
                            if (roll == 1) {
                                byte subRoll = game.randomRange(1, 3);
                                if (subRoll == 1) {
                                    setState(unit, 18);
                                    int frame = 12 + getTypeOffset(unit);
                                    ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), frame);
                                } else if (subRoll == 2) {
                                    setState(unit, 19);
                                    int frame = 13 + getTypeOffset(unit);
                                    ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), frame);
                                } else if (subRoll == 3) {
                                    // Upward turn probe: the strip between body left and right,
                                    // moved step pixels above the row-11 y offset in the kind's
                                    // table. A clear strip means state 23 with animation 26.
                                    for (int step = 0; step <= 48; step += game.scanStep >> 1) {
                                        if (units[unit][0] == 0 && (isBlocked(units[unit][2] + bodyLeft[unit], units[unit][3] - step + PieceOffsetTables.offsetsKind0[11][1])
                                                || isBlocked(units[unit][2] + bodyRight[unit], units[unit][3] - step + PieceOffsetTables.offsetsKind0[11][1]) || lineBlocked(units[unit][2]
                                                + bodyLeft[unit], units[unit][3] - step + PieceOffsetTables.offsetsKind0[11][1], units[unit][2] + bodyRight[unit],
                                                units[unit][3] - step + PieceOffsetTables.offsetsKind0[11][1])) || (units[unit][0] == 8 || units[unit][0] == 9)
                                                && (isBlocked(units[unit][2] + bodyLeft[unit], units[unit][3] - step + PieceOffsetTables.offsetsKind8[11][1])
                                                || isBlocked(units[unit][2] + bodyRight[unit], units[unit][3] - step + PieceOffsetTables.offsetsKind8[11][1]) || lineBlocked(units[unit][2]
                                                + bodyLeft[unit], units[unit][3] - step + PieceOffsetTables.offsetsKind8[11][1], units[unit][2] + bodyRight[unit],
                                                units[unit][3] - step + PieceOffsetTables.offsetsKind8[11][1])) || units[unit][0] >= 1 && units[unit][0] <= 7
                                                && (isBlocked(units[unit][2] + bodyLeft[unit], units[unit][3] - step + PieceOffsetTables.offsetsKind1[11][1])
                                                || isBlocked(units[unit][2] + bodyRight[unit], units[unit][3] - step + PieceOffsetTables.offsetsKind1[11][1]) || lineBlocked(units[unit][2] + bodyLeft[unit],
                                                units[unit][3] - step + PieceOffsetTables.offsetsKind1[11][1], units[unit][2] + bodyRight[unit],
                                                units[unit][3] - step + PieceOffsetTables.offsetsKind1[11][1]))) {
                                            units[unit][2] -= ((GameCanvas) game).getScrollX(0);
                                            units[unit][3] -= ((GameCanvas) game).getScrollY(0);
                                            pathBlocked = 1;
                                            break;
                                        }
                                    }
                                    if (pathBlocked != 0) {
                                        roll = 2;
                                    } else {
                                        setState(unit, 23);
                                        int frame = 26 + getTypeOffset(unit);
                                        ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), frame);
                                    }
                                }
                            }
                            if (roll == 2) {
                                if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
                                    processAction(unit);
                                    break;
                                }
                                faceTowardPlayer(unit);
                            }
                        }
                        break;
                    }
                // Paired with state 18; its bump walk uses facing 1 with animation 17.
                case 19:
                    {
                        int pathBlocked = 0;
                        int bumped = 0;
                        if (isBlocked(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit]) || isBlocked(units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit])
                                || lineBlocked(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit], units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit])
                                || isTargetUnder(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit], unit) || isTargetUnder(units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit], unit)) {
                            bumped = 1;
                        }
                        if (bumped != 0) {
                            units[unit][2] -= ((GameCanvas) game).getScrollX(0);
                            units[unit][3] -= ((GameCanvas) game).getScrollY(0);
                            if (distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8) <= 640L) {
                                if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
                                    int offsetX = (game.playerX >> 8) - units[unit][2];
                                    int offsetY = (game.playerY >> 8) - units[unit][3];
                                    units[unit][24] = (short) (offsetX + units[unit][2]);
                                    units[unit][25] = (short) (offsetY + units[unit][3]);
                                    setState(unit, 4);
                                    ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 4 + units[unit][16] + getTypeOffset(unit));
                                    break;
                                }
                                if (units[unit][0] >= 1 && units[unit][0] <= 7) {
                                    units[unit][10] = 0;
                                    planMovement(unit);
                                    break;
                                }
                                if (canAttack(unit) && units[unit][0] == 0) {
                                    startAttack(unit);
                                    break;
                                }
                                units[unit][16] = 1;
                                units[unit][10] = 0;
                                setState(unit, 3);
                                ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 17 + getTypeOffset(unit));
                                break;
                            }
                        }
                        if (units[unit][0] >= 1 && units[unit][0] <= 7 && isEnemyNearby(unit)) {
                            faceTowardPlayer(unit);
                            break;
                        }
                        if (((GameCanvas) game).getFrameTime(100 + unit) >= getCooldown(unit)) {
                            byte roll = game.randomRange(1, 2);
                            if (roll == 1) {
                                byte subRoll = game.randomRange(1, 3);
                                if (subRoll == 1) {
                                    setState(unit, 18);
                                    int frame = 12 + getTypeOffset(unit);
                                    ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), frame);
                                } else if (subRoll == 2) {
                                    setState(unit, 19);
                                    int frame = 13 + getTypeOffset(unit);
                                    ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), frame);
                                } else if (subRoll == 3) {
                                    for (int step = 0; step <= 48; step += game.scanStep >> 1) {
                                        if (units[unit][0] == 0 && (isBlocked(units[unit][2] + bodyLeft[unit], units[unit][3] - step + PieceOffsetTables.offsetsKind0[11][1])
                                                || isBlocked(units[unit][2] + bodyRight[unit], units[unit][3] - step + PieceOffsetTables.offsetsKind0[11][1]) || lineBlocked(units[unit][2]
                                                + bodyLeft[unit], units[unit][3] - step + PieceOffsetTables.offsetsKind0[11][1], units[unit][2] + bodyRight[unit],
                                                units[unit][3] - step + PieceOffsetTables.offsetsKind0[11][1])) || (units[unit][0] == 8 || units[unit][0] == 9)
                                                && (isBlocked(units[unit][2] + bodyLeft[unit], units[unit][3] - step + PieceOffsetTables.offsetsKind8[11][1])
                                                || isBlocked(units[unit][2] + bodyRight[unit], units[unit][3] - step + PieceOffsetTables.offsetsKind8[11][1]) || lineBlocked(units[unit][2]
                                                + bodyLeft[unit], units[unit][3] - step + PieceOffsetTables.offsetsKind8[11][1], units[unit][2] + bodyRight[unit],
                                                units[unit][3] - step + PieceOffsetTables.offsetsKind8[11][1])) || units[unit][0] >= 1 && units[unit][0] <= 7
                                                && (isBlocked(units[unit][2] + bodyLeft[unit], units[unit][3] - step + PieceOffsetTables.offsetsKind1[11][1])
                                                || isBlocked(units[unit][2] + bodyRight[unit], units[unit][3] - step + PieceOffsetTables.offsetsKind1[11][1]) || lineBlocked(units[unit][2] + bodyLeft[unit],
                                                units[unit][3] - step + PieceOffsetTables.offsetsKind1[11][1], units[unit][2] + bodyRight[unit],
                                                units[unit][3] - step + PieceOffsetTables.offsetsKind1[11][1]))) {
                                            units[unit][2] -= ((GameCanvas) game).getScrollX(0);
                                            units[unit][3] -= ((GameCanvas) game).getScrollY(0);
                                            pathBlocked = 1;
                                            break;
                                        }
                                    }
                                    if (pathBlocked != 0) {
                                        roll = 2;
                                    } else {
                                        setState(unit, 23);
                                        int frame = 26 + getTypeOffset(unit);
                                        ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), frame);
                                    }
                                }
                            }
                            if (roll == 2) {
                                if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
                                    processAction(unit);
                                    break;
                                }
                                faceTowardPlayer(unit);
                            }
                        }
                        break;
                    }
                // Turn state entered from 12 or 13, and from updateFacing for facing 3. With its
                // attack corners clear it waits out the cooldown (800 for kind 0 and kinds outside
                // 1 to 7, 0 for kinds 1 to 7). It then either resumes wandering in 12 or 13, or,
                // within 640 and facing clear, acts; otherwise it turns toward the hero.
                case 20:
                    {
                        int anim = -1;
                        if (!isBlocked(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit]) && !isBlocked(units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit])
                                && !lineBlocked(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit], units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit])) {
                            if (((GameCanvas) game).getFrameTime(100 + unit) >= getCooldown(unit)) {
                                byte roll = game.randomRange(1, 2);
                                if (roll == 1) {
                                    byte subRoll = game.randomRange(1, 2);
                                    if (subRoll == 1) {
                                        setState(unit, 12);
                                        anim = 15 + getTypeOffset(unit);
                                    } else if (subRoll == 2) {
                                        setState(unit, 13);
                                        anim = 14 + getTypeOffset(unit);
                                    }
                                    ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), anim);
                                    break;
                                }
                                if (roll == 2) {
                                    if (distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8) <= 640L && isFacingClear(unit) && !collidesWithObstacle(unit)) {
                                        processAction(unit);
                                        break;
                                    }
                                    faceTowardPlayer(unit);
                                }
                            }
                            break;
                        }
                        // With walled corners the unit steps back twice this tick's scroll, then
                        // acts or turns toward the hero if it is within 640.
                        units[unit][2] -= 2 * ((GameCanvas) game).getScrollX(0);
                        units[unit][3] -= 2 * ((GameCanvas) game).getScrollY(0);
                        if (distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8) <= 640L) {
                            if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
                                processAction(unit);
                                break;
                            }
                            faceTowardPlayer(unit);
                        }
                        break;
                    }
                // Turn state after 14 or 15, with the same rules as state 20, a cooldown of 420
                // for kind 0 and kinds outside 1 to 7, and resumption in 14 or 15. A walled corner
                // within 640 ends the tick here; beyond 640 the cooldown roll still runs.
                case 21:
                    {
                        int anim = -1;
                        if (isBlocked(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit]) || isBlocked(units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit])
                                || lineBlocked(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit], units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit])) {
                            units[unit][2] -= 2 * ((GameCanvas) game).getScrollX(0);
                            units[unit][3] -= 2 * ((GameCanvas) game).getScrollY(0);
                            if (distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8) <= 640L) {
                                if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
                                    processAction(unit);
                                    break;
                                }
                                faceTowardPlayer(unit);
                                break;
                            }
                        }
                        if (((GameCanvas) game).getFrameTime(100 + unit) >= getCooldown(unit)) {
                            byte roll = game.randomRange(1, 2);
                            if (roll == 1) {
                                byte subRoll = game.randomRange(1, 2);
                                if (subRoll == 1) {
                                    setState(unit, 14);
                                    anim = 11 + getTypeOffset(unit);
                                } else if (subRoll == 2) {
                                    setState(unit, 15);
                                    anim = 10 + getTypeOffset(unit);
                                }
                                ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), anim);
                                break;
                            }
                            if (roll == 2) {
                                if (distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8) <= 640L && isFacingClear(unit) && !collidesWithObstacle(unit)) {
                                    processAction(unit);
                                    break;
                                }
                                faceTowardPlayer(unit);
                            }
                        }
                        break;
                    }
                // Turn state after 16 or 17, resuming in 16 (animation 8) or 17 (animation 9).
                case 22:
                    {
                        int anim = -1;
                        if (isBlocked(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit]) || isBlocked(units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit])
                                || lineBlocked(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit], units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit])) {
                            units[unit][2] -= 2 * ((GameCanvas) game).getScrollX(0);
                            units[unit][3] -= 2 * ((GameCanvas) game).getScrollY(0);
                            if (distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8) <= 640L) {
                                if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
                                    processAction(unit);
                                    break;
                                }
                                faceTowardPlayer(unit);
                                break;
                            }
                        }
                        if (((GameCanvas) game).getFrameTime(100 + unit) >= getCooldown(unit)) {
                            byte roll = game.randomRange(1, 2);
                            if (roll == 1) {
                                byte subRoll = game.randomRange(1, 2);
                                if (subRoll == 1) {
                                    setState(unit, 16);
                                    anim = 8 + getTypeOffset(unit);
                                } else if (subRoll == 2) {
                                    setState(unit, 17);
                                    anim = 9 + getTypeOffset(unit);
                                }
                                ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), anim);
                                break;
                            }
                            if (roll == 2) {
                                if (distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8) <= 640L && isFacingClear(unit) && !collidesWithObstacle(unit)) {
                                    processAction(unit);
                                    break;
                                }
                                faceTowardPlayer(unit);
                            }
                        }
                        break;
                    }
                // Turn state after 18 or 19, resuming in 18 (animation 12) or 19 (animation 13).
                case 23:
                    {
                        int anim = -1;
                        if (isBlocked(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit]) || isBlocked(units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit])
                                || lineBlocked(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit], units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit])) {
                            units[unit][2] -= 2 * ((GameCanvas) game).getScrollX(0);
                            units[unit][3] -= 2 * ((GameCanvas) game).getScrollY(0);
                            if (distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8) <= 640L) {
                                if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
                                    processAction(unit);
                                    break;
                                }
                                faceTowardPlayer(unit);
                                break;
                            }
                        }
                        if (((GameCanvas) game).getFrameTime(100 + unit) >= getCooldown(unit)) {
                            byte roll = game.randomRange(1, 2);
                            if (roll == 1) {
                                byte subRoll = game.randomRange(1, 2);
                                if (subRoll == 1) {
                                    setState(unit, 18);
                                    anim = 12 + getTypeOffset(unit);
                                } else if (subRoll == 2) {
                                    setState(unit, 19);
                                    anim = 13 + getTypeOffset(unit);
                                }
                                ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), anim);
                                break;
                            }
                            if (roll == 2) {
                                if (distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8) <= 640L && isFacingClear(unit) && !collidesWithObstacle(unit)) {
                                    processAction(unit);
                                    break;
                                }
                                faceTowardPlayer(unit);
                            }
                        }
                        break;
                    }
                // Ranged attack state. The edge segment below is tested after the animation's
                // action time to nudge the unit 8 pixels off a wall.
                case 24:
                    {
                        int bumped = 0;
                        int x1 = 0;
                        int y1 = 0;
                        int x2 = 0;
                        int y2 = 0;
                        // Edge segment per facing, relative to the unit. Facing 0 runs 37 pixels
                        // right along the feet and facing 1 runs 25 up from the feet. Facing 2
                        // runs 37 right at 25 up, and facing 3 runs 25 up at 37 right.
                        if (units[unit][16] == 0) {
                            x1 = 0;
                            y1 = 0;
                            x2 = 37;
                            y2 = 0;
                        } else if (units[unit][16] == 1) {
                            x1 = 0;
                            y1 = 0;
                            x2 = 0;
                            y2 = -25;
                        } else if (units[unit][16] == 2) {
                            x1 = 0;
                            y1 = -25;
                            x2 = 37;
                            y2 = -25;
                        } else if (units[unit][16] == 3) {
                            x1 = 37;
                            y1 = 0;
                            x2 = 37;
                            y2 = -25;
                        }
                        if (isBlocked(units[unit][2] + x1, units[unit][3] + y1) || isBlocked(units[unit][2] + x2, units[unit][3] + y2)
                                || lineBlocked(units[unit][2] + x1, units[unit][3] + y1, units[unit][2] + x2, units[unit][3] + y2)) {
                            bumped = 1;
                        }
                        if (distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8) <= 640L) {
                            // Kinds 1, 3 and 5 fire projectile 19 on frame 2 from shotOffsets,
                            // and [1] = 1 limits them to one shot per animation. Kinds 2, 4, 6, 7
                            // and 9 fire projectile 21 on the tick frame 1 is first reached, from
                            // castOffsets. Kinds 0 and 8 fire nothing in this state.
                            if (units[unit][0] != 2 && units[unit][0] != 4 && units[unit][0] != 6 && units[unit][0] != 7 && units[unit][0] != 9) {
                                if ((units[unit][0] == 1 || units[unit][0] == 3 || units[unit][0] == 5) && ((GameCanvas) game).getFrame(100 + unit) == 2
                                        && units[unit][1] == 0) {
                                    game.spawnProjectile(19, units[unit][2] + PieceOffsetTables.shotOffsets[units[unit][16]][0], units[unit][3] + PieceOffsetTables.shotOffsets[units[unit][16]][1], 2, unit);
                                    units[unit][1] = 1;
                                }
                            } else {
                                currentFrame[unit] = ((GameCanvas) game).getFrame(100 + unit);
                                if (currentFrame[unit] != lastFrame[unit]) {
                                    if (currentFrame[unit] == 1 && units[unit][1] == 0) {
                                        game.spawnProjectile(21, units[unit][2] + PieceOffsetTables.castOffsets[units[unit][16]][0], units[unit][3] + PieceOffsetTables.castOffsets[units[unit][16]][1], 2, unit);
                                    }
                                    lastFrame[unit] = currentFrame[unit];
                                }
                            }
                            // The action time for state 24 is 0 for kinds 1, 3, 4, 5 and 6, and
                            // 240 for kinds 2 and 7 (440 when facing 3). Afterwards a walled edge
                            // shifts the unit 8 pixels (y - 8 for facing 0, x + 8 for 1, y + 8 for
                            // 2, x - 8 for 3), and [1] = 1 ends shooting for this animation.
                            if (((GameCanvas) game).getFrameTime(100 + unit) >= getActionTime(unit)) {
                                if (bumped != 0) {
                                    switch (units[unit][16]) {
                                        case 0:
                                            units[unit][3] -= 8;
                                            break;
                                        case 1:
                                            units[unit][2] += 8;
                                            break;
                                        case 2:
                                            units[unit][3] += 8;
                                            break;
                                        case 3:
                                            units[unit][2] -= 8;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                units[unit][1] = 1;
                                // randomRange(0, 3): 1 or 2 looks for a wander move through
                                // updateAnimation, while 0 or 3 clears the travel and replans
                                // toward the hero.
                                byte roll = game.randomRange(0, 3);
                                if (roll != 0 && roll != 3) {
                                    updateAnimation(unit);
                                    break;
                                }
                                units[unit][10] = 0;
                                planMovement(unit);
                            }
                            break;
                        }
                        // Beyond 640 the unit stops shooting and turns toward the hero.
                        faceTowardPlayer(unit);
                        break;
                    }
                case 26:
                    {
                        int bumped = 0;
                        currentFrame[unit] = ((GameCanvas) game).getFrame(100 + unit);
                        // Close attack of kinds 1 to 7, entered from startAttack. Kinds 1, 3 and 5
                        // spawn effect 30 on sprite 250 + unit with animation 53 + facing at frame
                        // 2. Kinds 2, 4, 6 and 7 spawn effect 32 on sprite 300 + unit with 61 +
                        // facing at frame 1. Each fires once per frame change.
                        if (((units[unit][0] == 1 || units[unit][0] == 3 || units[unit][0] == 5) && currentFrame[unit] == 2
                                || (units[unit][0] == 2 || units[unit][0] == 4 || units[unit][0] == 6 || units[unit][0] == 7) && currentFrame[unit] == 1)
                                && currentFrame[unit] != lastFrame[unit]) {
                            if (units[unit][0] != 1 && units[unit][0] != 3 && units[unit][0] != 5) {
                                ((GameCanvas) game).setAnimation(300 + unit, 9216, 61 + units[unit][16]);
                                game.spawnEffect(32, units[unit][2] << 8, units[unit][3] << 8, 300 + unit, unit, 61 + units[unit][16]);
                            } else {
                                ((GameCanvas) game).setAnimation(250 + unit, 9216, 53 + units[unit][16]);
                                game.spawnEffect(30, units[unit][2] << 8, units[unit][3] << 8, 250 + unit, unit, 53 + units[unit][16]);
                            }
                            lastFrame[unit] = currentFrame[unit];
                        }
                        int x1 = 0;
                        int y1 = 0;
                        int x2 = 0;
                        int y2 = 0;
                        if (units[unit][16] == 0) {
                            x1 = 0;
                            y1 = 0;
                            x2 = 37;
                            y2 = 0;
                        } else if (units[unit][16] == 1) {
                            x1 = 0;
                            y1 = 0;
                            x2 = 0;
                            y2 = -25;
                        } else if (units[unit][16] == 2) {
                            x1 = 0;
                            y1 = -25;
                            x2 = 37;
                            y2 = -25;
                        } else if (units[unit][16] == 3) {
                            x1 = 37;
                            y1 = 0;
                            x2 = 37;
                            y2 = -25;
                        }
                        if (isBlocked(units[unit][2] + x1, units[unit][3] + y1) || isBlocked(units[unit][2] + x2, units[unit][3] + y2)
                                || lineBlocked(units[unit][2] + x1, units[unit][3] + y1, units[unit][2] + x2, units[unit][3] + y2)) {
                            bumped = 1;
                        }
                        short[] box = new short[5];
                        ((GameCanvas) game).getHitBox(box, 100 + unit, 0);
                        box[0] += units[unit][2];
                        box[1] += units[unit][3];
                        // This state deals hitPlayer(10, ...) against the same hero box as the melee
                        // states, on every tick of overlap.
                        if (game.playerFacing == 1) {
                            if (box[2] > 0 && box[3] > 0
                                    && GameCanvas.rectsOverlap(box[0], box[1], box[2], box[3], (game.playerX >> 8) - 16, (game.playerY >> 8) - 50, 35, 30)
                                    && game.playerState != 3 && game.playerState != 4 && !game.playerInvulnerable) {
                                game.hitPlayer(10, unit);
                            }
                        } else if (box[2] > 0 && box[3] > 0
                                && GameCanvas.rectsOverlap(box[0], box[1], box[2], box[3], (game.playerX >> 8) - 16, (game.playerY >> 8) - 50, 35, 30)
                                && game.playerState != 3 && game.playerState != 4 && !game.playerInvulnerable) {
                            game.hitPlayer(10, unit);
                        }
                        // The action time is 0 for kinds 1, 3 and 5 and 600 for the others (500
                        // when facing 2). After it comes the same 8-pixel nudge and a replan, and
                        // the travel is cleared after planMovement has chosen.
                        if (((GameCanvas) game).getFrameTime(100 + unit) >= getActionTime(unit)) {
                            if (bumped != 0) {
                                switch (units[unit][16]) {
                                    case 0:
                                        units[unit][3] -= 8;
                                        break;
                                    case 1:
                                        units[unit][2] += 8;
                                        break;
                                    case 2:
                                        units[unit][3] += 8;
                                        break;
                                    case 3:
                                        units[unit][2] -= 8;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            planMovement(unit);
                            units[unit][10] = 0;
                        }
                        break;
                    }
                case 27:
                    {
                        // When [23] holds 99, the unit restarts this state with animation 36 +
                        // facing + offset.
                        if (units[unit][23] != 99) {
                            if (game.gameMode == 1) {
                                // In mode 1 a negative [36] keeps replaying that animation each
                                // time it finishes. Otherwise, after the action time (0 in state
                                // 27), a unit with [5] at or below 0 drops to state 0 and the
                                // others turn toward the hero.
                                if (units[unit][36] < 0 && units[unit][4] != 8 && units[unit][4] != 0 && units[unit][4] != 32) {
                                    if (((GameCanvas) game).getFrameTime(100 + unit) >= getActionTime(unit)) {
                                        setState(unit, 27);
                                        int frame = 36 + units[unit][16] + getTypeOffset(unit);
                                        ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), frame);
                                    }
                                    break;
                                }
                                if (((GameCanvas) game).getFrameTime(100 + unit) >= getActionTime(unit)) {
                                    if (units[unit][5] <= 0) {
                                        setState(unit, 0);
                                        break;
                                    }
                                    faceTowardPlayer(unit);
                                }
                                break;
                            }
                            if (((GameCanvas) game).getFrameTime(100 + unit) >= getActionTime(unit)) {
                                // Outside mode 1, role 7 follows the same throw or walk-home rules
                                // as state 8.
                                if (units[unit][11] == 7) {
                                    if (alertLevel == 0) {
                                        units[unit][6] = (short) game.angleTo((game.playerX >> 8) - 16, game.playerY >> 8, units[unit][2], units[unit][3], 1);
                                        if (units[unit][6] <= 135 && units[unit][6] > 45) {
                                            units[unit][16] = 0;
                                        } else if (units[unit][6] > 135 && units[unit][6] <= 225) {
                                            units[unit][16] = 3;
                                        } else if (units[unit][6] > 225 && units[unit][6] <= 315) {
                                            units[unit][16] = 2;
                                        } else if (units[unit][6] > 315 && units[unit][6] <= 360 || units[unit][6] > 0 && units[unit][6] <= 45) {
                                            units[unit][16] = 1;
                                        }
                                        setState(unit, 28);
                                        units[unit][24] = (short) ((game.playerX >> 8) - units[unit][2] + units[unit][2]);
                                        units[unit][25] = (short) ((game.playerY >> 8) - units[unit][3] + units[unit][3]);
                                        units[unit][1] = 0;
                                        break;
                                    }
                                    if (units[unit][12] == -11 && Math.abs(units[unit][10]) < homeDistY) {
                                        units[unit][4] = 36;
                                        units[unit][16] = 0;
                                        ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 16 + getTypeOffset(unit) + units[unit][16]);
                                        break;
                                    }
                                    if (units[unit][12] == -11 && Math.abs(units[unit][10]) >= homeDistY) {
                                        units[unit][12] = -12;
                                        units[unit][16] = 3;
                                        units[unit][4] = 36;
                                        ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 16 + getTypeOffset(unit) + units[unit][16]);
                                        units[unit][10] = 0;
                                        break;
                                    }
                                    if (units[unit][12] == -12) {
                                        units[unit][4] = 36;
                                        units[unit][16] = 3;
                                        ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 16 + getTypeOffset(unit) + units[unit][16]);
                                    }
                                    break;
                                }
                                // Other units rest in state 0 once [5] is used up, and otherwise
                                // turn toward the hero.
                                if (units[unit][5] <= 0) {
                                    setState(unit, 0);
                                    break;
                                }
                                faceTowardPlayer(unit);
                            }
                            break;
                        }
                        setState(unit, 27);
                        int frame = 36 + units[unit][16] + getTypeOffset(unit);
                        ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), frame);
                        break;
                    }
                case 28:
                    // idleFrame is one field shared by all units, not a per-unit value. This
                    // branch replays whatever animation the branch below last stored for any unit,
                    // and it is -1 until that branch has run once. The state only changes when
                    // combatEnabled; the animation is set either way.
                    if (units[unit][11] == 7) {
                        if (game.combatEnabled) {
                            setState(unit, 29);
                        }
                        units[unit][1] = 0;
                        ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), idleFrame);
                        break;
                    }
                    // The range test uses the hero's eye x with its foot y. Beyond 640 the unit
                    // stays in 28. Within range it picks one of two attacks: state 29 with
                    // animation 28 + facing, or state 33 with 40 + facing. The state only changes
                    // when combatEnabled; the animation changes regardless.
                    if (distance(units[unit][2], units[unit][3], game.targetX, game.playerY >> 8) <= 640L) {
                        if (game.randomRange(1, 2) == 1) {
                            if (game.combatEnabled) {
                                setState(unit, 29);
                            }
                            idleFrame = 28 + units[unit][16] + getTypeOffset(unit);
                            ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), idleFrame);
                        } else {
                            if (game.combatEnabled) {
                                setState(unit, 33);
                            }
                            idleFrame = 40 + units[unit][16] + getTypeOffset(unit);
                            ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), idleFrame);
                        }
                        units[unit][1] = 0;
                    }
                    break;
                case 29:
                    {
                        int bumped = 0;
                        // [1] == 0 means the shot is still pending. The angle is taken between the
                        // hero and the unit's throwOffsets point for its facing, and the shot
                        // starts 25 pixels along it. Projectile 22 leaves on frame 6, or on frame
                        // 3 for [11] == 7, and [1] = 1 blocks a second shot.
                        if (units[unit][1] == 0) {
                            units[unit][6] = (short) game.angleTo(game.playerX >> 8, game.playerY >> 8, units[unit][2] + PieceOffsetTables.throwOffsets[units[unit][16]][0],
                                    units[unit][3] + PieceOffsetTables.throwOffsets[units[unit][16]][1], 1);
                            int shotX = units[unit][2] + PieceOffsetTables.throwOffsets[units[unit][16]][0] + game.cosOffset(25, units[unit][6]);
                            int shotY = units[unit][3] + PieceOffsetTables.throwOffsets[units[unit][16]][1] + game.sinOffset(25, units[unit][6]);
                            if (units[unit][11] != 7 && ((GameCanvas) game).getFrame(100 + unit) == 6
                                    || units[unit][11] == 7 && ((GameCanvas) game).getFrame(100 + unit) == 3) {
                                game.log("THROW aaa");
                                game.spawnProjectile(22, shotX, shotY, 2, unit);
                                units[unit][1] = 1;
                            }
                        }
                        // Edge segment 35 wide and 20 tall per facing, used for the 8-pixel nudge
                        // after the throw.
                        int x1 = 0;
                        int y1 = 0;
                        int x2 = 0;
                        int y2 = 0;
                        if (units[unit][16] == 0) {
                            x1 = 0;
                            y1 = 0;
                            x2 = 35;
                            y2 = 0;
                        } else if (units[unit][16] == 1) {
                            x1 = 0;
                            y1 = 0;
                            x2 = 0;
                            y2 = -20;
                        } else if (units[unit][16] == 2) {
                            x1 = 0;
                            y1 = -20;
                            x2 = 35;
                            y2 = -20;
                        } else if (units[unit][16] == 3) {
                            x1 = 35;
                            y1 = 0;
                            x2 = 35;
                            y2 = -20;
                        }
                        if (isBlocked(units[unit][2] + x1, units[unit][3] + y1) || isBlocked(units[unit][2] + x2, units[unit][3] + y2)
                                || lineBlocked(units[unit][2] + x1, units[unit][3] + y1, units[unit][2] + x2, units[unit][3] + y2)) {
                            bumped = 1;
                        }
                        // The action time for state 29 is 0 for role 7 and 1300 otherwise. Role 7
                        // throws again from state 28 if it still faces the hero clear, and
                        // otherwise it stands in state 2 facing 0.
                        if (((GameCanvas) game).getFrameTime(100 + unit) >= getActionTime(unit)) {
                            if (units[unit][11] == 7) {
                                if (isFacingClear(unit)) {
                                    units[unit][6] = (short) game.angleTo((game.playerX >> 8) - 16, game.playerY >> 8, units[unit][2], units[unit][3], 1);
                                    if (units[unit][6] <= 135 && units[unit][6] > 45) {
                                        units[unit][16] = 0;
                                    } else if (units[unit][6] > 135 && units[unit][6] <= 225) {
                                        units[unit][16] = 3;
                                    } else if (units[unit][6] > 225 && units[unit][6] <= 315) {
                                        units[unit][16] = 2;
                                    } else if (units[unit][6] > 315 && units[unit][6] <= 360 || units[unit][6] > 0 && units[unit][6] <= 45) {
                                        units[unit][16] = 1;
                                    }
                                    setState(unit, 28);
                                    units[unit][24] = (short) ((game.playerX >> 8) - units[unit][2] + units[unit][2]);
                                    units[unit][25] = (short) ((game.playerY >> 8) - units[unit][3] + units[unit][3]);
                                    units[unit][1] = 0;
                                    break;
                                }
                                setState(unit, 2);
                                units[unit][16] = 0;
                                ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 0 + units[unit][16] + getTypeOffset(unit));
                                break;
                            }
                            if (bumped != 0) {
                                switch (units[unit][16]) {
                                    case 0:
                                        units[unit][3] -= 8;
                                        break;
                                    case 1:
                                        units[unit][2] += 8;
                                        break;
                                    case 2:
                                        units[unit][3] += 8;
                                        break;
                                    case 3:
                                        units[unit][2] -= 8;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // Other units nudge off a wall, clear their travel and replan.
                            units[unit][10] = 0;
                            planMovement(unit);
                        }
                        break;
                    }
                case 30:
                    // Carry state: the item whose index is in [1] follows the scroll in fixed
                    // point (scroll << 8), so it keeps its place relative to the unit.
                    game.items[units[unit][1]][2] += ((GameCanvas) game).getScrollX(0) << 8;
                    game.items[units[unit][1]][3] += ((GameCanvas) game).getScrollY(0) << 8;
                    // [5] drops on every even count. lastFrame cycles from 0 to 15 here, so [5]
                    // falls by 8 every 16 ticks; for example, 20 runs out after about 40 ticks.
                    if (lastFrame[unit] % 2 == 0 && units[unit][5] > 0) {
                        units[unit][5]--;
                    }
                    lastFrame[unit]++;
                    if (lastFrame[unit] > 15) {
                        lastFrame[unit] = 0;
                    }
                    // The action time for state 30 is 0 for kinds 0 to 9. Once [5] is used up the
                    // item is let go: state 0, itemState 0, animation 20 + facing and [1] cleared.
                    if (((GameCanvas) game).getFrameTime(100 + unit) >= getActionTime(unit)) {
                        if (units[unit][5] <= 0) {
                            setState(unit, 0);
                            game.itemState = 0;
                            int frame = 20 + units[unit][16] + getTypeOffset(unit);
                            ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), frame);
                            units[unit][1] = 0;
                            break;
                        }
                        faceTowardPlayer(unit);
                    }
                    break;
                case 31:
                    // This is timed on currentIndex's animation, not this unit's. Below 3
                    // captures, currentIndex returns to idle and firstIndex attacks again with
                    // animation 30; the state is written directly and only when combatEnabled. At
                    // 3 captures currentIndex rests in state 0 with animation 45 and itemState
                    // resets.
                    if (((GameCanvas) game).getFrameTime(100 + currentIndex) >= getActionTime(currentIndex)) {
                        if (captureCount < 3) {
                            setState(currentIndex, 2);
                            ((GameCanvas) game).setAnimation(100 + currentIndex, getSpriteId(currentIndex), 0 + getTypeOffset(unit));
                            if (game.combatEnabled) {
                                units[firstIndex][4] = 5;
                            }
                            ((GameCanvas) game).setAnimation(100 + firstIndex, getSpriteId(firstIndex), 30 + getTypeOffset(unit));
                            break;
                        }
                        if (units[currentIndex][4] != 0) {
                            units[currentIndex][4] = 0;
                            units[currentIndex][1] = 0;
                            game.itemState = 0;
                            ((GameCanvas) game).setAnimation(100 + currentIndex, getSpriteId(currentIndex), 45);
                        }
                    }
                    break;
                case 32:
                    // Scripted mode: once the drawing code has counted currentIndex past 20 and
                    // firstIndex is neither walking nor standing, firstIndex walks facing 0 in
                    // state 3. Its travel and currentIndex's counter are cleared.
                    if (blocked && units[currentIndex][1] > 20 && units[firstIndex][4] != 3 && units[firstIndex][4] != 2) {
                        units[firstIndex][10] = 0;
                        units[currentIndex][1] = 0;
                        setState(firstIndex, 3);
                        units[firstIndex][16] = 0;
                        ((GameCanvas) game).setAnimation(100 + firstIndex, getSpriteId(firstIndex), 16 + getTypeOffset(unit));
                    }
                    break;
                case 33:
                    {
                        int bumped = 0;
                        // Second throw pose: like state 29, but it spawns projectile 21 on frame 2
                        // (frame 3 for role 7), and its action time is 240 in every facing.
                        if (units[unit][1] == 0) {
                            units[unit][6] = (short) game.angleTo(game.playerX >> 8, game.playerY >> 8, units[unit][2] + PieceOffsetTables.throwOffsets[units[unit][16]][0],
                                    units[unit][3] + PieceOffsetTables.throwOffsets[units[unit][16]][1], 1);
                            int shotX = units[unit][2] + PieceOffsetTables.throwOffsets[units[unit][16]][0] + game.cosOffset(25, units[unit][6]);
                            int shotY = units[unit][3] + PieceOffsetTables.throwOffsets[units[unit][16]][1] + game.sinOffset(25, units[unit][6]);
                            if (units[unit][11] != 7 && ((GameCanvas) game).getFrame(100 + unit) == 2
                                    || units[unit][11] == 7 && ((GameCanvas) game).getFrame(100 + unit) == 3) {
                                game.spawnProjectile(21, shotX, shotY, 2, unit);
                                units[unit][1] = 1;
                            }
                        }
                        int x1 = 0;
                        int y1 = 0;
                        int x2 = 0;
                        int y2 = 0;
                        if (units[unit][16] == 0) {
                            x1 = 0;
                            y1 = 0;
                            x2 = 35;
                            y2 = 0;
                        } else if (units[unit][16] == 1) {
                            x1 = 0;
                            y1 = 0;
                            x2 = 0;
                            y2 = -20;
                        } else if (units[unit][16] == 2) {
                            x1 = 0;
                            y1 = -20;
                            x2 = 35;
                            y2 = -20;
                        } else if (units[unit][16] == 3) {
                            x1 = 35;
                            y1 = 0;
                            x2 = 35;
                            y2 = -20;
                        }
                        if (isBlocked(units[unit][2] + x1, units[unit][3] + y1) || isBlocked(units[unit][2] + x2, units[unit][3] + y2)
                                || lineBlocked(units[unit][2] + x1, units[unit][3] + y1, units[unit][2] + x2, units[unit][3] + y2)) {
                            bumped = 1;
                        }
                        if (((GameCanvas) game).getFrameTime(100 + unit) >= getActionTime(unit)) {
                            if (units[unit][11] == 7) {
                                if (isFacingClear(unit)) {
                                    units[unit][6] = (short) game.angleTo((game.playerX >> 8) - 16, game.playerY >> 8, units[unit][2], units[unit][3], 1);
                                    if (units[unit][6] <= 135 && units[unit][6] > 45) {
                                        units[unit][16] = 0;
                                    } else if (units[unit][6] > 135 && units[unit][6] <= 225) {
                                        units[unit][16] = 3;
                                    } else if (units[unit][6] > 225 && units[unit][6] <= 315) {
                                        units[unit][16] = 2;
                                    } else if (units[unit][6] > 315 && units[unit][6] <= 360 || units[unit][6] > 0 && units[unit][6] <= 45) {
                                        units[unit][16] = 1;
                                    }
                                    setState(unit, 28);
                                    units[unit][24] = (short) ((game.playerX >> 8) - units[unit][2] + units[unit][2]);
                                    units[unit][25] = (short) ((game.playerY >> 8) - units[unit][3] + units[unit][3]);
                                    units[unit][1] = 0;
                                    break;
                                }
                                setState(unit, 2);
                                units[unit][16] = 0;
                                ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 0 + units[unit][16] + getTypeOffset(unit));
                                break;
                            }
                            if (bumped != 0) {
                                switch (units[unit][16]) {
                                    case 0:
                                        units[unit][3] -= 8;
                                        break;
                                    case 1:
                                        units[unit][2] += 8;
                                        break;
                                    case 2:
                                        units[unit][3] += 8;
                                        break;
                                    case 3:
                                        units[unit][2] -= 8;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            units[unit][10] = 0;
                            planMovement(unit);
                        }
                        break;
                    }
                case 34:
                    if (idleLimit <= 0) {}
                    break;
                case 36:
                    // [10] adds this tick's vertical scroll. At 192 the unit found by
                    // findUnitBySlot(27) is set to state 32, which stops it being drawn.
                    units[unit][10] += dy;
                    if (units[unit][10] >= 192) {
                        setState(findUnitBySlot(27), 32);
                    }
                    break;
                case 37:
                    // Leader-call state reached from role 7 in state 0. Its action time is 0, so
                    // it acts on its next tick: it throws when alertLevel is 0, and otherwise runs
                    // the two-leg walk home as in state 8.
                    if (((GameCanvas) game).getFrameTime(100 + unit) >= getActionTime(unit) && units[unit][11] == 7) {
                        if (alertLevel == 0) {
                            units[unit][6] = (short) game.angleTo((game.playerX >> 8) - 16, game.playerY >> 8, units[unit][2], units[unit][3], 1);
                            if (units[unit][6] <= 135 && units[unit][6] > 45) {
                                units[unit][16] = 0;
                            } else if (units[unit][6] > 135 && units[unit][6] <= 225) {
                                units[unit][16] = 3;
                            } else if (units[unit][6] > 225 && units[unit][6] <= 315) {
                                units[unit][16] = 2;
                            } else if (units[unit][6] > 315 && units[unit][6] <= 360 || units[unit][6] > 0 && units[unit][6] <= 45) {
                                units[unit][16] = 1;
                            }
                            setState(unit, 28);
                            units[unit][24] = (short) ((game.playerX >> 8) - units[unit][2] + units[unit][2]);
                            units[unit][25] = (short) ((game.playerY >> 8) - units[unit][3] + units[unit][3]);
                            units[unit][1] = 0;
                            break;
                        }
                        if (units[unit][12] == -11 && Math.abs(units[unit][10]) < homeDistY) {
                            units[unit][4] = 36;
                            units[unit][16] = 0;
                            ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 16 + getTypeOffset(unit) + units[unit][16]);
                            break;
                        }
                        if (units[unit][12] == -11 && Math.abs(units[unit][10]) >= homeDistY) {
                            units[unit][12] = -12;
                            units[unit][16] = 3;
                            units[unit][4] = 36;
                            ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 16 + getTypeOffset(unit) + units[unit][16]);
                            units[unit][10] = 0;
                            break;
                        }
                        if (units[unit][12] == -12) {
                            units[unit][4] = 36;
                            units[unit][16] = 3;
                            ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 16 + getTypeOffset(unit) + units[unit][16]);
                        }
                    }
                    break;
                default:
                    break;
            }
            // After the state code, units in states 4, 6, 7 or 9 whose body corners sit inside a
            // wall take back one more scroll step.
            if ((units[unit][4] == 4 || units[unit][4] == 7 || units[unit][4] == 6 || units[unit][4] == 9) && (isBlocked(units[unit][2] + bodyLeft[unit],
                    units[unit][3] + bodyTop[unit]) || isBlocked(units[unit][2] + bodyRight[unit], units[unit][3] + bodyBottom[unit])
                    || lineBlocked(units[unit][2] + bodyLeft[unit], units[unit][3] + bodyTop[unit], units[unit][2] + bodyRight[unit], units[unit][3] + bodyBottom[unit]))) {
                units[unit][2] -= ((GameCanvas) game).getScrollX(0);
                units[unit][3] -= ((GameCanvas) game).getScrollY(0);
            }
            // Turn states 20 to 23 do the same with their attack corners.
            if ((units[unit][4] == 20 || units[unit][4] == 21 || units[unit][4] == 22 || units[unit][4] == 23) && (isBlocked(units[unit][2] + attackLeft[unit],
                    units[unit][3] + attackTop[unit]) || isBlocked(units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit])
                    || lineBlocked(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit], units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit]))) {
                units[unit][2] -= ((GameCanvas) game).getScrollX(0);
                units[unit][3] -= ((GameCanvas) game).getScrollY(0);
            }
            // Wander states 12 to 19 do the same with their attack corners.
            if (units[unit][4] >= 12 && units[unit][4] <= 19 && (isBlocked(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit])
                    || isBlocked(units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit])
                    || lineBlocked(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit], units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit]))) {
                units[unit][2] -= ((GameCanvas) game).getScrollX(0);
                units[unit][3] -= ((GameCanvas) game).getScrollY(0);
            }
            // State 32 hides the unit, so nothing is drawn.
            if (units[unit][4] == 32) {
                return;
            }
            // Resting units (state 0) are drawn with drawResting and the others with drawUnit. The
            // third argument is 4 for kinds 0 and 9, 5 for kinds 1 to 7 and 6 for kind 8. Kinds
            // outside 0 to 9 match no call and are not drawn here.
            if (units[unit][4] == 0) {
                if (blocked) {
                    // Scripted mode counts [1] up to 31; states 0 and 32 read currentIndex's value
                    // of this counter.
                    if (units[unit][1] <= 30) {
                        units[unit][1]++;
                    }
                    if (units[unit][0] != 0 && units[unit][0] != 9) {
                        if (units[unit][0] == 8) {
                            game.drawResting(units[unit][2], units[unit][3], 6, 100 + unit, 0, 0, 1);
                        } else if (units[unit][0] >= 1 && units[unit][0] <= 7) {
                            game.drawResting(units[unit][2], units[unit][3], 5, 100 + unit, 0, 0, 1);
                        }
                    } else {
                        game.drawResting(units[unit][2], units[unit][3], 4, 100 + unit, 0, 0, 1);
                    }
                } else if (units[unit][7] == -1 && units[unit][8] == -1 && units[unit][9] == -1
                        && distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8) >= 340L) {
                    // blink for a while before disappearing
                    units[unit][1]++;
                    // Drawn only on even counts, so the unit flickers through counts 1 to 20, ten
                    // drawn ticks, and on count 21 it hides in state 32.
                    if (units[unit][1] <= 20) {
                        if (units[unit][1] % 2 == 0) {
                            if (units[unit][0] != 0 && units[unit][0] != 9) {
                                if (units[unit][0] == 8) {
                                    game.drawUnit(units[unit][2], units[unit][3], 6, 100 + unit, 0, 0, 1);
                                } else if (units[unit][0] >= 1 && units[unit][0] <= 7) {
                                    game.drawUnit(units[unit][2], units[unit][3], 5, 100 + unit, 0, 0, 1);
                                }
                            } else {
                                game.drawUnit(units[unit][2], units[unit][3], 4, 100 + unit, 0, 0, 1);
                            }
                        }
                    } else {
                        setState(unit, 32);
                    }
                } else if (units[unit][0] != 0 && units[unit][0] != 9) {
                    if (units[unit][0] == 8) {
                        game.drawResting(units[unit][2], units[unit][3], 6, 100 + unit, 0, 0, 1);
                    } else if (units[unit][0] >= 1 && units[unit][0] <= 7) {
                        game.drawResting(units[unit][2], units[unit][3], 5, 100 + unit, 0, 0, 1);
                        for (int slot = 0; slot < game.trackedUnits.length; slot++) {
                            if (game.trackedUnits[slot] == unit) {
                                switch (units[unit][16]) {
                                    case 0:
                                        {
                                            int labelX = units[unit][2] + 24;
                                            int labelY = units[unit][3] - 50;
                                            break;
                                        }
                                    case 1:
                                        {
                                            int labelX = units[unit][2] + 24;
                                            int labelY = units[unit][3] - 50;
                                            break;
                                        }
                                    case 2:
                                        {
                                            int labelX = units[unit][2] + 24;
                                            int labelY = units[unit][3] - 50;
                                            break;
                                        }
                                    case 3:
                                        {
                                            int labelX = units[unit][2] + 7;
                                            int labelY = units[unit][3] - 50;
                                            break;
                                        }
                                    default:
                                        break;
                                }
                            }
                        }
                        return;
                    }
                } else {
                    game.drawResting(units[unit][2], units[unit][3], 4, 100 + unit, 0, 0, 1);
                }
            } else if (units[unit][0] != 0 && units[unit][0] != 9) {
                if (units[unit][0] == 8) {
                    game.drawUnit(units[unit][2], units[unit][3], 6, 100 + unit, 0, 0, 1);
                } else if (units[unit][0] >= 1 && units[unit][0] <= 7) {
                    game.drawUnit(units[unit][2], units[unit][3], 5, 100 + unit, 0, 0, 1);
                }
            } else {
                game.drawUnit(units[unit][2], units[unit][3], 4, 100 + unit, 0, 0, 1);
            }
            return;
        }
    }

    // Player coordinates are 24.8 fixed point, hence the ">> 8"
    public void faceTowardPlayer(int unitIdx) {
        // The target point [24]/[25] becomes the hero's pixel position and the unit chases in
        // state 4. It then turns onto the other axis. Facings 1 and 3 become up (0) if the hero is
        // above and down (2) otherwise; facings 0 and 2 become left (3) if the hero is to the left
        // and right (1) otherwise. For example, facing 1 at y 80 with the hero at y 50 turns to 0
        // with animation 16. Other facings keep their direction.
        int dx = (game.playerX >> 8) - units[unitIdx][2];
        int dy = (game.playerY >> 8) - units[unitIdx][3];
        units[unitIdx][24] = (short)(dx + units[unitIdx][2]);
        units[unitIdx][25] = (short)(dy + units[unitIdx][3]);
        setState(unitIdx, 4);
        if (units[unitIdx][16] == 3 || units[unitIdx][16] == 1) {
            if (game.playerY >> 8 < units[unitIdx][3]) {
                units[unitIdx][16] = 0;
                ((GameCanvas)game).setAnimation(100 + unitIdx, getSpriteId(unitIdx), 16 + getTypeOffset(unitIdx));
            } else if (game.playerY >> 8 >= units[unitIdx][3]) {
                units[unitIdx][16] = 2;
                ((GameCanvas)game).setAnimation(100 + unitIdx, getSpriteId(unitIdx), 18 + getTypeOffset(unitIdx));
            }
        } else if ((units[unitIdx][16] == 0 || units[unitIdx][16] == 2) && game.playerX >> 8 < units[unitIdx][2]) {
            units[unitIdx][16] = 3;
            ((GameCanvas)game).setAnimation(100 + unitIdx, getSpriteId(unitIdx), 19 + getTypeOffset(unitIdx));
        } else if ((units[unitIdx][16] == 0 || units[unitIdx][16] == 2) && game.playerX >> 8 >= units[unitIdx][2]) {
            units[unitIdx][16] = 1;
            ((GameCanvas)game).setAnimation(100 + unitIdx, getSpriteId(unitIdx), 17 + getTypeOffset(unitIdx));
        }
    }
    
    /**
     * Column 1 is cleared on every path. With column 0 from 1 to 7 and in view, startRangedAttack runs;
     * 8 or 9 gives state 28; above 9 only retargets. Out of view, or with column 0 equal to 0, the
     * unit shows frame 16 + facing in state 4. A negative column 0 changes nothing else.
     */
    public void processAction(int unitIdx) {
        units[unitIdx][1] = 0;
        if (units[unitIdx][0] > 0) {
            if (isInView(unitIdx)) {
                if (units[unitIdx][0] >= 1 && units[unitIdx][0] <= 7) {
                    startRangedAttack(unitIdx);
                } else if (units[unitIdx][0] == 8 || units[unitIdx][0] == 9) {
                    setState(unitIdx, 28);
                }
                // The sum reduces to the hero's pixel position.
                units[unitIdx][24] = (short)(units[unitIdx][2] + (game.playerX >> 8) - units[unitIdx][2]);
                units[unitIdx][25] = (short)(units[unitIdx][3] + (game.playerY >> 8) - units[unitIdx][3]);
                units[unitIdx][1] = 0;
            } else {
                ((GameCanvas)game).setAnimation(100 + unitIdx, getSpriteId(unitIdx), 16 + units[unitIdx][16] + getTypeOffset(unitIdx));
                setState(unitIdx, 4);
            }
        }
        if (units[unitIdx][0] == 0) {
            ((GameCanvas)game).setAnimation(100 + unitIdx, getSpriteId(unitIdx), 16 + units[unitIdx][16] + getTypeOffset(unitIdx));
            setState(unitIdx, 4);
        }
    }
    
    /**
     * Threshold compared with getFrameTime before a wander or turn state may roll again. Kinds 1
     * to 7 always get 0, so they roll every tick. Kind 0 and the remaining kinds get 500 in states
     * 12 to 19, 800 in state 20 and 420 in states 21 to 23. In states 16 and 17, role 7 units of
     * kinds other than 0 to 7 also get 0, and any other state gives 0.
     */
    public int getCooldown(int unitIdx) {
        int cd = 0;
        if (units[unitIdx][4] == 12) {
            if (units[unitIdx][0] == 0) cd = 500;
            else if (units[unitIdx][0] >= 1 && units[unitIdx][0] <= 7) cd = 0;
            else cd = 500;
        } else if (units[unitIdx][4] == 13) {
            if (units[unitIdx][0] == 0) cd = 500;
            else if (units[unitIdx][0] >= 1 && units[unitIdx][0] <= 7) cd = 0;
            else cd = 500;
        } else if (units[unitIdx][4] == 14) {
            if (units[unitIdx][0] == 0) cd = 500;
            else if (units[unitIdx][0] >= 1 && units[unitIdx][0] <= 7) cd = 0;
            else cd = 500;
        } else if (units[unitIdx][4] == 15) {
            if (units[unitIdx][0] == 0) cd = 500;
            else if (units[unitIdx][0] >= 1 && units[unitIdx][0] <= 7) cd = 0;
            else cd = 500;
        } else if (units[unitIdx][4] == 16) {
            if (units[unitIdx][0] == 0) cd = 500;
            else if (units[unitIdx][0] >= 1 && units[unitIdx][0] <= 7) cd = 0;
            else if (units[unitIdx][11] == 7) cd = 0;
            else cd = 500;
        } else if (units[unitIdx][4] == 17) {
            if (units[unitIdx][0] == 0) cd = 500;
            else if (units[unitIdx][0] >= 1 && units[unitIdx][0] <= 7) cd = 0;
            else if (units[unitIdx][11] == 7) cd = 0;
            else cd = 500;
        } else if (units[unitIdx][4] == 19) {
            if (units[unitIdx][0] == 0) cd = 500;
            else if (units[unitIdx][0] >= 1 && units[unitIdx][0] <= 7) cd = 0;
            else cd = 500;
        } else if (units[unitIdx][4] == 18) {
            if (units[unitIdx][0] == 0) cd = 500;
            else if (units[unitIdx][0] >= 1 && units[unitIdx][0] <= 7) cd = 0;
            else cd = 500;
        } else if (units[unitIdx][4] == 20) {
            if (units[unitIdx][0] == 0) cd = 800;
            else if (units[unitIdx][0] >= 1 && units[unitIdx][0] <= 7) cd = 0;
            else cd = 800;
        } else if (units[unitIdx][4] == 21) {
            if (units[unitIdx][0] == 0) cd = 420;
            else if (units[unitIdx][0] >= 1 && units[unitIdx][0] <= 7) cd = 0;
            else cd = 420;
        } else if (units[unitIdx][4] == 22) {
            if (units[unitIdx][0] == 0) cd = 420;
            else if (units[unitIdx][0] >= 1 && units[unitIdx][0] <= 7) cd = 0;
            else cd = 420;
        } else if (units[unitIdx][4] == 23) {
            if (units[unitIdx][0] == 0) cd = 420;
            else if (units[unitIdx][0] >= 1 && units[unitIdx][0] <= 7) cd = 0;
            else cd = 420;
        }
        return cd;
    }
    
    /**
     * Euclidean distance through GameState.sqrt. The squares are taken as long, so gaps above
     * 46340 pixels, whose squares exceed the int range, do not overflow; for example, (0, 0) to
     * (3, 4) takes the root of 25.
     */
    public long distance(int x1, int y1, int x2, int y2) {
        long dx = Math.abs(x2 - x1);
        long dy = Math.abs(y2 - y1);
        return GameState.sqrt(dx * dx + dy * dy);
    }
    
    /**
     * Besides the attack checks, the wander states use this so that kind 0 can strike before it
     * chases.
     */
    public boolean canAttack(int unitIdx) {
        boolean canFire = false;
        long dist = 0L;
        if (game.playerFacing == 1) {
            dist = distance(units[unitIdx][2], units[unitIdx][3], (game.playerX >> 8) - 16, game.playerY >> 8);
        } else {
            dist = distance(units[unitIdx][2], units[unitIdx][3], game.playerX >> 8, game.playerY >> 8);
        }
        // For line of sight, units whose column 0 is nonzero aim at game.targetX and units whose
        // column 0 is 0 aim at the player's x. Both aim 10 pixels above the player's y. The
        // 16-pixel shift used for range does not apply here.
        if (!blocked
            && ((units[unitIdx][0] != 0 && 
               !game.isPathBlocked(units[unitIdx][2], units[unitIdx][3], game.targetX, (game.playerY >> 8) - 10, 4, 1))
           || (units[unitIdx][0] == 0 && 
               !game.isPathBlocked(units[unitIdx][2], units[unitIdx][3], game.playerX >> 8, (game.playerY >> 8) - 10, 4, 1)))) {
            // Firing also needs no obstacle collision, a distance no greater than getReach's
            // value, and health above 0.
            if (!collidesWithObstacle(unitIdx) && dist <= getReach(unitIdx) && game.playerHealth > 0) {
                canFire = true;
            }
        }
        return canFire;
    }

    // Chooses a walking direction from the angle to the player, probing up to 48 pixels
    // ahead and falling back to the next candidate direction when the way is obstructed
    public void planMovement(int unitIdx) {
        // The probe corners come from the current facing before any candidate is tried, so every
        // candidate reuses the same corners.
        loadProbeBounds(unitIdx);
        units[unitIdx][6] = (short)game.angleTo(game.playerX >> 8, game.playerY >> 8, units[unitIdx][2], units[unitIdx][3], 1);
        // The random start decides how many candidates are tried: a start of 1 tries all three, 2
        // tries only the last two and 3 tries only the last. Each blocked probe moves on to the
        // next candidate, and a blocked last candidate leaves the unit facing the fourth
        // direction.
        byte dir = game.randomRange(1, 3);
        // The angle in column 6 is split into four 90-degree sectors. A value below 0 or above 360
        // matches no branch, so the unit is left as it was apart from loadProbeBounds.
        if (units[unitIdx][6] >= 135 && units[unitIdx][6] < 225) {
            // This local blocked hides the scripted-mode field of the same name inside the sector.
            // isFacingClear and the other helpers still read the field.
            boolean blocked = false;
            // Sector 135 to 225: the candidates are up (0) probing -y, right (1) probing +x, then
            // down (2) probing +y. With all of them blocked the unit faces left (3).
            if (dir == 1) {
                // scanStep must be positive for these loops to end; with 8, each probe tests 0, 8,
                // up to 48.
                for (int i = 0; i <= 48; i += game.scanStep) {
                    if (isBlocked(units[unitIdx][2] + altOffsetX1[unitIdx], units[unitIdx][3] - i) 
                        || isBlocked(units[unitIdx][2] + altOffsetX2[unitIdx], units[unitIdx][3] - i) 
                        || lineBlocked(units[unitIdx][2] + altOffsetX1[unitIdx], units[unitIdx][3] - i, units[unitIdx][2] + altOffsetX2[unitIdx], units[unitIdx][3] - i)) {
                        blocked = true;
                        break;
                    }
                }
                if (blocked) {
                    dir = 2;
                    blocked = false;
                } else {
                    // A clear way ends the choice: the unit walks in state 3 with the walk
                    // animation for its new facing (16 up, 17 right, 18 down, 19 left).
                    units[unitIdx][16] = 0;
                    setState(unitIdx, 3);
                    ((GameCanvas)game).setAnimation(100 + unitIdx, getSpriteId(unitIdx), 16 + getTypeOffset(unitIdx));
                }
            }
            if (dir == 2) {
                for (int i = 0; i <= 48; i += game.scanStep) {
                    if (isBlocked(units[unitIdx][2] + i, units[unitIdx][3] + altOffsetY1[unitIdx]) 
                        || isBlocked(units[unitIdx][2] + i, units[unitIdx][3] + altOffsetY2[unitIdx]) 
                        || lineBlocked(units[unitIdx][2] + i, units[unitIdx][3] + altOffsetY1[unitIdx], units[unitIdx][2] + i, units[unitIdx][3] + altOffsetY2[unitIdx])) {
                        blocked = true;
                        break;
                    }
                }
                if (blocked) {
                    dir = 3;
                    blocked = false;
                } else {
                    units[unitIdx][16] = 1;
                    setState(unitIdx, 3);
                    ((GameCanvas)game).setAnimation(100 + unitIdx, getSpriteId(unitIdx), 17 + getTypeOffset(unitIdx));
                }
            }
            if (dir == 3) {
                for (int i = 0; i <= 48; i += game.scanStep) {
                    if (isBlocked(units[unitIdx][2] + altOffsetX1[unitIdx], units[unitIdx][3] + i) 
                        || isBlocked(units[unitIdx][2] + altOffsetX2[unitIdx], units[unitIdx][3] + i) 
                        || lineBlocked(units[unitIdx][2] + altOffsetX1[unitIdx], units[unitIdx][3] + i, units[unitIdx][2] + altOffsetX2[unitIdx], units[unitIdx][3] + i)) {
                        blocked = true;
                        break;
                    }
                }
                if (blocked) {
                    units[unitIdx][16] = 3;
                    blocked = false;
                    // With every tried way blocked, a unit that sees the hero clear and on screen
                    // attacks from where it stands, and otherwise it turns toward the hero; [1]
                    // clears either way.
                    if (isFacingClear(unitIdx) && !collidesWithObstacle(unitIdx) && isInView(unitIdx)) {
                        // Units whose column 0 is 8 or 9 never get startRangedAttack here. They take one
                        // of two poses at random: state 29 with frame 28 + facing, or state 33
                        // with frame 40 + facing.
                        if (units[unitIdx][0] != 8 && units[unitIdx][0] != 9) {
                            startRangedAttack(unitIdx);
                        } else if (game.randomRange(1, 2) == 1) {
                            if (game.combatEnabled) setState(unitIdx, 29);
                            idleFrame = 28 + units[unitIdx][16] + getTypeOffset(unitIdx);
                            ((GameCanvas)game).setAnimation(100 + unitIdx, getSpriteId(unitIdx), idleFrame);
                        } else {
                            if (game.combatEnabled) setState(unitIdx, 33);
                            idleFrame = 40 + units[unitIdx][16] + getTypeOffset(unitIdx);
                            ((GameCanvas)game).setAnimation(100 + unitIdx, getSpriteId(unitIdx), idleFrame);
                        }
                    } else {
                        faceTowardPlayer(unitIdx);
                    }
                    units[unitIdx][1] = 0;
                } else {
                    units[unitIdx][16] = 2;
                    setState(unitIdx, 3);
                    ((GameCanvas)game).setAnimation(100 + unitIdx, getSpriteId(unitIdx), 18 + getTypeOffset(unitIdx));
                }
            }
        } else if (units[unitIdx][6] >= 225 && units[unitIdx][6] < 315) {
            boolean blocked = false;
            // Sector 225 to 315: right (1) probing +x, left (3) probing -x, then up (0) probing
            // -y, each also failing where a 5 x 5 box at the probe touches the box beside the
            // hero. With all of them blocked the unit faces down (2).
            if (dir == 1) {
                for (int i = 0; i <= 48; i += game.scanStep) {
                    if (isBlocked(units[unitIdx][2] + i, units[unitIdx][3] + altOffsetY1[unitIdx]) 
                        || isBlocked(units[unitIdx][2] + i, units[unitIdx][3] + altOffsetY2[unitIdx]) 
                        || lineBlocked(units[unitIdx][2] + i, units[unitIdx][3] + altOffsetY1[unitIdx], units[unitIdx][2] + i, units[unitIdx][3] + altOffsetY2[unitIdx]) 
                        || isCursorOver(units[unitIdx][2] + i, units[unitIdx][3], unitIdx)) {
                        blocked = true;
                        break;
                    }
                }
                if (blocked) {
                    dir = 2;
                    blocked = false;
                } else {
                    units[unitIdx][16] = 1;
                    setState(unitIdx, 3);
                    ((GameCanvas)game).setAnimation(100 + unitIdx, getSpriteId(unitIdx), 17 + getTypeOffset(unitIdx));
                }
            }
            if (dir == 2) {
                for (int i = 0; i <= 48; i += game.scanStep) {
                    if (isBlocked(units[unitIdx][2] - i, units[unitIdx][3] + altOffsetY1[unitIdx]) 
                        || isBlocked(units[unitIdx][2] - i, units[unitIdx][3] + altOffsetY2[unitIdx]) 
                        || lineBlocked(units[unitIdx][2] - i, units[unitIdx][3] + altOffsetY1[unitIdx], units[unitIdx][2] - i, units[unitIdx][3] + altOffsetY2[unitIdx])
                        || isCursorOver(units[unitIdx][2] - i, units[unitIdx][3], unitIdx)) {
                        blocked = true;
                        break;
                    }
                }
                if (blocked) {
                    dir = 3;
                    blocked = false;
                } else {
                    units[unitIdx][16] = 3;
                    setState(unitIdx, 3);
                    ((GameCanvas)game).setAnimation(100 + unitIdx, getSpriteId(unitIdx), 19 + getTypeOffset(unitIdx));
                }
            }
            if (dir == 3) {
                for (int i = 0; i <= 48; i += game.scanStep) {
                    if (isBlocked(units[unitIdx][2] + altOffsetX1[unitIdx], units[unitIdx][3] - i) 
                        || isBlocked(units[unitIdx][2] + altOffsetX2[unitIdx], units[unitIdx][3] - i) 
                        || lineBlocked(units[unitIdx][2] + altOffsetX1[unitIdx], units[unitIdx][3] - i, units[unitIdx][2] + altOffsetX2[unitIdx], units[unitIdx][3] - i) 
                        || isCursorOver(units[unitIdx][2], units[unitIdx][3] - i, unitIdx)) {
                        blocked = true;
                        break;
                    }
                }
                if (blocked) {
                    units[unitIdx][16] = 2;
                    blocked = false;
                    if (isFacingClear(unitIdx) && !collidesWithObstacle(unitIdx) && isInView(unitIdx)) {
                        if (units[unitIdx][0] != 8 && units[unitIdx][0] != 9) {
                            startRangedAttack(unitIdx);
                        } else if (game.randomRange(1, 2) == 1) {
                            if (game.combatEnabled) setState(unitIdx, 29);
                            idleFrame = 28 + units[unitIdx][16] + getTypeOffset(unitIdx);
                            ((GameCanvas)game).setAnimation(100 + unitIdx, getSpriteId(unitIdx), idleFrame);
                        } else {
                            if (game.combatEnabled) setState(unitIdx, 33);
                            idleFrame = 40 + units[unitIdx][16] + getTypeOffset(unitIdx);
                            ((GameCanvas)game).setAnimation(100 + unitIdx, getSpriteId(unitIdx), idleFrame);
                        }
                    } else {
                        faceTowardPlayer(unitIdx);
                    }
                    units[unitIdx][1] = 0;
                } else {
                    units[unitIdx][16] = 0;
                    setState(unitIdx, 3);
                    ((GameCanvas)game).setAnimation(100 + unitIdx, getSpriteId(unitIdx), 16 + getTypeOffset(unitIdx));
                }
            }
        } else if (units[unitIdx][6] >= 45 && units[unitIdx][6] < 135) {
            boolean blocked = false;
            // Sector 45 to 135: left (3) probing -x, right (1) probing +x, then down (2) probing
            // +y. With all of them blocked the unit faces up (0).
            if (dir == 1) {
                for (int i = 0; i <= 48; i += game.scanStep) {
                    if (isBlocked(units[unitIdx][2] - i, units[unitIdx][3] + altOffsetY1[unitIdx]) 
                        || isBlocked(units[unitIdx][2] - i, units[unitIdx][3] + altOffsetY2[unitIdx])
                        || lineBlocked(units[unitIdx][2] - i, units[unitIdx][3] + altOffsetY1[unitIdx], units[unitIdx][2] - i, units[unitIdx][3] + altOffsetY2[unitIdx])
                        || isCursorOver(units[unitIdx][2] - i, units[unitIdx][3], unitIdx)) {
                        blocked = true;
                        break;
                    }
                }
                if (blocked) {
                    dir = 2;
                    blocked = false;
                } else {
                    units[unitIdx][16] = 3;
                    setState(unitIdx, 3);
                    ((GameCanvas)game).setAnimation(100 + unitIdx, getSpriteId(unitIdx), 19 + getTypeOffset(unitIdx));
                }
            }
            if (dir == 2) {
                for (int i = 0; i <= 48; i += game.scanStep) {
                    if (isBlocked(units[unitIdx][2] + i, units[unitIdx][3] + altOffsetY1[unitIdx]) 
                        || isBlocked(units[unitIdx][2] + i, units[unitIdx][3] + altOffsetY2[unitIdx]) 
                        || lineBlocked(units[unitIdx][2] + i, units[unitIdx][3] + altOffsetY1[unitIdx], units[unitIdx][2] + i, units[unitIdx][3] + altOffsetY2[unitIdx]) 
                        || isCursorOver(units[unitIdx][2] + i, units[unitIdx][3], unitIdx)) {
                        blocked = true;
                        break;
                    }
                }
                if (blocked) {
                    dir = 3;
                    blocked = false;
                } else {
                    units[unitIdx][16] = 1;
                    setState(unitIdx, 3);
                    ((GameCanvas)game).setAnimation(100 + unitIdx, getSpriteId(unitIdx), 17 + getTypeOffset(unitIdx));
                }
            }
            if (dir == 3) {
                for (int i = 0; i <= 48; i += game.scanStep) {
                    if (isBlocked(units[unitIdx][2] + altOffsetX1[unitIdx], units[unitIdx][3] + i) 
                        || isBlocked(units[unitIdx][2] + altOffsetX2[unitIdx], units[unitIdx][3] + i) 
                        || lineBlocked(units[unitIdx][2] + altOffsetX1[unitIdx], units[unitIdx][3] + i, units[unitIdx][2] + altOffsetX2[unitIdx], units[unitIdx][3] + i) 
                        || isCursorOver(units[unitIdx][2], units[unitIdx][3] + i, unitIdx)) {
                        blocked = true;
                        break;
                    }
                }
                if (blocked) {
                    units[unitIdx][16] = 0;
                    blocked = false;
                    if (isFacingClear(unitIdx) && !collidesWithObstacle(unitIdx) && isInView(unitIdx)) {
                        if (units[unitIdx][0] != 8 && units[unitIdx][0] != 9) {
                            startRangedAttack(unitIdx);
                        } else if (game.randomRange(1, 2) == 1) {
                            if (game.combatEnabled) setState(unitIdx, 29);
                            idleFrame = 28 + units[unitIdx][16] + getTypeOffset(unitIdx);
                            ((GameCanvas)game).setAnimation(100 + unitIdx, getSpriteId(unitIdx), idleFrame);
                        } else {
                            if (game.combatEnabled) setState(unitIdx, 33);
                            idleFrame = 40 + units[unitIdx][16] + getTypeOffset(unitIdx);
                            ((GameCanvas)game).setAnimation(100 + unitIdx, getSpriteId(unitIdx), idleFrame);
                        }
                    } else {
                        faceTowardPlayer(unitIdx);
                    }
                    units[unitIdx][1] = 0;
                } else {
                    units[unitIdx][16] = 2;
                    setState(unitIdx, 3);
                    ((GameCanvas)game).setAnimation(100 + unitIdx, getSpriteId(unitIdx), 18 + getTypeOffset(unitIdx));
                }
            }
        } else if ((units[unitIdx][6] >= 0 && units[unitIdx][6] < 45) || (units[unitIdx][6] >= 315 && units[unitIdx][6] <= 360)) {
            boolean blocked = false;
            // Sector 0 to 45 or 315 to 360: left (3) probing -x, up (0) probing -y, then down (2)
            // probing +y. With all of them blocked the unit faces right (1).
            if (dir == 1) {
                for (int i = 0; i <= 48; i += game.scanStep) {
                    if (isBlocked(units[unitIdx][2] - i, units[unitIdx][3] + altOffsetY1[unitIdx]) 
                        || isBlocked(units[unitIdx][2] - i, units[unitIdx][3] + altOffsetY2[unitIdx]) 
                        || lineBlocked(units[unitIdx][2] - i, units[unitIdx][3] + altOffsetY1[unitIdx], units[unitIdx][2] - i, units[unitIdx][3] + altOffsetY2[unitIdx]) 
                        || isCursorOver(units[unitIdx][2] - i, units[unitIdx][3], unitIdx)) {
                        blocked = true;
                        break;
                    }
                }
                if (blocked) {
                    dir = 2;
                    blocked = false;
                } else {
                    units[unitIdx][16] = 3;
                    setState(unitIdx, 3);
                    ((GameCanvas)game).setAnimation(100 + unitIdx, getSpriteId(unitIdx), 19 + getTypeOffset(unitIdx));
                }
            }
            if (dir == 2) {
                for (int i = 0; i <= 48; i += game.scanStep) {
                    if (isBlocked(units[unitIdx][2] + altOffsetX1[unitIdx], units[unitIdx][3] - i) 
                        || isBlocked(units[unitIdx][2] + altOffsetX2[unitIdx], units[unitIdx][3] - i) 
                        || lineBlocked(units[unitIdx][2] + altOffsetX1[unitIdx], units[unitIdx][3] - i, units[unitIdx][2] + altOffsetX2[unitIdx], units[unitIdx][3] - i) 
                        || isCursorOver(units[unitIdx][2], units[unitIdx][3] - i, unitIdx)) {
                        blocked = true;
                        break;
                    }
                }
                if (blocked) {
                    dir = 3;
                    blocked = false;
                } else {
                    units[unitIdx][16] = 0;
                    setState(unitIdx, 3);
                    ((GameCanvas)game).setAnimation(100 + unitIdx, getSpriteId(unitIdx), 16 + getTypeOffset(unitIdx));
                }
            }
            if (dir == 3) {
                for (int i = 0; i <= 48; i += game.scanStep) {
                    if (isBlocked(units[unitIdx][2] + altOffsetX1[unitIdx], units[unitIdx][3] + i) 
                        || isBlocked(units[unitIdx][2] + altOffsetX2[unitIdx], units[unitIdx][3] + i) 
                        || lineBlocked(units[unitIdx][2] + altOffsetX1[unitIdx], units[unitIdx][3] + i, units[unitIdx][2] + altOffsetX2[unitIdx], units[unitIdx][3] + i) 
                        || isCursorOver(units[unitIdx][2], units[unitIdx][3] + i, unitIdx)) {
                        blocked = true;
                        break;
                    }
                }
                if (blocked) {
                    units[unitIdx][16] = 1;
                    blocked = false;
                    if (isFacingClear(unitIdx) && !collidesWithObstacle(unitIdx) && isInView(unitIdx)) {
                        if (units[unitIdx][0] != 8 && units[unitIdx][0] != 9) {
                            startRangedAttack(unitIdx);
                        } else if (game.randomRange(1, 2) == 1) {
                            if (game.combatEnabled) setState(unitIdx, 29);
                            idleFrame = 28 + units[unitIdx][16] + getTypeOffset(unitIdx);
                            ((GameCanvas)game).setAnimation(100 + unitIdx, getSpriteId(unitIdx), idleFrame);
                        } else {
                            if (game.combatEnabled) setState(unitIdx, 33);
                            idleFrame = 40 + units[unitIdx][16] + getTypeOffset(unitIdx);
                            ((GameCanvas)game).setAnimation(100 + unitIdx, getSpriteId(unitIdx), idleFrame);
                        }
                    } else {
                        faceTowardPlayer(unitIdx);
                    }
                    units[unitIdx][1] = 0;
                } else {
                    units[unitIdx][16] = 2;
                    setState(unitIdx, 3);
                    ((GameCanvas)game).setAnimation(100 + unitIdx, getSpriteId(unitIdx), 18 + getTypeOffset(unitIdx));
                }
            }
        }
    }

    public boolean hitsBoundary(int unit) {
        boolean hitTarget = false;
        if (!hitTarget) {
            return false;
        }
        int[] srcRect = new int[4];
        ((GameCanvas) game).getFrameBounds(game.spriteSets[Mobile.typeSpriteIndex[units[unit][0]]], 100 + unit,
            units[unit][2], units[unit][3], 0, srcRect);
        int x1 = srcRect[0];
        int y1 = srcRect[1];
        int x2 = srcRect[2];
        int y2 = srcRect[3];
        if (units[unit][0] <= 9) {
            if (units[unit][16] == 0) {
                if (units[unit][4] == 16) {
                    x1 = units[unit][2] + srcRect[2];
                    y1 = units[unit][3] - 25;
                    x2 = 15;
                    y2 = 25;
                } else if (units[unit][4] == 17) {
                    x1 = units[unit][2] - 10;
                    y1 = units[unit][3] - 25;
                    x2 = 15;
                    y2 = 25;
                } else {
                    x1 = units[unit][2] + 5;
                    y1 = units[unit][3] - 25;
                    x2 = srcRect[2] - 10;
                    y2 = 10;
                }
            } else if (units[unit][16] == 3) {
                if (units[unit][4] == 12) {
                    x1 = units[unit][2];
                    y1 = units[unit][3];
                    x2 = srcRect[2];
                    y2 = 25;
                } else if (units[unit][4] == 13) {
                    x1 = units[unit][2];
                    y1 = units[unit][3] - 30;
                    x2 = srcRect[2];
                    y2 = 10;
                } else {
                    x1 = units[unit][2] - 10;
                    y1 = units[unit][3] - 25;
                    x2 = 15;
                    y2 = 25;
                }
            } else if (units[unit][16] == 1) {
                if (units[unit][4] == 14) {
                    x1 = units[unit][2];
                    y1 = units[unit][3];
                    x2 = srcRect[2];
                    y2 = 25;
                } else if (units[unit][4] == 15) {
                    x1 = units[unit][2];
                    y1 = units[unit][3] - 30;
                    x2 = srcRect[2];
                    y2 = 10;
                } else {
                    x1 = units[unit][2] + srcRect[2];
                    y1 = units[unit][3] - 25;
                    x2 = 15;
                    y2 = 25;
                }
            } else if (units[unit][16] == 2) {
                if (units[unit][4] == 18) {
                    x1 = units[unit][2] + srcRect[2];
                    y1 = units[unit][3] - 25;
                    x2 = 20;
                    y2 = 25;
                } else if (units[unit][4] == 19) {
                    x1 = units[unit][2] - 20;
                    y1 = units[unit][3] - 25;
                    x2 = 20;
                    y2 = 25;
                } else {
                    x1 = units[unit][2] + 5;
                    y1 = units[unit][3];
                    x2 = srcRect[2] - 10;
                    y2 = 25;
                }
            }
        }
        for (byte i = 0; i < game.unitCount; i++) {
            byte j = game.drawOrder[i];
            if ((units[unit][0] > 9
                    || (unit != j && units[j][4] == 0 && units[unit][4] == 0))
                    && units[j][0] <= 20) {
                int[] slotRect = new int[4];
                ((GameCanvas) game).getFrameBounds(game.spriteSets[Mobile.typeSpriteIndex[units[j][0]]],
                    100 + j, units[j][2], units[j][3], 0, slotRect);
                if ((units[unit][0] <= 9 && game.rectsOverlap(units[j][2],
                        units[j][3] - 25, 25, 35,
                        x1, y1, x2, y2))
                        || (units[unit][0] > 9 && units[j][0] <= 20 &&
                            game.rectsOverlap(slotRect[0], slotRect[1], slotRect[2], slotRect[3],
                                x1, y1, x2, y2))) {
                    hitTarget = true;
                    if (units[unit][0] <= 9) {
                        if (units[j][16] == 3) {
                            if (units[j][4] == 12) {
                                setState(j, 13);
                                ((GameCanvas) game).setAnimation(100 + j, getSpriteId(j),
                                    14 + units[j][16] + getTypeOffset(j));
                            } else if (units[j][4] == 13) {
                                setState(j, 12);
                                ((GameCanvas) game).setAnimation(100 + j, getSpriteId(j),
                                    15 + units[j][16] + getTypeOffset(j));
                            } else {
                                units[j][16] = 1;
                                units[j][2] += 15;
                            }
                        } else if (units[j][16] == 1) {
                            if (units[j][4] == 14) {
                                setState(j, 15);
                                ((GameCanvas) game).setAnimation(100 + j, getSpriteId(j),
                                    10 + units[j][16] + getTypeOffset(j));
                            } else if (units[j][4] == 15) {
                                setState(j, 14);
                                ((GameCanvas) game).setAnimation(100 + j, getSpriteId(j),
                                    11 + units[j][16] + getTypeOffset(j));
                            } else {
                                units[j][16] = 3;
                                units[j][2] -= 15;
                            }
                        } else if (units[j][16] == 0) {
                            if (units[j][4] == 16) {
                                setState(j, 17);
                            } else if (units[j][4] == 17) {
                                setState(j, 16);
                                ((GameCanvas) game).setAnimation(100 + j, getSpriteId(j),
                                    8 + units[j][16] + getTypeOffset(j));
                            } else {
                                units[j][16] = 2;
                                units[j][3] += 15;
                            }
                        } else if (units[j][16] == 2) {
                            if (units[j][4] == 18) {
                                setState(j, 19);
                                ((GameCanvas) game).setAnimation(100 + j, getSpriteId(j),
                                    13 + units[j][16] + getTypeOffset(j));
                            } else if (units[j][4] == 19) {
                                setState(j, 18);
                                ((GameCanvas) game).setAnimation(100 + j, getSpriteId(j),
                                    12 + units[j][16] + getTypeOffset(j));
                            } else {
                                units[j][16] = 0;
                                units[j][3] -= 15;
                            }
                        }
                        ((GameCanvas) game).setAnimation(100 + j, getSpriteId(j),
                            0 + units[j][16] + getTypeOffset(j));
                        units[j][4] = 2;
                        units[j][10] = 0;
                        units[j][1] = 0;
                        return hitTarget;
                    }
                }
            }
        }
        return hitTarget;
    }

    /**
     * Marks the resting unit that the hero's facing box touches. A marker of -3 in [10] is left
     * alone; touched units get -1 on the tick they become hovered and the others get 0. A touching
     * unit replaces the current choice unless mode 3 has already chosen a party unit.
     */
    public void updateHover() {
        short prevHover = game.hoveredUnit;
        game.hoveredUnit = -1;
        for (byte i = 0; i < game.drawOrderCount; i++) {
            byte j = game.drawOrder[i];
            // Candidates are resting units of kind up to 20, and kinds 10 and 11 in state 16.
            if (units[j][0] <= 20 && units[j][4] == 0
                    || ((units[j][0] == 10 || units[j][0] == 11)
                    && units[j][4] == 16)) {
                // Once a unit is hovered, later candidates are cleared and skipped unless their
                // marker is -3 or, in mode 3, they are party units.
                if (game.hoveredUnit != -1 && units[j][10] != -3) {
                    units[j][10] = 0;
                    if (game.gameMode != 3
                            || (j != game.partyUnits[0] && j != game.partyUnits[1] && j != game.partyUnits[2])) {
                        continue;
                    }
                }
                int[] srcRect = new int[4];
                ((GameCanvas) game).getFrameBounds(game.spriteSets[Mobile.typeSpriteIndex[units[j][0]]],
                    100 + j, units[j][2], units[j][3],
                    0, srcRect);
                // The hero box comes from facingBounds for playerFacing: columns 4 and 5 offset
                // the adjusted hero position, and columns 6 and 7 give its width and height.
                if (game.rectsOverlap(srcRect[0], srcRect[1], srcRect[2],
                    srcRect[3], (game.getAdjustedPlayerX() >> 8) + ShapeDataTables.facingBounds[game.playerFacing][4],
                    (game.playerY >> 8) + ShapeDataTables.facingBounds[game.playerFacing][5],
                    ShapeDataTables.facingBounds[game.playerFacing][6], ShapeDataTables.facingBounds[game.playerFacing][7])) {
                    if (prevHover != j && units[j][10] != -3) {
                        units[j][10] = -1;
                    }
                    if (game.hoveredUnit == -1 || game.gameMode != 3
                            || (game.hoveredUnit != game.partyUnits[0] && game.hoveredUnit != game.partyUnits[1]
                            && game.hoveredUnit != game.partyUnits[2])) {
                        game.hoveredUnit = j;
                    }
                } else if (units[j][10] != -3) {
                    units[j][10] = 0;
                }
            }
        }
        // A hovered unit whose marker was reset this tick gets -1 back.
        if (game.hoveredUnit != -1 && units[game.hoveredUnit][10] == 0) {
            units[game.hoveredUnit][10] = -1;
        }
    }

    /**
     * True when a 5 x 5 box at (x, y) touches a fixed 35 x 20 box whose left edge is the hero's
     * pixel x and whose bottom is at the hero's feet. planMovement uses it to keep its probes off
     * the hero.
     */
    public boolean isCursorOver(int x, int y, int unit) {
        boolean cursorOver = false;
        int[] srcRect = new int[4];
        ((GameCanvas) game).getFrameBounds(game.spriteSets[0], 0, game.playerX >> 8, game.playerY >> 8,
            game.playerTransform, srcRect);
        if (GameCanvas.rectsOverlap(x, y, 5, 5, game.playerX >> 8, (game.playerY >> 8) - 20, 35, 20)) {
            cursorOver = true;
        }
        return cursorOver;
    }

    /**
     * Like isCursorOver, but tested against the hero's current frame bounds with playerTransform
     * instead of a fixed box.
     */
    public boolean isTargetUnder(int x, int y, int unit) {
        boolean targetUnder = false;
        int[] cursorRect = new int[4];
        ((GameCanvas) game).getFrameBounds(game.spriteSets[0], 0, game.playerX >> 8, game.playerY >> 8,
            game.playerTransform, cursorRect);
        // A zero-sized frame never matches. The cursor is treated as a 5 x 5 box at (x, y).
        if (cursorRect[2] > 0 && cursorRect[3] > 0) {
            if (GameCanvas.rectsOverlap(x, y, 5, 5, cursorRect[0],
                    cursorRect[1], cursorRect[2], cursorRect[3])) {
                targetUnder = true;
            }
        }
        return targetUnder;
    }

    /**
     * Scans unitList for any unit of kind 0 to 9 whose frame overlaps the box beside the hero, and
     * stops at the first. The unit passed in is not excluded, so a unit that itself overlaps the
     * box makes this true.
     */
    public boolean isEnemyNearby(int unit) {
        boolean targetNearby = false;
        for (byte i = 0; i < game.unitCount; i++) {
            byte j = game.unitList[i];
            int[] slotRect = new int[4];
            // Only types 0-9 with a non-empty frame count. The probe is a 35 x 20 box above the
            // player's feet, moved 16 px left when playerFacing is 1.
            if (units[j][0] <= 9) {
                ((GameCanvas) game).getFrameBounds(game.spriteSets[Mobile.typeSpriteIndex[units[j][0]]],
                    100 + j, units[j][2], units[j][3], 0, slotRect);
                if (slotRect[2] > 0 && slotRect[3] > 0) {
                    if (game.playerFacing == 1) {
                        if (GameCanvas.rectsOverlap(slotRect[0],
                                slotRect[1], slotRect[2], slotRect[3],
                                (game.playerX >> 8) - 16, (game.playerY >> 8) - 20,
                                35, 20)) {
                            targetNearby = true;
                            break;
                        }

                    } else if (GameCanvas.rectsOverlap(slotRect[0],
                            slotRect[1], slotRect[2], slotRect[3],
                            game.playerX >> 8, (game.playerY >> 8) - 20,
                            35, 20)) {
                        targetNearby = true;
                        break;
                    }
                }
            }
        }
        return targetNearby;
    }

    /**
     * @return index of the first matching unit with the given slot, or 0
     */
    public int findUnitBySlot(int slot) {
        // Only kinds up to 9 and kind 12 are searched, over the first unitSlotCount rows. A result
        // of 0 means either that row 0 matched or that nothing did.
        int unitnum = 0;
        for (int i = 0; i < game.unitSlotCount; i++) {
            if (units[i][0] <= 9 || units[i][0] == 12) {
                if (units[i][17] == slot) {
                    unitnum = i;
                    break;
                }
            }
        }
        return unitnum;
    }

    /**
     * True when the hero's facing box overlaps the 96 x 96 square whose corner is at the marker. w
     * and h are constant, so the size test always passes.
     */
    public boolean isInMarkerZone() {
        boolean inMarkerZone = false;
        int x = game.markerX;
        int y = game.markerY;
        int w = 96;
        int h = 96;
        if (w > 0 && h > 0) {
            if (GameCanvas.rectsOverlap(x, y, w, h,
                    (game.getAdjustedPlayerX() >> 8) + ShapeDataTables.facingBounds[game.playerFacing][4],
                    (game.playerY >> 8) + ShapeDataTables.facingBounds[game.playerFacing][5],
                    ShapeDataTables.facingBounds[game.playerFacing][6], ShapeDataTables.facingBounds[game.playerFacing][7])) {
                inMarkerZone = true;
            }
        }
        return inMarkerZone;
    }

    /**
     * Takes at most one pickup per call: the first untaken one whose strip overlaps the hero's
     * facing box is handed to placePickup.
     */
    public boolean pickUpAtCursor() {
        boolean hasPickUp = false;
        for (int i = 0; i < pickups.length; i++) {
            if (pickups[i][3] == 2) {
                continue;
            }
            short x = pickups[i][1];
            short y = pickups[i][2];
            int w = 0;
            int h = 0;
            // Orientation 1 lays the strip horizontally, [4] * 16 long and 10 high; any other
            // untaken orientation stands it upright. For example, [4] = 3 gives 48 pixels. A
            // length of 0, or the -100 mark, gives no strip and is skipped.
            if (pickups[i][3] == 1) {
                w = (pickups[i][4] << 4);
                h = 10;
            } else {
                w = 10;
                h = (pickups[i][4] << 4);
            }
            if (w > 0 && h > 0) {
                if (GameCanvas.rectsOverlap(x, y, w, h,
                        (game.getAdjustedPlayerX() >> 8) + ShapeDataTables.facingBounds[game.playerFacing][4],
                        (game.playerY >> 8) + ShapeDataTables.facingBounds[game.playerFacing][5],
                        ShapeDataTables.facingBounds[game.playerFacing][6], ShapeDataTables.facingBounds[game.playerFacing][7])) {
                    hasPickUp = true;
                    placePickup(i);
                    break;
                }
            }
        }
        return hasPickUp;
    }

    public void startRangedAttack(int unit) {
        int frameID = -1;
        // Within 35 pixels, a living hero is struck up close through startAttack instead; with the
        // hero dead, nothing happens at that range.
        if (distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8) <= 35L) {
            if (game.playerHealth > 0) {
                startAttack(unit);
            }
        } else {
            // Farther away, state 24 is set only when combatEnabled, but the animation changes
            // regardless.
            if (game.combatEnabled) {
                setState(unit, 24);
            }
            // Kinds 1, 3 and 5 use 28 + facing + 46; for example, facing 2 gives 76. Kinds 2, 4, 6
            // and 7 use their own blocks starting at 74, 162, 250 and 294 plus facing, with no
            // type offset. Kind 0 chases instead, and kinds 8 and 9 keep their animation.
            if (units[unit][0] == 1 || units[unit][0] == 3 || units[unit][0] == 5) {
                frameID = 28 + units[unit][16] + getTypeOffset(unit);
                ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), frameID);
            } else if (units[unit][0] == 2 || units[unit][0] == 4 || units[unit][0] == 6 || units[unit][0] == 7) {
                if (units[unit][0] == 2) {
                    frameID = 74 + units[unit][16];
                } else if (units[unit][0] == 4) {
                    frameID = 162 + units[unit][16];
                } else if (units[unit][0] == 6) {
                    frameID = 250 + units[unit][16];
                } else if (units[unit][0] == 7) {
                    frameID = 294 + units[unit][16];
                }
                ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), frameID);
            } else if (units[unit][0] == 0) {
                ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 16 + units[unit][16] + getTypeOffset(unit));
                setState(unit, 4);
            }
        }
    }

    public void loadFacingAttackBounds(int unit) {
        short direction = units[unit][16];
        int row = -1;
        // Directions 0-3 pick rows 10, 9, 11 and 8 of the same tables that loadAttackBounds reads
        // at rows 0-7. Any other direction leaves row at -1, and the table lookup throws.
        if (direction == 0) {
            row = 10;
        } else if (direction == 1) {
            row = 9;
        } else if (direction == 2) {
            row = 11;
        } else if (direction == 3) {
            row = 8;
        }
        // Negative kinds and kinds above 9 leave the attack corners unchanged.
        if (units[unit][0] == 0) {
            attackLeft[unit] = PieceOffsetTables.offsetsKind0[row][0];
            attackTop[unit] = PieceOffsetTables.offsetsKind0[row][1];
            attackRight[unit] = PieceOffsetTables.offsetsKind0[row][2];
            attackBottom[unit] = PieceOffsetTables.offsetsKind0[row][3];
        } else if (units[unit][0] > 0 && units[unit][0] < 8) {
            attackLeft[unit] = PieceOffsetTables.offsetsKind1[row][0];
            attackTop[unit] = PieceOffsetTables.offsetsKind1[row][1];
            attackRight[unit] = PieceOffsetTables.offsetsKind1[row][2];
            attackBottom[unit] = PieceOffsetTables.offsetsKind1[row][3];
        } else if (units[unit][0] == 8 || units[unit][0] == 9) {
            attackLeft[unit] = PieceOffsetTables.offsetsKind8[row][0];
            attackTop[unit] = PieceOffsetTables.offsetsKind8[row][1];
            attackRight[unit] = PieceOffsetTables.offsetsKind8[row][2];
            attackBottom[unit] = PieceOffsetTables.offsetsKind8[row][3];
        }
    }

    /**
     * Kind 0 always counts as in view. The other kinds use the frame centre: x + width / 2 must
     * lie in (viewX, viewX + 240] and y - height / 2 in (viewY, viewY + 320]. For example, viewX
     * 100 and width 30 accept x from 86 to 325.
     */
    public boolean isInView(int unit) {
        boolean inView = false;
        if (units[unit][0] == 0) {
            inView = true;
        } else {
            int[] unitRect = new int[4];
            ((GameCanvas) game).getFrameBounds(game.spriteSets[Mobile.typeSpriteIndex[units[unit][0]]],
                100 + unit, units[unit][2], units[unit][3],
                0, unitRect);
            if (units[unit][2] + (unitRect[2] >> 1) > game.viewX && units[unit][2] + (unitRect[2] >> 1) <= game.viewX + 240) {
                if (units[unit][3] - (unitRect[3] >> 1) > game.viewY && units[unit][3] - (unitRect[3] >> 1) <= game.viewY + 320) {
                    inView = true;
                }
            }
        }
        return inView;
    }

    /**
     * Reads the same tables as loadBodyBounds, so after both calls the alt offsets equal the
     * body bounds. The direction must be a valid table row, and types above 9 are left unchanged.
     */
    public void loadProbeBounds(int unit) {
        if (units[unit][0] == 0) {
            altOffsetX1[unit] = PieceOffsetTables.bodyOffsetsKind0[units[unit][16]][0];
            altOffsetY1[unit] = PieceOffsetTables.bodyOffsetsKind0[units[unit][16]][1];
            altOffsetX2[unit] = PieceOffsetTables.bodyOffsetsKind0[units[unit][16]][2];
            altOffsetY2[unit] = PieceOffsetTables.bodyOffsetsKind0[units[unit][16]][3];
        } else if (units[unit][0] == 8 || units[unit][0] == 9) {
            altOffsetX1[unit] = PieceOffsetTables.bodyOffsetsKind8[units[unit][16]][0];
            altOffsetY1[unit] = PieceOffsetTables.bodyOffsetsKind8[units[unit][16]][1];
            altOffsetX2[unit] = PieceOffsetTables.bodyOffsetsKind8[units[unit][16]][2];
            altOffsetY2[unit] = PieceOffsetTables.bodyOffsetsKind8[units[unit][16]][3];
        } else if (units[unit][0] >= 1 && units[unit][0] <= 7) {
            altOffsetX1[unit] = PieceOffsetTables.bodyOffsetsKind1[units[unit][16]][0];
            altOffsetY1[unit] = PieceOffsetTables.bodyOffsetsKind1[units[unit][16]][1];
            altOffsetX2[unit] = PieceOffsetTables.bodyOffsetsKind1[units[unit][16]][2];
            altOffsetY2[unit] = PieceOffsetTables.bodyOffsetsKind1[units[unit][16]][3];
        }
    }

    /**
     * The row is the facing, so the facing must be a valid row. Negative kinds and kinds above 9
     * keep their old corners.
     */
    public void loadBodyBounds(int unit) {
        if (units[unit][0] == 0) {
            bodyLeft[unit] = PieceOffsetTables.bodyOffsetsKind0[units[unit][16]][0];
            bodyTop[unit] = PieceOffsetTables.bodyOffsetsKind0[units[unit][16]][1];
            bodyRight[unit] = PieceOffsetTables.bodyOffsetsKind0[units[unit][16]][2];
            bodyBottom[unit] = PieceOffsetTables.bodyOffsetsKind0[units[unit][16]][3];
        } else if (units[unit][0] == 8 || units[unit][0] == 9) {
            bodyLeft[unit] = PieceOffsetTables.bodyOffsetsKind8[units[unit][16]][0];
            bodyTop[unit] = PieceOffsetTables.bodyOffsetsKind8[units[unit][16]][1];
            bodyRight[unit] = PieceOffsetTables.bodyOffsetsKind8[units[unit][16]][2];
            bodyBottom[unit] = PieceOffsetTables.bodyOffsetsKind8[units[unit][16]][3];
        } else if (units[unit][0] >= 1 && units[unit][0] <= 7) {
            bodyLeft[unit] = PieceOffsetTables.bodyOffsetsKind1[units[unit][16]][0];
            bodyTop[unit] = PieceOffsetTables.bodyOffsetsKind1[units[unit][16]][1];
            bodyRight[unit] = PieceOffsetTables.bodyOffsetsKind1[units[unit][16]][2];
            bodyBottom[unit] = PieceOffsetTables.bodyOffsetsKind1[units[unit][16]][3];
        }
    }

    /**
     * The row is state - 12, so only states 12 to 23 give rows 0 to 11, and updateUnit calls this
     * only for those states. Rows 0 to 7 are the same rows loadOffsets reads by facing; for
     * example, state 12 uses row 0, which holds the first segment of facing 3.
     */
    public void loadAttackBounds(int unit) {
        if (units[unit][0] == 0) {
            attackLeft[unit] = PieceOffsetTables.offsetsKind0[units[unit][4] - 12][0];
            attackTop[unit] = PieceOffsetTables.offsetsKind0[units[unit][4] - 12][1];
            attackRight[unit] = PieceOffsetTables.offsetsKind0[units[unit][4] - 12][2];
            attackBottom[unit] = PieceOffsetTables.offsetsKind0[units[unit][4] - 12][3];
        } else if (units[unit][0] == 8 || units[unit][0] == 9) {
            attackLeft[unit] = PieceOffsetTables.offsetsKind8[units[unit][4] - 12][0];
            attackTop[unit] = PieceOffsetTables.offsetsKind8[units[unit][4] - 12][1];
            attackRight[unit] = PieceOffsetTables.offsetsKind8[units[unit][4] - 12][2];
            attackBottom[unit] = PieceOffsetTables.offsetsKind8[units[unit][4] - 12][3];
        } else if (units[unit][0] >= 1 && units[unit][0] <= 7) {
            attackLeft[unit] = PieceOffsetTables.offsetsKind1[units[unit][4] - 12][0];
            attackTop[unit] = PieceOffsetTables.offsetsKind1[units[unit][4] - 12][1];
            attackRight[unit] = PieceOffsetTables.offsetsKind1[units[unit][4] - 12][2];
            attackBottom[unit] = PieceOffsetTables.offsetsKind1[units[unit][4] - 12][3];
        }
    }

    /**
     * Marks the pickup taken, fires mode-specific events and opens a spawn group, which state 0
     * then releases one unit at a time.
     */
    public void placePickup(int slot) {
        pickups[slot][3] = 2;
        // In mode 1, pickup type 0 starts event (4, 14) with event type 5, event mode 2, text 442
        // and two screen texts. In mode 2, type 8 requests game state 102.
        if (game.gameMode == 1) {
            if (pickups[slot][0] == 0) {
                game.eventFlag = true;
                game.triggerEvent(4, 14);
                game.eventType = 5;
                game.eventMode = 2;
                game.eventTextId = 442;
                game.setPrimaryText(231);
                game.setSecondaryText(230);
            }
        } else if (game.gameMode == 2) {
            if (pickups[slot][0] == 8) {
                game.nextState = 102;
            }
        }

        // Take the first free entry
        for (byte i = 0; i < spawnTypes.length; i++) {
            // If no entry is free, spawnIndex keeps its previous value and that group is
            // overwritten.
            if (spawnTypes[i] == -1) {
                spawnIndex = i;

                if (game.gameMode == 2) {
                    if (pickups[slot][0] == 3) {
                        firstStep = spawnIndex;
                    }
                    if (pickups[slot][0] == 4) {
                        lastStep = spawnIndex;
                    }
                }

                break;
            }
        }

        spawnTypes[spawnIndex] = (byte) (slot);
        // The count starts at the first slot, so state 0's limit of [5] + [6] - 1 is the group's
        // last slot. For example, [6] = 3 and [5] = 2 open slot 3 here and let state 0 release
        // slot 4.
        spawnCounts[spawnIndex] = (byte) pickups[slot][6];
        slotUnitIndex[spawnIndex] = (byte) (findUnitBySlot(spawnCounts[spawnIndex]));

        // The first unit becomes active ([33] = 0) unless it is kind 12 or, in mode 1, the pickup
        // is type 1.
        if (units[slotUnitIndex[spawnIndex]][0] != 12
                && ((game.gameMode == 1 && pickups[slot][0] != 1)
                || (game.gameMode != 1))) {
            units[slotUnitIndex[spawnIndex]][33] = 0;
        }

        byte count = (byte) pickups[slot][5];

        // Every unit of the group, at slots [6] to [6] + [5] - 1, learns its group index in [35].
        for (int j = 0; j < count; j++) {
            byte unit = (byte) (findUnitBySlot((byte) (pickups[slot][6] + j)));
            units[unit][35] = spawnIndex;
        }

        // In mode 2, a first unit of kind 12 becomes the tracked unit along with its [9].
        if (game.gameMode == 2 && units[slotUnitIndex[spawnIndex]][0] == 12) {
            GameState.trackedUnit = slotUnitIndex[spawnIndex];
            GameState.trackedUnitData = units[slotUnitIndex[spawnIndex]][9];
        }
    }

    public void startAttack(int unit) {
        int frameID = -1;
        // Kind 0 enters melee state 5 only when combatEnabled, kinds 1 to 7 always enter close
        // attack state 26, and kinds 8 and 9 go to state 28. Other kinds keep their state.
        if (units[unit][0] == 0) {
            if (game.combatEnabled) {
                setState(unit, 5);
            }
            lastFrame[unit] = -1;
        } else if (units[unit][0] >= 1 && units[unit][0] <= 7) {
            lastFrame[unit] = -1;
            setState(unit, 26);
        } else if (units[unit][0] == 8 || units[unit][0] == 9) {
            setState(unit, 28);
        }

        // With playerFacing 1 the origin moves 16 px left, matching the probe in isEnemyNearby.
        if (game.playerFacing == 1) {
            units[unit][6] = (short) game.angleTo((game.playerX >> 8) - 16, game.playerY >> 8, units[unit][2], units[unit][3], 1);
        } else {
            units[unit][6] = (short) game.angleTo(game.playerX >> 8, game.playerY >> 8, units[unit][2], units[unit][3], 1);
        }

        // The facing comes from the angle sector, and the frame follows it: kind 0 uses 28, 29, 30
        // and 31 for facings 0, 1, 2 and 3, and other kinds use 40 to 43, each plus getTypeOffset.
        // For example, kind 7 at angle 30 faces 1 and gets 41 + 266 = 307.
        if (units[unit][6] <= 135 && units[unit][6] > 45) {
            units[unit][16] = 0;
            if (units[unit][0] == 0) {
                frameID = 28 + getTypeOffset(unit);
            } else {
                frameID = 40 + getTypeOffset(unit);
            }
        } else if (units[unit][6] <= 225 && units[unit][6] > 135) {
            units[unit][16] = 3;
            if (units[unit][0] == 0) {
                frameID = 31 + getTypeOffset(unit);
            } else {
                frameID = 43 + getTypeOffset(unit);
            }
        } else if (units[unit][6] <= 315 && units[unit][6] > 225) {
            units[unit][16] = 2;
            if (units[unit][0] == 0) {
                frameID = 30 + getTypeOffset(unit);
            } else {
                frameID = 42 + getTypeOffset(unit);
            }
        } else if ((units[unit][6] <= 45 && units[unit][6] >= 0) || (units[unit][6] > 315 && units[unit][6] <= 360)) {
            units[unit][16] = 1;
            if (units[unit][0] == 0) {
                frameID = 29 + getTypeOffset(unit);
            } else {
                frameID = 41 + getTypeOffset(unit);
            }
        }
        ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), frameID);
    }

    /**
     * Used both as the attack range and as tryEngage's minimum distance; for example, kind 0
     * facing 2 reaches 40.
     */
    public int getReach(int unit) {
        int reach = 0;
        // Only types 0-7 with directions 0-3 get a reach; anything else returns 0.
        if (units[unit][0] == 0) {
            switch (units[unit][16]) {
                case 0: {
                    reach = 27;
                    break;
                }
                case 1: {
                    reach = 30;
                    break;
                }
                case 2: {
                    reach = 40;
                    break;
                }
                case 3: {
                    reach = 28;
                    break;
                }
                default:
                    break;
            }
        } else if (units[unit][0] >= 1 && units[unit][0] <= 7) {
            switch (units[unit][16]) {
                case 0: {
                    reach = 25;
                    break;
                }
                case 1: {
                    reach = 30;
                    break;
                }
                case 2: {
                    reach = 25;
                    break;
                }
                case 3: {
                    reach = 32;
                    break;
                }
                default:
                    break;
            }
        }
        return reach;
    }

    /**
     * Picks the next wander state after a finished move. The first segment is slid forward and, if
     * it stays clear, the unit takes the first state of its facing's pair; otherwise the second
     * segment is slid the other way and, if clear, the unit takes the second state. Facing 3 gives
     * 12 or 13, 1 gives 14 or 15, 0 gives 16 or 17 and 2 gives 18 or 19. Any other facing makes
     * loadOffsets index row -1 and throw.
     */
    public void updateAnimation(int unitIndex) {
        loadOffsets(unitIndex);
        // hitFound starts at 1, so the first segment is always tried first.
        int hitFound = 1;

        if (units[unitIndex][16] == 3) {
            int boundaryHit = 0;
            if (hitFound == 1) {
                // scanStep must be positive or this loop never ends. The first segment, from
                // (hitX1, hitY1) to (hitX2, hitY2), is slid along +y from 0 to 32 inclusive. With
                // scanStep 8 it is tested at 0, 8, 16, 24 and 32; with scanStep 5 the last test
                // is at 30.
                for (int j = 0; j <= 32; j += game.scanStep) {
                    if (isBlocked(units[unitIndex][2] + hitX1[unitIndex], units[unitIndex][3] + hitY1[unitIndex] + j) || isBlocked(units[unitIndex][2] + hitX2[unitIndex], units[unitIndex][3] + hitY2[unitIndex] + j) || lineBlocked(units[unitIndex][2] + hitX1[unitIndex], units[unitIndex][3] + hitY1[unitIndex] + j, units[unitIndex][2] + hitX2[unitIndex], units[unitIndex][3] + hitY2[unitIndex] + j)) {
                        boundaryHit = 1;
                        break;
                    }
                }
                if (boundaryHit != 0) {
                    hitFound = 2;
                    boundaryHit = 0;
                } else {
                    setState(unitIndex, 12);
                    int walkFrame = 15 + getTypeOffset(unitIndex);
                    ((GameCanvas) game).setAnimation(100 + unitIndex, getSpriteId(unitIndex), walkFrame);
                }
            }
            if (hitFound == 2) {
                for (int j = 0; j <= 32; j += game.scanStep) {
                    if (isBlocked(units[unitIndex][2] + hitX3[unitIndex], units[unitIndex][3] + hitY3[unitIndex] - j) || isBlocked(units[unitIndex][2] + hitX4[unitIndex], units[unitIndex][3] + hitY4[unitIndex] - j) || lineBlocked(units[unitIndex][2] + hitX3[unitIndex], units[unitIndex][3] + hitY3[unitIndex] - j, units[unitIndex][2] + hitX4[unitIndex], units[unitIndex][3] + hitY4[unitIndex] - j)) {
                        boundaryHit = 1;
                        break;
                    }
                }
                if (boundaryHit != 0) {
                    // Both segments blocked. A unit that faces clear and does not collide either
                    // settles (types 8 and 9) or is handed to startRangedAttack. Any other unit gets
                    // state 4 with frame 16 plus direction plus type offset.
                    if (isFacingClear(unitIndex) && !collidesWithObstacle(unitIndex)) {
                        if (units[unitIndex][0] == 8 || units[unitIndex][0] == 9) {
                            // The state moves to 29 only when combatEnabled, but idleFrame
                            // and the animation are set either way. For example, direction 3 with
                            // a type offset of 2 gives frame 33.
                            if (game.combatEnabled) {
                                setState(unitIndex, 29);
                            }
                            idleFrame = 28 + units[unitIndex][16] + getTypeOffset(unitIndex);
                            ((GameCanvas) game).setAnimation(100 + unitIndex, getSpriteId(unitIndex), idleFrame);
                            return;
                        } else {
                            startRangedAttack(unitIndex);
                            return;
                        }
                    } else {
                        setState(unitIndex, 4);
                        ((GameCanvas) game).setAnimation(100 + unitIndex, getSpriteId(unitIndex), 16 + units[unitIndex][16] + getTypeOffset(unitIndex));
                        return;
                    }
                } else {
                    setState(unitIndex, 13);
                    int walkFrame = 14 + getTypeOffset(unitIndex);
                    ((GameCanvas) game).setAnimation(100 + unitIndex, getSpriteId(unitIndex), walkFrame);
                    return;
                }
            }
        } else if (units[unitIndex][16] == 1) {
            int boundaryHit = 0;
            if (hitFound == 1) {
                for (int j = 0; j <= 32; j += game.scanStep) {
                    if (isBlocked(units[unitIndex][2] + hitX1[unitIndex], units[unitIndex][3] + hitY1[unitIndex] + j) || isBlocked(units[unitIndex][2] + hitX2[unitIndex], units[unitIndex][3] + hitY2[unitIndex] + j) || lineBlocked(units[unitIndex][2] + hitX1[unitIndex], units[unitIndex][3] + hitY1[unitIndex] + j, units[unitIndex][2] + hitX2[unitIndex], units[unitIndex][3] + hitY2[unitIndex] + j)) {
                        boundaryHit = 1;
                        break;
                    }
                }
                if (boundaryHit != 0) {
                    hitFound = 2;
                    boundaryHit = 0;
                } else {
                    setState(unitIndex, 14);
                    int walkFrame = 11 + getTypeOffset(unitIndex);
                    ((GameCanvas) game).setAnimation(100 + unitIndex, getSpriteId(unitIndex), walkFrame);
                }
            }
            if (hitFound == 2) {
                for (int j = 0; j <= 32; j += game.scanStep) {
                    if (isBlocked(units[unitIndex][2] + hitX3[unitIndex], units[unitIndex][3] + hitY3[unitIndex] - j) || isBlocked(units[unitIndex][2] + hitX4[unitIndex], units[unitIndex][3] + hitY4[unitIndex] - j) || lineBlocked(units[unitIndex][2] + hitX3[unitIndex], units[unitIndex][3] + hitY3[unitIndex] - j, units[unitIndex][2] + hitX4[unitIndex], units[unitIndex][3] + hitY4[unitIndex] - j)) {
                        boundaryHit = 1;
                        break;
                    }
                }
                if (boundaryHit != 0) {
                    if (isFacingClear(unitIndex) && !collidesWithObstacle(unitIndex)) {
                        if (units[unitIndex][0] == 8 || units[unitIndex][0] == 9) {
                            if (game.combatEnabled) {
                                setState(unitIndex, 29);
                            }
                            idleFrame = 28 + units[unitIndex][16] + getTypeOffset(unitIndex);
                            ((GameCanvas) game).setAnimation(100 + unitIndex, getSpriteId(unitIndex), idleFrame);
                            return;
                        } else {
                            startRangedAttack(unitIndex);
                            return;
                        }
                    } else {
                        setState(unitIndex, 4);
                        ((GameCanvas) game).setAnimation(100 + unitIndex, getSpriteId(unitIndex), 16 + units[unitIndex][16] + getTypeOffset(unitIndex));
                        return;
                    }
                } else {
                    setState(unitIndex, 15);
                    int walkFrame = 10 + getTypeOffset(unitIndex);
                    ((GameCanvas) game).setAnimation(100 + unitIndex, getSpriteId(unitIndex), walkFrame);
                    return;
                }
            }
        } else if (units[unitIndex][16] == 0) {
            int boundaryHit = 0;
            if (hitFound == 1) {
                // Facings 0 and 2 slide their segments along x instead of y.
                for (int j = 0; j <= 32; j += game.scanStep) {
                    if (isBlocked(units[unitIndex][2] + hitX1[unitIndex] + j, units[unitIndex][3] + hitY1[unitIndex]) || isBlocked(units[unitIndex][2] + hitX2[unitIndex] + j, units[unitIndex][3] + hitY2[unitIndex]) || lineBlocked(units[unitIndex][2] + hitX1[unitIndex] + j, units[unitIndex][3] + hitY1[unitIndex], units[unitIndex][2] + hitX2[unitIndex] + j, units[unitIndex][3] + hitY2[unitIndex])) {
                        boundaryHit = 1;
                        break;
                    }
                }
                if (boundaryHit != 0) {
                    hitFound = 2;
                    boundaryHit = 0;
                } else {
                    setState(unitIndex, 16);
                    int walkFrame = 8 + getTypeOffset(unitIndex);
                    ((GameCanvas) game).setAnimation(100 + unitIndex, getSpriteId(unitIndex), walkFrame);
                }
            }
            if (hitFound == 2) {
                for (int j = 0; j <= 32; j += game.scanStep) {
                    if (isBlocked(units[unitIndex][2] + hitX3[unitIndex] - j, units[unitIndex][3] + hitY3[unitIndex]) || isBlocked(units[unitIndex][2] + hitX4[unitIndex] - j, units[unitIndex][3] + hitY4[unitIndex]) || lineBlocked(units[unitIndex][2] + hitX3[unitIndex] - j, units[unitIndex][3] + hitY3[unitIndex], units[unitIndex][2] + hitX4[unitIndex] - j, units[unitIndex][3] + hitY4[unitIndex])) {
                        boundaryHit = 1;
                        break;
                    }
                }
                if (boundaryHit != 0) {
                    if (isFacingClear(unitIndex) && !collidesWithObstacle(unitIndex)) {
                        if (units[unitIndex][0] == 8 || units[unitIndex][0] == 9) {
                            if (game.combatEnabled) {
                                setState(unitIndex, 29);
                            }
                            idleFrame = 28 + units[unitIndex][16] + getTypeOffset(unitIndex);
                            ((GameCanvas) game).setAnimation(100 + unitIndex, getSpriteId(unitIndex), idleFrame);
                            return;
                        } else {
                            startRangedAttack(unitIndex);
                            return;
                        }
                    } else {
                        setState(unitIndex, 4);
                        ((GameCanvas) game).setAnimation(100 + unitIndex, getSpriteId(unitIndex), 16 + units[unitIndex][16] + getTypeOffset(unitIndex));
                        return;
                    }
                } else {
                    setState(unitIndex, 17);
                    int walkFrame = 9 + getTypeOffset(unitIndex);
                    ((GameCanvas) game).setAnimation(100 + unitIndex, getSpriteId(unitIndex), walkFrame);
                    return;
                }
            }
        } else if (units[unitIndex][16] == 2) {
            int boundaryHit = 0;
            if (hitFound == 1) {
                for (int j = 0; j <= 32; j += game.scanStep) {
                    if (isBlocked(units[unitIndex][2] + hitX1[unitIndex] + j, units[unitIndex][3] + hitY1[unitIndex]) || isBlocked(units[unitIndex][2] + hitX2[unitIndex] + j, units[unitIndex][3] + hitY2[unitIndex]) || lineBlocked(units[unitIndex][2] + hitX1[unitIndex] + j, units[unitIndex][3] + hitY1[unitIndex], units[unitIndex][2] + hitX2[unitIndex] + j, units[unitIndex][3] + hitY2[unitIndex])) {
                        boundaryHit = 1;
                        break;
                    }
                }
                if (boundaryHit != 0) {
                    hitFound = 2;
                    boundaryHit = 0;
                } else {
                    setState(unitIndex, 18);
                    int walkFrame = 12 + getTypeOffset(unitIndex);
                    ((GameCanvas) game).setAnimation(100 + unitIndex, getSpriteId(unitIndex), walkFrame);
                }
            }
            if (hitFound == 2) {
                for (int j = 0; j <= 32; j += game.scanStep) {
                    if (isBlocked(units[unitIndex][2] + hitX3[unitIndex] - j, units[unitIndex][3] + hitY3[unitIndex]) || isBlocked(units[unitIndex][2] + hitX4[unitIndex] - j, units[unitIndex][3] + hitY4[unitIndex]) || lineBlocked(units[unitIndex][2] + hitX3[unitIndex] - j, units[unitIndex][3] + hitY3[unitIndex], units[unitIndex][2] + hitX4[unitIndex] - j, units[unitIndex][3] + hitY4[unitIndex])) {
                        boundaryHit = 1;
                        break;
                    }
                }
                if (boundaryHit != 0) {
                    if (isFacingClear(unitIndex) && !collidesWithObstacle(unitIndex)) {
                        if (units[unitIndex][0] == 8 || units[unitIndex][0] == 9) {
                            if (game.combatEnabled) {
                                setState(unitIndex, 29);
                            }
                            idleFrame = 28 + units[unitIndex][16] + getTypeOffset(unitIndex);
                            ((GameCanvas) game).setAnimation(100 + unitIndex, getSpriteId(unitIndex), idleFrame);
                            return;
                        } else {
                            startRangedAttack(unitIndex);
                            return;
                        }
                    } else {
                        setState(unitIndex, 4);
                        ((GameCanvas) game).setAnimation(100 + unitIndex, getSpriteId(unitIndex), 16 + units[unitIndex][16] + getTypeOffset(unitIndex));
                        return;
                    }
                } else {
                    setState(unitIndex, 19);
                    int walkFrame = 13 + getTypeOffset(unitIndex);
                    ((GameCanvas) game).setAnimation(100 + unitIndex, getSpriteId(unitIndex), walkFrame);
                    return;
                }
            }
        }
    }

    // Loads the unit's two probe segments for its current direction from the offset tables
    public void loadOffsets(int i) {
        // Facing 3 reads rows 0 and 1, facing 1 rows 2 and 3, facing 0 rows 4 and 5, and facing 2
        // rows 6 and 7. Any other facing leaves row at -1, and the lookup throws
        // ArrayIndexOutOfBoundsException.
        short direction = units[i][16];
        int row = -1;
        if (direction == 0) {
            row = 4;
        } else if (direction == 1) {
            row = 2;
        } else if (direction == 2) {
            row = 6;
        } else if (direction == 3) {
            row = 0;
        }
        if (units[i][0] == 0) {
            hitX1[i] = PieceOffsetTables.offsetsKind0[row][0];
            hitY1[i] = PieceOffsetTables.offsetsKind0[row][1];
            hitX2[i] = PieceOffsetTables.offsetsKind0[row][2];
            hitY2[i] = PieceOffsetTables.offsetsKind0[row][3];
            hitX3[i] = PieceOffsetTables.offsetsKind0[row + 1][0];
            hitY3[i] = PieceOffsetTables.offsetsKind0[row + 1][1];
            hitX4[i] = PieceOffsetTables.offsetsKind0[row + 1][2];
            hitY4[i] = PieceOffsetTables.offsetsKind0[row + 1][3];
        } else if (units[i][0] != 8 && units[i][0] != 9) {
            if (units[i][0] >= 1 && units[i][0] <= 7) {
                hitX1[i] = PieceOffsetTables.offsetsKind1[row][0];
                hitY1[i] = PieceOffsetTables.offsetsKind1[row][1];
                hitX2[i] = PieceOffsetTables.offsetsKind1[row][2];
                hitY2[i] = PieceOffsetTables.offsetsKind1[row][3];
                hitX3[i] = PieceOffsetTables.offsetsKind1[row + 1][0];
                hitY3[i] = PieceOffsetTables.offsetsKind1[row + 1][1];
                hitX4[i] = PieceOffsetTables.offsetsKind1[row + 1][2];
                hitY4[i] = PieceOffsetTables.offsetsKind1[row + 1][3];
            }
        } else {
            hitX1[i] = PieceOffsetTables.offsetsKind8[row][0];
            hitY1[i] = PieceOffsetTables.offsetsKind8[row][1];
            hitX2[i] = PieceOffsetTables.offsetsKind8[row][2];
            hitY2[i] = PieceOffsetTables.offsetsKind8[row][3];
            hitX3[i] = PieceOffsetTables.offsetsKind8[row + 1][0];
            hitY3[i] = PieceOffsetTables.offsetsKind8[row + 1][1];
            hitX4[i] = PieceOffsetTables.offsetsKind8[row + 1][2];
            hitY4[i] = PieceOffsetTables.offsetsKind8[row + 1][3];
        }
    }

    /**
     * The time depends on type, units[4] and direction. Types outside 0 to 9, and directions outside
     * 0 to 3, get 0. Two if-chains run one after the other. No units[4] value matches both, and
     * the second chain's final else assigns nothing, so a value set by the first chain survives.
     * For example, with units[4] 26, type 0 gets 500 facing 2 and 600 facing 0, while types 1, 3
     * and 5 get 0.
     */
    public int getActionTime(int unitIndex) {
        int actionTime = 0;
        switch (units[unitIndex][0]) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                // First chain: state 37 gives 0 and state 33 gives 240. State 5 gives 1300. State
                // 26 gives 0 for kinds 1, 3 and 5, and 600 for the rest (500 when facing 2).
                if (units[unitIndex][4] == 37) {
                    switch (units[unitIndex][16]) {
                        case 0:
                            actionTime = 0;
                            break;
                        case 1:
                            actionTime = 0;
                            break;
                        case 2:
                            actionTime = 0;
                            break;
                        case 3:
                            actionTime = 0;
                            break;
                    }
                } else if (units[unitIndex][4] == 33) {
                    switch (units[unitIndex][16]) {
                        case 0:
                            actionTime = 240;
                            break;
                        case 1:
                            actionTime = 240;
                            break;
                        case 2:
                            actionTime = 240;
                            break;
                        case 3:
                            actionTime = 240;
                            break;
                    }
                } else if (units[unitIndex][4] == 5) {
                    switch (units[unitIndex][16]) {
                        case 0:
                            if (units[unitIndex][0] == 0) {
                                actionTime = 1300;
                            } else {
                                actionTime = 1300;
                            }
                            break;
                        case 1:
                            if (units[unitIndex][0] >= 0 && units[unitIndex][0] <= 7) {
                                actionTime = 1300;
                            } else {
                                actionTime = 1300;
                            }
                            break;
                        case 2:
                            if (units[unitIndex][0] == 0) {
                                actionTime = 1300;
                            } else {
                                actionTime = 1300;
                            }
                            break;
                        case 3:
                            if (units[unitIndex][0] >= 0 && units[unitIndex][0] <= 7) {
                                actionTime = 1300;
                            } else {
                                actionTime = 1300;
                            }
                            break;
                    }
                } else if (units[unitIndex][4] == 26) {
                    switch (units[unitIndex][16]) {
                        case 0:
                            if (units[unitIndex][0] == 1 || units[unitIndex][0] == 3 || units[unitIndex][0] == 5) {
                                actionTime = 0;
                            } else {
                                actionTime = 600;
                            }
                            break;
                        case 1:
                            if (units[unitIndex][0] == 1 || units[unitIndex][0] == 3 || units[unitIndex][0] == 5) {
                                actionTime = 0;
                            } else {
                                actionTime = 600;
                            }
                            break;
                        case 2:
                            if (units[unitIndex][0] == 1 || units[unitIndex][0] == 3 || units[unitIndex][0] == 5) {
                                actionTime = 0;
                            } else {
                                actionTime = 500;
                            }
                            break;
                        case 3:
                            if (units[unitIndex][0] == 1 || units[unitIndex][0] == 3 || units[unitIndex][0] == 5) {
                                actionTime = 0;
                            } else {
                                actionTime = 600;
                            }
                            break;
                    }
                }
                // Second chain: state 24 depends on kind, states 30 and 27 give 0, and state 8
                // gives 500 except 0 for kinds 1 to 7. State 29 gives 1300 unless the role is 7,
                // and state 0 gives 800. States in neither chain keep 0.
                if (units[unitIndex][4] == 31) {
                    switch (units[unitIndex][16]) {
                        case 0:
                            actionTime = 0;
                            break;
                        case 1:
                            break;
                        case 2:
                            break;
                        case 3:
                            break;
                    }
                } else if (units[unitIndex][4] == 24) {
                    if (units[unitIndex][0] == 1 || units[unitIndex][0] == 3 || units[unitIndex][0] == 5) {
                        switch (units[unitIndex][16]) {
                            case 0:
                                actionTime = 0;
                                break;
                            case 1:
                                actionTime = 0;
                                break;
                            case 2:
                                actionTime = 0;
                                break;
                            case 3:
                                actionTime = 0;
                                break;
                        }
                    } else if (units[unitIndex][0] == 2 || units[unitIndex][0] == 4 || units[unitIndex][0] == 6 || units[unitIndex][0] == 7) {
                        switch (units[unitIndex][16]) {
                            case 0:
                                if (units[unitIndex][0] == 2) {
                                    actionTime = 240;
                                } else if (units[unitIndex][0] == 4) {
                                    actionTime = 0;
                                } else if (units[unitIndex][0] == 6) {
                                    actionTime = 0;
                                } else if (units[unitIndex][0] == 7) {
                                    actionTime = 240;
                                }
                                break;
                            case 1:
                                if (units[unitIndex][0] == 2) {
                                    actionTime = 240;
                                } else if (units[unitIndex][0] == 4) {
                                    actionTime = 0;
                                } else if (units[unitIndex][0] == 6) {
                                    actionTime = 0;
                                } else if (units[unitIndex][0] == 7) {
                                    actionTime = 240;
                                }
                                break;
                            case 2:
                                if (units[unitIndex][0] == 2) {
                                    actionTime = 240;
                                } else if (units[unitIndex][0] == 4) {
                                    actionTime = 0;
                                } else if (units[unitIndex][0] == 6) {
                                    actionTime = 0;
                                } else if (units[unitIndex][0] == 7) {
                                    actionTime = 240;
                                }
                                break;
                            case 3:
                                if (units[unitIndex][0] == 2) {
                                    actionTime = 440;
                                } else if (units[unitIndex][0] == 4) {
                                    actionTime = 0;
                                } else if (units[unitIndex][0] == 6) {
                                    actionTime = 0;
                                } else if (units[unitIndex][0] == 7) {
                                    actionTime = 440;
                                }
                                break;
                        }
                    }
                } else if (units[unitIndex][4] == 30 || units[unitIndex][4] == 27) {
                    switch (units[unitIndex][16]) {
                        case 0:
                            actionTime = 0;
                            break;
                        case 1:
                            actionTime = 0;
                            break;
                        case 2:
                            actionTime = 0;
                            break;
                        case 3:
                            actionTime = 0;
                            break;
                    }
                } else if (units[unitIndex][4] == 8) {
                    switch (units[unitIndex][16]) {
                        case 0:
                            if (units[unitIndex][0] == 0) {
                                actionTime = 500;
                            } else if (units[unitIndex][0] >= 1 && units[unitIndex][0] <= 7) {
                                actionTime = 0;
                            } else {
                                actionTime = 500;
                            }
                            break;
                        case 1:
                            if (units[unitIndex][0] == 0) {
                                actionTime = 500;
                            } else if (units[unitIndex][0] >= 1 && units[unitIndex][0] <= 7) {
                                actionTime = 0;
                            } else {
                                actionTime = 500;
                            }
                            break;
                        case 2:
                            if (units[unitIndex][0] == 0) {
                                actionTime = 500;
                            } else if (units[unitIndex][0] >= 1 && units[unitIndex][0] <= 7) {
                                actionTime = 0;
                            } else {
                                actionTime = 500;
                            }
                            break;
                        case 3:
                            if (units[unitIndex][0] == 0) {
                                actionTime = 500;
                            } else if (units[unitIndex][0] >= 1 && units[unitIndex][0] <= 7) {
                                actionTime = 0;
                            } else {
                                actionTime = 500;
                            }
                            break;
                    }
                } else if (units[unitIndex][4] == 29) {
                    // When units[11] is 7 the time stays 0; otherwise it is 1300 in every
                    // direction.
                    if (units[unitIndex][11] == 7) {
                        switch (units[unitIndex][16]) {
                            case 0:
                                break;
                            case 1:
                                break;
                            case 2:
                                break;
                            case 3:
                                break;
                        }
                    } else {
                        switch (units[unitIndex][16]) {
                            case 0:
                                actionTime = 1300;
                                break;
                            case 1:
                                actionTime = 1300;
                                break;
                            case 2:
                                actionTime = 1300;
                                break;
                            case 3:
                                actionTime = 1300;
                                break;
                        }
                    }
                } else if (units[unitIndex][4] == 0) {
                    switch (units[unitIndex][16]) {
                        case 0:
                            actionTime = 800;
                            break;
                        case 1:
                            actionTime = 800;
                            break;
                        case 2:
                            actionTime = 800;
                            break;
                        case 3:
                            actionTime = 800;
                            break;
                    }
                } else {
                    switch (units[unitIndex][16]) {
                        case 0:
                            break;
                        case 1:
                            break;
                        case 2:
                            break;
                        case 3:
                            break;
                    }
                }
                return actionTime;
            default:
                return actionTime;
        }
    }

    /**
     * Frame 3 for facings 0 to 3 and 0 otherwise; state 5 compares firstIndex's frame with it.
     */
    public int getStrikeFrame(int unitIndex) {
        int strikeFrame = 0;

        switch (units[unitIndex][16]) {
            case 0:
                strikeFrame = 3;
                break;
            case 1:
                strikeFrame = 3;
                break;
            case 2:
                strikeFrame = 3;
                break;
            case 3:
                strikeFrame = 3;
                break;
        }
        return strikeFrame;
    }

    /**
     * Frame 2 for facings 0 to 3 and 0 otherwise; the scripted lunge in state 10 captures on it.
     */
    public int getLungeFrame(int i) {
        int lungeFrame = 0;
        switch (units[i][16]) {
            case 0:
                lungeFrame = 2;
                break;
            case 1:
                lungeFrame = 2;
                break;
            case 2:
                lungeFrame = 2;
                break;
            case 3:
                lungeFrame = 2;
                break;
        }
        return lungeFrame;
    }

    public void chaseStep(int i) {
        // Both alternatives need a clear path, no collision and a successful engage. In the
        // unblocked case unit i must be type 0 and have a clear path to (targetX, targetY) and to
        // (targetX, (playerY >> 8) - 10). Because && short-circuits, tryEngage(i) runs only after
        // those tests pass. It also runs before the player-state test, so it is still called when
        // the player state is 11 or 12. In the blocked case the unit at firstIndex is tested
        // against the one at currentIndex, while the collision test still uses i.
        if (!blocked && (units[i][0] == 0 && ((game.playerFacing == 1 && !game.isPathBlocked(units[i][2], units[i][3], game.targetX, game.targetY, 4, 1) && !game.isPathBlocked(units[i][2], units[i][3], game.targetX, (game.playerY >> 8) - 10, 4, 1) && !collidesWithObstacle(i)) || (game.playerFacing != 1 && !game.isPathBlocked(units[i][2], units[i][3], game.targetX, game.targetY, 4, 1) && !game.isPathBlocked(units[i][2], units[i][3], game.targetX, (game.playerY >> 8) - 10, 4, 1) && !collidesWithObstacle(i))) && tryEngage(i) && game.playerState != 11 && game.playerState != 12) || (blocked && units[firstIndex][0] == 0 && !game.isPathBlocked(units[firstIndex][2], units[firstIndex][3], units[currentIndex][2], units[currentIndex][3], 4, 1) && !collidesWithObstacle(i) && tryEngage(firstIndex))) {
            // Outside scripted mode the chaser itself lunges in state 10 with lastFrame cleared;
            // in scripted mode firstIndex lunges.
            if (!blocked) {
                lastFrame[i] = -1;
                setState(i, 10);
            } else {
                setState(firstIndex, 10);
            }
        } else {
            // Units of kind 1 and above may also strike or shoot on the way, while kind 0 only
            // steers.
            if (units[i][0] >= 1) {
                if (distance(units[i][2], units[i][3], game.playerX >> 8, game.playerY >> 8) <= 35L && game.playerHealth > 0) {
                    startAttack(i);
                }
                // Only units within 640 act, and only when they face clear, do not collide and are
                // in view. startAttack runs before this test, so any turn it makes is seen
                // here.
                if (distance(units[i][2], units[i][3], game.playerX >> 8, game.playerY >> 8) <= 640L && isFacingClear(i) && !collidesWithObstacle(i) && isInView(i)) {
                    processAction(i);
                }
            }
            // Role 1 units never turn here. Other units turn when they reach the target coordinate
            // on their walking axis and then face the hero on the other axis, with -1 marking the
            // coordinate as used. For example, facing 0 at y 100 with [25] = 100 and the hero to
            // the left turns to 3 with animation 19. Equal coordinates leave the facing unchanged.
            if (units[i][11] != 1) {
                if (units[i][16] == 0) { // Up
                    if (units[i][3] <= units[i][25] && units[i][25] != -1) {
                        units[i][25] = -1;
                        if (units[i][2] > game.playerX >> 8) {
                            units[i][16] = 3;
                            ((GameCanvas) game).setAnimation(100 + i, getSpriteId(i), 19 + getTypeOffset(i));
                        } else if (units[i][2] < game.playerX >> 8) {
                            units[i][16] = 1;
                            ((GameCanvas) game).setAnimation(100 + i, getSpriteId(i), 17 + getTypeOffset(i));
                        }
                    }
                } else if (units[i][16] == 2) { // Down
                    if (units[i][3] >= units[i][25] && units[i][25] != -1) {
                        units[i][25] = -1;
                        if (units[i][2] > game.playerX >> 8) {
                            units[i][16] = 3;
                            ((GameCanvas) game).setAnimation(100 + i, getSpriteId(i), 19 + getTypeOffset(i));
                        } else if (units[i][2] < game.playerX >> 8) {
                            units[i][16] = 1;
                            ((GameCanvas) game).setAnimation(100 + i, getSpriteId(i), 17 + getTypeOffset(i));
                        }
                    }
                } else if (units[i][16] == 3) { // Left
                    if (units[i][2] <= units[i][24] && units[i][24] != -1) {
                        units[i][24] = -1;
                        if (units[i][3] < game.playerY >> 8) {
                            units[i][16] = 2;
                            ((GameCanvas) game).setAnimation(100 + i, getSpriteId(i), 18 + getTypeOffset(i));
                        } else if (units[i][3] > game.playerY >> 8) {
                            units[i][16] = 0;
                            ((GameCanvas) game).setAnimation(100 + i, getSpriteId(i), 16 + getTypeOffset(i));
                        }
                    }
                } else if (units[i][16] == 1) { // Right
                    if (units[i][2] >= units[i][24] && units[i][24] != -1) {
                        units[i][24] = -1;
                        if (units[i][3] < game.playerY >> 8) {
                            units[i][16] = 2;
                            ((GameCanvas) game).setAnimation(100 + i, getSpriteId(i), 18 + getTypeOffset(i));
                        } else if (units[i][3] > game.playerY >> 8) {
                            units[i][16] = 0;
                            ((GameCanvas) game).setAnimation(100 + i, getSpriteId(i), 16 + getTypeOffset(i));
                        }
                    }
                }
            }
        }
    }

    public boolean tryEngage(int i) {// Checks whether the unit is close enough to its target to engage it

        int lungeAnim = -1;

        int distance;

        // The distance is measured from the chaser (to 16 pixels left of the hero when
        // playerFacing is 1), or between firstIndex and currentIndex when blocked, and truncated
        // to int.
        if (!blocked) {
            if (game.playerFacing == 1) {
                distance = (int) distance(units[i][2], units[i][3] + 0, (game.playerX >> 8) - 16, (game.playerY >> 8));
            } else {
                distance = (int) distance(units[i][2], units[i][3] + 0, (game.playerX >> 8), (game.playerY >> 8));
            }
        } else {
            distance = (int) distance(units[firstIndex][2], units[firstIndex][3], units[currentIndex][2], units[currentIndex][3]);
        }

        // Engaging needs a distance of at most 90 and at least getReach(i). Outside that
        // window no field changes and false is returned.
        if (distance <= 90 && distance >= getReach(i)) {
            if (!blocked) {
                if (game.playerFacing == 1) {
                    units[i][6] = (short) game.angleTo((game.playerX >> 8) - 16, (game.playerY >> 8), units[i][2], units[i][3] + 0, 1);
                } else {
                    units[i][6] = (short) game.angleTo((game.playerX >> 8), (game.playerY >> 8), units[i][2], units[i][3] + 0, 1);
                }
            } else {
                units[firstIndex][6] = (short) game.angleTo(units[currentIndex][2], units[currentIndex][3], units[firstIndex][2], units[firstIndex][3], 1);
            }

            // After the turn the distance is trimmed by facing. Facing 0 loses 4 between 45 and 75
            // or between 105 and 135, and facing 3 gains 5. Facing 2 gains 5, or loses 28 when
            // blocked, and facing 1 loses 18.
            if (units[i][6] <= 135 && units[i][6] > 45) {
                units[i][16] = 0;
                if ((units[i][6] <= 75 && units[i][6] > 45) || (units[i][6] <= 135 && units[i][6] > 105)) {
                    distance -= 4;
                } else if (units[i][6] <= 135 && units[i][6] > 105) {
                    distance -= 8;
                }
            } else if (units[i][6] <= 225 && units[i][6] > 135) {
                units[i][16] = 3;
                distance += 5;
            } else if (units[i][6] <= 315 && units[i][6] > 225) {
                units[i][16] = 2;
                if (blocked) {
                    distance -= 28;
                } else if ((units[i][6] <= 255 && units[i][6] > 225) || (units[i][6] <= 315 && units[i][6] > 300)) {
                    distance += 5;
                } else if (units[i][6] <= 300 && units[i][6] > 255) {
                    distance += 5;
                }
            } else if ((units[i][6] <= 45 && units[i][6] >= 0) || (units[i][6] > 315 && units[i][6] <= 360)) {
                units[i][16] = 1;
                distance -= 18;
            }
            // The lunge moves [10] pixels on each of three frame changes, so it covers the trimmed
            // distance. For example, 60 at angle 200 faces 3, becomes 65 and gives [10] = 21.
            units[i][10] = (short) (distance / getDivisor(lungeAnim));
            ((GameCanvas) game).setAnimation(100 + i, getSpriteId(i), lungeAnim);
            return true;
        } else {
            return false;
        }


    }


    /**
     * Offset into the kind's animation block: 0 for kinds 0, 8 and 9, 46 for kinds 1 to 6, 266 for
     * kind 7 and 0 for any other kind.
     */
    public int getTypeOffset(int index) {
        int res = 0;
        if (units[index][0] == 0) {
            res = 0;
        } else if (units[index][0] == 8 || units[index][0] == 9) {
            res = 0;
        } else if (units[index][0] == 1) {
            res = 46;
        } else if (units[index][0] == 2) {
            res = 46;
        } else if (units[index][0] == 3) {
            res = 46;
        } else if (units[index][0] == 4) {
            res = 46;
        } else if (units[index][0] == 5) {
            res = 46;
        } else if (units[index][0] == 6) {
            res = 46;
        } else if (units[index][0] == 7) {
            res = 220 + 46;
        }

        return res;
    }


    /**
     * Gets the number of frame changes of the lunge. State 10 moves the lunger by its column 10 on
     * each frame change, from frame 0 up to frame 3, the last frame it acts on (effect 33), so
     * tryEngage divides the distance by these three changes.
     * 
     * @param i animation passed to setAnimation by tryEngage
     * @return number of frame changes of the lunge
     */
    public int getDivisor(int i) {
        int divisor = 3;
        return divisor;
    }

    /**
     * Tile test in pixels, shifting by 3 for 8-pixel tiles and by 4 otherwise; points off the map
     * count as open. For example, with tileSize 8, (100, 40) reads column 12, row 5.
     */
    public boolean isBlocked(int x, int y) {
        int s = game.tileSize == 8 ? 3 : 4;
        boolean r = false;
        if (x >> s < game.mapColumns && y >> s < game.mapRows && x >> s > -1 && y >> s > -1) {
            // The two masks keep the low 12 bits of the map entry before the threshold test.
            if ((game.tileMap.tileAt(x >> s, y >> s) & 0x1FFF & 0xFFF) > hitThreshold) {
                r = true;
            } else {
                r = false;
            }
        }
        return r;
    }

    public boolean isPathBlocked(int j) {
        /*
            Checks for collision while the unit moves towards its target (fields 21 and 22).
            Depending on the quadrant it moves in, both the horizontal and the vertical sweep
            have to be blocked for the path to count as blocked.
        */
        if (units[j][2] > units[j][21] && units[j][3] < units[j][22]) {
            // tileSize must be positive; with 8, the sweep tests k = 0, 8, 16, 24 and 32. A unit
            // level with its engage point on either axis matches no quadrant and gets false.
            for (int k = 0; k <= 32; k += game.tileSize) {
                if ((isBlocked(units[j][2] + bodyLeft[j] - k, units[j][3] + bodyTop[j]) || isBlocked(units[j][2] + bodyRight[j] - k, units[j][3] + bodyBottom[j]) || lineBlocked(units[j][2] + bodyLeft[j] - k, units[j][3] + bodyTop[j], units[j][2] + bodyRight[j] - k, units[j][3] + bodyBottom[j]))) {
                    if (isBlocked(units[j][2] + bodyLeft[j], units[j][3] + bodyTop[j] + k) || isBlocked(units[j][2] + bodyRight[j], units[j][3] + bodyBottom[j] + k) || lineBlocked(units[j][2] + bodyLeft[j], units[j][3] + bodyTop[j] + k, units[j][2] + bodyRight[j], units[j][3] + bodyBottom[j] + k)) {
                        return true;
                    }
                }
            }
            return false;
        }

        if (units[j][2] < units[j][21] && units[j][3] < units[j][22]) {
            for (int k = 0; k <= 32; k += game.tileSize) {
                if ((isBlocked(units[j][2] + bodyLeft[j] + k, units[j][3] + bodyTop[j]) || isBlocked(units[j][2] + bodyRight[j] + k, units[j][3] + bodyBottom[j]) || lineBlocked(units[j][2] + bodyLeft[j] + k, units[j][3] + bodyTop[j], units[j][2] + bodyRight[j] + k, units[j][3] + bodyBottom[j]))) {
                    if (isBlocked(units[j][2] + bodyLeft[j], units[j][3] + bodyTop[j] + k) || isBlocked(units[j][2] + bodyRight[j], units[j][3] + bodyBottom[j] + k) || lineBlocked(units[j][2] + bodyLeft[j], units[j][3] + bodyTop[j] + k, units[j][2] + bodyRight[j], units[j][3] + bodyBottom[j] + k)) {
                        return true;
                    }
                }
            }
            return false;
        }
        if (units[j][2] < units[j][21] && units[j][3] > units[j][22]) {
            for (int k = 0; k <= 32; k += game.tileSize) {
                if ((isBlocked(units[j][2] + bodyLeft[j] + k, units[j][3] + bodyTop[j]) || isBlocked(units[j][2] + bodyRight[j] + k, units[j][3] + bodyBottom[j]) || lineBlocked(units[j][2] + bodyLeft[j] + k, units[j][3] + bodyTop[j], units[j][2] + bodyRight[j] + k, units[j][3] + bodyBottom[j]))) {
                    if (isBlocked(units[j][2] + bodyLeft[j], units[j][3] + bodyTop[j] - k) || isBlocked(units[j][2] + bodyRight[j], units[j][3] + bodyBottom[j] - k) || lineBlocked(units[j][2] + bodyLeft[j], units[j][3] + bodyTop[j] - k, units[j][2] + bodyRight[j], units[j][3] + bodyBottom[j] - k)) {
                        return true;
                    }
                }
            }
            return false;
        }

        if (units[j][2] > units[j][21] && units[j][3] > units[j][22]) {
            for (int k = 0; k <= 32; k += game.tileSize) {
                if ((isBlocked(units[j][2] + bodyLeft[j] - k, units[j][3] + bodyTop[j]) || isBlocked(units[j][2] + bodyRight[j] - k, units[j][3] + bodyBottom[j]) || lineBlocked(units[j][2] + bodyLeft[j] - k, units[j][3] + bodyTop[j], units[j][2] + bodyRight[j] - k, units[j][3] + bodyBottom[j]))) {
                    if (isBlocked(units[j][2] + bodyLeft[j], units[j][3] + bodyTop[j] - k) || isBlocked(units[j][2] + bodyRight[j], units[j][3] + bodyBottom[j] - k) || lineBlocked(units[j][2] + bodyLeft[j], units[j][3] + bodyTop[j] - k, units[j][2] + bodyRight[j], units[j][3] + bodyBottom[j] - k)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * True when an edge of an active object's frame rectangle crosses the unit's sight line.
     * Objects whose type [3] is below 11, and type 11 objects with [2] = 6, are ignored. Kinds 1
     * to 12 test the line to targetX at 10 pixels above the hero's feet, and kind 0 also tests the
     * line to (targetX, targetY). Other kinds never collide.
     */
    public boolean collidesWithObstacle(int j) {

        // getFrameBounds refills t for each object: [0]/[1] hold the frame's offset and [2]/[3]
        // its size.
        short[] t = new short[10];
        for (short k = 0; k < game.objectCount; k++) {
            int obj = game.activeObjects[k];
            if (game.objects[obj][3] >= 11 && (game.objects[obj][3] != 11 || game.objects[obj][2] != 6)) {
                short frame = game.objects[obj][5];

                ((GameCanvas) game).getFrameBounds(t, game.spriteSet(game.objects[obj][10]), frame, 0);

                short x1 = game.objects[obj][0];
                short y1 = game.objects[obj][1];

                if (units[j][0] > 0 && units[j][0] <= 12) {

                    if (
                            game.segmentsCross(x1 + t[0], y1 + t[1], (x1 + t[0] + t[2]), y1 + t[1], game.targetX, (game.playerY >> 8) - 10, units[j][2], units[j][3])
                                    || game.segmentsCross(x1 + t[0] + t[2], y1 + t[1], (x1 + t[0] + t[2]), (y1 + t[1] + t[3]), game.targetX, (game.playerY >> 8) - 10, units[j][2], units[j][3])
                                    || game.segmentsCross((x1 + t[0] + t[2]), (y1 + t[1] + t[3]), (x1 + t[0]), (y1 + t[1]) + t[3], game.targetX, (game.playerY >> 8) - 10, units[j][2], units[j][3])
                                    || game.segmentsCross(x1 + t[0], (y1 + t[1]) + t[3], (x1 + t[0]), (y1 + t[1]), game.targetX, (game.playerY >> 8) - 10, units[j][2], units[j][3])
                    ) {
                        return true;
                    }
                }

                if (units[j][0] == 9 || units[j][0] == 8) {
                    if (
                            game.segmentsCross(x1 + t[0], y1 + t[1], (x1 + t[0] + t[2]), y1 + t[1], game.targetX, (game.playerY >> 8) - 10, units[j][2], units[j][3])
                                    || game.segmentsCross(x1 + t[0] + t[2], y1 + t[1], (x1 + t[0] + t[2]), (y1 + t[1] + t[3]), game.targetX, (game.playerY >> 8) - 10, units[j][2], units[j][3])
                                    || game.segmentsCross((x1 + t[0] + t[2]), (y1 + t[1] + t[3]), (x1 + t[0]), (y1 + t[1]) + t[3], game.targetX, (game.playerY >> 8) - 10, units[j][2], units[j][3])
                                    || game.segmentsCross(x1 + t[0], (y1 + t[1]) + t[3], (x1 + t[0]), (y1 + t[1]), game.targetX, (game.playerY >> 8) - 10, units[j][2], units[j][3])
                    ) {
                        return true;
                    }
                }

                if (units[j][0] == 0) {
                    if (
                            game.segmentsCross(x1 + t[0], y1 + t[1], (x1 + t[0] + t[2]), y1 + t[1], game.targetX, (game.targetY), units[j][2], units[j][3])
                                    || game.segmentsCross(x1 + t[0] + t[2], y1 + t[1], (x1 + t[0] + t[2]), (y1 + t[1] + t[3]), game.targetX, (game.targetY), units[j][2], units[j][3])
                                    || game.segmentsCross((x1 + t[0] + t[2]), (y1 + t[1] + t[3]), (x1 + t[0]), (y1 + t[1]) + t[3], game.targetX, (game.targetY), units[j][2], units[j][3])
                                    || game.segmentsCross(x1 + t[0], (y1 + t[1]) + t[3], (x1 + t[0]), (y1 + t[1]), game.targetX, (game.targetY), units[j][2], units[j][3])
                                    || game.segmentsCross(x1 + t[0], y1 + t[1], (x1 + t[0] + t[2]), y1 + t[1], game.targetX, (game.playerY >> 8) - 10, units[j][2], units[j][3])
                                    || game.segmentsCross(x1 + t[0] + t[2], y1 + t[1], (x1 + t[0] + t[2]), (y1 + t[1] + t[3]), game.targetX, (game.playerY >> 8) - 10, units[j][2], units[j][3])
                                    || game.segmentsCross((x1 + t[0] + t[2]), (y1 + t[1] + t[3]), (x1 + t[0]), (y1 + t[1]) + t[3], game.targetX, (game.playerY >> 8) - 10, units[j][2], units[j][3])
                                    || game.segmentsCross(x1 + t[0], (y1 + t[1]) + t[3], (x1 + t[0]), (y1 + t[1]), game.targetX, (game.playerY >> 8) - 10, units[j][2], units[j][3])
                    ) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Tests the bounding box of the segment against each active object's frame box, not the
     * segment itself. A zero width or height widens to 2; for example, (10, 20)-(10, 40) gives a 2
     * x 20 box at (10, 20). An end point of (-1, -1) makes it a 5 x 5 box at (x, y). The object
     * filter matches collidesWithObstacle, and empty frames are skipped.
     */
    public boolean lineBlocked(int x, int y, int ax, int ay) {

        short[] t = new short[10];
        for (short j = 0; j < game.objectCount; j++) {
            int obj = game.activeObjects[j];
            if (game.objects[obj][3] >= 11 && (game.objects[obj][3] != 11 || game.objects[obj][2] != 6)) {
                int width = Math.abs(x - ax);
                int height = Math.abs(y - ay);
                int x0 = x < ax ? x : ax;
                int y0 = y < ay ? y : ay;

                if (width == 0) {
                    width = 2;
                }
                if (height == 0) {
                    height = 2;
                }

                if (ax == -1 && ay == -1) {
                    x0 = x;
                    y0 = y;
                    width = 5;
                    height = 5;
                }
                short frame = game.objects[obj][5];

                ((GameCanvas) game).getFrameBounds(t, game.spriteSet(game.objects[obj][10]), frame, 0);

                short x1 = game.objects[obj][0];
                short y1 = game.objects[obj][1];

                if (t[2] > 0 && t[3] > 0) {
                    if (GameCanvas.rectsOverlap(x1 + t[0], y1 + t[1], t[2], t[3], x0, y0, width, height)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Starts the turn state for the current facing: 3 goes to state 20 with animation 27, 1 to 21
     * with 25, 0 to 22 with 24 and 2 to 23 with 26, each plus getTypeOffset.
     */
    public void updateFacing(int i) {
        int frame = -1;
        if (units[i][16] == 3) {
            setState(i, 20);
            frame = 27 + getTypeOffset(i);
        } else if (units[i][16] == 1) {
            setState(i, 21);
            frame = 25 + getTypeOffset(i);
        } else if (units[i][16] == 0) {
            setState(i, 22);
            frame = 24 + getTypeOffset(i);
        } else if (units[i][16] == 2) {
            setState(i, 23);
            frame = 26 + getTypeOffset(i);
        }
        ((GameCanvas) game).setAnimation(100 + i, getSpriteId(i), frame);
    }

    /**
     * Compares the travel in [10] with x on the facing's axis: facings 3 and 0 need [10] <= -x,
     * and facings 1 and 2 need [10] >= x. For example, x = 90, facing 3 and [10] = -95 give true.
     * Other facings give false.
     */
    public boolean isMovingPast(int i, int x) {
        boolean past = false;
        if (units[i][16] == 3) {
            if (units[i][10] <= -x) {
                past = true;
            }
        } else if (units[i][16] == 1) {
            if (units[i][10] >= x) {
                past = true;
            }
        } else if (units[i][16] == 0) {
            if (units[i][10] <= -x) {
                past = true;
            }
        } else if (units[i][16] == 2 && units[i][10] >= x) {
            past = true;
        }
        return past;
    }

    // Intro sequence: slides the two panels in and out, shows two messages, then starts the game
    public void drawIntro(Graphics graphics) {
        // A negative introTimer delays the whole intro; each call adds 2.
        introTimer += 2;
        // Each call draws, back to front, the background frame, sprite 510, the two panels at -34
        // and 324 plus their offsets, and the frame on top.
        if (introTimer >= 0) {
            ((GameCanvas) game).drawFrame(graphics, game.spriteBank, 18433, 14, 0, -45, 0);
            ((GameCanvas) game).loadSprite(510, game.spriteSource);
            ((GameCanvas) game).drawSprite(graphics, game.spriteBank, 510, 0, 0, 0);
            ((GameCanvas) game).drawFrame(graphics, game.spriteBank, 18433, 16, 10, -34 + topPanelOffset, 0);
            ((GameCanvas) game).drawFrame(graphics, game.spriteBank, 18433, 17, 10, 324 + bottomPanelOffset, 0);
            ((GameCanvas) game).drawFrame(graphics, game.spriteBank, 18433, 15, 0, 0, 0);

            // Starting from 0, the timer passes 12 to 40 in fifteen calls, which move the top
            // panel down 6 each, 90 in all, while the bottom panel is held at 0.
            if (introTimer > 10 && introTimer < 41) {
                topPanelOffset += 6;
                bottomPanelOffset = 0;
            }
            // The first message shows from 42 to 498.
            if (introTimer > 41 && introTimer < 500) {
                game.drawMessage(graphics, 674, 180, 3, 82, 31);
            }
            // From 502 to 542, twenty-one calls move the top panel up by 126 in all and the bottom
            // panel up by 105.
            if (introTimer > 500 && introTimer < 544) {
                topPanelOffset -= 6;
                bottomPanelOffset -= 5;
            }
            // The second message shows from 546 to 698.
            if (introTimer > 544 && introTimer < 700) {
                game.drawMessage(graphics, 675, 340, 4, 245, 60);
            }
            // From 702 to 798, the bottom panel moves down 4 per call, 196 in all.
            if (introTimer > 700 && introTimer < 800) {
                bottomPanelOffset += 4;
            }
            // With even steps the finish runs at 802. introTimer is reset to 0 here.
            if (introTimer > 800) {
                introTimer = 0;
                game.introDone = true;
                game.redraw = true;
                game.stateDelay = 50;
                game.resetLevel();
                game.startLevel();
                AppMain.finishIntro();
            }
        }
    }

    /**
     * Sprite sheet id by kind: kinds 0 and 9 share 5120, kinds 1 to 7 use 12288, kind 8 uses
     * 12289, and any other kind gets -1.
     */
    public int getSpriteId(int index) {
        int spriteId = -1;
        switch (units[index][0]) {
            case 0:
                spriteId = 5120;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                spriteId = 12288;
                break;
            case 8:
                spriteId = 12289;
                break;
            case 9:
                spriteId = 5120;
                break;
        }

        return spriteId;
    }

    /**
     * Saves the old state in previousStates before writing the new one. Code that writes [4]
     * directly, as several branches of updateUnit do, skips that record.
     */
    public void setState(int index, int state) {
        game.previousStates[index] = units[index][4];
        units[index][4] = (short) state;
    }

    /**
     * A unit on one axis is turned onto the other. Up or down becomes left if targetX < x, else
     * right. Left or right becomes up if targetY < y, else down. A direction outside 0 to 3 is left
     * alone. An animSet other than 0 or 1 turns the unit without changing its animation.
     */
    public void setFacing(int index, int targetX, int targetY, int x, int y, byte animSet) {
        if (!(units[index][16] == 3 || units[index][16] == 1)) {
            if (units[index][16] == 0 || units[index][16] == 2) {
                if (targetX < x) {
                    units[index][16] = 3;
                    // Frames per direction, each plus getTypeOffset: with animSet 0, up 4, down
                    // 5, right 6, left 7; with animSet 1, up 16, right 17, down 18, left 19.
                    if (animSet == 0) {
                        ((GameCanvas) game).setAnimation(100 + index, getSpriteId(index), 7 + getTypeOffset(index));
                    } else if (animSet == 1) {
                        ((GameCanvas) game).setAnimation(100 + index, getSpriteId(index), 19 + getTypeOffset(index));
                    }
                } else if (!(targetX < x)) {
                    units[index][16] = 1;
                    if (animSet == 0) {
                        ((GameCanvas) game).setAnimation(100 + index, getSpriteId(index), 6 + getTypeOffset(index));
                    } else if (animSet == 1) {
                        ((GameCanvas) game).setAnimation(100 + index, getSpriteId(index), 17 + getTypeOffset(index));
                    }
                }
            }
        } else if (targetY < y) {
            units[index][16] = 0;
            if (animSet == 0) {
                ((GameCanvas) game).setAnimation(100 + index, getSpriteId(index), 4 + getTypeOffset(index));
            } else if (animSet == 1) {
                ((GameCanvas) game).setAnimation(100 + index, getSpriteId(index), 16 + getTypeOffset(index));
            }
        } else if (!(targetY < y)) {
            units[index][16] = 2;
            if (animSet == 0) {
                ((GameCanvas) game).setAnimation(100 + index, getSpriteId(index), 5 + getTypeOffset(index));
            } else if (animSet == 1) {
                ((GameCanvas) game).setAnimation(100 + index, getSpriteId(index), 18 + getTypeOffset(index));
            }
        }
    }

    public void findPath(int i) {
        int k = 1;
        boolean found = false;

        // Try up, right, down and left in turn and take the first free direction
        if (k == 1) {
            // The facing is set before loadProbeBounds, so the probe corners match the direction
            // being tried.
            units[i][16] = 0;
            loadProbeBounds(i);
            // The probe slides up to 16 pixels in steps of tileSize (0, 8 and 16 for 8-pixel
            // tiles). A clear direction starts state 6 with walk animation 4 for up, 6 for right,
            // 5 for down or 7 for left. If all four are blocked, the unit is left facing 3 and
            // runAlternative sets state 9.
            for (int j = 0; j <= 16; j += game.tileSize) {
                if (isBlocked(units[i][2] + altOffsetX1[i], units[i][3] + altOffsetY1[i] - j)
                        || isBlocked(units[i][2] + altOffsetX2[i], units[i][3] + altOffsetY2[i] - j)
                        || lineBlocked(units[i][2] + altOffsetX1[i], units[i][3] + altOffsetY1[i] - j, units[i][2] + altOffsetX2[i], units[i][3] + altOffsetY2[i] - j)) {
                    found = true;
                    break;
                }
            }
            if (found) {
                k = 2;
                found = false;
            } else {
                units[i][16] = 0;
                setState(i, 6);
                ((GameCanvas) game).setAnimation(100 + i, getSpriteId(i), 4 + getTypeOffset(i));
            }
        }

        if (k == 2) {
            units[i][16] = 1;
            loadProbeBounds(i);
            for (int j = 0; j <= 16; j += game.tileSize) {
                if (isBlocked(units[i][2] + altOffsetX1[i] + j, units[i][3] + altOffsetY1[i])
                        || isBlocked(units[i][2] + altOffsetX2[i] + j, units[i][3] + altOffsetY2[i])
                        || lineBlocked(units[i][2] + altOffsetX1[i] + j, units[i][3] + altOffsetY1[i], units[i][2] + altOffsetX2[i] + j, units[i][3] + altOffsetY2[i])) {
                    found = true;
                    break;
                }
            }
            if (found) {
                k = 3;
                found = false;
            } else {
                units[i][16] = 1;
                setState(i, 6);
                ((GameCanvas) game).setAnimation(100 + i, getSpriteId(i), 6 + getTypeOffset(i));
            }
        }

        if (k == 3) {
            units[i][16] = 2;
            loadProbeBounds(i);
            for (int j = 0; j <= 16; j += game.tileSize) {
                if (isBlocked(units[i][2] + altOffsetX1[i], units[i][3] + altOffsetY1[i] + j)
                        || isBlocked(units[i][2] + altOffsetX2[i], units[i][3] + altOffsetY2[i] + j)
                        || lineBlocked(units[i][2] + altOffsetX1[i], units[i][3] + altOffsetY1[i] + j, units[i][2] + altOffsetX2[i], units[i][3] + altOffsetY2[i] + j)) {
                    found = true;
                    break;
                }
            }
            if (found) {
                k = 4;
                found = false;
            } else {
                units[i][16] = 2;
                setState(i, 6);
                ((GameCanvas) game).setAnimation(100 + i, getSpriteId(i), 5 + getTypeOffset(i));
            }
        }

        if (k == 4) {
            units[i][16] = 3;
            loadProbeBounds(i);
            for (int j = 0; j <= 16; j += game.tileSize) {
                if (isBlocked(units[i][2] + altOffsetX1[i] - j, units[i][3] + altOffsetY1[i])
                        || isBlocked(units[i][2] + altOffsetX2[i] - j, units[i][3] + altOffsetY2[i])
                        || lineBlocked(units[i][2] + altOffsetX1[i] - j, units[i][3] + altOffsetY1[i], units[i][2] + altOffsetX2[i] - j, units[i][3] + altOffsetY2[i])) {
                    found = true;
                    break;
                }
            }
            if (found) {
                runAlternative(i);
            } else {
                units[i][16] = 3;
                setState(i, 6);
                ((GameCanvas) game).setAnimation(100 + i, getSpriteId(i), 7 + getTypeOffset(i));
            }
        }
    }

    /**
     * Puts the unit into the waiting state 9 when findPath finds all four directions blocked.
     */
    public void runAlternative(int i) {
        setState(i, 9);
    }

    /**
     * Moves a unit to its current waypoint and steps to the next one. Kinds up to 9 snap to the
     * row's x and y at [18]/[19]. A higher kind in role 4 takes only x, from triple [32] - 1, and
     * a higher kind with [18] = 32 snaps to both.
     */
    public void advanceAlongPath(int index) {
        if (units[index][0] <= 9) {
            units[index][2] = templates[units[index][17]][units[index][18]];
            units[index][3] = templates[units[index][17]][units[index][19]];
        } else if (units[index][11] == 4) {
            units[index][2] = templates[units[index][17]][0 + 3 * (units[index][32] - 1)];
        } else if (units[index][18] == 32) {
            units[index][2] = templates[units[index][17]][units[index][18]];
            units[index][3] = templates[units[index][17]][units[index][19]];
        }

        if (units[index][0] == 10 || units[index][0] == 11) {
            units[index][38] = 0;
        }

        // The facing is read from the third value of the triple.
        units[index][16] = templates[units[index][17]][units[index][20]];

        units[index][18] += 3;
        units[index][19] += 3;
        units[index][20] += 3;

        // The indexes advance by one triple and wrap to 0, 1 and 2 past the row's end. For
        // example, a row of 9 values holds three waypoints; the third advance makes [20] = 11,
        // which wraps.
        if (units[index][20] >= templates[units[index][17]].length) {// end of path
            // In mode 1, role 2 does not wrap: kind 10 switches to state 4 with [33] = 1, which
            // makes updateUnit skip it, and the method returns without setting an animation.
            if (game.gameMode == 1 && units[index][11] == 2) {
                switch (units[index][0]) {
                    case 10:
                        units[index][4] = 4;
                        units[index][33] = 1;
                        break;
                }
                return;
            } else {
                units[index][18] = 0;
                units[index][19] = 1;
                units[index][20] = 2;
            }
        }

        // Kinds 0 to 9 get walk animation 4 + facing + offset; kinds 10 to 12 pass this test but
        // match no case.
        if (units[index][0] <= 9 || units[index][0] == 10 || units[index][0] == 11 || units[index][0] == 12) {
            switch (units[index][0]) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                    ((GameCanvas) game).setAnimation(100 + index, getSpriteId(index), 4 + units[index][16] + getTypeOffset(index));
                    break;
            }
        }
    }

    /**
     * Advances once the unit reaches the waypoint coordinate on its walking axis: for example,
     * facing 1 at x 120 with a waypoint x of 118 advances, while x 110 does not. Facings outside 0
     * to 3 never advance.
     */
    public void checkWaypoint(int index) {
        switch (units[index][16]) {
            case 0: // up
                if (units[index][3] <= templates[units[index][17]][units[index][19]]) {
                    advanceAlongPath(index);
                }
                break;
            case 1: // right
                if (units[index][2] >= templates[units[index][17]][units[index][18]]) {
                    advanceAlongPath(index);
                }
                break;
            case 2: // down
                if (units[index][3] >= templates[units[index][17]][units[index][19]]) {
                    advanceAlongPath(index);
                }
                break;
            case 3: // left
                if (units[index][2] <= templates[units[index][17]][units[index][18]]) {
                    advanceAlongPath(index);
                }
                break;
        }
    }

}
