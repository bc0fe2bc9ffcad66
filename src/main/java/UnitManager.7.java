import javax.microedition.lcdui.Graphics;

/**
 * Each units row is one unit: x at 2, y at 3, state at 4, direction at 16 (0 up, 1 right, 2 down,
 * 3 left), template row at 17, and the indices of the current waypoint's x, y and direction at 18
 * to 20. A unit's animation slot is 100 plus its index.
 */
public class UnitManager implements Mobile, ShapeDataTables, PieceOffsetTables, Tickable {
    public GameState game;

    public boolean blocked;

    /**
     * Tiles whose low 12 bits exceed this value are solid for isBlocked.
     */
    public int hitThreshold = 40;

    public int[] bodyLeft;
    public int[] bodyTop;
    public int[] bodyRight;
    public int[] bodyBottom;
    public int[] altOffsetX1;
    public int[] altOffsetY1;
    public int[] altOffsetX2;
    public int[] altOffsetY2;

    public static short[][] templates;

    /**
     * firstIndex and currentIndex name the two units tryEngage compares while blocked is set.
     */
    public int firstIndex;
    public int currentIndex;

    public short[][] units;

    public int firstStep = -1;
    public int fadeTimer;
    public int searchPasses = 0;
    public int searchLimit = 0;


    public boolean tryEngage(int i) {// Checks whether the unit is close enough to its target to engage it

        int blockingShape = -1;

        int distance;

        if (!blocked) {
            if (game.playerFacing == 1) {
                // Player coordinates carry 8 fractional bits, hence the shift. While playerFacing
                // is 1, the reference point sits 16 pixels to the left.
                distance = (int) distance(units[i][2], units[i][3] + 0, (game.playerX >> 8) - 16, (game.playerY >> 8));
            } else {
                distance = (int) distance(units[i][2], units[i][3] + 0, (game.playerX >> 8), (game.playerY >> 8));
            }
        } else {
            // In blocked mode the distance is taken between the units at firstIndex and
            // currentIndex rather than to the player.
            distance = (int) distance(units[firstIndex][2], units[firstIndex][3], units[currentIndex][2], units[currentIndex][3]);
        }

        // Engaging needs a distance of at most 90 and at least getAnimFrame(i). Outside that
        // window no field changes and false is returned.
        if (distance <= 90 && distance >= getAnimFrame(i)) {
            if (!blocked) {
                if (game.playerFacing == 1) {
                    units[i][6] = (short) game.angleTo((game.playerX >> 8) - 16, (game.playerY >> 8), units[i][2], units[i][3] + 0, 1);
                } else {
                    units[i][6] = (short) game.angleTo((game.playerX >> 8), (game.playerY >> 8), units[i][2], units[i][3] + 0, 1);
                }
            } else {
                units[firstIndex][6] = (short) game.angleTo(units[currentIndex][2], units[currentIndex][3], units[firstIndex][2], units[firstIndex][3], 1);
            }

            // Angle bands map to directions: (45,135] up, (135,225] left, (225,315] down, [0,45]
            // and (315,360] right. An angle outside 0 to 360 leaves field 16 and the distance
            // unchanged.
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
                // Blocked mode shortens a downward distance by 28; otherwise the whole (225,315]
                // band adds 5.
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
            units[i][10] = (short) (distance / getDivisor(blockingShape));
            ((GameView) game).setAnimation(100 + i, getSpriteId(i), blockingShape);
            return true;
        } else {
            return false;
        }


    }


