// Manages game units: targeting, movement AI and animation
public class UnitManager implements Mobile, ShapeDataTables, PieceOffsetTables, Tickable {
    public GameState game;
    /**
     * When true, canAttack always returns false.
     */
    public boolean blocked;
    /**
     * Edge offsets are indexed by unit. The X pair bounds the probes for movement along y, and the
     * Y pair bounds them for movement along x.
     */
    public int[] altOffsetX1;
    public int[] altOffsetY1;
    public int[] altOffsetX2;
    public int[] altOffsetY2;
    /**
     * Stays -1 until planMovement picks a pose. After that it holds the last pose frame chosen for
     * any unit.
     */
    public int idleFrame = -1;
    /**
     * One row per unit, read here as: 0 selects behaviour (0, 1 to 7, 8 or 9), 1 is cleared by the
     * AI, 2 and 3 are position in the same units as playerX >> 8, 4 is type, 6 is the angle from
     * angleBetween, 11 is read only for types 16 and 17, 16 is facing from 0 to 3, and 24 and 25
     * are the target point.
     */
    public short[][] units;
    
    // Player coordinates are 24.8 fixed point, hence the ">> 8"
    public void faceTowardPlayer(int unitIdx) {
        int dx = (game.playerX >> 8) - units[unitIdx][2];
        int dy = (game.playerY >> 8) - units[unitIdx][3];
        // The target becomes the player's pixel position; the short cast truncates values outside
        // short range.
        units[unitIdx][24] = (short)(dx + units[unitIdx][2]);
        units[unitIdx][25] = (short)(dy + units[unitIdx][3]);
        setState(unitIdx, 4);
        // Facing always switches axis. A side facing (1 or 3) turns to 0 or 2 by the player's y,
        // and an up/down facing (0 or 2) turns to 3 or 1 by the player's x. A facing outside 0 to
        // 3 keeps its sprite, but the target and state are still set.
        if (units[unitIdx][16] == 3 || units[unitIdx][16] == 1) {
            if (game.playerY >> 8 < units[unitIdx][3]) {
                // Unit sprites use slot 100 + unitIdx. The frame is 16 + facing plus the type
                // offset.
                units[unitIdx][16] = 0;
                ((GameCanvas)game).setSpriteFrame(100 + unitIdx, getSpriteId(unitIdx), 16 + getTypeOffset(unitIdx));
            } else if (game.playerY >> 8 >= units[unitIdx][3]) {
                units[unitIdx][16] = 2;
                ((GameCanvas)game).setSpriteFrame(100 + unitIdx, getSpriteId(unitIdx), 18 + getTypeOffset(unitIdx));
            }
        } else if ((units[unitIdx][16] == 0 || units[unitIdx][16] == 2) && game.playerX >> 8 < units[unitIdx][2]) {
            units[unitIdx][16] = 3;
            ((GameCanvas)game).setSpriteFrame(100 + unitIdx, getSpriteId(unitIdx), 19 + getTypeOffset(unitIdx));
        } else if ((units[unitIdx][16] == 0 || units[unitIdx][16] == 2) && game.playerX >> 8 >= units[unitIdx][2]) {
            units[unitIdx][16] = 1;
            ((GameCanvas)game).setSpriteFrame(100 + unitIdx, getSpriteId(unitIdx), 17 + getTypeOffset(unitIdx));
        }
    }
    
