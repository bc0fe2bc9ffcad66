/**
 * Per-tick behaviour of every unit as a state machine on units[unit][4]. A unit's index selects
 * its row in units, its entry in every per-unit array below and its sprite slot 100 + unit;
 * effects use other slots such as 91 + unit, 250 + unit, 300 + unit, 350 + unit and 400 + unit.
 */
public class UnitManager implements Mobile, ShapeDataTables, PieceOffsetTables, Tickable {
    public GameState game;
    /**
     * While true, the scripted pair firstIndex and currentIndex takes the place of the hero as the
     * target in several states, and most chase and collision logic is skipped.
     */
    public boolean blocked;
    /**
     * Counts strikes of firstIndex on currentIndex. State 31 sends currentIndex back to idle while
     * the count is below 3 and to rest once it reaches 3.
     */
    public byte captureCount = 0;
    /**
     * Body box offsets per unit, added to the unit position to get the two corners tested against
     * the map in the walking and returning states.
     */
    public int[] bodyLeft;
    public int[] bodyTop;
    public int[] bodyRight;
    public int[] bodyBottom;
    /**
     * Attack box offsets per unit, used by the wander states 12 to 23 and by the forward scans of
     * state 5.
     */
    public int[] attackLeft;
    public int[] attackTop;
    public int[] attackRight;
    public int[] attackBottom;
    /**
     * Per-unit animation frame last acted on. Comparing it with currentFrame makes a
     * frame-triggered effect fire once per frame change, and writing -1 forces the next frame to
     * count as new. State 30 reuses it as a 0 to 15 tick counter.
     */
    public int[] lastFrame;
    public int[] currentFrame;
    /**
     * Rows are indexed by a spawn group's type. Column 4 becomes -100 once the group is exhausted,
     * and columns 5 and 6 together set the group's release limit.
     */
    public short[][] mapCosts;
    /**
     * Per spawn group, the index of the unit released most recently.
     */
    public byte[] slotUnitIndex;
    /**
     * Per spawn group, its row in mapCosts.
     */
    public byte[] spawnTypes;
    /**
     * Per spawn group, the counter passed to findUnitIndex. It only grows, up to the limit taken
     * from mapCosts.
     */
    public byte[] spawnCounts;
    public byte spawnIndex = 0;
    /**
     * Indexed by units[unit][17]. Column 0 is the x used as the patrol bound in states 16 and 17.
     */
    public static short[][] templates;
    /**
     * firstIndex and currentIndex are the unit indices of the scripted pair: firstIndex acts, and
     * currentIndex takes the hits and stands in for the hero.
     */
    public int firstIndex;
    public int currentIndex;
    /**
     * Shared by all units: state 28 stores the animation it picks here and replays it for units
     * with [11] == 7.
     */
    public int idleFrame = -1;
    /**
     * Zero keeps [11] == 7 units aiming at the hero; nonzero starts the state 36 route for
     * templates 27 and 30.
     */
    public byte alertLevel = 0;
    // per-unit data: [0] kind, [2]/[3] position, [4] state, [16] facing
    public short[][] units;
    /**
     * Captured when a unit enters state 36. homeDistY bounds the first leg of that route through
     * units[unit][10].
     */
    public int homeDistX;
    public int homeDistY;
    public int sequenceTimer;
    public int idleLimit = 120;
    public int firstStep = -1;