    /**
     * Types 1 to 6 offset frames by 46 and type 7 by 266. Types 0, 8, 9 and any other value use 0.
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


    public int getDivisor(int i) {
        int divisor = 0;
        return divisor;
    }

    public boolean isBlocked(int x, int y) {
        // 8-pixel tiles use a shift of 3; any other tileSize is treated as 16 pixels. For x = 100
        // that gives column 12 or column 6.
        int s = game.tileSize == 8 ? 3 : 4;
        boolean r = false;
        // Coordinates outside the map, negative ones included, count as not blocked. The -1 bound
        // works because an arithmetic shift maps -1..-8 to -1.
        if (x >> s < game.mapColumns && y >> s < game.mapRows && x >> s > -1 && y >> s > -1) {
            // The two masks together keep only the low 12 bits of the tile value, and the tile is
            // solid only when those bits exceed hitThreshold.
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
            // Offsets run from 0 to 32 inclusive at tile spacing: 0, 8, 16, 24, 32 for 8-pixel
            // tiles, or 0, 16, 32 otherwise. The path counts as blocked only when the horizontal
            // and vertical probes are both blocked at the same offset. tileSize must be positive
            // or the loop never ends.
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
        // When the unit shares an x or a y with its target, no quadrant matches and the path is
        // reported clear.
        return false;
    }

    public boolean collidesWithObstacle(int j) {

        short[] t = new short[10];
        for (short k = 0; k < game.objectCount; k++) {
            int temp = game.activeObjects[k];
            // Same object filter as lineBlocked.
            if (game.objects[temp][3] >= 11 && (game.objects[temp][3] != 11 || game.objects[temp][2] != 6)) {
                short y0 = game.objects[temp][5];

                ((GameView) game).getFrameBounds(t, game.spriteSet(game.objects[temp][10]), y0, 0);

                short x1 = game.objects[temp][0];
                short y1 = game.objects[temp][1];

                // Types below 0 or above 12 never collide here.
                if (units[j][0] > 0 && units[j][0] <= 12) {

                    // Each test checks one edge of the object's frame box (top, right, bottom,
                    // left) against the segment from the unit to (targetX, player y minus 10).
                    // Player y has 8 fractional bits, so playerY 23040 puts that point at 80.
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

                // Type 0 also tests the segment to (targetX, targetY), so cutting either line
                // counts.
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


    public boolean lineBlocked(int x, int y, int ax, int ay) {

        short[] t = new short[10];
        for (short j = 0; j < game.objectCount; j++) {
            int temp = game.activeObjects[j];
            // Only objects with field 3 of at least 11 take part, except those with field 3 equal
            // to 11 and field 2 equal to 6. collidesWithObstacle applies the same filter.
            if (game.objects[temp][3] >= 11 && (game.objects[temp][3] != 11 || game.objects[temp][2] != 6)) {
                int xTile = Math.abs(x - ax);
                int yTile = Math.abs(y - ay);
                int x0 = x < ax ? x : ax;
                int y0 = y < ay ? y : ay;

                // A box with no width or height overlaps nothing, so a purely horizontal or
                // vertical segment is widened to 2. From (10,20) to (10,40) the box is x 10, y 20,
                // width 2, height 20.
                if (xTile == 0) {
                    xTile = 2;
                }
                if (yTile == 0) {
                    yTile = 2;
                }

                // A second point of -1,-1 probes a single spot instead: a 5 by 5 box with its
                // corner at (x, y).
                if (ax == -1 && ay == -1) {
                    x0 = x;
                    y0 = y;
                    xTile = 5;
                    yTile = 5;
                }
                short t0 = game.objects[temp][5];

                ((GameView) game).getFrameBounds(t, game.spriteSet(game.objects[temp][10]), t0, 0);

                short x1 = game.objects[temp][0];
                short y1 = game.objects[temp][1];

                // Objects whose current frame has no width or height never count here.
                if (t[2] > 0 && t[3] > 0) {
                    if (GameView.rectsOverlap(x1 + t[0], y1 + t[1], t[2], t[3], x0, y0, xTile, yTile)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Direction maps to state and frame: left 20/27, right 21/25, up 22/24, down 23/26, each frame
     * plus getTypeOffset. Any other direction leaves the state unchanged and passes frame -1.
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
        ((GameView) game).setAnimation(100 + i, getSpriteId(i), frame);
    }

    /**
     * Field 10 is signed per direction. Left and up count as past at -x or below, right and down
     * at x or above; with x = 5, -5 counts for left.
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
        // A negative fadeTimer delays the whole intro; each call adds 2.
        fadeTimer += 2;
        if (fadeTimer >= 0) {
            ((GameView) game).drawFrame(graphics, game.spriteBank, 18433, 14, 0, -45, 0);
            ((GameView) game).loadSprite(510, game.spriteSource);
            ((GameView) game).drawSprite(graphics, game.spriteBank, 510, 0, 0, 0);
            ((GameView) game).drawFrame(graphics, game.spriteBank, 18433, 16, 10, -34 + searchPasses, 0);
            ((GameView) game).drawFrame(graphics, game.spriteBank, 18433, 17, 10, 324 + searchLimit, 0);
            ((GameView) game).drawFrame(graphics, game.spriteBank, 18433, 15, 0, 0, 0);

            // Stepping by 2 from an even value, with exclusive bounds, the phases run as follows.
            // The first panel rises from 12 to 40 (15 calls, 90 pixels). The first message shows
            // from 42 to 498. Both panels fall from 502 to 542 (21 calls). The second message
            // shows from 546 to 698. The second panel returns from 702 to 798. At 500, 544 and 700
            // nothing moves.
            if (fadeTimer > 10 && fadeTimer < 41) {
                searchPasses += 6;
                searchLimit = 0;
            }
            if (fadeTimer > 41 && fadeTimer < 500) {
                game.drawMessage(graphics, 674, 180, 3, 82, 31);
            }
            if (fadeTimer > 500 && fadeTimer < 544) {
                searchPasses -= 6;
                searchLimit -= 5;
            }
            if (fadeTimer > 544 && fadeTimer < 700) {
                game.drawMessage(graphics, 675, 340, 4, 245, 60);
            }
            if (fadeTimer > 700 && fadeTimer < 800) {
                searchLimit += 4;
            }
            // With even steps the finish runs at 802. fadeTimer is reset to 0 here.
            if (fadeTimer > 800) {
                fadeTimer = 0;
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
     * Types 0 and 9 share sprite 5120, types 1 to 7 share 12288, and type 8 uses 12289. Any other
     * type gives -1.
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
     * Keeps one step of history: the old state goes to game.previousStates before the new one is
     * written.
     */
    public void setState(int index, int state) {
        game.previousStates[index] = units[index][4];
        units[index][4] = (short) state;
    }

