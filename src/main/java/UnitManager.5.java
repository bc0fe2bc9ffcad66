/**
 * Keeps per-unit state rows and bounds, and resolves hover, pickup, facing and in-view checks
 * against the player's position.
 */
public class UnitManager implements Mobile, ShapeDataTables, PieceOffsetTables, Tickable {

    public GameState game;

    // Per-unit bounds loaded from the direction tables
    public int[] bodyLeft;
    public int[] bodyTop;
    public int[] bodyRight;
    public int[] bodyBottom;

    // Per-unit bounds loaded by direction or by action state
    public int[] attackLeft;
    public int[] attackTop;
    public int[] attackRight;
    public int[] attackBottom;

    // Per-unit bounds loaded from the direction tables
    public int[] altOffsetX1;
    public int[] altOffsetY1;
    public int[] altOffsetX2;
    public int[] altOffsetY2;

    public int[] lastFrame;

    // Pickup entries: [1]/[2] position, [3] orientation (2 once collected), [4] length in tiles
    public short[][] mapCosts;

    // Pick up slot data
    public byte[] slotUnitIndex;
    /**
     * An entry of -1 is free; placePickup takes the lowest such entry.
     */
    public byte[] spawnTypes;
    public byte[] spawnCounts;
    public byte spawnIndex = 0;

    // Per-unit state rows: [0] type, [2]/[3] position, [4] state, [16] direction
    public short[][] units;
    /**
     * Both stay -1 until a mission 2 pickup of kind 3 or 4 records its entry.
     */
    public int firstStep = -1;
    public int lastStep = -1;