    /**
     * Runs one tick for one unit. It refreshes helper state, applies the scroll, handles
     * turnaround and alert switches, runs the current state, takes back moves that ended in walls
     * and then draws the unit. Hero positions are fixed point, so heroX 25600 >> 8 is pixel 100,
     * and effects are spawned at position << 8.
     */
    public void updateUnit(int unit, boolean flag) {
        // Only units with a non-negative state, [11] not -1 and [33] == 0 take part. [33] stays
        // nonzero until a spawn group releases the unit, so queued units neither move nor draw.
        if (units[unit][4] >= 0 && units[unit][11] != -1 && units[unit][33] == 0) {
            // The helper refreshes run before the scroll is added, so they see the position from
            // the end of the previous tick.
            if ((units[unit][4] == 4 || units[unit][4] == 7 || units[unit][4] == 9 || units[unit][4] == 3 || units[unit][4] == 6) && !blocked) {
                refreshPursuit(unit);
            }
            if (units[unit][4] >= 12 && units[unit][4] <= 23 && !blocked) {
                refreshWander(unit);
            }
            if (units[unit][4] == 5 || units[unit][4] == 11) {
                refreshAttack(unit);
            }
            ((GameCanvas) game).setSpriteLayer(100 + unit, game.unitLayer);
            int dx = 0;
            int dy = 0;
            // follow the scrolling of the view
            if (units[unit][4] != 10 && units[unit][4] != 11 && units[unit][4] != 28 && units[unit][4] != 31 && units[unit][4] != 32 && units[unit][4] != 34) {
                // States 10, 11, 28, 31, 32 and 34 keep dx and dy at 0. They neither move with the
                // scroll nor get moved back by the boundary check below.
                dx = ((GameCanvas) game).getScrollX(0);
                dy = ((GameCanvas) game).getScrollY(0);
                units[unit][2] += dx;
                units[unit][3] += dy;
                // A unit in state 9 keeps its bump box in [28]-[31]. Only the coordinates on the
                // facing axis move with the scroll: x for facings 1 and 3, y for facings 0 and 2.
                if (units[unit][4] == 9) {
                    if (units[unit][16] != 0 && units[unit][16] != 2) {
                        units[unit][28] += dx;
                        units[unit][30] += dx;
                    } else {
                        units[unit][29] += dy;
                        units[unit][31] += dy;
                    }
                }
                // The same rule applies to the box state 7 keeps in [12]-[15].
                if (units[unit][4] == 7) {
                    if (units[unit][16] != 0 && units[unit][16] != 2) {
                        units[unit][12] += dx;
                        units[unit][14] += dx;
                    } else {
                        units[unit][13] += dy;
                        units[unit][15] += dy;
                    }
                }
                // In state 3, [10] accumulates signed travel along the facing axis: dx for facings
                // 1 and 3, dy for 0 and 2.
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
            // This runs once per unit: [12] == -10 marks a template 27 or 30 unit that has not
            // started its route yet, and it becomes -11 here. The route then counts vertical
            // travel in [10] until it reaches homeDistY, after which [12] becomes -12 and the unit
            // faces 3 (states 8, 27 and 37). homeDistX and homeDistY are distances from anchor
            // point 19 at the moment of the switch.
            if (alertLevel != 0 && (units[unit][17] == 27 || units[unit][17] == 30) && units[unit][4] != 36 && units[unit][12] == -10) {
                units[unit][12] = -11;
                homeDistX = Math.abs(game.anchorPoints[19][0] - units[unit][2]);
                homeDistY = Math.abs(game.anchorPoints[19][1] - units[unit][3]);
                units[unit][16] = 0;
                setState(unit, 36);
                units[unit][10] = 0;
                ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 16 + units[unit][16] + getTypeOffset(unit));
            }
            // The move is undone with the same dx and dy added above, so units in non-scrolling
            // states are never shifted here. The facing then flips to its opposite (0 with 2, 1
            // with 3), and the unit restarts walking in state 3 with [10] and [1] cleared. Units
            // in state 0 and units with [11] == 1 never turn here.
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
            // States are plain numbers. Each case leaves through break and takes effect through
            // the state it sets for the next tick; no case falls into the next.
            stateSwitch: switch (units[unit][4]) {
                case 0:
                    if (!blocked) {
                        // The animation depends on kind: 98 for kind 0, 106 for kinds 1 to 7 and
                        // 102 otherwise, plus the facing. Kind 0 facing 2 gives 100.
                        int effectAnim = 0;
                        if (game.unitKinds[unit] != 27) {
                            currentFrame[unit] = ((GameCanvas) game).getFrame(100 + unit);
                            if (units[unit][0] == 0) {
                                effectAnim = 98 + units[unit][16];
                            } else if (units[unit][0] > 0 && units[unit][0] < 8) {
                                effectAnim = 106 + units[unit][16];
                            } else {
                                effectAnim = 102 + units[unit][16];
                            }
                            // The effect spawns once, on the tick the animation reaches frame 0,
                            // rather than on every tick it stays there.
                            if (currentFrame[unit] != lastFrame[unit]) {
                                if (currentFrame[unit] == 0) {
                                    ((GameCanvas) game).setAnimation(350 + unit, 9216, effectAnim);
                                    game.spawnEffect(37, units[unit][2] << 8, units[unit][3] << 8, 350 + unit, unit, effectAnim);
                                }
                                lastFrame[unit] = currentFrame[unit];
                            }
                        }
                        if ((units[unit][0] == 8 || units[unit][0] == 9) && currentFrame[unit] != lastFrame[unit]) {
                            if (currentFrame[unit] == 4) {
                                ((GameCanvas) game).setAnimation(91 + unit, 9216, effectAnim);
                                game.spawnEffect(36, units[unit][2] << 8, units[unit][3] << 8, 91 + unit, unit, effectAnim);
                            }
                            lastFrame[unit] = currentFrame[unit];
                        }
                        // Units whose [11] is neither 6 nor 8 only wait here. [11] == 7 waits for
                        // the animation and the counter below.
                        if (units[unit][11] != 6 && units[unit][11] != 8) {
                            if (units[unit][11] == 7) {
                                if (((GameCanvas) game).getFrameTime(100 + unit) >= getRange(unit)) {
                                    int unusedFrame = -1;
                                    int leaderIndex = findUnitIndex(27);
                                    // Because of short-circuit evaluation, [1]++ only runs while
                                    // alertLevel is 0. The comparison uses the value before the
                                    // increment, so starting from 0 the values 0 to 19 fail and 20
                                    // passes: the 21st finished check triggers. The leader is the
                                    // unit findUnitIndex(27) returns. It gets [5] = 200 and the 46
                                    // + facing animation while this unit moves to state 37.
                                    if (alertLevel == 0 && units[unit][1]++ >= 20) {
                                        setState(unit, 37);
                                        units[leaderIndex][5] = 200;
                                        ((GameCanvas) game).setAnimation(100 + leaderIndex, getSpriteId(leaderIndex), 46 + units[leaderIndex][16] + getTypeOffset(leaderIndex));
                                    }
                                }
                                break;
                            }
                            // [23] is reset to 0 when [7], [8] and [9] are all -1 and [23] has
                            // passed 50.
                            if (units[unit][7] == -1 && units[unit][8] == -1 && units[unit][9] == -1 && units[unit][23] > 50
                                    && (units[unit][7] == -1 || units[unit][8] == -1 || units[unit][9] == -1)) {
                                units[unit][23] = 0;
                            }
                            break;
                        }
                        // bring in the next unit of this spawn group
                        units[unit][11] = 101;
                        // [35] names the unit's spawn group. The byte cast keeps only values up to
                        // 127 intact.
                        spawnIndex = (byte) units[unit][35];
                        // The release limit is mapCosts[type][5] + mapCosts[type][6] - 1. With 3
                        // and 2 the limit is 4, so a counter starting at 1 releases the units
                        // found for 2, 3 and 4, and the next call marks the group done. While
                        // spawningPaused is set, this test fails and the group is marked done as
                        // well.
                        if (spawnCounts[spawnIndex] < mapCosts[spawnTypes[spawnIndex]][5] + mapCosts[spawnTypes[spawnIndex]][6] - 1 && !game.spawningPaused) {
                            spawnCounts[spawnIndex]++;
                            slotUnitIndex[spawnIndex] = (byte) findUnitIndex(spawnCounts[spawnIndex]);
                            // Clearing [33] lets the released unit pass the activity check at the
                            // top of this method from its next update.
                            units[slotUnitIndex[spawnIndex]][33] = 0;
                            units[slotUnitIndex[spawnIndex]][1] = 0;
                            // offsetX + position is just the hero's pixel position, so [24]/[25]
                            // hold the chase target. The short cast wraps targets beyond 32767
                            // pixels. [21]-[23] keep where the unit stood and which way it faced
                            // when it engaged. The returning states 6, 7 and 9 aim back at
                            // [21]/[22].
                            int offsetX = (game.heroX >> 8) - units[slotUnitIndex[spawnIndex]][2];
                            int offsetY = (game.heroY >> 8) - units[slotUnitIndex[spawnIndex]][3];
                            units[slotUnitIndex[spawnIndex]][24] = (short) (offsetX + units[slotUnitIndex[spawnIndex]][2]);
                            units[slotUnitIndex[spawnIndex]][25] = (short) (offsetY + units[slotUnitIndex[spawnIndex]][3]);
                            units[slotUnitIndex[spawnIndex]][21] = units[slotUnitIndex[spawnIndex]][2];
                            units[slotUnitIndex[spawnIndex]][22] = units[slotUnitIndex[spawnIndex]][3];
                            units[slotUnitIndex[spawnIndex]][23] = units[slotUnitIndex[spawnIndex]][16];
                            // The released unit starts according to its kind and [11]. Kind 0
                            // chases at once (state 4, animation 16 + facing). [11] == 6 idles in
                            // state 2 (animation 0 + facing), and [11] == 8 guards in state 1
                            // (animation 4 + facing). Any other combination is released with its
                            // state unchanged.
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
                        // -100 marks the group's type as exhausted. Mission 2 clears its objective
                        // once types 3 and 4 are both exhausted, and mission 1 fires event 4, 15
                        // when type 0 runs out.
                        mapCosts[spawnTypes[spawnIndex]][4] = -100;
                        if (game.missionType == 2) {
                            if (mapCosts[3][4] == -100 && mapCosts[4][4] == -100) {
                                game.objectiveActive = false;
                            }
                            break;
                        }
                        if (game.missionType == 1 && spawnTypes[spawnIndex] == 0) {
                            game.triggerEvent(4, 15);
                        }
                        break;
                    }
                    game.sceneLocked = false;
                    // The test runs before the rest counter at the end of this method moves from
                    // 30 to 31, so the scripted sequence starts on a single tick. It starts
                    // firstIndex in state 35 facing 2 with [10] = 50 and arms sequenceTimer at
                    // 145.
                    if (units[currentIndex][1] == 30) {
                        sequenceTimer = 145;
                        units[firstIndex][10] = 50;
                        setState(firstIndex, 35);
                        units[firstIndex][16] = 2;
                    }
                    break;
                case 1:
                    // Guard state; guardTick runs first. The hero is spotted within 640 when the
                    // unit faces it clear with nothing in the way and it is in view. It is also
                    // spotted within 60 when the unit is not facing it clear but both wall tests,
                    // to the hero's eye and to 10 pixels above the hero's feet, are clear.
                    guardTick(unit);
                    if (distance(units[unit][2], units[unit][3], game.heroX >> 8, game.heroY >> 8) <= 640L && (isFacingClear(unit) && !collidesWithObstacle(unit) && isInView(unit)
                            || !game.hasWallBetween(units[unit][2], units[unit][3], game.heroEyeX, game.heroEyeY, 4, 1)
                            && !game.hasWallBetween(units[unit][2], units[unit][3], game.heroEyeX, (game.heroY >> 8) - 10, 4, 1) && !isFacingClear(unit) && !collidesWithObstacle(unit)
                            && distance(units[unit][2], units[unit][3], game.heroX >> 8, game.heroY >> 8) <= 60L)) {
                        // Kinds 1 to 9 go straight to attack state 5, though only when
                        // attacksEnabled; the animation changes regardless. Other kinds chase in
                        // state 4. lastFrame = -1 lets the attack's first frame trigger its
                        // effect.
                        if (units[unit][0] >= 1 && units[unit][0] <= 9) {
                            if (game.attacksEnabled) {
                                setState(unit, 5);
                            }
                            lastFrame[unit] = -1;
                            ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 0 + units[unit][16] + getTypeOffset(unit));
                        } else {
                            ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 16 + units[unit][16] + getTypeOffset(unit));
                            setState(unit, 4);
                            units[unit][1] = 0;
                        }
                        int offsetX = (game.heroX >> 8) - units[unit][2];
                        int offsetY = (game.heroY >> 8) - units[unit][3];
                        units[unit][24] = (short) (offsetX + units[unit][2]);
                        units[unit][25] = (short) (offsetY + units[unit][3]);
                        units[unit][21] = units[unit][2];
                        units[unit][22] = units[unit][3];
                        units[unit][23] = units[unit][16];
                    }
                    break;
                case 2:
                    // Idle state. In mission 1, units with [11] == 2 stay put while the escort is
                    // active.
                    if (game.missionType == 1 && game.escortActive && units[unit][11] == 2) {
                        break;
                    }
                    if (blocked) {
                        // While blocked, only firstIndex moves: 40 pixels up on every tick its
                        // animation reads frame 7, not once per frame.
                        if (unit == firstIndex && ((GameCanvas) game).getFrame(100 + unit) == 7) {
                            units[unit][3] -= 40;
                        }
                        break;
                    }
                    // [11] == 7 units skip the spotting test and only aim when facing the hero in
                    // view. The facing comes from the angle to a point 16 pixels left of the hero:
                    // 46-135 gives 0, 136-225 gives 3, 226-315 gives 2, and 316-360 or 1-45 gives
                    // 1. An angle of exactly 0 keeps the old facing. The same mapping recurs in
                    // states 8, 16, 27, 29, 33 and 37.
                    if (units[unit][11] == 7) {
                        if (isFacingClear(unit) && isInView(unit)) {
                            units[unit][6] = (short) game.angleBetween((game.heroX >> 8) - 16, game.heroY >> 8, units[unit][2], units[unit][3], 1);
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
                            units[unit][24] = (short) ((game.heroX >> 8) - units[unit][2] + units[unit][2]);
                            units[unit][25] = (short) ((game.heroY >> 8) - units[unit][3] + units[unit][3]);
                            units[unit][1] = 0;
                        }
                        break;
                    }
                    // Same spotting test as state 1, except that the close-range branch also
                    // requires the unit to be in view.
                    if (distance(units[unit][2], units[unit][3], game.heroX >> 8, game.heroY >> 8) <= 640L && (isFacingClear(unit) && !collidesWithObstacle(unit) && isInView(unit)
                            || !game.hasWallBetween(units[unit][2], units[unit][3], game.heroEyeX, game.heroEyeY, 4, 1)
                            && !game.hasWallBetween(units[unit][2], units[unit][3], game.heroEyeX, (game.heroY >> 8) - 10, 4, 1) && !isFacingClear(unit) && !collidesWithObstacle(unit)
                            && distance(units[unit][2], units[unit][3], game.heroX >> 8, game.heroY >> 8) <= 60L && isInView(unit))) {
                        int offsetX = (game.heroX >> 8) - units[unit][2];
                        int offsetY = (game.heroY >> 8) - units[unit][3];
                        units[unit][24] = (short) (offsetX + units[unit][2]);
                        units[unit][25] = (short) (offsetY + units[unit][3]);
                        units[unit][21] = units[unit][2];
                        units[unit][22] = units[unit][3];
                        units[unit][23] = units[unit][16];
                        ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 16 + units[unit][16] + getTypeOffset(unit));
                        setState(unit, 4);
                        units[unit][1] = 0;
                        // In mission 1, spotting by a template 7 unit raises the alarm.
                        if (game.missionType == 1 && units[unit][17] == 7) {
                            game.raiseAlarm();
                        }
                    }
                    break;
                case 3:
                    {
                        if (blocked) {
                            // While blocked, state 3 only drives firstIndex. Once its [23] is -1
                            // and isMovingPast(firstIndex, 160) holds, it idles in state 2 with
                            // [10] cleared.
                            if (units[firstIndex][23] == -1 && isMovingPast(firstIndex, 160)) {
                                setState(firstIndex, 2);
                                units[firstIndex][10] = 0;
                            }
                            break;
                        }
                        // Kind 0 acts or turns toward the player every tick. All kinds then check
                        // isMovingPast(unit, 90) to attack (when attacksEnabled) or turn, clearing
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
                                if (game.attacksEnabled) {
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
                        int bumped = 0;
                        int escortHit = 0;
                        // The body corners and the segment between them are tested. A hit pushes
                        // the unit back one and a half scroll steps and replans.
                        if (isBlocked(units[unit][2] + bodyLeft[unit], units[unit][3] + bodyTop[unit]) || isBlocked(units[unit][2] + bodyRight[unit], units[unit][3] + bodyBottom[unit])
                                || lineBlocked(units[unit][2] + bodyLeft[unit], units[unit][3] + bodyTop[unit], units[unit][2] + bodyRight[unit], units[unit][3] + bodyBottom[unit])) {
                            bumped = 1;
                        }
                        // The escort check applies only in mission 1, while the escort's [11] is
                        // not 2 and the escort is inactive, and never to units whose unitKinds
                        // entry is 3. The unit steps back one scroll step and replans.
                        if (game.missionType == 1 && units[game.escortIndex][11] != 2 && !game.escortActive && game.unitKinds[unit] != 3 && isEnemyNearby(unit)) {
                            escortHit = 1;
                        }
                        // The escort push and the wall push can both apply in the same tick, one
                        // after the other.
                        if (escortHit != 0) {
                            int steps = 0;
                            units[unit][2] -= ((GameCanvas) game).getScrollX(0);
                            units[unit][3] -= ((GameCanvas) game).getScrollY(0);
                            if (units[unit][0] == 0) {
                                chooseNextMove(unit);
                            } else {
                                units[unit][10] = 0;
                                planMovement(unit);
                            }
                        }
                        if (bumped != 0) {
                            // Multiplication binds tighter than the shift, so this is (3 * scroll)
                            // >> 1, a push-back of one and a half scroll steps. A scroll of 5
                            // gives 7, and a scroll of -3 gives -5 because the shift floors.
                            // States 6, 7 and 9 write 3 * (scroll >> 1) instead, which gives 6 and
                            // -6 for the same inputs, so the two forms are not interchangeable.
                            units[unit][2] -= 3 * ((GameCanvas) game).getScrollX(0) >> 1;
                            units[unit][3] -= 3 * ((GameCanvas) game).getScrollY(0) >> 1;
                            planMovement(unit);
                            int steps = 0;
                        }
                        break;
                    }
                case 4:
                    {
                        int bumped = 0;
                        long lastDistance = 0L;
                        long dist;
                        // When the hero's facing is 1, the reach is measured to a point 16 pixels
                        // left of the hero.
                        if (game.heroFacing == 1) {
                            dist = distance(units[unit][2], units[unit][3], (game.heroX >> 8) - 16, game.heroY >> 8);
                        } else {
                            dist = distance(units[unit][2], units[unit][3], game.heroX >> 8, game.heroY >> 8);
                        }
                        // An attack starts when the hero is reachable. The wall test runs to 10
                        // pixels above the hero's feet, from the hero's eye x for kinds other than
                        // 0 and from the hero's x for kind 0. There must also be no obstacle, the
                        // hero within getAnimFrame, the hero alive, and heroAction neither 11 nor
                        // 12. While blocked, the scripted target counts instead. Both cases are
                        // skipped while the escort is active with [11] == 2.
                        if (!blocked && (!game.escortActive || units[game.escortIndex][11] != 2) && (units[unit][0] != 0
                                && !game.hasWallBetween(units[unit][2], units[unit][3], game.heroEyeX, (game.heroY >> 8) - 10, 4, 1)
                                || units[unit][0] == 0 && !game.hasWallBetween(units[unit][2], units[unit][3], game.heroX >> 8, (game.heroY >> 8) - 10, 4, 1))
                                && !collidesWithObstacle(unit) && dist <= getAnimFrame(unit) && game.heroHealth > 0 && game.heroAction != 11 && game.heroAction != 12 || blocked
                                && (!game.escortActive || units[game.escortIndex][11] != 2)
                                && !game.hasWallBetween(units[firstIndex][2], units[firstIndex][3], units[currentIndex][3], units[currentIndex][3], 4, 1) && !collidesWithObstacle(unit)
                                && distance(units[firstIndex][2], units[firstIndex][3], units[currentIndex][3], units[currentIndex][3]) <= getAnimFrame(unit)) {
                            faceTowardTarget(unit);
                            break;
                        }
                        if ((isBlocked(units[unit][2] + bodyLeft[unit], units[unit][3] + bodyTop[unit]) || isBlocked(units[unit][2] + bodyRight[unit], units[unit][3] + bodyBottom[unit])
                                || lineBlocked(units[unit][2] + bodyLeft[unit], units[unit][3] + bodyTop[unit], units[unit][2] + bodyRight[unit], units[unit][3] + bodyBottom[unit])) && !blocked) {
                            bumped = 1;
                        }
                        // On a bump while chasing, the corners at the bump are saved into
                        // [12]-[15], which scroll with the unit in state 7 and are tested there.
                        // The unit is then pushed back and starts returning in state 6 facing its
                        // engage point [21]/[22]. The escort unit instead moves 20 pixels toward
                        // +x and faces 2 with animation 42 plus its type offset.
                        if (bumped != 0) {
                            units[unit][12] = (short) (units[unit][2] + bodyLeft[unit]);
                            units[unit][13] = (short) (units[unit][3] + bodyTop[unit]);
                            units[unit][14] = (short) (units[unit][2] + bodyRight[unit]);
                            units[unit][15] = (short) (units[unit][3] + bodyBottom[unit]);
                            units[unit][2] -= 3 * ((GameCanvas) game).getScrollX(0) >> 1;
                            units[unit][3] -= 3 * ((GameCanvas) game).getScrollY(0) >> 1;
                            if (game.escortActive && unit == game.escortIndex && units[game.escortIndex][11] == 2) {
                                units[game.escortIndex][2] += 20;
                                units[game.escortIndex][16] = 2;
                                ((GameCanvas) game).setAnimation(100 + game.escortIndex, getSpriteId(game.escortIndex), 40 + units[game.escortIndex][16] + getTypeOffset(game.escortIndex));
                                break;
                            }
                            setFacing(unit, units[unit][21], units[unit][22], units[unit][2], units[unit][3], (byte) 0);
                            setState(unit, 6);
                            break;
                        }
                        // While blocked, firstIndex chases currentIndex rather than the hero. The
                        // a - b + b form reduces to currentIndex's position.
                        advanceAlongPath(unit);
                        if (blocked) {
                            units[firstIndex][24] = (short) (units[currentIndex][2] - units[firstIndex][2] + units[firstIndex][2]);
                            units[firstIndex][25] = (short) (units[currentIndex][3] - units[firstIndex][3] + units[firstIndex][3]);
                            break;
                        }
                        units[unit][24] = (short) ((game.heroX >> 8) - units[unit][2] + units[unit][2]);
                        units[unit][25] = (short) ((game.heroY >> 8) - units[unit][3] + units[unit][3]);
                        // [1] counts ticks during which both wall tests hide the hero, or an
                        // obstacle is in the way; this state does not reset it when the hero
                        // reappears. After 1000 such ticks the unit goes back to its engage point
                        // in state 6, with [26]/[27] set to [21]/[22].
                        if (game.hasWallBetween(units[unit][2], units[unit][3], game.heroEyeX, game.heroEyeY, 4, 1)
                                && game.hasWallBetween(units[unit][2], units[unit][3], game.heroEyeX, (game.heroY >> 8) - 10, 4, 1) || collidesWithObstacle(unit)) {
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
                    // through attackFromRange, and kinds 8 and 9 switch to state 28. Every branch
                    // leaves through break stateSwitch, so this case never runs case 6.
                    switch (units[unit][0]) {
                        case 0:
                            currentFrame[unit] = ((GameCanvas) game).getFrame(100 + unit);
                            if (currentFrame[unit] != lastFrame[unit]) {
                                // Frame 3 of the melee plays effect 34 in slot 93, which all units
                                // share.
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
                                // pixel. No hit is dealt while heroAction is 3 or 4 or the hero is
                                // shielded.
                                short[] box = new short[5];
                                ((GameCanvas) game).getHitBox(box, 100 + unit, 0);
                                box[0] += units[unit][2];
                                box[1] += units[unit][3];
                                if (game.heroFacing == 1) {
                                    if (box[2] > 0 && box[3] > 0 && GameCanvas.rectsOverlap(box[0], box[1], box[2], box[3], (game.heroX >> 8) - 16,
                                            (game.heroY >> 8) - 50, 35, 30) && game.heroAction != 3 && game.heroAction != 4 && !game.heroShielded) {
                                        game.hitHero(15, unit);
                                    }
                                } else if (box[2] > 0 && box[3] > 0 && GameCanvas.rectsOverlap(box[0], box[1], box[2], box[3], (game.heroX >> 8) - 16,
                                        (game.heroY >> 8) - 50, 35, 30) && game.heroAction != 3 && game.heroAction != 4 && !game.heroShielded) {
                                    game.hitHero(15, unit);
                                }
                            }
                            if (blocked) {
                                // Scripted strike: when firstIndex's animation is on its strike
                                // frame, currentIndex goes to state 31 with animation 44. The !=
                                // 31 test keeps this to one count per strike even if the frame
                                // lasts several ticks.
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
                            // through updateAnimation; a clear strip lets chooseNextMove pick the
                            // next move.
                            if (((GameCanvas) game).getFrameTime(100 + unit) >= getRange(unit)) {
                                if (units[unit][16] == 0) {
                                    int blockedAhead = 0;
                                    // step grows by game.scanStep >> 1, so scanStep must be at
                                    // least 2 or the step stays 0 and the loop never ends. With
                                    // scanStep 8 the probes sit at 0, 4, 8, ..., 48, which is 13
                                    // probes. The same rule holds for every 48-pixel scan in this
                                    // method.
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
                                        chooseNextMove(unit);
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
                                        chooseNextMove(unit);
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
                                        chooseNextMove(unit);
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
                                        chooseNextMove(unit);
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
                            // After every ranged attack tick, [1] is cleared and the target is
                            // refreshed to the hero.
                            attackFromRange(unit);
                            units[unit][1] = 0;
                            units[unit][24] = (short) ((game.heroX >> 8) - units[unit][2] + units[unit][2]);
                            units[unit][25] = (short) ((game.heroY >> 8) - units[unit][3] + units[unit][3]);
                            units[unit][1] = 0;
                            break stateSwitch;
                        case 8:
                        case 9:
                            setState(unit, 28);
                            units[unit][24] = (short) ((game.heroX >> 8) - units[unit][2] + units[unit][2]);
                            units[unit][25] = (short) ((game.heroY >> 8) - units[unit][3] + units[unit][3]);
                            units[unit][1] = 0;
                            break stateSwitch;
                        default:
                            break stateSwitch;
                    }
                case 6:
                    // Returning state. On a bump the body corners go into [28]-[31] for state 9 to
                    // recheck. The push-back is 4 * (scroll >> 1) for kind 0 and 3 * (scroll >> 1)
                    // for other kinds, so a scroll of 5 gives 8 and 6. The unit then faces its
                    // engage point [21]/[22].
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
                        if (isPathBlocked(unit)) {
                            setFacing(unit, units[unit][21], units[unit][22], units[unit][2], units[unit][3], (byte) 0);
                        } else {
                            setFacing(unit, units[unit][21], units[unit][22], units[unit][2], units[unit][3], (byte) 0);
                        }
                    }
                    // Returning units resume chasing as soon as the hero is seen by the same two
                    // tests the guard states use.
                    if (isFacingClear(unit) && !collidesWithObstacle(unit) || !isFacingClear(unit) && distance(units[unit][2], units[unit][3], game.heroX >> 8, game.heroY >> 8) <= 60L
                            && !game.hasWallBetween(units[unit][2], units[unit][3], game.heroEyeX, game.heroEyeY, 4, 1)
                            && !game.hasWallBetween(units[unit][2], units[unit][3], game.heroEyeX, (game.heroY >> 8) - 10, 4, 1) && !collidesWithObstacle(unit)) {
                        int offsetX = (game.heroX >> 8) - units[unit][2];
                        int offsetY = (game.heroY >> 8) - units[unit][3];
                        units[unit][24] = (short) (offsetX + units[unit][2]);
                        units[unit][25] = (short) (offsetY + units[unit][3]);
                        ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 16 + units[unit][16] + getTypeOffset(unit));
                        setState(unit, 4);
                        units[unit][1] = 0;
                    }
                    break;
                case 7:
                    {
                        // Pursuit after a bump; the target is refreshed to the hero every tick.
                        int offsetX = (game.heroX >> 8) - units[unit][2];
                        int offsetY = (game.heroY >> 8) - units[unit][3];
                        units[unit][24] = (short) (offsetX + units[unit][2]);
                        units[unit][25] = (short) (offsetY + units[unit][3]);
                        if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
                            if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
                                units[unit][1] = 0;
                                // Kinds 8 and 9 always fall back to chasing in state 4. Other
                                // kinds attack through faceTowardTarget when the hero is within
                                // getAnimFrame (kind 0) or within 35 (kinds above 0). Otherwise
                                // kinds above 0 that are in view shoot, and the rest chase. While
                                // blocked none of this runs.
                                if (units[unit][0] != 8 && units[unit][0] != 9) {
                                    if (!blocked) {
                                        if (distance(units[unit][2], units[unit][3], game.heroX >> 8, game.heroY >> 8) <= getAnimFrame(unit) && units[unit][0] == 0
                                                || distance(units[unit][2], units[unit][3], game.heroX >> 8, game.heroY >> 8) <= 35L && units[unit][0] > 0) {
                                            faceTowardTarget(unit);
                                            break;
                                        }
                                        if (units[unit][0] > 0 && isInView(unit)) {
                                            attackFromRange(unit);
                                        } else {
                                            ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 16 + units[unit][16] + getTypeOffset(unit));
                                            setState(unit, 4);
                                        }
                                    }
                                } else {
                                    int targetX = (game.heroX >> 8) - units[unit][2];
                                    int targetY = (game.heroY >> 8) - units[unit][3];
                                    units[unit][24] = (short) (targetX + units[unit][2]);
                                    units[unit][25] = (short) (targetY + units[unit][3]);
                                    ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 16 + units[unit][16] + getTypeOffset(unit));
                                    setState(unit, 4);
                                }
                            }
                        } else if (distance(units[unit][2], units[unit][3], game.heroX >> 8, game.heroY >> 8) <= 60L
                                && !game.hasWallBetween(units[unit][2], units[unit][3], game.heroEyeX, game.heroEyeY + 5, 4, 1)
                                && !game.hasWallBetween(units[unit][2], units[unit][3], game.heroEyeX, (game.heroY >> 8) - 10, 4, 1) && !collidesWithObstacle(unit)) {
                            int targetX = (game.heroX >> 8) - units[unit][2];
                            int targetY = (game.heroY >> 8) - units[unit][3];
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
                        // The unit continues when either the current body box or the box saved at
                        // the bump in [12]-[15] is clear. Both clear: the saved box is dropped and
                        // the chase resumes in state 4. Only the saved box clear: the current
                        // corners replace it, the unit is pushed back and turned toward the hero.
                        // Only the current box clear: nothing moves and the attack checks below
                        // run. Both blocked: the unit gives up and paths home.
                        if (!isBlocked(units[unit][2] + bodyLeft[unit], units[unit][3] + bodyTop[unit]) && !isBlocked(units[unit][2] + bodyRight[unit], units[unit][3] + bodyBottom[unit])
                                && !lineBlocked(units[unit][2] + bodyLeft[unit], units[unit][3] + bodyTop[unit], units[unit][2] + bodyRight[unit], units[unit][3] + bodyBottom[unit])
                                || !isBlocked(units[unit][12], units[unit][13]) && !isBlocked(units[unit][14], units[unit][15])
                                && !lineBlocked(units[unit][12], units[unit][13], units[unit][14], units[unit][15])) {
                            if (!isBlocked(units[unit][2] + bodyLeft[unit], units[unit][3] + bodyTop[unit]) && !isBlocked(units[unit][2] + bodyRight[unit], units[unit][3] + bodyBottom[unit])
                                    && !lineBlocked(units[unit][2] + bodyLeft[unit], units[unit][3] + bodyTop[unit], units[unit][2] + bodyRight[unit], units[unit][3] + bodyBottom[unit])) {
                                if (!isBlocked(units[unit][12], units[unit][13]) && !isBlocked(units[unit][14], units[unit][15])
                                        && !lineBlocked(units[unit][12], units[unit][13], units[unit][14], units[unit][15])) {
                                    units[unit][12] = 0;
                                    units[unit][13] = 0;
                                    units[unit][14] = 0;
                                    units[unit][15] = 0;
                                    int targetX = (game.heroX >> 8) - units[unit][2];
                                    int targetY = (game.heroY >> 8) - units[unit][3];
                                    units[unit][24] = (short) (targetX + units[unit][2]);
                                    units[unit][25] = (short) (targetY + units[unit][3]);
                                    setFacing(unit, game.heroX >> 8, game.heroY >> 8, units[unit][2], units[unit][3], (byte) 1);
                                    setState(unit, 4);
                                    break;
                                }
                            } else {
                                units[unit][12] = (short) (units[unit][2] + bodyLeft[unit]);
                                units[unit][13] = (short) (units[unit][3] + bodyTop[unit]);
                                units[unit][14] = (short) (units[unit][2] + bodyRight[unit]);
                                units[unit][15] = (short) (units[unit][3] + bodyBottom[unit]);
                                units[unit][2] -= 3 * (((GameCanvas) game).getScrollX(0) >> 1);
                                units[unit][3] -= 3 * (((GameCanvas) game).getScrollY(0) >> 1);
                                setFacing(unit, game.heroX >> 8, game.heroY >> 8, units[unit][2], units[unit][3], (byte) 0);
                            }
                            // When the hero's facing is 1, the angle is taken from a point 16
                            // pixels left of the hero.
                            if (game.heroFacing == 1) {
                                units[unit][6] = (short) game.angleBetween((game.heroX >> 8) - 16, game.heroY >> 8, units[unit][2], units[unit][3], 1);
                            } else {
                                units[unit][6] = (short) game.angleBetween(game.heroX >> 8, game.heroY >> 8, units[unit][2], units[unit][3], 1);
                            }
                            if (distance(units[unit][2], units[unit][3], game.heroX >> 8, game.heroY >> 8) <= getAnimFrame(unit) && game.heroHealth > 0) {
                                int frame = -1;
                                if (game.attacksEnabled) {
                                    setState(unit, 5);
                                }
                                if (units[unit][0] == 0) {
                                    lastFrame[unit] = -1;
                                }
                                // The attack animation is 28 + facing + type offset. Angle 46-135
                                // gives facing 0 and 28, 136-225 gives facing 3 and 31, 226-315
                                // gives facing 2 and 30, and 0-45 or 316-360 gives facing 1 and
                                // 29.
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
                            // in the way, the hero is alive and canLunge agrees. lastFrame = -1
                            // lets the lunge's frame effects fire from its first frame.
                            if (units[unit][0] == 0 && (game.heroFacing == 1 && !game.hasWallBetween(units[unit][2], units[unit][3], game.heroEyeX, game.heroEyeY, 4, 1)
                                    && !game.hasWallBetween(units[unit][2], units[unit][3], game.heroEyeX, (game.heroY >> 8) - 10, 4, 1) && !collidesWithObstacle(unit) || game.heroFacing != 1
                                    && !game.hasWallBetween(units[unit][2], units[unit][3], game.heroEyeX, game.heroEyeY, 4, 1)
                                    && !game.hasWallBetween(units[unit][2], units[unit][3], game.heroEyeX, (game.heroY >> 8) - 10, 4, 1) && !collidesWithObstacle(unit)) && game.heroHealth > 0
                                    && canLunge(unit)) {
                                lastFrame[unit] = -1;
                                setState(unit, 10);
                            }
                            break;
                        }
                        // Both boxes are blocked: the saved box is cleared, [26]/[27] point back
                        // to [21]/[22], and after a push-back the unit paths home in state 6.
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
                        // Recovery state. It plays the kind's trail effect in slot 350 + unit on
                        // frame 0, then decides the next state when the animation ends.
                        currentFrame[unit] = ((GameCanvas) game).getFrame(100 + unit);
                        int bumped = 0;
                        int effectAnim;
                        if (units[unit][0] == 0) {
                            effectAnim = 98 + units[unit][16];
                        } else if (units[unit][0] > 0 && units[unit][0] < 8) {
                            effectAnim = 106 + units[unit][16];
                        } else {
                            effectAnim = 102 + units[unit][16];
                        }
                        if (currentFrame[unit] != lastFrame[unit]) {
                            if (currentFrame[unit] == 0) {
                                ((GameCanvas) game).setAnimation(350 + unit, 9216, effectAnim);
                                game.spawnEffect(37, units[unit][2] << 8, units[unit][3] << 8, 350 + unit, unit, effectAnim);
                            }
                            lastFrame[unit] = currentFrame[unit];
                        }
                        if ((units[unit][0] == 8 || units[unit][0] == 9) && currentFrame[unit] != lastFrame[unit]) {
                            if (currentFrame[unit] == 0) {
                                ((GameCanvas) game).setAnimation(400 + unit, 9216, 33 + units[unit][16]);
                                game.spawnEffect(35, units[unit][2] << 8, units[unit][3] << 8, 400 + unit, unit, effectAnim);
                            }
                            lastFrame[unit] = currentFrame[unit];
                        }
                        if (((GameCanvas) game).getFrameTime(100 + unit) >= getRange(unit)) {
                            // With [11] == 7 and alertLevel 0, the unit aims at the hero in state
                            // 28. Otherwise it follows the state 36 route keyed by [12]. At -11
                            // with |[10]| below homeDistY it keeps facing 0. Reaching homeDistY
                            // switches it to -12, faces it 3 and clears [10], for example
                            // homeDistY 50 and [10] 50. At -12 it keeps facing 3. State 36 is
                            // written directly, without setState.
                            if (units[unit][11] == 7) {
                                if (alertLevel == 0) {
                                    units[unit][6] = (short) game.angleBetween((game.heroX >> 8) - 16, game.heroY >> 8, units[unit][2], units[unit][3], 1);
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
                                    units[unit][24] = (short) ((game.heroX >> 8) - units[unit][2] + units[unit][2]);
                                    units[unit][25] = (short) ((game.heroY >> 8) - units[unit][3] + units[unit][3]);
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
                            // Escort-mission units with [11] == 2 go idle while the escort is
                            // active.
                            if (units[unit][11] == 2 && game.escortActive) {
                                setState(unit, 2);
                                break;
                            }
                            long lastDistance = 0L;
                            long dist;
                            if (game.heroFacing == 1) {
                                dist = distance(units[unit][2], units[unit][3], (game.heroX >> 8) - 16, game.heroY >> 8);
                            } else {
                                dist = distance(units[unit][2], units[unit][3], game.heroX >> 8, game.heroY >> 8);
                            }
                            // Same reach test as state 4, without the blocked alternative.
                            if (!blocked && (units[unit][0] != 0 && !game.hasWallBetween(units[unit][2], units[unit][3], game.heroEyeX, (game.heroY >> 8) - 10, 4, 1)
                                    || units[unit][0] == 0 && !game.hasWallBetween(units[unit][2], units[unit][3], game.heroX >> 8, (game.heroY >> 8) - 10, 4, 1))
                                    && !collidesWithObstacle(unit) && dist <= getAnimFrame(unit) && game.heroHealth > 0) {
                                faceTowardTarget(unit);
                                break;
                            }
                            // Kinds other than 8 and 9 resume chasing facing the hero. Kinds 8 and
                            // 9 replan with [10] cleared first.
                            if (units[unit][0] != 8 && units[unit][0] != 9) {
                                setState(unit, 4);
                                int offsetX = (game.heroX >> 8) - units[unit][2];
                                int offsetY = (game.heroY >> 8) - units[unit][3];
                                units[unit][24] = (short) (offsetX + units[unit][2]);
                                units[unit][25] = (short) (offsetY + units[unit][3]);
                                setFacing(unit, game.heroX >> 8, game.heroY >> 8, units[unit][2], units[unit][3], (byte) 1);
                                break;
                            }
                            units[unit][10] = 0;
                            planMovement(unit);
                        }
                        break;
                    }
                case 9:
                    {
                        // Waiting after a bump on the way home. The home target is refreshed from
                        // [21]/[22] every tick, and a hero sighting switches back to chasing.
                        int homeX = units[unit][21] - units[unit][2];
                        int homeY = units[unit][22] - units[unit][3];
                        units[unit][26] = (short) (homeX + units[unit][2]);
                        units[unit][27] = (short) (homeY + units[unit][3]);
                        if (isFacingClear(unit) && !collidesWithObstacle(unit) || !game.hasWallBetween(units[unit][2], units[unit][3], game.heroEyeX, game.heroEyeY, 4, 1)
                                && !game.hasWallBetween(units[unit][2], units[unit][3], game.heroEyeX, (game.heroY >> 8) - 10, 4, 1) && !isFacingClear(unit) && !collidesWithObstacle(unit)
                                && distance(units[unit][2], units[unit][3], game.heroX >> 8, game.heroY >> 8) <= 60L) {
                            int offsetX = (game.heroX >> 8) - units[unit][2];
                            int offsetY = (game.heroY >> 8) - units[unit][3];
                            units[unit][24] = (short) (offsetX + units[unit][2]);
                            units[unit][25] = (short) (offsetY + units[unit][3]);
                            ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 16 + units[unit][16] + getTypeOffset(unit));
                            setState(unit, 4);
                            units[unit][1] = 0;
                            break;
                        }
                        // With the body clear, the unit waits until the box saved in [28]-[31] is
                        // clear too, then returns in state 6. That box moves with the scroll along
                        // the facing axis at the top of this method.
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
                        // Still blocked: the new corners are saved and the unit is pushed back. It
                        // then repaths if isPathBlocked, and otherwise faces home.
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
                        // Lunge. hitHero is called on every tick the hitbox overlaps the hero, not
                        // once per lunge.
                        short[] box = new short[5];
                        ((GameCanvas) game).getHitBox(box, 100 + unit, 0);
                        box[0] += units[unit][2];
                        box[1] += units[unit][3];
                        if (game.heroFacing == 1) {
                            if (box[2] > 0 && box[3] > 0
                                    && GameCanvas.rectsOverlap(box[0], box[1], box[2], box[3], (game.heroX >> 8) - 16, (game.heroY >> 8) - 50, 35, 30)
                                    && game.heroAction != 3 && !game.heroShielded && game.heroAction != 4) {
                                game.hitHero(15, unit);
                            }
                        } else if (box[2] > 0 && box[3] > 0
                                && GameCanvas.rectsOverlap(box[0], box[1], box[2], box[3], (game.heroX >> 8) - 16, (game.heroY >> 8) - 50, 35, 30)
                                && game.heroAction != 3 && game.heroAction != 4 && !game.heroShielded) {
                            game.hitHero(15, unit);
                        }
                        currentFrame[unit] = ((GameCanvas) game).getFrame(100 + unit);
                        if (currentFrame[unit] != lastFrame[unit]) {
                            // Frame 3 plays effect 33 in slot 94, which all units share.
                            if (currentFrame[unit] == 3) {
                                ((GameCanvas) game).setAnimation(94, 9216, 17 + units[unit][16]);
                                game.spawnSimpleEffect(33, units[unit][2] << 8, units[unit][3] << 8, 94, unit);
                            }
                            // While blocked and currentIndex is not resting, firstIndex moves [10]
                            // along angle [6] on each frame change. On its lunge frame
                            // currentIndex is captured (state 31, animation 44) and captureCount
                            // grows.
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
                        // The end of the lunge is timed on the unit itself, or on firstIndex while
                        // blocked; either way the lunger goes to state 11.
                        if (!blocked && ((GameCanvas) game).getFrameTime(100 + unit) >= getRange(unit) || blocked && ((GameCanvas) game).getFrameTime(100 + firstIndex) >= getRange(firstIndex)) {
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
                        int lastAnim = -1;
                        int lastState = -1;
                        int pathBlocked = 0;
                        int bumped = 0;
                        // Wander states 12 to 19 come in pairs. Each tick tests the attack box
                        // corners, the segment between them and isTargetUnder at either corner.
                        if (isBlocked(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit]) || isBlocked(units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit])
                                || lineBlocked(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit], units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit])
                                || isTargetUnder(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit], unit) || isTargetUnder(units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit], unit)) {
                            bumped = 1;
                        }
                        // On a bump the unit steps back one scroll step. Within 640 of the hero it
                        // either attacks through faceTowardTarget, chases with animation 4 +
                        // facing, replans (kinds 1 to 9 here, 1 to 7 in the other wander states)
                        // or walks in state 3. The walk here faces 0 with animation 16. Farther
                        // away it falls through to the wander roll.
                        if (bumped != 0) {
                            units[unit][2] -= ((GameCanvas) game).getScrollX(0);
                            units[unit][3] -= ((GameCanvas) game).getScrollY(0);
                            if (distance(units[unit][2], units[unit][3], game.heroX >> 8, game.heroY >> 8) <= 640L) {
                                if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
                                    if (canAttack(unit) && units[unit][0] == 0) {
                                        faceTowardTarget(unit);
                                        break;
                                    }
                                    int offsetX = (game.heroX >> 8) - units[unit][2];
                                    int offsetY = (game.heroY >> 8) - units[unit][3];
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
                                    faceTowardTarget(unit);
                                    break;
                                }
                                units[unit][16] = 0;
                                units[unit][10] = 0;
                                setState(unit, 3);
                                ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 16 + getTypeOffset(unit));
                                break;
                            }
                        }
                        // Kinds 1 to 7 near an enemy stop wandering and turn toward the player.
                        if (units[unit][0] >= 1 && units[unit][0] <= 7 && isEnemyNearby(unit)) {
                            faceTowardPlayer(unit);
                            break;
                        }
                        // After the cooldown, roll 1 draws a sub-roll. Sub-rolls 1 and 2 pick
                        // state 12 or 13 with animation 15 or 14. Sub-roll 3 tries a dash into
                        // state 20 (animation 27) if the strip is clear; a blocked strip turns the
                        // roll into 2. Roll 2 acts if facing clear and unobstructed, and otherwise
                        // turns toward the player.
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
                                    // The dash strip starts at row 8, column 0 of the kind's
                                    // offset table: offsetsKind0 for kind 0, offsetsKind8 for
                                    // kinds 8 and 9, and offsetsKind1 for kinds 1 to 7. It probes
                                    // toward +x at the body's top and bottom. A blocked probe
                                    // steps the unit back one scroll step.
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
                case 13:
                    {
                        int lastAnim = -1;
                        int lastState = -1;
                        int pathBlocked = 0;
                        int bumped = 0;
                        if (isBlocked(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit]) || isBlocked(units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit])
                                || lineBlocked(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit], units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit])
                                || isTargetUnder(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit], unit) || isTargetUnder(units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit], unit)) {
                            bumped = 1;
                        }
                        // Same as state 12, except that the facing-clear branch never attacks and
                        // only kinds 1 to 7 replan. The fallback walk faces 2 with animation 18.
                        if (bumped != 0) {
                            units[unit][2] -= ((GameCanvas) game).getScrollX(0);
                            units[unit][3] -= ((GameCanvas) game).getScrollY(0);
                            if (distance(units[unit][2], units[unit][3], game.heroX >> 8, game.heroY >> 8) <= 640L) {
                                if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
                                    int offsetX = (game.heroX >> 8) - units[unit][2];
                                    int offsetY = (game.heroY >> 8) - units[unit][3];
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
                                    faceTowardTarget(unit);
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
                case 14:
                    {
                        int pathBlocked = 0;
                        int bumped = 0;
                        int lastAnim = -1;
                        int lastState = -1;
                        // Pair 14/15 uses animations 11 and 10. The dash into state 21 (animation
                        // 25) probes toward -x along the body's top and bottom.
                        if (isBlocked(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit]) || isBlocked(units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit])
                                || lineBlocked(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit], units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit])
                                || isTargetUnder(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit], unit) || isTargetUnder(units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit], unit)) {
                            bumped = 1;
                        }
                        if (bumped != 0) {
                            units[unit][2] -= ((GameCanvas) game).getScrollX(0);
                            units[unit][3] -= ((GameCanvas) game).getScrollY(0);
                            if (distance(units[unit][2], units[unit][3], game.heroX >> 8, game.heroY >> 8) <= 640L) {
                                if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
                                    int offsetX = (game.heroX >> 8) - units[unit][2];
                                    int offsetY = (game.heroY >> 8) - units[unit][3];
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
                                    faceTowardTarget(unit);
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
                                    for (int step = 0; step <= 48; step += game.scanStep >> 1) {
                                        if (isBlocked(units[unit][2] - step, units[unit][3] + bodyTop[unit]) || isBlocked(units[unit][2] - step, units[unit][3] + bodyBottom[unit])
                                                || lineBlocked(units[unit][2] - step, units[unit][3] + bodyTop[unit], units[unit][2] - step, units[unit][3] + bodyBottom[unit])) {
                                            units[unit][2] -= ((GameCanvas) game).getScrollX(0);
                                            units[unit][3] -= ((GameCanvas) game).getScrollY(0);
                                            pathBlocked = 1;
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
                case 15:
                    {
                        // Same as state 14, except that the fallback walk faces 2 with animation
                        // 18.
                        int pathBlocked = 0;
                        int bumped = 0;
                        int lastAnim = -1;
                        int lastState = -1;
                        if (isBlocked(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit]) || isBlocked(units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit])
                                || lineBlocked(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit], units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit])
                                || isTargetUnder(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit], unit) || isTargetUnder(units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit], unit)) {
                            bumped = 1;
                        }
                        if (bumped != 0) {
                            units[unit][2] -= ((GameCanvas) game).getScrollX(0);
                            units[unit][3] -= ((GameCanvas) game).getScrollY(0);
                            if (distance(units[unit][2], units[unit][3], game.heroX >> 8, game.heroY >> 8) <= 640L) {
                                if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
                                    int offsetX = (game.heroX >> 8) - units[unit][2];
                                    int offsetY = (game.heroY >> 8) - units[unit][3];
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
                                    faceTowardTarget(unit);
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
                case 16:
                    {
                        int pathBlocked = 0;
                        int bumped = 0;
                        int lastAnim = -1;
                        int lastState = -1;
                        // Pair 16/17 uses animations 8 and 9. The dash into state 22 (animation
                        // 24) probes toward +y along the body's left and right. Units with [11] ==
                        // 7 skip the bump and enemy checks and patrol instead.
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
                                if (distance(units[unit][2], units[unit][3], game.heroX >> 8, game.heroY >> 8) <= 640L) {
                                    if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
                                        int offsetX = (game.heroX >> 8) - units[unit][2];
                                        int offsetY = (game.heroY >> 8) - units[unit][3];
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
                                        faceTowardTarget(unit);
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
                        // Patrol bound for [11] == 7. Once x reaches templates[units[unit][17]][0]
                        // before the cooldown ends, the unit aims in state 28. It first re-faces
                        // from the angle unless it already faces 0 with a clear view and nothing
                        // in the way. With a template x of 400 this turn comes at x 400, and state
                        // 17 turns back at 240.
                        if (units[unit][11] == 7 && units[unit][2] >= templates[units[unit][17]][0] && ((GameCanvas) game).getFrameTime(100 + unit) < getCooldown(unit)) {
                            if (isFacingClear(unit) && !collidesWithObstacle(unit) && units[unit][16] == 0) {
                                setState(unit, 28);
                                units[unit][24] = (short) ((game.heroX >> 8) - units[unit][2] + units[unit][2]);
                                units[unit][25] = (short) ((game.heroY >> 8) - units[unit][3] + units[unit][3]);
                                units[unit][1] = 0;
                            } else {
                                units[unit][6] = (short) game.angleBetween((game.heroX >> 8) - 16, game.heroY >> 8, units[unit][2], units[unit][3], 1);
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
                                units[unit][24] = (short) ((game.heroX >> 8) - units[unit][2] + units[unit][2]);
                                units[unit][25] = (short) ((game.heroY >> 8) - units[unit][3] + units[unit][3]);
                                units[unit][1] = 0;
                            }
                        }
                        // After the cooldown, [11] == 7 units always aim in state 28 instead of
                        // rolling.
                        if (((GameCanvas) game).getFrameTime(100 + unit) >= getCooldown(unit)) {
                            if (units[unit][11] == 7) {
                                units[unit][6] = (short) game.angleBetween((game.heroX >> 8) - 16, game.heroY >> 8, units[unit][2], units[unit][3], 1);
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
                                units[unit][24] = (short) ((game.heroX >> 8) - units[unit][2] + units[unit][2]);
                                units[unit][25] = (short) ((game.heroY >> 8) - units[unit][3] + units[unit][3]);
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
                case 17:
                    {
                        int lastAnim = -1;
                        int lastState = -1;
                        int pathBlocked = 0;
                        int bumped = 0;
                        // Same bump handling as state 16, with the fallback walk facing 1 and
                        // animation 17.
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
                                if (distance(units[unit][2], units[unit][3], game.heroX >> 8, game.heroY >> 8) <= 640L) {
                                    if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
                                        int offsetX = (game.heroX >> 8) - units[unit][2];
                                        int offsetY = (game.heroY >> 8) - units[unit][3];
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
                                        faceTowardTarget(unit);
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
                        // For [11] == 7, an enemy nearby, or x at or below the template x minus
                        // 160 before the cooldown ends, sends the unit back to state 16 with
                        // animation 44 + type offset. After the cooldown it always goes back,
                        // without rolling.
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
                case 18:
                    {
                        int pathBlocked = 0;
                        int bumped = 0;
                        int lastAnim = -1;
                        int lastState = -1;
                        // Pair 18/19 uses animations 12 and 13. The dash into state 23 (animation
                        // 26) probes toward -y, offset by row 11, column 1 of the kind's table.
                        // The fallback walk faces 3 with animation 19. As in state 12, an attack
                        // is tried before chasing in the facing-clear branch.
                        if (isBlocked(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit]) || isBlocked(units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit])
                                || lineBlocked(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit], units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit])
                                || isTargetUnder(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit], unit) || isTargetUnder(units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit], unit)) {
                            bumped = 1;
                        }
                        if (bumped != 0) {
                            units[unit][2] -= ((GameCanvas) game).getScrollX(0);
                            units[unit][3] -= ((GameCanvas) game).getScrollY(0);
                            if (distance(units[unit][2], units[unit][3], game.heroX >> 8, game.heroY >> 8) <= 640L) {
                                if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
                                    if (canAttack(unit) && units[unit][0] == 0) {
                                        faceTowardTarget(unit);
                                        break;
                                    }
                                    int offsetX = (game.heroX >> 8) - units[unit][2];
                                    int offsetY = (game.heroY >> 8) - units[unit][3];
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
                                    faceTowardTarget(unit);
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
                case 19:
                    {
                        // Same as state 18 without the early attack; the fallback walk faces 1
                        // with animation 17.
                        int lastAnim = -1;
                        int lastState = -1;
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
                            if (distance(units[unit][2], units[unit][3], game.heroX >> 8, game.heroY >> 8) <= 640L) {
                                if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
                                    int offsetX = (game.heroX >> 8) - units[unit][2];
                                    int offsetY = (game.heroY >> 8) - units[unit][3];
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
                                    faceTowardTarget(unit);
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
                case 20:
                    {
                        int anim = -1;
                        int lastState = -1;
                        // This dash state moves toward +x. While the attack box is clear, after
                        // the cooldown roll 1 returns to state 12 or 13 and roll 2 acts or turns.
                        // When the box is blocked, the unit steps back two scroll steps and acts
                        // or turns only if within 640 of the hero.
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
                                    if (distance(units[unit][2], units[unit][3], game.heroX >> 8, game.heroY >> 8) <= 640L && isFacingClear(unit) && !collidesWithObstacle(unit)) {
                                        processAction(unit);
                                        break;
                                    }
                                    faceTowardPlayer(unit);
                                }
                            }
                            break;
                        }
                        units[unit][2] -= 2 * ((GameCanvas) game).getScrollX(0);
                        units[unit][3] -= 2 * ((GameCanvas) game).getScrollY(0);
                        if (distance(units[unit][2], units[unit][3], game.heroX >> 8, game.heroY >> 8) <= 640L) {
                            if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
                                processAction(unit);
                                break;
                            }
                            faceTowardPlayer(unit);
                        }
                        break;
                    }
                case 21:
                    {
                        int anim = -1;
                        int lastState = -1;
                        // Dash states 21 to 23 step back two scroll steps on a bump. Within 640 of
                        // the hero they act or turn and stop for this tick; farther away they fall
                        // through to the cooldown roll. The roll returns them to their pair: 21 to
                        // 14/15, 22 to 16/17, 23 to 18/19.
                        if (isBlocked(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit]) || isBlocked(units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit])
                                || lineBlocked(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit], units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit])) {
                            units[unit][2] -= 2 * ((GameCanvas) game).getScrollX(0);
                            units[unit][3] -= 2 * ((GameCanvas) game).getScrollY(0);
                            if (distance(units[unit][2], units[unit][3], game.heroX >> 8, game.heroY >> 8) <= 640L) {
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
                                if (distance(units[unit][2], units[unit][3], game.heroX >> 8, game.heroY >> 8) <= 640L && isFacingClear(unit) && !collidesWithObstacle(unit)) {
                                    processAction(unit);
                                    break;
                                }
                                faceTowardPlayer(unit);
                            }
                        }
                        break;
                    }
                case 22:
                    {
                        int anim = -1;
                        int lastState = -1;
                        if (isBlocked(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit]) || isBlocked(units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit])
                                || lineBlocked(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit], units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit])) {
                            units[unit][2] -= 2 * ((GameCanvas) game).getScrollX(0);
                            units[unit][3] -= 2 * ((GameCanvas) game).getScrollY(0);
                            if (distance(units[unit][2], units[unit][3], game.heroX >> 8, game.heroY >> 8) <= 640L) {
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
                                if (distance(units[unit][2], units[unit][3], game.heroX >> 8, game.heroY >> 8) <= 640L && isFacingClear(unit) && !collidesWithObstacle(unit)) {
                                    processAction(unit);
                                    break;
                                }
                                faceTowardPlayer(unit);
                            }
                        }
                        break;
                    }
                case 23:
                    {
                        int anim = -1;
                        int lastState = -1;
                        if (isBlocked(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit]) || isBlocked(units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit])
                                || lineBlocked(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit], units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit])) {
                            units[unit][2] -= 2 * ((GameCanvas) game).getScrollX(0);
                            units[unit][3] -= 2 * ((GameCanvas) game).getScrollY(0);
                            if (distance(units[unit][2], units[unit][3], game.heroX >> 8, game.heroY >> 8) <= 640L) {
                                if (isFacingClear(unit)) {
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
                                if (distance(units[unit][2], units[unit][3], game.heroX >> 8, game.heroY >> 8) <= 640L && isFacingClear(unit) && !collidesWithObstacle(unit)) {
                                    processAction(unit);
                                    break;
                                }
                                faceTowardPlayer(unit);
                            }
                        }
                        break;
                    }
                case 24:
                    {
                        int bumped = 0;
                        int x1 = 0;
                        int y1 = 0;
                        int x2 = 0;
                        int y2 = 0;
                        // Front-edge probe relative to the unit for each facing. Facing 0 tests
                        // the segment (0,0)-(37,0), 1 tests (0,0)-(0,-25), 2 tests
                        // (0,-25)-(37,-25) and 3 tests (37,0)-(37,-25). Any other facing leaves
                        // the segment at (0,0).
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
                        if (distance(units[unit][2], units[unit][3], game.heroX >> 8, game.heroY >> 8) <= 640L) {
                            // Kinds 1, 3 and 5 fire projectile 19 on frame 2 from spawnOffsetsA,
                            // and [1] = 1 limits them to one shot per animation. Kinds 2, 4, 6, 7
                            // and 9 fire projectile 21 on the tick frame 1 is first reached, from
                            // spawnOffsetsB. Kinds 0 and 8 fire nothing in this state.
                            if (units[unit][0] != 2 && units[unit][0] != 4 && units[unit][0] != 6 && units[unit][0] != 7 && units[unit][0] != 9) {
                                if ((units[unit][0] == 1 || units[unit][0] == 3 || units[unit][0] == 5) && ((GameCanvas) game).getFrame(100 + unit) == 2
                                        && units[unit][1] == 0) {
                                    game.spawnProjectile(19, units[unit][2] + PieceOffsetTables.spawnOffsetsA[units[unit][16]][0], units[unit][3] + PieceOffsetTables.spawnOffsetsA[units[unit][16]][1], 2, unit);
                                    units[unit][1] = 1;
                                }
                            } else {
                                currentFrame[unit] = ((GameCanvas) game).getFrame(100 + unit);
                                if (currentFrame[unit] != lastFrame[unit]) {
                                    if (currentFrame[unit] == 1 && units[unit][1] == 0) {
                                        game.spawnProjectile(21, units[unit][2] + PieceOffsetTables.spawnOffsetsB[units[unit][16]][0], units[unit][3] + PieceOffsetTables.spawnOffsetsB[units[unit][16]][1], 2, unit);
                                    }
                                    lastFrame[unit] = currentFrame[unit];
                                }
                            }
                            if (((GameCanvas) game).getFrameTime(100 + unit) >= getRange(unit)) {
                                // A blocked front moves the unit 8 pixels back against its facing:
                                // facing 0 does y - 8, 1 does x + 8, 2 does y + 8 and 3 does x -
                                // 8.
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
                        // Beyond 640 from the hero the unit only turns toward the player and
                        // nothing fires.
                        faceTowardPlayer(unit);
                        break;
                    }
                case 26:
                    {
                        int bumped = 0;
                        currentFrame[unit] = ((GameCanvas) game).getFrame(100 + unit);
                        // On the first tick of the firing frame, kinds 1, 3 and 5 (frame 2) play
                        // effect 30 with animation 53 + facing in slot 250 + unit. Kinds 2, 4, 6
                        // and 7 (frame 1) play effect 32 with 61 + facing in slot 300 + unit.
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
                        // This state deals hitHero(10, ...) against the same hero box as the melee
                        // states, on every tick of overlap.
                        if (game.heroFacing == 1) {
                            if (box[2] > 0 && box[3] > 0
                                    && GameCanvas.rectsOverlap(box[0], box[1], box[2], box[3], (game.heroX >> 8) - 16, (game.heroY >> 8) - 50, 35, 30)
                                    && game.heroAction != 3 && game.heroAction != 4 && !game.heroShielded) {
                                game.hitHero(10, unit);
                            }
                        } else if (box[2] > 0 && box[3] > 0
                                && GameCanvas.rectsOverlap(box[0], box[1], box[2], box[3], (game.heroX >> 8) - 16, (game.heroY >> 8) - 50, 35, 30)
                                && game.heroAction != 3 && game.heroAction != 4 && !game.heroShielded) {
                            game.hitHero(10, unit);
                        }
                        if (((GameCanvas) game).getFrameTime(100 + unit) >= getRange(unit)) {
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
                            // Here [10] is cleared after planMovement, while the other call sites
                            // clear it before planning, so any value planning leaves in [10] is
                            // replaced by 0.
                            planMovement(unit);
                            units[unit][10] = 0;
                        }
                        break;
                    }
                case 27:
                    {
                        // A [23] of 99 restarts the state 27 animation (36 + facing) on every tick
                        // it stays 99.
                        if (units[unit][23] != 99) {
                            if (game.missionType == 1) {
                                // In mission 1, a negative [36] loops the state 27 animation.
                                // Otherwise, when the animation ends, [5] at or below 0 puts the
                                // unit to rest in state 0, and any other value turns it toward the
                                // player.
                                if (units[unit][36] < 0 && units[unit][4] != 8 && units[unit][4] != 0 && units[unit][4] != 32) {
                                    if (((GameCanvas) game).getFrameTime(100 + unit) >= getRange(unit)) {
                                        setState(unit, 27);
                                        int frame = 36 + units[unit][16] + getTypeOffset(unit);
                                        ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), frame);
                                    }
                                    break;
                                }
                                if (((GameCanvas) game).getFrameTime(100 + unit) >= getRange(unit)) {
                                    if (units[unit][5] <= 0) {
                                        setState(unit, 0);
                                        break;
                                    }
                                    faceTowardPlayer(unit);
                                }
                                break;
                            }
                            if (((GameCanvas) game).getFrameTime(100 + unit) >= getRange(unit)) {
                                if (units[unit][11] == 7) {
                                    if (alertLevel == 0) {
                                        units[unit][6] = (short) game.angleBetween((game.heroX >> 8) - 16, game.heroY >> 8, units[unit][2], units[unit][3], 1);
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
                                        units[unit][24] = (short) ((game.heroX >> 8) - units[unit][2] + units[unit][2]);
                                        units[unit][25] = (short) ((game.heroY >> 8) - units[unit][3] + units[unit][3]);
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
                    // attacksEnabled; the animation is set either way.
                    if (units[unit][11] == 7) {
                        if (game.attacksEnabled) {
                            setState(unit, 29);
                        }
                        units[unit][1] = 0;
                        ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), idleFrame);
                        break;
                    }
                    // The range test uses the hero's eye x with its foot y. Beyond 640 the unit
                    // stays in 28. Within range it picks one of two attacks: state 29 with
                    // animation 28 + facing, or state 33 with 40 + facing. The state only changes
                    // when attacksEnabled; the animation changes regardless.
                    if (distance(units[unit][2], units[unit][3], game.heroEyeX, game.heroY >> 8) <= 640L) {
                        if (game.randomRange(1, 2) == 1) {
                            if (game.attacksEnabled) {
                                setState(unit, 29);
                            }
                            idleFrame = 28 + units[unit][16] + getTypeOffset(unit);
                            ((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), idleFrame);
                        } else {
                            if (game.attacksEnabled) {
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
                        // hero and the unit's lineClearBias point for its facing, and the shot
                        // starts 25 pixels along it. Projectile 22 leaves on frame 6, or on frame
                        // 3 for [11] == 7, and [1] = 1 blocks a second shot.
                        if (units[unit][1] == 0) {
                            units[unit][6] = (short) game.angleBetween(game.heroX >> 8, game.heroY >> 8, units[unit][2] + PieceOffsetTables.lineClearBias[units[unit][16]][0],
                                    units[unit][3] + PieceOffsetTables.lineClearBias[units[unit][16]][1], 1);
                            int shotX = units[unit][2] + PieceOffsetTables.lineClearBias[units[unit][16]][0] + game.cosOffset(25, units[unit][6]);
                            int shotY = units[unit][3] + PieceOffsetTables.lineClearBias[units[unit][16]][1] + game.sinOffset(25, units[unit][6]);
                            if (units[unit][11] != 7 && ((GameCanvas) game).getFrame(100 + unit) == 6
                                    || units[unit][11] == 7 && ((GameCanvas) game).getFrame(100 + unit) == 3) {
                                game.log("THROW aaa");
                                game.spawnProjectile(22, shotX, shotY, 2, unit);
                                units[unit][1] = 1;
                            }
                        }
                        int x1 = 0;
                        int y1 = 0;
                        int x2 = 0;
                        int y2 = 0;
                        // The front probe here is shorter than in states 24 and 26: 35 wide and 20
                        // high.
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
                        if (((GameCanvas) game).getFrameTime(100 + unit) >= getRange(unit)) {
                            // After the throw, [11] == 7 units re-aim in state 28 while facing
                            // clear, and otherwise idle in state 2 facing 0.
                            if (units[unit][11] == 7) {
                                if (isFacingClear(unit)) {
                                    units[unit][6] = (short) game.angleBetween((game.heroX >> 8) - 16, game.heroY >> 8, units[unit][2], units[unit][3], 1);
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
                                    units[unit][24] = (short) ((game.heroX >> 8) - units[unit][2] + units[unit][2]);
                                    units[unit][25] = (short) ((game.heroY >> 8) - units[unit][3] + units[unit][3]);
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
                case 30:
                    // Item units[unit][1] is kept in fixed point, hence the scroll << 8.
                    game.items[units[unit][1]][2] += ((GameCanvas) game).getScrollX(0) << 8;
                    game.items[units[unit][1]][3] += ((GameCanvas) game).getScrollY(0) << 8;
                    // In this state lastFrame is a 0 to 15 tick counter. [5] drops on the even
                    // values, one step per two ticks, so a [5] of 8 takes 16 ticks to reach 0.
                    if (lastFrame[unit] % 2 == 0 && units[unit][5] > 0) {
                        units[unit][5]--;
                    }
                    lastFrame[unit]++;
                    if (lastFrame[unit] > 15) {
                        lastFrame[unit] = 0;
                    }
                    // When [5] is spent at the end of an animation cycle, the unit rests in state
                    // 0 with animation 20 + facing, itemState resets to 0 and [1] is cleared.
                    if (((GameCanvas) game).getFrameTime(100 + unit) >= getRange(unit)) {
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
                    // animation 30; the state is written directly and only when attacksEnabled. At
                    // 3 captures currentIndex rests in state 0 with animation 45 and itemState
                    // resets.
                    if (((GameCanvas) game).getFrameTime(100 + currentIndex) >= getRange(currentIndex)) {
                        if (captureCount < 3) {
                            setState(currentIndex, 2);
                            ((GameCanvas) game).setAnimation(100 + currentIndex, getSpriteId(currentIndex), 0 + getTypeOffset(unit));
                            if (game.attacksEnabled) {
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
                    // While blocked, once currentIndex's counter passes 20, firstIndex starts
                    // walking in state 3 facing 0 with animation 16, unless it is already in state
                    // 2 or 3.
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
                        if (units[unit][1] == 0) {
                            units[unit][6] = (short) game.angleBetween(game.heroX >> 8, game.heroY >> 8, units[unit][2] + PieceOffsetTables.lineClearBias[units[unit][16]][0],
                                    units[unit][3] + PieceOffsetTables.lineClearBias[units[unit][16]][1], 1);
                            int shotX = units[unit][2] + PieceOffsetTables.lineClearBias[units[unit][16]][0] + game.cosOffset(25, units[unit][6]);
                            int shotY = units[unit][3] + PieceOffsetTables.lineClearBias[units[unit][16]][1] + game.sinOffset(25, units[unit][6]);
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
                        if (((GameCanvas) game).getFrameTime(100 + unit) >= getRange(unit)) {
                            if (units[unit][11] == 7) {
                                if (isFacingClear(unit)) {
                                    units[unit][6] = (short) game.angleBetween((game.heroX >> 8) - 16, game.heroY >> 8, units[unit][2], units[unit][3], 1);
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
                                    units[unit][24] = (short) ((game.heroX >> 8) - units[unit][2] + units[unit][2]);
                                    units[unit][25] = (short) ((game.heroY >> 8) - units[unit][3] + units[unit][3]);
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
                    // findUnitIndex(27) is set to state 32, which stops it being drawn.
                    units[unit][10] += dy;
                    if (units[unit][10] >= 192) {
                        setState(findUnitIndex(27), 32);
                    }
                    break;
                case 37:
                    if (((GameCanvas) game).getFrameTime(100 + unit) >= getRange(unit) && units[unit][11] == 7) {
                        if (alertLevel == 0) {
                            units[unit][6] = (short) game.angleBetween((game.heroX >> 8) - 16, game.heroY >> 8, units[unit][2], units[unit][3], 1);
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
                            units[unit][24] = (short) ((game.heroX >> 8) - units[unit][2] + units[unit][2]);
                            units[unit][25] = (short) ((game.heroY >> 8) - units[unit][3] + units[unit][3]);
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
            // Final collision pass: if this tick left the body box (states 4, 6, 7, 9) or the
            // attack box (states 12 to 23, split over the next two tests) in a wall, one scroll
            // step is taken back. The test uses the state after the switch, so a unit that just
            // changed state is judged by its new state.
            if ((units[unit][4] == 4 || units[unit][4] == 7 || units[unit][4] == 6 || units[unit][4] == 9) && (isBlocked(units[unit][2] + bodyLeft[unit],
                    units[unit][3] + bodyTop[unit]) || isBlocked(units[unit][2] + bodyRight[unit], units[unit][3] + bodyBottom[unit])
                    || lineBlocked(units[unit][2] + bodyLeft[unit], units[unit][3] + bodyTop[unit], units[unit][2] + bodyRight[unit], units[unit][3] + bodyBottom[unit]))) {
                units[unit][2] -= ((GameCanvas) game).getScrollX(0);
                units[unit][3] -= ((GameCanvas) game).getScrollY(0);
            }
            if ((units[unit][4] == 20 || units[unit][4] == 21 || units[unit][4] == 22 || units[unit][4] == 23) && (isBlocked(units[unit][2] + attackLeft[unit],
                    units[unit][3] + attackTop[unit]) || isBlocked(units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit])
                    || lineBlocked(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit], units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit]))) {
                units[unit][2] -= ((GameCanvas) game).getScrollX(0);
                units[unit][3] -= ((GameCanvas) game).getScrollY(0);
            }
            if (units[unit][4] >= 12 && units[unit][4] <= 19 && (isBlocked(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit])
                    || isBlocked(units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit])
                    || lineBlocked(units[unit][2] + attackLeft[unit], units[unit][3] + attackTop[unit], units[unit][2] + attackRight[unit], units[unit][3] + attackBottom[unit]))) {
                units[unit][2] -= ((GameCanvas) game).getScrollX(0);
                units[unit][3] -= ((GameCanvas) game).getScrollY(0);
            }
            // A unit in state 32 is never drawn.
            if (units[unit][4] == 32) {
                return;
            }
            // Sprite groups are 4 for kinds 0 and 9, 5 for kinds 1 to 7 and 6 for kind 8, both
            // here through drawResting and below through drawUnit.
            if (units[unit][4] == 0) {
                if (blocked) {
                    // The rest counter stops at 31. That cap is what lets the test in state 0 for
                    // currentIndex's [1] == 30 hold on exactly one tick.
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
                        && distance(units[unit][2], units[unit][3], game.heroX >> 8, game.heroY >> 8) >= 340L) {
                    // blink for a while before disappearing
                    units[unit][1]++;
                    // Only even counts draw, so with [1] starting at 0 the unit shows on counts 2,
                    // 4, ..., 20: ten visible ticks out of twenty. On count 21 it switches to
                    // state 32 and is no longer drawn. Blinking only starts once [7], [8] and [9]
                    // are all -1 and the hero is at least 340 away; otherwise the branches below
                    // draw it at rest.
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
}