    /**
     * Column 1 is cleared on every path. With column 0 from 1 to 7 and in view, commandUnit runs;
     * 8 or 9 gives state 28; above 9 only retargets. Out of view, or with column 0 equal to 0, the
     * unit shows frame 16 + facing in state 4. A negative column 0 changes nothing else.
     */
    public void processAction(int unitIdx) {
        units[unitIdx][1] = 0;
        if (units[unitIdx][0] > 0) {
            if (isInView(unitIdx)) {
                if (units[unitIdx][0] >= 1 && units[unitIdx][0] <= 7) {
                    commandUnit(unitIdx);
                } else if (units[unitIdx][0] == 8 || units[unitIdx][0] == 9) {
                    setState(unitIdx, 28);
                }
                // This reduces to the player's pixel position. It is computed as int and truncated
                // to short.
                units[unitIdx][24] = (short)(units[unitIdx][2] + (game.playerX >> 8) - units[unitIdx][2]);
                units[unitIdx][25] = (short)(units[unitIdx][3] + (game.playerY >> 8) - units[unitIdx][3]);
                // Cleared again after the calls above, so column 1 is 0 on leaving this branch
                // whatever they did.
                units[unitIdx][1] = 0;
            } else {
                ((GameCanvas)game).setSpriteFrame(100 + unitIdx, getSpriteId(unitIdx), 16 + units[unitIdx][16] + getTypeOffset(unitIdx));
                setState(unitIdx, 4);
            }
        }
        // This is not an else. The block above requires a value above 0, so a column 0 of 0 is
        // only handled here.
        if (units[unitIdx][0] == 0) {
            ((GameCanvas)game).setSpriteFrame(100 + unitIdx, getSpriteId(unitIdx), 16 + units[unitIdx][16] + getTypeOffset(unitIdx));
            setState(unitIdx, 4);
        }
    }
    