    public boolean attackNearby(int unit) {
        boolean hitTarget = false;
        if (!hitTarget) {
            return false;
        }
        int iBl = 0;
        int iTl = 0;
        int iBr = 0;
        int iTr = 0;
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

    public void updateHover() {
        short prevHover = game.hoveredUnit;
        game.hoveredUnit = -1;
        for (byte i = 0; i < game.drawOrderCount; i++) {
            byte j = game.drawOrder[i];
            if (units[j][0] <= 20 && units[j][4] == 0
                    || ((units[j][0] == 10 || units[j][0] == 11)
                    && units[j][4] == 16)) {
                // Once a unit holds the hover, later candidates are cleared and skipped, so the
                // first hit in draw order wins. In mission 3 party units are still tested and may
                // replace a hover held by a non-party unit, but never one held by a party unit.
                if (game.hoveredUnit != -1 && units[j][10] != -3) {
                    units[j][10] = 0;
                    if (game.mission != 3
                            || (j != game.partyUnits[0] && j != game.partyUnits[1] && j != game.partyUnits[2])) {
                        continue;
                    }
                }
                int[] srcRect = new int[4];
                ((GameCanvas) game).getFrameBounds(game.spriteSets[Mobile.typeSpriteIndex[units[j][0]]],
                    100 + j, units[j][2], units[j][3],
                    0, srcRect);
                if (game.rectsOverlap(srcRect[0], srcRect[1], srcRect[2],
                    srcRect[3], (game.getAdjustedPlayerX() >> 8) + ShapeDataTables.facingBounds[game.playerDir][4],
                    (game.playerY >> 8) + ShapeDataTables.facingBounds[game.playerDir][5],
                    ShapeDataTables.facingBounds[game.playerDir][6], ShapeDataTables.facingBounds[game.playerDir][7])) {
                    // A [10] of -3 is never touched here. A unit that was already hovered keeps
                    // its current tag; the last step below marks it -1 again if it was cleared.
                    if (prevHover != j && units[j][10] != -3) {
                        units[j][10] = -1;
                    }
                    if (game.hoveredUnit == -1 || game.mission != 3
                            || (game.hoveredUnit != game.partyUnits[0] && game.hoveredUnit != game.partyUnits[1]
                            && game.hoveredUnit != game.partyUnits[2])) {
                        game.hoveredUnit = j;
                    }
                } else if (units[j][10] != -3) {
                    units[j][10] = 0;
                }
            }
        }
        // The chosen unit always ends with [10] = -1, even when it was cleared above or kept the
        // hover from the previous call.
        if (game.hoveredUnit != -1 && units[game.hoveredUnit][10] == 0) {
            units[game.hoveredUnit][10] = -1;
        }
    }

    public boolean isCursorOver(int a1, int a2, int a3) {
        boolean cursorOver = false;
        int[] srcRect = new int[4];
        ((GameCanvas) game).getFrameBounds(game.spriteSets[0], 0, game.playerX >> 8, game.playerY >> 8,
            game.playerTransform, srcRect);
        if (GameCanvas.intersects(a1, a2, 5, 5, game.playerX >> 8, (game.playerY >> 8) - 20, 35, 20)) {
            cursorOver = true;
        }
        return cursorOver;
    }

    public boolean isTargetUnder(int a1, int a2, int a3) {
        boolean targetUnder = false;
        int[] cursorRect = new int[4];
        ((GameCanvas) game).getFrameBounds(game.spriteSets[0], 0, game.playerX >> 8, game.playerY >> 8,
            game.playerTransform, cursorRect);
        // A zero-sized frame never matches. The cursor is treated as a 5 x 5 box at (a1, a2).
        if (cursorRect[2] > 0 && cursorRect[3] > 0) {
            if (GameCanvas.intersects(a1, a2, 5, 5, cursorRect[0],
                    cursorRect[1], cursorRect[2], cursorRect[3])) {
                targetUnder = true;
            }
        }
        return targetUnder;
    }

    public boolean isEnemyNearby(int a1) {
        boolean targetNearby = false;
        for (byte i = 0; i < game.unitCount; i++) {
            byte j = game.unitList[i];
            int[] slotRect = new int[4];
            // Only types 0-9 with a non-empty frame count. The probe is a 35 x 20 box above the
            // player's feet, moved 16 px left when playerDir is 1.
            if (units[j][0] <= 9) {
                ((GameCanvas) game).getFrameBounds(game.spriteSets[Mobile.typeSpriteIndex[units[j][0]]],
                    100 + j, units[j][2], units[j][3], 0, slotRect);
                if (slotRect[2] > 0 && slotRect[3] > 0) {
                    if (game.playerDir == 1) {
                        if (GameCanvas.intersects(slotRect[0],
                                slotRect[1], slotRect[2], slotRect[3],
                                (game.playerX >> 8) - 16, (game.playerY >> 8) - 20,
                                35, 20)) {
                            targetNearby = true;
                            break;
                        }

                    } else if (GameCanvas.intersects(slotRect[0],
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
    public int findUnitBySlot(int a1) {
        int unitnum = 0;
        for (int i = 0; i < game.unitSlotCount; i++) {
            if (units[i][0] <= 9 || units[i][0] == 12) {
                if (units[i][17] == a1) {
                    unitnum = i;
                    break;
                }
            }
        }
        return unitnum;
    }

    public boolean isMouseOverMap() {
        boolean mouseOverMap = false;
        int x = game.markerX;
        int y = game.markerY;
        int w = 96;
        int h = 96;
        if (w > 0 && h > 0) {
            if (GameCanvas.intersects(x, y, w, h,
                    (game.getAdjustedPlayerX() >> 8) + ShapeDataTables.facingBounds[game.playerDir][4],
                    (game.playerY >> 8) + ShapeDataTables.facingBounds[game.playerDir][5],
                    ShapeDataTables.facingBounds[game.playerDir][6], ShapeDataTables.facingBounds[game.playerDir][7])) {
                mouseOverMap = true;
            }
        }
        return mouseOverMap;
    }

    public boolean pickUpAtCursor() {
        boolean hasPickUp = false;
        // Collected entries ([3] == 2) are skipped, and only the first overlap is taken;
        // placePickup marks it collected so it cannot be taken twice.
        for (int i = 0; i < mapCosts.length; i++) {
            if (mapCosts[i][3] == 2) {
                continue;
            }
            short x = mapCosts[i][1];
            short y = mapCosts[i][2];
            int w = 0;
            int h = 0;
            // Orientation 1 lies horizontally, any other value vertically. The length is in 16 px
            // tiles, so a length of 3 gives a 48 x 10 strip.
            if (mapCosts[i][3] == 1) {
                w = (mapCosts[i][4] << 4);
                h = 10;
            } else {
                w = 10;
                h = (mapCosts[i][4] << 4);
            }
            if (w > 0 && h > 0) {
                if (GameCanvas.intersects(x, y, w, h,
                        (game.getAdjustedPlayerX() >> 8) + ShapeDataTables.facingBounds[game.playerDir][4],
                        (game.playerY >> 8) + ShapeDataTables.facingBounds[game.playerDir][5],
                        ShapeDataTables.facingBounds[game.playerDir][6], ShapeDataTables.facingBounds[game.playerDir][7])) {
                    hasPickUp = true;
                    placePickup(i);
                    break;
                }
            }
        }
        return hasPickUp;
    }

    public void commandUnit(int a1) {
        int frameID = -1;
        // A unit within 35 of the player turns to face it, but only while the player has health. A
        // farther unit walks (state 24 with combat enabled) using its direction-specific walk
        // frame.
        if (distance(units[a1][2], units[a1][3], game.playerX >> 8, game.playerY >> 8) <= 35L) {
            if (game.playerHealth > 0) {
                faceTowardTarget(a1);
            }
        } else {
            if (game.combatEnabled) {
                setState(a1, 24);
            }
            if (units[a1][0] == 1 || units[a1][0] == 3 || units[a1][0] == 5) {
                // Types 1, 3 and 5 use 28 + direction + type offset. Types 2, 4, 6 and 7 below use
                // fixed bases with no type offset, for example 74 + direction for type 2.
                frameID = 28 + units[a1][16] + getTypeOffset(a1);
                ((GameCanvas) game).setAnimation(100 + a1, getSpriteId(a1), frameID);
            } else if (units[a1][0] == 2 || units[a1][0] == 4 || units[a1][0] == 6 || units[a1][0] == 7) {
                if (units[a1][0] == 2) {
                    frameID = 74 + units[a1][16];
                } else if (units[a1][0] == 4) {
                    frameID = 162 + units[a1][16];
                } else if (units[a1][0] == 6) {
                    frameID = 250 + units[a1][16];
                } else if (units[a1][0] == 7) {
                    frameID = 294 + units[a1][16];
                }
                ((GameCanvas) game).setAnimation(100 + a1, getSpriteId(a1), frameID);
            } else if (units[a1][0] == 0) {
                ((GameCanvas) game).setAnimation(100 + a1, getSpriteId(a1), 16 + units[a1][16] + getTypeOffset(a1));
                setState(a1, 4);
            }
        }
    }

    public void loadSelectFrames(int a1) {
        short direction = units[a1][16];
        int frame = -1;
        // Directions 0-3 pick rows 10, 9, 11 and 8 of the same tables that loadActionFrames reads
        // at rows 0-7. Any other direction leaves frame at -1, and the table lookup throws.
        if (direction == 0) {
            frame = 10;
        } else if (direction == 1) {
            frame = 9;
        } else if (direction == 2) {
            frame = 11;
        } else if (direction == 3) {
            frame = 8;
        }
        // Types above 9 leave the attack bounds unchanged.
        if (units[a1][0] == 0) {
            attackLeft[a1] = PieceOffsetTables.wallKickDown[frame][0];
            attackTop[a1] = PieceOffsetTables.wallKickDown[frame][1];
            attackRight[a1] = PieceOffsetTables.wallKickDown[frame][2];
            attackBottom[a1] = PieceOffsetTables.wallKickDown[frame][3];
        } else if (units[a1][0] > 0 && units[a1][0] < 8) {
            attackLeft[a1] = PieceOffsetTables.lineClearOffsets[frame][0];
            attackTop[a1] = PieceOffsetTables.lineClearOffsets[frame][1];
            attackRight[a1] = PieceOffsetTables.lineClearOffsets[frame][2];
            attackBottom[a1] = PieceOffsetTables.lineClearOffsets[frame][3];
        } else if (units[a1][0] == 8 || units[a1][0] == 9) {
            attackLeft[a1] = PieceOffsetTables.wallKickFlip[frame][0];
            attackTop[a1] = PieceOffsetTables.wallKickFlip[frame][1];
            attackRight[a1] = PieceOffsetTables.wallKickFlip[frame][2];
            attackBottom[a1] = PieceOffsetTables.wallKickFlip[frame][3];
        }
    }

    public boolean isInView(int a1) {
        boolean inView = false;
        // Type 0 always counts as in view.
        if (units[a1][0] == 0) {
            inView = true;
        } else {
            int[] unitRect = new int[4];
            ((GameCanvas) game).getFrameBounds(game.spriteSets[Mobile.typeSpriteIndex[units[a1][0]]],
                100 + a1, units[a1][2], units[a1][3],
                0, unitRect);
            // Centre test: x + w/2 and y - h/2, where y is the unit's bottom edge, must fall
            // inside the 240 x 320 view; the left and top edges are exclusive. For example, x =
            // 100 and w = 30 give a centre x of 115.
            if (units[a1][2] + (unitRect[2] >> 1) > game.viewX && units[a1][2] + (unitRect[2] >> 1) <= game.viewX + 240) {
                if (units[a1][3] - (unitRect[3] >> 1) > game.viewY && units[a1][3] - (unitRect[3] >> 1) <= game.viewY + 320) {
                    inView = true;
                }
            }
        }
        return inView;
    }

    /**
     * Reads the same tables as loadSpriteFrames, so after both calls the alt offsets equal the
     * body bounds. The direction must be a valid table row, and types above 9 are left unchanged.
     */
    public void loadHitFrames(int a1) {
        if (units[a1][0] == 0) {
            altOffsetX1[a1] = PieceOffsetTables.wallKickLeft[units[a1][16]][0];
            altOffsetY1[a1] = PieceOffsetTables.wallKickLeft[units[a1][16]][1];
            altOffsetX2[a1] = PieceOffsetTables.wallKickLeft[units[a1][16]][2];
            altOffsetY2[a1] = PieceOffsetTables.wallKickLeft[units[a1][16]][3];
        } else if (units[a1][0] == 8 || units[a1][0] == 9) {
            altOffsetX1[a1] = PieceOffsetTables.wallKickRight[units[a1][16]][0];
            altOffsetY1[a1] = PieceOffsetTables.wallKickRight[units[a1][16]][1];
            altOffsetX2[a1] = PieceOffsetTables.wallKickRight[units[a1][16]][2];
            altOffsetY2[a1] = PieceOffsetTables.wallKickRight[units[a1][16]][3];
        } else if (units[a1][0] >= 1 && units[a1][0] <= 7) {
            altOffsetX1[a1] = PieceOffsetTables.wallKickUp[units[a1][16]][0];
            altOffsetY1[a1] = PieceOffsetTables.wallKickUp[units[a1][16]][1];
            altOffsetX2[a1] = PieceOffsetTables.wallKickUp[units[a1][16]][2];
            altOffsetY2[a1] = PieceOffsetTables.wallKickUp[units[a1][16]][3];
        }
    }

    /**
     * The direction in [16] must be a valid table row. Types outside 0-9 keep their previous
     * bounds.
     */
    public void loadSpriteFrames(int a1) {
        if (units[a1][0] == 0) {
            bodyLeft[a1] = PieceOffsetTables.wallKickLeft[units[a1][16]][0];
            bodyTop[a1] = PieceOffsetTables.wallKickLeft[units[a1][16]][1];
            bodyRight[a1] = PieceOffsetTables.wallKickLeft[units[a1][16]][2];
            bodyBottom[a1] = PieceOffsetTables.wallKickLeft[units[a1][16]][3];
        } else if (units[a1][0] == 8 || units[a1][0] == 9) {
            bodyLeft[a1] = PieceOffsetTables.wallKickRight[units[a1][16]][0];
            bodyTop[a1] = PieceOffsetTables.wallKickRight[units[a1][16]][1];
            bodyRight[a1] = PieceOffsetTables.wallKickRight[units[a1][16]][2];
            bodyBottom[a1] = PieceOffsetTables.wallKickRight[units[a1][16]][3];
        } else if (units[a1][0] >= 1 && units[a1][0] <= 7) {
            bodyLeft[a1] = PieceOffsetTables.wallKickUp[units[a1][16]][0];
            bodyTop[a1] = PieceOffsetTables.wallKickUp[units[a1][16]][1];
            bodyRight[a1] = PieceOffsetTables.wallKickUp[units[a1][16]][2];
            bodyBottom[a1] = PieceOffsetTables.wallKickUp[units[a1][16]][3];
        }
    }

    public void loadActionFrames(int a1) {
        if (units[a1][0] == 0) {
            // The table row is state minus 12, so states 12-19 use rows 0-7; state 14 uses row 2.
            // The state must be at least 12.
            attackLeft[a1] = PieceOffsetTables.wallKickDown[units[a1][4] - 12][0];
            attackTop[a1] = PieceOffsetTables.wallKickDown[units[a1][4] - 12][1];
            attackRight[a1] = PieceOffsetTables.wallKickDown[units[a1][4] - 12][2];
            attackBottom[a1] = PieceOffsetTables.wallKickDown[units[a1][4] - 12][3];
        } else if (units[a1][0] == 8 || units[a1][0] == 9) {
            attackLeft[a1] = PieceOffsetTables.wallKickFlip[units[a1][4] - 12][0];
            attackTop[a1] = PieceOffsetTables.wallKickFlip[units[a1][4] - 12][1];
            attackRight[a1] = PieceOffsetTables.wallKickFlip[units[a1][4] - 12][2];
            attackBottom[a1] = PieceOffsetTables.wallKickFlip[units[a1][4] - 12][3];
        } else if (units[a1][0] >= 1 && units[a1][0] <= 7) {
            attackLeft[a1] = PieceOffsetTables.lineClearOffsets[units[a1][4] - 12][0];
            attackTop[a1] = PieceOffsetTables.lineClearOffsets[units[a1][4] - 12][1];
            attackRight[a1] = PieceOffsetTables.lineClearOffsets[units[a1][4] - 12][2];
            attackBottom[a1] = PieceOffsetTables.lineClearOffsets[units[a1][4] - 12][3];
        }
    }

    public void placePickup(int slot) {
        // The entry is marked collected first, before any event or spawn step runs.
        mapCosts[slot][3] = 2;
        if (game.mission == 1) {
            // In mission 1 a kind 0 pickup starts the scripted event; in mission 2 a kind 8 pickup
            // requests state 102.
            if (mapCosts[slot][0] == 0) {
                game.eventFlag = true;
                game.triggerEvent(4, 14);
                game.eventType = 5;
                game.eventMode = 2;
                game.eventTextId = 442;
                game.setPrimaryText(231);
                game.setSecondaryText(230);
            }
        } else if (game.mission == 2) {
            if (mapCosts[slot][0] == 8) {
                game.nextState = 102;
            }
        }

        // Take the first free entry
        for (byte i = 0; i < spawnTypes.length; i++) {
            if (spawnTypes[i] == -1) {
                spawnIndex = i;

                // In mission 2, kinds 3 and 4 record the entry they took, so spawnIndex must be
                // set before these checks.
                if (game.mission == 2) {
                    if (mapCosts[slot][0] == 3) {
                        firstStep = spawnIndex;
                    }
                    if (mapCosts[slot][0] == 4) {
                        lastStep = spawnIndex;
                    }
                }

                break;
            }
        }

        // The pickup index is stored as a byte, so an index above 127 wraps (130 becomes -126).
        spawnTypes[spawnIndex] = (byte) (slot);
        spawnCounts[spawnIndex] = (byte) mapCosts[slot][6];
        // A slot with no matching unit yields unit 0, so the writes below then land on unit 0's
        // row.
        slotUnitIndex[spawnIndex] = (byte) (findUnitBySlot((int) spawnCounts[spawnIndex]));

        // The owning unit's [33] is cleared unless it is type 12, or this is mission 1 and the
        // pickup kind is 1.
        if (units[slotUnitIndex[spawnIndex]][0] != 12
                && ((game.mission == 1 && mapCosts[slot][0] != 1)
                || (game.mission != 1))) {
            units[slotUnitIndex[spawnIndex]][33] = 0;
        }

        byte count = (byte) mapCosts[slot][5];

        // Each of the [5] units whose slot numbers run on from [6] is tied to this entry through
        // [35]; the byte cast wraps, so slot 127 plus 1 looks up slot -128.
        for (int j = 0; j < count; j++) {
            byte y = (byte) (findUnitBySlot((int) ((byte) (mapCosts[slot][6] + j))));
            units[y][35] = spawnIndex;
        }

        // In mission 2 a type 12 owner becomes the tracked unit, together with its [9] value.
        if (game.mission == 2 && units[slotUnitIndex[spawnIndex]][0] == 12) {
            GameState.trackedUnit = slotUnitIndex[spawnIndex];
            GameState.trackedUnitData = units[slotUnitIndex[spawnIndex]][9];
        }
    }

    public void faceTowardTarget(int a1) {
        int frameID = -1;
        // Type 0 enters state 5 only with combat enabled, but its lastFrame is always reset; types
        // 8-9 keep lastFrame.
        if (units[a1][0] == 0) {
            if (game.combatEnabled) {
                setState(a1, 5);
            }
            lastFrame[a1] = -1;
        } else if (units[a1][0] >= 1 && units[a1][0] <= 7) {
            lastFrame[a1] = -1;
            setState(a1, 26);
        } else if (units[a1][0] == 8 || units[a1][0] == 9) {
            setState(a1, 28);
        }

        // With playerDir 1 the origin moves 16 px left, matching the probe in isEnemyNearby.
        if (game.playerDir == 1) {
            units[a1][6] = (short) game.angleTo((game.playerX >> 8) - 16, game.playerY >> 8, units[a1][2], units[a1][3], 1);
        } else {
            units[a1][6] = (short) game.angleTo(game.playerX >> 8, game.playerY >> 8, units[a1][2], units[a1][3], 1);
        }

        // Angle to direction: (45,135] gives 0, (135,225] gives 3, (225,315] gives 2, [0,45] or
        // (315,360] gives 1. For example, an angle of 90 on a type 1 unit gives direction 0 and
        // frame 40 + type offset. An angle outside 0-360 keeps the old direction and passes -1 as
        // the frame.
        if (units[a1][6] <= 135 && units[a1][6] > 45) {
            units[a1][16] = 0;
            if (units[a1][0] == 0) {
                frameID = 28 + getTypeOffset(a1);
            } else {
                frameID = 40 + getTypeOffset(a1);
            }
        } else if (units[a1][6] <= 225 && units[a1][6] > 135) {
            units[a1][16] = 3;
            if (units[a1][0] == 0) {
                frameID = 31 + getTypeOffset(a1);
            } else {
                frameID = 43 + getTypeOffset(a1);
            }
        } else if (units[a1][6] <= 315 && units[a1][6] > 225) {
            units[a1][16] = 2;
            if (units[a1][0] == 0) {
                frameID = 30 + getTypeOffset(a1);
            } else {
                frameID = 42 + getTypeOffset(a1);
            }
        } else if ((units[a1][6] <= 45 && units[a1][6] >= 0) || (units[a1][6] > 315 && units[a1][6] <= 360)) {
            units[a1][16] = 1;
            if (units[a1][0] == 0) {
                frameID = 29 + getTypeOffset(a1);
            } else {
                frameID = 41 + getTypeOffset(a1);
            }
        }
        ((GameCanvas) game).setAnimation(100 + a1, getSpriteId(a1), frameID);
    }

    public int getAnimFrame(int a1) {
        int anim = 0;
        // Only types 0-7 with directions 0-3 get a frame; anything else returns 0.
        if (units[a1][0] == 0) {
            switch (units[a1][16]) {
                case 0: {
                    anim = 27;
                    break;
                }
                case 1: {
                    anim = 30;
                    break;
                }
                case 2: {
                    anim = 40;
                    break;
                }
                case 3: {
                    anim = 28;
                    break;
                }
                default:
                    break;
            }
        } else if (units[a1][0] >= 1 && units[a1][0] <= 7) {
            switch (units[a1][16]) {
                case 0: {
                    anim = 25;
                    break;
                }
                case 1: {
                    anim = 30;
                    break;
                }
                case 2: {
                    anim = 25;
                    break;
                }
                case 3: {
                    anim = 32;
                    break;
                }
                default:
                    break;
            }
        }
        return anim;
    }

}