    /**
     * A unit on one axis is turned onto the other. Up or down becomes left if xT < x1, else right.
     * Left or right becomes up if ax < ax1, else down. A direction outside 0 to 3 is left alone. A
     * cx other than 0 or 1 turns the unit without changing its animation.
     */
    public void setFacing(int index, int xT, int ax, int x1, int ax1, byte cx) {
        if (!(units[index][16] == 3 || units[index][16] == 1)) {
            if (units[index][16] == 0 || units[index][16] == 2) {
                if (xT < x1) {
                    units[index][16] = 3;
                    // Frames per direction, each plus getTypeOffset: with cx 0, up 4, down 5,
                    // right 6, left 7; with cx 1, up 16, right 17, down 18, left 19.
                    if (cx == 0) {
                        ((GameView) game).setAnimation(100 + index, getSpriteId(index), 7 + getTypeOffset(index));
                    } else if (cx == 1) {
                        ((GameView) game).setAnimation(100 + index, getSpriteId(index), 19 + getTypeOffset(index));
                    }
                } else if (!(xT < x1)) {
                    units[index][16] = 1;
                    if (cx == 0) {
                        ((GameView) game).setAnimation(100 + index, getSpriteId(index), 6 + getTypeOffset(index));
                    } else if (cx == 1) {
                        ((GameView) game).setAnimation(100 + index, getSpriteId(index), 17 + getTypeOffset(index));
                    }
                }
            }
        } else if (ax < ax1) {
            units[index][16] = 0;
            if (cx == 0) {
                ((GameView) game).setAnimation(100 + index, getSpriteId(index), 4 + getTypeOffset(index));
            } else if (cx == 1) {
                ((GameView) game).setAnimation(100 + index, getSpriteId(index), 16 + getTypeOffset(index));
            }
        } else if (!(ax < ax1)) {
            units[index][16] = 2;
            if (cx == 0) {
                ((GameView) game).setAnimation(100 + index, getSpriteId(index), 5 + getTypeOffset(index));
            } else if (cx == 1) {
                ((GameView) game).setAnimation(100 + index, getSpriteId(index), 18 + getTypeOffset(index));
            }
        }
    }

    /**
     * Each direction is probed 0, 8 and 16 pixels ahead (0 and 16 for 16-pixel tiles). The first
     * clear one gets state 6 and its walk frame. k chains the attempts; if all four are blocked,
     * field 16 stays 3 and runAlternative takes over.
     */
    public void findPath(int i) {
        int k = 1;
        boolean found = false;

        // Try up, right, down and left in turn and take the first free direction
        if (k == 1) {
            units[i][16] = 0;
            loadHitFrames(i);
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
                ((GameView) game).setAnimation(100 + i, getSpriteId(i), 4 + getTypeOffset(i));
            }
        }

        if (k == 2) {
            units[i][16] = 1;
            loadHitFrames(i);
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
                ((GameView) game).setAnimation(100 + i, getSpriteId(i), 6 + getTypeOffset(i));
            }
        }

        if (k == 3) {
            units[i][16] = 2;
            loadHitFrames(i);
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
                ((GameView) game).setAnimation(100 + i, getSpriteId(i), 5 + getTypeOffset(i));
            }
        }

        if (k == 4) {
            units[i][16] = 3;
            loadHitFrames(i);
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
                ((GameView) game).setAnimation(100 + i, getSpriteId(i), 7 + getTypeOffset(i));
            }
        }
    }

    /**
     * Type 9 or lower snaps to both coordinates of the waypoint reached. With field 11 equal to 4,
     * only x is snapped, to waypoint number field 32 counting from 1 (entry 3 × (n − 1)).
     * Otherwise both are snapped only when field 18 is 32.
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

        // The direction comes from the waypoint just reached, before the indices move on.
        units[index][16] = templates[units[index][17]][units[index][20]];

        units[index][18] += 3;
        units[index][19] += 3;
        units[index][20] += 3;

        // Waypoints are (x, y, direction) triples, so fields 18 to 20 always move together by 3.
        // With a 9-entry template the indices go 6,7,8 then 9,10,11, which trips this test. Unless
        // the unit stops, they wrap back to 0,1,2 and the path loops.
        if (units[index][20] >= templates[units[index][17]].length) {// end of path
            // This stop returns with the indices left past the end of the template, so
            // checkWaypoint must not run for this unit again or it reads beyond the array. Only
            // type 10 also gets state 4 and field 33 set.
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
                    ((GameView) game).setAnimation(100 + index, getSpriteId(index), 4 + units[index][16] + getTypeOffset(index));
                    break;
            }
        }
    }

    /**
     * Only the coordinate on the axis of travel is compared, and reaching or passing the waypoint
     * both count, so an overshoot still advances. Directions outside 0 to 3 never advance.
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
