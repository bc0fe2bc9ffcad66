/**
 * Units are rows of units. Column 0 is the type, 2 and 3 the x and y position, 16 the direction 0
 * to 3, and 24 and 25 the x and y waypoints, with -1 for none. The parallel arrays below are
 * indexed by the same unit index.
 */
public class UnitManager implements Mobile, ShapeDataTables, PieceOffsetTables, Tickable {

    public GameState game;
    /**
     * hitX1 to hitY4 hold each unit's two probe segments for its current direction, filled by
     * loadOffsets.
     */
    public int[] hitX1;
    public int[] hitX2;
    public int[] hitX3;
    public int[] hitX4;
    public int[] hitY1;
    public int[] hitY2;
    public int[] hitY3;
    public int[] hitY4;
    public int[] lastFrame;
    public int firstIndex;
    public int currentIndex;
    public boolean blocked;
    public short[][] units;
    /**
     * idleFrame stays -1 until a type 8 or 9 unit settles in updateAnimation.
     */
    public int idleFrame = -1;

    public void updateAnimation(int unitIndex) {
        // The probes below read this unit's hitX1 to hitY4, so the offsets must be loaded first.
        loadOffsets(unitIndex);
        int animPhase = -1;
        int hitFound = 1;

        // A unit's animation channel is 100 plus its index. A direction outside 0 to 3 matches no
        // branch, so nothing happens after loadOffsets.
        if (units[unitIndex][16] == 3) {
            int boundaryHit = 0;
            // hitFound starts at 1, so the first probe always runs. It becomes 2 only when that
            // probe finds a block, and only then does the second probe run.
            if (hitFound == 1) {
                // probeStep must be positive or this loop never ends. The first segment, from
                // (hitX1, hitY1) to (hitX2, hitY2), is slid along +y from 0 to 32 inclusive. With
                // probeStep 8 it is tested at 0, 8, 16, 24 and 32; with probeStep 5 the last test
                // is at 30.
                for (int j = 0; j <= 32; j += game.probeStep) {
                    if (isBlocked(units[unitIndex][2] + hitX1[unitIndex], units[unitIndex][3] + hitY1[unitIndex] + j) || isBlocked(units[unitIndex][2] + hitX2[unitIndex], units[unitIndex][3] + hitY2[unitIndex] + j) || lineBlocked(units[unitIndex][2] + hitX1[unitIndex], units[unitIndex][3] + hitY1[unitIndex] + j, units[unitIndex][2] + hitX2[unitIndex], units[unitIndex][3] + hitY2[unitIndex] + j)) {
                        boundaryHit = 1;
                        break;
                    }
                }
                if (boundaryHit != 0) {
                    hitFound = 2;
                    boundaryHit = 0;
                } else {
                    // With the first segment clear the unit takes state 12 and frame 15 plus the
                    // type offset. hitFound stays 1, so the second probe is skipped and the method
                    // ends.
                    setState(unitIndex, 12);
                    int walkFrame = 15 + getTypeOffset(unitIndex);
                    ((GameCanvas) game).setAnimation(100 + unitIndex, getSpriteId(unitIndex), walkFrame);
                }
            }
            if (hitFound == 2) {
                // The second segment is slid the opposite way, along -y, over the same 0 to 32
                // range.
                for (int j = 0; j <= 32; j += game.probeStep) {
                    if (isBlocked(units[unitIndex][2] + hitX3[unitIndex], units[unitIndex][3] + hitY3[unitIndex] - j) || isBlocked(units[unitIndex][2] + hitX4[unitIndex], units[unitIndex][3] + hitY4[unitIndex] - j) || lineBlocked(units[unitIndex][2] + hitX3[unitIndex], units[unitIndex][3] + hitY3[unitIndex] - j, units[unitIndex][2] + hitX4[unitIndex], units[unitIndex][3] + hitY4[unitIndex] - j)) {
                        boundaryHit = 1;
                        break;
                    }
                }
                if (boundaryHit != 0) {
                    animPhase = 0;
                    // Both segments blocked. A unit that faces clear and does not collide either
                    // settles (types 8 and 9) or is handed to commandUnit. Any other unit gets
                    // state 4 with frame 16 plus direction plus type offset.
                    if (isFacingClear(unitIndex) && !collidesWithObstacle(unitIndex)) {
                        if (units[unitIndex][0] == 8 || units[unitIndex][0] == 9) {
                            // The state moves to 29 only when specialStateEnabled, but idleFrame
                            // and the animation are set either way. For example, direction 3 with
                            // a type offset of 2 gives frame 33.
                            if (game.specialStateEnabled) {
                                setState(unitIndex, 29);
                            }
                            // idleFrame is one field shared by all units, so it holds the frame of
                            // whichever type 8 or 9 unit got here last.
                            idleFrame = 28 + units[unitIndex][16] + getTypeOffset(unitIndex);
                            ((GameCanvas) game).setAnimation(100 + unitIndex, getSpriteId(unitIndex), idleFrame);
                            return;
                        } else {
                            commandUnit(unitIndex);
                            return;
                        }
                    } else {
                        setState(unitIndex, 4);
                        ((GameCanvas) game).setAnimation(100 + unitIndex, getSpriteId(unitIndex), 16 + units[unitIndex][16] + getTypeOffset(unitIndex));
                        return;
                    }
                } else {
                    // Second segment clear: state 13, frame 14 plus the type offset.
                    setState(unitIndex, 13);
                    int walkFrame = 14 + getTypeOffset(unitIndex);
                    ((GameCanvas) game).setAnimation(100 + unitIndex, getSpriteId(unitIndex), walkFrame);
                    return;
                }
            }
        } else if (units[unitIndex][16] == 1) {
            int boundaryHit = 0;
            // Direction 1 probes along y like direction 3. A clear first segment gives state 14
            // and frame 11; a clear second segment gives state 15 and frame 10.
            if (hitFound == 1) {
                for (int j = 0; j <= 32; j += game.probeStep) {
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
                for (int j = 0; j <= 32; j += game.probeStep) {
                    if (isBlocked(units[unitIndex][2] + hitX3[unitIndex], units[unitIndex][3] + hitY3[unitIndex] - j) || isBlocked(units[unitIndex][2] + hitX4[unitIndex], units[unitIndex][3] + hitY4[unitIndex] - j) || lineBlocked(units[unitIndex][2] + hitX3[unitIndex], units[unitIndex][3] - j, units[unitIndex][2] + hitX4[unitIndex], units[unitIndex][3] - j)) {
                        boundaryHit = 1;
                        break;
                    }
                }
                if (boundaryHit != 0) {
                    animPhase = 0;
                    if (isFacingClear(unitIndex) && !collidesWithObstacle(unitIndex)) {
                        if (units[unitIndex][0] == 8 || units[unitIndex][0] == 9) {
                            if (game.specialStateEnabled) {
                                setState(unitIndex, 29);
                            }
                            idleFrame = 28 + units[unitIndex][16] + getTypeOffset(unitIndex);
                            ((GameCanvas) game).setAnimation(100 + unitIndex, getSpriteId(unitIndex), idleFrame);
                            return;
                        } else {
                            commandUnit(unitIndex);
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
            // Direction 0 slides the segments along x instead: the first along +x, the second
            // along -x. A clear first segment gives state 16 and frame 8; a clear second segment
            // gives state 17 and frame 9.
            if (hitFound == 1) {
                for (int j = 0; j <= 32; j += game.probeStep) {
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
                for (int j = 0; j <= 32; j += game.probeStep) {
                    if (isBlocked(units[unitIndex][2] + hitX3[unitIndex] - j, units[unitIndex][3] + hitY3[unitIndex]) || isBlocked(units[unitIndex][2] + hitX4[unitIndex] - j, units[unitIndex][3] + hitY4[unitIndex]) || lineBlocked(units[unitIndex][2] + hitX3[unitIndex] - j, units[unitIndex][3] + hitY3[unitIndex], units[unitIndex][2] + hitX4[unitIndex] - j, units[unitIndex][3] + hitY4[unitIndex])) {
                        boundaryHit = 1;
                        break;
                    }
                }
                if (boundaryHit != 0) {
                    animPhase = 0;
                    if (isFacingClear(unitIndex) && !collidesWithObstacle(unitIndex)) {
                        if (units[unitIndex][0] == 8 || units[unitIndex][0] == 9) {
                            if (game.specialStateEnabled) {
                                setState(unitIndex, 29);
                            }
                            idleFrame = 28 + units[unitIndex][16] + getTypeOffset(unitIndex);
                            ((GameCanvas) game).setAnimation(100 + unitIndex, getSpriteId(unitIndex), idleFrame);
                            return;
                        } else {
                            commandUnit(unitIndex);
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
            // Direction 2 probes like direction 0, along +x and then -x. A clear first segment
            // gives state 18 and frame 12; a clear second segment gives state 19 and frame 13.
            if (hitFound == 1) {
                for (int j = 0; j <= 32; j += game.probeStep) {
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
                for (int j = 0; j <= 32; j += game.probeStep) {
                    if (isBlocked(units[unitIndex][2] + hitX3[unitIndex] - j, units[unitIndex][3] + hitY3[unitIndex]) || isBlocked(units[unitIndex][2] + hitX4[unitIndex] - j, units[unitIndex][3] + hitY4[unitIndex]) || lineBlocked(units[unitIndex][2] + hitX3[unitIndex] - j, units[unitIndex][3] + hitY3[unitIndex], units[unitIndex][2] + hitX4[unitIndex] - j, units[unitIndex][3] + hitY4[unitIndex])) {
                        boundaryHit = 1;
                        break;
                    }
                }
                if (boundaryHit != 0) {
                    animPhase = 0;
                    if (isFacingClear(unitIndex) && !collidesWithObstacle(unitIndex)) {
                        if (units[unitIndex][0] == 8 || units[unitIndex][0] == 9) {
                            if (game.specialStateEnabled) {
                                setState(unitIndex, 29);
                            }
                            idleFrame = 28 + units[unitIndex][16] + getTypeOffset(unitIndex);
                            ((GameCanvas) game).setAnimation(100 + unitIndex, getSpriteId(unitIndex), idleFrame);
                            return;
                        } else {
                            commandUnit(unitIndex);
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
        // Each direction picks a pair of table rows: 3 uses rows 0 and 1, 1 uses 2 and 3, 0 uses 4
        // and 5, and 2 uses 6 and 7. The row gives the first segment and row + 1 the second.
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
        // Type 0 reads the primary table, types 1 to 7 the enemy table, and 8 and 9 the special
        // table. Any other type keeps whatever offsets were stored before. For types 0 to 9, a
        // direction outside 0 to 3 leaves row at -1, and the table read throws
        // ArrayIndexOutOfBoundsException.
        if (units[i][0] == 0) {
            hitX1[i] = PieceOffsetTables.PRIMARY_HIT_OFFSETS[row][0];
            hitY1[i] = PieceOffsetTables.PRIMARY_HIT_OFFSETS[row][1];
            hitX2[i] = PieceOffsetTables.PRIMARY_HIT_OFFSETS[row][2];
            hitY2[i] = PieceOffsetTables.PRIMARY_HIT_OFFSETS[row][3];
            hitX3[i] = PieceOffsetTables.PRIMARY_HIT_OFFSETS[row + 1][0];
            hitY3[i] = PieceOffsetTables.PRIMARY_HIT_OFFSETS[row + 1][1];
            hitX4[i] = PieceOffsetTables.PRIMARY_HIT_OFFSETS[row + 1][2];
            hitY4[i] = PieceOffsetTables.PRIMARY_HIT_OFFSETS[row + 1][3];
        } else if (units[i][0] != 8 && units[i][0] != 9) {
            if (units[i][0] >= 1 && units[i][0] <= 7) {
                hitX1[i] = PieceOffsetTables.ENEMY_HIT_OFFSETS[row][0];
                hitY1[i] = PieceOffsetTables.ENEMY_HIT_OFFSETS[row][1];
                hitX2[i] = PieceOffsetTables.ENEMY_HIT_OFFSETS[row][2];
                hitY2[i] = PieceOffsetTables.ENEMY_HIT_OFFSETS[row][3];
                hitX3[i] = PieceOffsetTables.ENEMY_HIT_OFFSETS[row + 1][0];
                hitY3[i] = PieceOffsetTables.ENEMY_HIT_OFFSETS[row + 1][1];
                hitX4[i] = PieceOffsetTables.ENEMY_HIT_OFFSETS[row + 1][2];
                hitY4[i] = PieceOffsetTables.ENEMY_HIT_OFFSETS[row + 1][3];
            }
        } else {
            hitX1[i] = PieceOffsetTables.SPECIAL_HIT_OFFSETS[row][0];
            hitY1[i] = PieceOffsetTables.SPECIAL_HIT_OFFSETS[row][1];
            hitX2[i] = PieceOffsetTables.SPECIAL_HIT_OFFSETS[row][2];
            hitY2[i] = PieceOffsetTables.SPECIAL_HIT_OFFSETS[row][3];
            hitX3[i] = PieceOffsetTables.SPECIAL_HIT_OFFSETS[row + 1][0];
            hitY3[i] = PieceOffsetTables.SPECIAL_HIT_OFFSETS[row + 1][1];
            hitX4[i] = PieceOffsetTables.SPECIAL_HIT_OFFSETS[row + 1][2];
            hitY4[i] = PieceOffsetTables.SPECIAL_HIT_OFFSETS[row + 1][3];
        }
    }

    /**
     * Range depends on type, units[4] and direction. Types outside 0 to 9, and directions outside
     * 0 to 3, get 0. Two if-chains run one after the other. No units[4] value matches both, and
     * the second chain's final else assigns nothing, so a value set by the first chain survives.
     * For example, with units[4] 26, type 0 gets 500 facing 2 and 600 facing 0, while types 1, 3
     * and 5 get 0.
     */
    public int getRange(int unitIndex) {
        int attackRange = 0;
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
                if (units[unitIndex][4] == 37) {
                    switch (units[unitIndex][16]) {
                        case 0:
                            attackRange = 0;
                            break;
                        case 1:
                            attackRange = 0;
                            break;
                        case 2:
                            attackRange = 0;
                            break;
                        case 3:
                            attackRange = 0;
                            break;
                    }
                } else if (units[unitIndex][4] == 33) {
                    switch (units[unitIndex][16]) {
                        case 0:
                            attackRange = 240;
                            break;
                        case 1:
                            attackRange = 240;
                            break;
                        case 2:
                            attackRange = 240;
                            break;
                        case 3:
                            attackRange = 240;
                            break;
                    }
                } else if (units[unitIndex][4] == 5) {
                    switch (units[unitIndex][16]) {
                        case 0:
                            if (units[unitIndex][0] == 0) {
                                attackRange = 1300;
                            } else {
                                attackRange = 1300;
                            }
                            break;
                        case 1:
                            if (units[unitIndex][0] >= 0 && units[unitIndex][0] <= 7) {
                                attackRange = 1300;
                            } else {
                                attackRange = 1300;
                            }
                            break;
                        case 2:
                            if (units[unitIndex][0] == 0) {
                                attackRange = 1300;
                            } else {
                                attackRange = 1300;
                            }
                            break;
                        case 3:
                            if (units[unitIndex][0] >= 0 && units[unitIndex][0] <= 7) {
                                attackRange = 1300;
                            } else {
                                attackRange = 1300;
                            }
                            break;
                    }
                } else if (units[unitIndex][4] == 26) {
                    switch (units[unitIndex][16]) {
                        case 0:
                            if (units[unitIndex][0] == 1 || units[unitIndex][0] == 3 || units[unitIndex][0] == 5) {
                                attackRange = 0;
                            } else {
                                attackRange = 600;
                            }
                            break;
                        case 1:
                            if (units[unitIndex][0] == 1 || units[unitIndex][0] == 3 || units[unitIndex][0] == 5) {
                                attackRange = 0;
                            } else {
                                attackRange = 600;
                            }
                            break;
                        case 2:
                            if (units[unitIndex][0] == 1 || units[unitIndex][0] == 3 || units[unitIndex][0] == 5) {
                                attackRange = 0;
                            } else {
                                attackRange = 500;
                            }
                            break;
                        case 3:
                            if (units[unitIndex][0] == 1 || units[unitIndex][0] == 3 || units[unitIndex][0] == 5) {
                                attackRange = 0;
                            } else {
                                attackRange = 600;
                            }
                            break;
                    }
                }
                if (units[unitIndex][4] == 31) {
                    switch (units[unitIndex][16]) {
                        case 0:
                            attackRange = 0;
                            break;
                        case 1:
                            break;
                        case 2:
                            break;
                        case 3:
                            break;
                    }
                } else if (units[unitIndex][4] == 24) {
                    // With units[4] 24, types 2 and 7 get 240, or 440 when facing 3. Types 1, 3,
                    // 4, 5 and 6 get 0, and types 0, 8 and 9 stay at 0 because no case assigns for
                    // them.
                    if (units[unitIndex][0] == 1 || units[unitIndex][0] == 3 || units[unitIndex][0] == 5) {
                        switch (units[unitIndex][16]) {
                            case 0:
                                attackRange = 0;
                                break;
                            case 1:
                                attackRange = 0;
                                break;
                            case 2:
                                attackRange = 0;
                                break;
                            case 3:
                                attackRange = 0;
                                break;
                        }
                    } else if (units[unitIndex][0] == 2 || units[unitIndex][0] == 4 || units[unitIndex][0] == 6 || units[unitIndex][0] == 7) {
                        switch (units[unitIndex][16]) {
                            case 0:
                                if (units[unitIndex][0] == 2) {
                                    attackRange = 240;
                                } else if (units[unitIndex][0] == 4) {
                                    attackRange = 0;
                                } else if (units[unitIndex][0] == 6) {
                                    attackRange = 0;
                                } else if (units[unitIndex][0] == 7) {
                                    attackRange = 240;
                                }
                                break;
                            case 1:
                                if (units[unitIndex][0] == 2) {
                                    attackRange = 240;
                                } else if (units[unitIndex][0] == 4) {
                                    attackRange = 0;
                                } else if (units[unitIndex][0] == 6) {
                                    attackRange = 0;
                                } else if (units[unitIndex][0] == 7) {
                                    attackRange = 240;
                                }
                                break;
                            case 2:
                                if (units[unitIndex][0] == 2) {
                                    attackRange = 240;
                                } else if (units[unitIndex][0] == 4) {
                                    attackRange = 0;
                                } else if (units[unitIndex][0] == 6) {
                                    attackRange = 0;
                                } else if (units[unitIndex][0] == 7) {
                                    attackRange = 240;
                                }
                                break;
                            case 3:
                                if (units[unitIndex][0] == 2) {
                                    attackRange = 440;
                                } else if (units[unitIndex][0] == 4) {
                                    attackRange = 0;
                                } else if (units[unitIndex][0] == 6) {
                                    attackRange = 0;
                                } else if (units[unitIndex][0] == 7) {
                                    attackRange = 440;
                                }
                                break;
                        }
                    }
                } else if (units[unitIndex][4] == 30 || units[unitIndex][4] == 27) {
                    switch (units[unitIndex][16]) {
                        case 0:
                            attackRange = 0;
                            break;
                        case 1:
                            attackRange = 0;
                            break;
                        case 2:
                            attackRange = 0;
                            break;
                        case 3:
                            attackRange = 0;
                            break;
                    }
                } else if (units[unitIndex][4] == 8) {
                    // Types 0, 8 and 9 get 500; types 1 to 7 get 0.
                    switch (units[unitIndex][16]) {
                        case 0:
                            if (units[unitIndex][0] == 0) {
                                attackRange = 500;
                            } else if (units[unitIndex][0] >= 1 && units[unitIndex][0] <= 7) {
                                attackRange = 0;
                            } else {
                                attackRange = 500;
                            }
                            break;
                        case 1:
                            if (units[unitIndex][0] == 0) {
                                attackRange = 500;
                            } else if (units[unitIndex][0] >= 1 && units[unitIndex][0] <= 7) {
                                attackRange = 0;
                            } else {
                                attackRange = 500;
                            }
                            break;
                        case 2:
                            if (units[unitIndex][0] == 0) {
                                attackRange = 500;
                            } else if (units[unitIndex][0] >= 1 && units[unitIndex][0] <= 7) {
                                attackRange = 0;
                            } else {
                                attackRange = 500;
                            }
                            break;
                        case 3:
                            if (units[unitIndex][0] == 0) {
                                attackRange = 500;
                            } else if (units[unitIndex][0] >= 1 && units[unitIndex][0] <= 7) {
                                attackRange = 0;
                            } else {
                                attackRange = 500;
                            }
                            break;
                    }
                } else if (units[unitIndex][4] == 29) {
                    // When units[11] is 7 the range stays 0; otherwise it is 1300 in every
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
                                attackRange = 1300;
                                break;
                            case 1:
                                attackRange = 1300;
                                break;
                            case 2:
                                attackRange = 1300;
                                break;
                            case 3:
                                attackRange = 1300;
                                break;
                        }
                    }
                } else if (units[unitIndex][4] == 0) {
                    switch (units[unitIndex][16]) {
                        case 0:
                            attackRange = 800;
                            break;
                        case 1:
                            attackRange = 800;
                            break;
                        case 2:
                            attackRange = 800;
                            break;
                        case 3:
                            attackRange = 800;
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
                return attackRange;
            default:
                return attackRange;
        }
    }

    /**
     * Returns 3 for directions 0 to 3 and 0 for any other.
     */
    public int getStepSize(int unitIndex) {
        int stepAmount = 0;

        switch (units[unitIndex][16]) {
            case 0:
                stepAmount = 3;
                break;
            case 1:
                stepAmount = 3;
                break;
            case 2:
                stepAmount = 3;
                break;
            case 3:
                stepAmount = 3;
                break;
        }
        return stepAmount;
    }

    /**
     * Returns 2 for directions 0 to 3 and 0 for any other.
     */
    public int getTurnStep(int i) {
        int turnStep = 0;
        switch (units[i][16]) {
            case 0:
                turnStep = 2;
                break;
            case 1:
                turnStep = 2;
                break;
            case 2:
                turnStep = 2;
                break;
            case 3:
                turnStep = 2;
                break;
        }
        return turnStep;
    }

    public void updateUnit(int i) {
        // Both alternatives need a clear path, no collision and a successful engage. In the
        // unblocked case unit i must be type 0 and have a clear path to (focusX, focusY) and to
        // (focusX, (playerY >> 8) - 10). Because && short-circuits, tryEngage(i) runs only after
        // those tests pass. It also runs before the player-state test, so it is still called when
        // the player state is 11 or 12. In the blocked case the unit at firstIndex is tested
        // against the one at currentIndex, while the collision test still uses i.
        if (!blocked && (units[i][0] == 0 && ((game.controlMode == 1 && !game.isPathBlocked(units[i][2], units[i][3], game.focusX, game.focusY, 4, 1) && !game.isPathBlocked(units[i][2], units[i][3], game.focusX, (game.playerY >> 8) - 10, 4, 1) && !collidesWithObstacle(i)) || (game.controlMode != 1 && !game.isPathBlocked(units[i][2], units[i][3], game.focusX, game.focusY, 4, 1) && !game.isPathBlocked(units[i][2], units[i][3], game.focusX, (game.playerY >> 8) - 10, 4, 1) && !collidesWithObstacle(i))) && tryEngage(i) && game.playerState != 11 && game.playerState != 12) || (blocked && units[firstIndex][0] == 0 && !game.isPathBlocked(units[firstIndex][2], units[firstIndex][3], units[currentIndex][2], units[currentIndex][3], 4, 1) && !collidesWithObstacle(i) && tryEngage(firstIndex))) {
            if (!blocked) {
                // lastFrame[i] is reset to -1 only on this unblocked path.
                lastFrame[i] = -1;
                setState(i, 10);
            } else {
                // In the blocked case the state change lands on firstIndex, not on i, and
                // lastFrame[i] is left as it was.
                setState(firstIndex, 10);
            }
        } else {
            if (units[i][0] >= 1) {
                // Player coordinates are shifted right by 8 to compare with unit positions, so
                // playerX 25600 counts as x 100. A unit within 35 turns toward the player only
                // while the player's health is above 0.
                if (distance(units[i][2], units[i][3], game.playerX >> 8, game.playerY >> 8) <= 35L && game.playerHealth > 0) {
                    faceTowardTarget(i);
                }
                // Only units within 640 act, and only when they face clear, do not collide and are
                // in view. faceTowardTarget runs before this test, so any turn it makes is seen
                // here.
                if (distance(units[i][2], units[i][3], game.playerX >> 8, game.playerY >> 8) <= 640L && isFacingClear(i) && !collidesWithObstacle(i) && isInView(i)) {
                    processAction(i);
                }
            }
            // When units[i][11] is 1, the waypoint turning below is skipped.
            if (units[i][11] != 1) {
                if (units[i][16] == 0) { // Up
                    // units[i][25] holds a y waypoint, with -1 meaning none. Once a unit moving in
                    // direction 0 reaches it, the waypoint is cleared and the unit turns toward
                    // the player's x: 3 when the player's x is smaller, 1 when it is larger. With
                    // equal x the direction is kept and no animation is set. The frame is 16 plus
                    // the new direction plus the type offset, e.g. 19 for direction 3 with offset
                    // 0.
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
                    // The same rule applies for direction 2, which reaches the y waypoint from the
                    // other side.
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
                    // units[i][24] is the x waypoint and is handled the same way. Here the turn is
                    // toward the player's y: 2 when the player's y is larger, 0 when it is
                    // smaller, and no change when they are equal.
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
}