    /**
     * Cooldown is chosen by type (column 4). Units with column 0 from 1 to 7 get 0. Otherwise
     * types 12 to 19 get 500, type 20 gets 800 and types 21 to 23 get 420. Types 16 and 17 also
     * get 0 when column 11 is 7. Any other type returns 0, and a negative column 0 takes the
     * type's default.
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
    
    public long distance(int x1, int y1, int x2, int y2) {
        // The squares are taken as long. Coordinates come from short columns, so a difference can
        // reach 65535. A difference of 40000 alone squares to 1.6e9, and two such terms exceed
        // Integer.MAX_VALUE.
        long dx = Math.abs(x2 - x1);
        long dy = Math.abs(y2 - y1);
        return GameState.sqrt(dx * dx + dy * dy);
    }
    
    public boolean canAttack(int unitIdx) {
        boolean canFire = false;
        long dist = 0L;
        if (game.playerFacing == 1) {
            // When playerFacing is 1, range is measured to a point 16 pixels left of the player.
            dist = distance(units[unitIdx][2], units[unitIdx][3], (game.playerX >> 8) - 16, game.playerY >> 8);
        } else {
            dist = distance(units[unitIdx][2], units[unitIdx][3], game.playerX >> 8, game.playerY >> 8);
        }
        // For line of sight, units whose column 0 is nonzero aim at game.aimX and units whose
        // column 0 is 0 aim at the player's x. Both aim 10 pixels above the player's y. The
        // 16-pixel shift used for range does not apply here.
        if (!blocked
            && ((units[unitIdx][0] != 0 && 
               !game.isPathBlocked(units[unitIdx][2], units[unitIdx][3], game.aimX, (game.playerY >> 8) - 10, 4, 1))
           || (units[unitIdx][0] == 0 && 
               !game.isPathBlocked(units[unitIdx][2], units[unitIdx][3], game.playerX >> 8, (game.playerY >> 8) - 10, 4, 1)))) {
            // Firing also needs no obstacle collision, a distance no greater than getAnimFrame's
            // value, and health above 0.
            if (!collidesWithObstacle(unitIdx) && dist <= getAnimFrame(unitIdx) && game.playerHealth > 0) {
                canFire = true;
            }
        }
        return canFire;
    }

    // Chooses a walking direction from the angle to the player, probing up to 48 pixels
    // ahead and falling back to the next candidate direction when the way is obstructed
    public void planMovement(int unitIdx) {
        loadHitFrames(unitIdx);
        units[unitIdx][6] = (short)game.angleBetween(game.playerX >> 8, game.playerY >> 8, units[unitIdx][2], units[unitIdx][3], 1);
        // The three tries are separate ifs, not else-ifs, so a blocked try falls through to the
        // next one. A roll of 2 skips the first try, and a roll of 3 goes straight to the last try
        // and its fallback.
        byte dir = game.randomRange(1, 3);
        // The angle in column 6 is split into four 90-degree sectors. A value below 0 or above 360
        // matches no branch, so the unit is left as it was apart from loadHitFrames.
        if (units[unitIdx][6] >= 135 && units[unitIdx][6] < 225) {
            // This local hides the field of the same name, so nothing written to it here reaches
            // canAttack, which reads the field.
            boolean blocked = false;
            if (dir == 1) {
                // Probes run at 0, scanStep, 2*scanStep and so on up to 48. With scanStep 8 that
                // is 7 probes, at 0, 8, ... 48. scanStep must be positive or this loop never ends.
                for (int i = 0; i <= 48; i += game.scanStep) {
                    // Moving along y probes the two x edges given by altOffsetX1/X2 and the line
                    // between them, so the whole width of the unit must be free at each step.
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
                    // Facing values: 0 is toward smaller y, 1 larger x, 2 larger y, 3 smaller x.
                    // The walk frame is 16 + facing, and state 3 is used for every successful
                    // direction.
                    units[unitIdx][16] = 0;
                    setState(unitIdx, 3);
                    ((GameCanvas)game).setSpriteFrame(100 + unitIdx, getSpriteId(unitIdx), 16 + getTypeOffset(unitIdx));
                }
            }
            if (dir == 2) {
                for (int i = 0; i <= 48; i += game.scanStep) {
                    // Moving along x probes the two y edges given by altOffsetY1/Y2 and the line
                    // between them.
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
                    ((GameCanvas)game).setSpriteFrame(100 + unitIdx, getSpriteId(unitIdx), 17 + getTypeOffset(unitIdx));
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
                // Even the last direction is blocked, so the unit stops walking. Facing is set
                // before anything else because the pose frames below add it to their base frame,
                // and faceTowardPlayer turns from it.
                if (blocked) {
                    units[unitIdx][16] = 3;
                    blocked = false;
                    if (isFacingClear(unitIdx) && !collidesWithObstacle(unitIdx) && isInView(unitIdx)) {
                        // Units whose column 0 is 8 or 9 never get commandUnit here. They take one
                        // of two poses at random: state 29 with frame 28 + facing, or state 33
                        // with frame 40 + facing.
                        if (units[unitIdx][0] != 8 && units[unitIdx][0] != 9) {
                            commandUnit(unitIdx);
                        } else if (game.randomRange(1, 2) == 1) {
                            // Only the state depends on combatEnabled; the pose frame and
                            // idleFrame are written either way.
                            if (game.combatEnabled) setState(unitIdx, 29);
                            idleFrame = 28 + units[unitIdx][16] + getTypeOffset(unitIdx);
                            ((GameCanvas)game).setSpriteFrame(100 + unitIdx, getSpriteId(unitIdx), idleFrame);
                        } else {
                            if (game.combatEnabled) setState(unitIdx, 33);
                            idleFrame = 40 + units[unitIdx][16] + getTypeOffset(unitIdx);
                            ((GameCanvas)game).setSpriteFrame(100 + unitIdx, getSpriteId(unitIdx), idleFrame);
                        }
                    } else {
                        // faceTowardPlayer always switches axis, so the side facing 3 set above
                        // ends as 0 or 2 depending on where the player is.
                        faceTowardPlayer(unitIdx);
                    }
                    // Column 1 is cleared only on this fully blocked path, not when a direction
                    // succeeds.
                    units[unitIdx][1] = 0;
                } else {
                    units[unitIdx][16] = 2;
                    setState(unitIdx, 3);
                    ((GameCanvas)game).setSpriteFrame(100 + unitIdx, getSpriteId(unitIdx), 18 + getTypeOffset(unitIdx));
                }
            }
        } else if (units[unitIdx][6] >= 225 && units[unitIdx][6] < 315) {
            boolean blocked = false;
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
                    ((GameCanvas)game).setSpriteFrame(100 + unitIdx, getSpriteId(unitIdx), 17 + getTypeOffset(unitIdx));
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
                    ((GameCanvas)game).setSpriteFrame(100 + unitIdx, getSpriteId(unitIdx), 19 + getTypeOffset(unitIdx));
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
                            commandUnit(unitIdx);
                        } else if (game.randomRange(1, 2) == 1) {
                            if (game.combatEnabled) setState(unitIdx, 29);
                            idleFrame = 28 + units[unitIdx][16] + getTypeOffset(unitIdx);
                            ((GameCanvas)game).setSpriteFrame(100 + unitIdx, getSpriteId(unitIdx), idleFrame);
                        } else {
                            if (game.combatEnabled) setState(unitIdx, 33);
                            idleFrame = 40 + units[unitIdx][16] + getTypeOffset(unitIdx);
                            ((GameCanvas)game).setSpriteFrame(100 + unitIdx, getSpriteId(unitIdx), idleFrame);
                        }
                    } else {
                        faceTowardPlayer(unitIdx);
                    }
                    units[unitIdx][1] = 0;
                } else {
                    units[unitIdx][16] = 0;
                    setState(unitIdx, 3);
                    ((GameCanvas)game).setSpriteFrame(100 + unitIdx, getSpriteId(unitIdx), 16 + getTypeOffset(unitIdx));
                }
            }
        } else if (units[unitIdx][6] >= 45 && units[unitIdx][6] < 135) {
            boolean blocked = false;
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
                    ((GameCanvas)game).setSpriteFrame(100 + unitIdx, getSpriteId(unitIdx), 19 + getTypeOffset(unitIdx));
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
                    ((GameCanvas)game).setSpriteFrame(100 + unitIdx, getSpriteId(unitIdx), 17 + getTypeOffset(unitIdx));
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
                            commandUnit(unitIdx);
                        } else if (game.randomRange(1, 2) == 1) {
                            if (game.combatEnabled) setState(unitIdx, 29);
                            idleFrame = 28 + units[unitIdx][16] + getTypeOffset(unitIdx);
                            ((GameCanvas)game).setSpriteFrame(100 + unitIdx, getSpriteId(unitIdx), idleFrame);
                        } else {
                            if (game.combatEnabled) setState(unitIdx, 33);
                            idleFrame = 40 + units[unitIdx][16] + getTypeOffset(unitIdx);
                            ((GameCanvas)game).setSpriteFrame(100 + unitIdx, getSpriteId(unitIdx), idleFrame);
                        }
                    } else {
                        faceTowardPlayer(unitIdx);
                    }
                    units[unitIdx][1] = 0;
                } else {
                    units[unitIdx][16] = 2;
                    setState(unitIdx, 3);
                    ((GameCanvas)game).setSpriteFrame(100 + unitIdx, getSpriteId(unitIdx), 18 + getTypeOffset(unitIdx));
                }
            }
        } else if ((units[unitIdx][6] >= 0 && units[unitIdx][6] < 45) || (units[unitIdx][6] >= 315 && units[unitIdx][6] <= 360)) {
            boolean blocked = false;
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
                    ((GameCanvas)game).setSpriteFrame(100 + unitIdx, getSpriteId(unitIdx), 19 + getTypeOffset(unitIdx));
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
                    ((GameCanvas)game).setSpriteFrame(100 + unitIdx, getSpriteId(unitIdx), 16 + getTypeOffset(unitIdx));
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
                            commandUnit(unitIdx);
                        } else if (game.randomRange(1, 2) == 1) {
                            if (game.combatEnabled) setState(unitIdx, 29);
                            idleFrame = 28 + units[unitIdx][16] + getTypeOffset(unitIdx);
                            ((GameCanvas)game).setSpriteFrame(100 + unitIdx, getSpriteId(unitIdx), idleFrame);
                        } else {
                            if (game.combatEnabled) setState(unitIdx, 33);
                            idleFrame = 40 + units[unitIdx][16] + getTypeOffset(unitIdx);
                            ((GameCanvas)game).setSpriteFrame(100 + unitIdx, getSpriteId(unitIdx), idleFrame);
                        }
                    } else {
                        faceTowardPlayer(unitIdx);
                    }
                    units[unitIdx][1] = 0;
                } else {
                    units[unitIdx][16] = 2;
                    setState(unitIdx, 3);
                    ((GameCanvas)game).setSpriteFrame(100 + unitIdx, getSpriteId(unitIdx), 18 + getTypeOffset(unitIdx));
                }
            }
        }
    }
}
