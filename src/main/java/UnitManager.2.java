/**
 * Battle unit controller. Every unit is one row of {@link #units}; the row's
 * state (column 4) drives the per-tick state machine in {@link #updateUnit2}.
 */
public class UnitManager implements Mobile, ShapeDataTables, PieceOffsetTables, Tickable {

	public GameEngine game;
	/** Set while a scripted scene moves the units instead of the AI. */
	public boolean blocked;
	/** Hits landed during the scripted scene. */
	public byte cutsceneHits = 0;
	/** Body box corner offsets per unit (x1, y1, x2, y2). */
	public int[] bodyX;
	public int[] bodyY;
	public int[] bodyW;
	public int[] bodyH;
	/** Attack box corner offsets per unit (x1, y1, x2, y2). */
	public int[] atkX;
	public int[] atkY;
	public int[] atkW;
	public int[] atkH;
	/** Animation frame seen on the previous tick, per unit. */
	public int[] lastFrame;
	/** Animation frame seen on this tick, per unit. */
	public int[] currentFrame;
	/**
	 * Rows are spawn groups. Column 4 of -100 marks a group as used up, and columns 5 and 6 set
	 * how many slots it brings in.
	 */
	public short[][] enemyMatrix;
	/**
	 * Per spawn plan, the unit index brought in most recently.
	 */
	public byte[] reservSlotUnit;
	/**
	 * Per spawn plan, its row in enemyMatrix.
	 */
	public byte[] levelRangeOffsets;
	/**
	 * Per spawn plan, the slot number brought in most recently. It counts up toward the row's
	 * limit.
	 */
	public byte[] enemyLV2List;
	/**
	 * Spawn plan of the spawner that died most recently.
	 */
	public byte enemySpawnPlanType = 0;
	/**
	 * Indexed by a unit's column 17. Entry 0 is the x limit of the patrol walk in states 16 and
	 * 17.
	 */
	public static short[][] patrolLimits;
	/**
	 * During the scene, the unit that attacks.
	 */
	public int firstIndex;
	/**
	 * During the scene, the unit that is struck.
	 */
	public int currentIndex;
	/**
	 * Throw animation picked most recently by any unit; -1 until one is picked.
	 */
	public int lastAttackAnim = -1;
	/**
	 * Nonzero enables the alert entry at the top of updateUnit2 and sends column 11 of 7 into the
	 * alert walk after its animation.
	 */
	public byte alertPhaseIndex = 0;
	/** Per-unit state rows. */
	public short[][] units;
	/**
	 * Horizontal distance to anchor point 19, taken when the alert starts.
	 */
	public int captureState;
	/**
	 * Vertical distance to anchor point 19, taken when the alert starts. The state-36 walk turns
	 * once |column 10| reaches it.
	 */
	public int homeDistY;
	/**
	 * Set to 145 when the scene's next step begins.
	 */
	public int sceneTimer;
	public int waitTimer = 120;
	public int selectedSlot = -1;

	/**
	 * Runs one tick for one unit: applies the animation step, handles the alert and step-back
	 * overrides, runs the state logic, undoes steps that end inside walls, then queues the draw.
	 * Column use: 0 kind, 1 per-state counter or flag, 2 and 3 pixel position, 4 state, 6 angle in
	 * degrees, 10 distance walked, 16 facing (0 moves +y, 1 -x, 2 -y, 3 +x), 21 and 22 where the
	 * chase began, 24 and 25 the target point, 26 and 27 the return point. The unit's own sprite
	 * is canvas slot 100 + unit.
	 */
	public void updateUnit2(int unit) {
		// A negative state, a column 11 of -1 or a nonzero column 33 freezes the unit completely:
		// no movement, no logic and no draw. A reserve unit stays frozen until a dying spawner
		// clears its column 33 in state 0.
		if (units[unit][4] < 0 || units[unit][11] == -1 || units[unit][33] != 0) {
			return;
		}
		if ((units[unit][4] == 4 || units[unit][4] == 7 || units[unit][4] == 9 || units[unit][4] == 3
				|| units[unit][4] == 6) && !blocked) {
			loadSpriteFrames(unit);
		}
		if (units[unit][4] >= 12 && units[unit][4] <= 23 && !blocked) {
			loadActionFrames(unit);
		}
		if (units[unit][4] == 5 || units[unit][4] == 11) {
			loadSelectFrames(unit);
		}
		((GameCanvas) game).setSpriteLayer(100 + unit, game.spriteLayer);
		int moveX = 0;
		int moveY = 0;
		// move with the current animation step
		if (units[unit][4] != 10 && units[unit][4] != 11 && units[unit][4] != 28 && units[unit][4] != 31
				&& units[unit][4] != 32 && units[unit][4] != 34) {
			// Every state except 10, 11, 28, 31, 32 and 34 walks with its animation. The canvas
			// step is added to the pixel position here and subtracted again wherever a wall test
			// fails.
			moveX = ((GameCanvas) game).getMoveX(0);
			moveY = ((GameCanvas) game).getMoveY(0);
			units[unit][2] += moveX;
			units[unit][3] += moveY;
			// The saved wall corners move with the unit on its axis of travel: columns 28 to 31 in
			// state 9 and 12 to 15 in state 7. This keeps the later "is the saved spot still
			// blocked" test relative to the unit. Facings 1 and 3 move on x; 0 and 2 move on y.
			if (units[unit][4] == 9) {
				if (units[unit][16] != 0 && units[unit][16] != 2) {
					units[unit][28] += moveX;
					units[unit][30] += moveX;
				} else {
					units[unit][29] += moveY;
					units[unit][31] += moveY;
				}
			}
			if (units[unit][4] == 7) {
				if (units[unit][16] != 0 && units[unit][16] != 2) {
					units[unit][12] += moveX;
					units[unit][14] += moveX;
				} else {
					units[unit][13] += moveY;
					units[unit][15] += moveY;
				}
			}
			// Column 10 accumulates how far state 3 has walked along its facing axis. Every entry
			// into state 3 zeroes it first.
			if (units[unit][4] == 3) {
				if (units[unit][16] != 3 && units[unit][16] != 1) {
					if (units[unit][16] == 0 || units[unit][16] == 2) {
						units[unit][10] += moveY;
					}
				} else {
					units[unit][10] += moveX;
				}
			}
		}
		// Alert entry fires once per unit: column 12 moves from -10 to -11, so the test fails on
		// later ticks. The distances to anchor point 19 go into the shared fields. homeDistY later
		// decides, in states 8, 27 and 37, whether the walk keeps facing 0 or turns to facing 3.
		if (alertPhaseIndex != 0 && (units[unit][17] == 27 || units[unit][17] == 30) && units[unit][4] != 36
				&& units[unit][12] == -10) {
			units[unit][12] = -11;
			captureState = Math.abs(game.anchorPoints[19][0] - units[unit][2]);
			homeDistY = Math.abs(game.anchorPoints[19][1] - units[unit][3]);
			units[unit][16] = 0;
			setState(unit, 36);
			units[unit][10] = 0;
			((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 16 + units[unit][16] + getTypeOffset(unit));
		}
		// step back and turn around
		if (!blocked && units[unit][4] != 0 && units[unit][11] != 1 && attackNearby(unit)) {
			units[unit][2] -= moveX;
			units[unit][3] -= moveY;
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
		states: switch (units[unit][4]) {
		case 0:
			if (!blocked) {
				// The death effect picks its animation by kind and facing: kind 0 uses 98 +
				// facing, kinds 1 to 7 use 106 + facing, and the rest use 102 + facing. For kind 3
				// facing 2 that is 108. Units of type 27 skip this block and keep deathAnim at 0.
				int deathAnim = 0;
				if (game.unitTypes[unit] != 27) {
					currentFrame[unit] = ((GameCanvas) game).getFrame(100 + unit);
					if (units[unit][0] == 0) {
						deathAnim = 98 + units[unit][16];
					} else if (units[unit][0] > 0 && units[unit][0] < 8) {
						deathAnim = 106 + units[unit][16];
					} else {
						deathAnim = 102 + units[unit][16];
					}
					// Comparing against lastFrame makes the effect spawn once, when the animation
					// enters frame 0, not on every tick that frame stays up. The effect uses slot
					// 350 + unit, so the body sprite in 100 + unit keeps playing.
					if (currentFrame[unit] != lastFrame[unit]) {
						if (currentFrame[unit] == 0) {
							((GameCanvas) game).setAnimation(350 + unit, 9216, deathAnim);
							game.spawnEffect(37, units[unit][2] << 8, units[unit][3] << 8, 350 + unit, unit, deathAnim);
						}
						lastFrame[unit] = currentFrame[unit];
					}
				}
				if ((units[unit][0] == 8 || units[unit][0] == 9) && currentFrame[unit] != lastFrame[unit]) {
					if (currentFrame[unit] == 4) {
						((GameCanvas) game).setAnimation(91 + unit, 9216, deathAnim);
						game.spawnEffect(36, units[unit][2] << 8, units[unit][3] << 8, 91 + unit, unit, deathAnim);
					}
					lastFrame[unit] = currentFrame[unit];
				}
				// Only units whose column 11 is 6 or 8 spawn a replacement when they die. Others
				// stop here. A column 11 of 7 waits for the animation to end and then, after its
				// counter runs out, goes to state 37. At that point the unit in slot 27 gets
				// column 5 set to 200 and animation 46 + facing.
				if (units[unit][11] != 6 && units[unit][11] != 8) {
					if (units[unit][11] == 7) {
						if (((GameCanvas) game).getAnimTime(100 + unit) >= getRange(unit)) {
							int spare = -1;
							int leader = findUnitBySlot(27);
							// Short-circuit: column 1 only counts while alertPhaseIndex is 0.
							// Starting from 0, the hand-off happens on the 21st such tick.
							if (alertPhaseIndex == 0 && units[unit][1]++ >= 20) {
								setState(unit, 37);
								units[leader][5] = 200;
								((GameCanvas) game).setAnimation(100 + leader, getSpriteId(leader),
										46 + units[leader][16] + getTypeOffset(leader));
							}
						}
						break;
					}
					if (units[unit][7] == -1 && units[unit][8] == -1 && units[unit][9] == -1 && units[unit][23] > 50
							&& (units[unit][7] == -1 || units[unit][8] == -1 || units[unit][9] == -1)) {
						units[unit][23] = 0;
					}
					break;
				}
				// a dead spawner brings in the next unit of its group
				units[unit][11] = 101;
				// Column 35 picks the spawn plan. levelRangeOffsets maps the plan to its
				// enemyMatrix row, and enemyLV2List holds the slot number brought in last for that
				// plan.
				enemySpawnPlanType = (byte) units[unit][35];
				// Slots are brought in while the counter is below row[5] + row[6] - 1, so the last
				// slot used is row[5] + row[6] - 1. With 3 and 4, the counter stops at 6. Nothing
				// new comes in while game.spawningStopped is set.
				if (enemyLV2List[enemySpawnPlanType] < enemyMatrix[levelRangeOffsets[enemySpawnPlanType]][5]
						+ enemyMatrix[levelRangeOffsets[enemySpawnPlanType]][6] - 1 && !game.spawningStopped) {
					enemyLV2List[enemySpawnPlanType]++;
					reservSlotUnit[enemySpawnPlanType] = (byte) findUnitBySlot(enemyLV2List[enemySpawnPlanType]);
					// Clearing column 33 is what lets this method run the new unit from its next
					// call on. Column 1 restarts its counter.
					units[reservSlotUnit[enemySpawnPlanType]][33] = 0;
					units[reservSlotUnit[enemySpawnPlanType]][1] = 0;
					// offset + position reduces to the player's pixel position, so columns 24 and
					// 25 hold the player's spot. Columns 21 and 22 keep where the chase began, and
					// column 23 the facing at that moment. A player at fixed-point x 5120 is at
					// pixel 5120 >> 8 = 20.
					int offsetX = (game.playerX >> 8) - units[reservSlotUnit[enemySpawnPlanType]][2];
					int offsetY = (game.playerY >> 8) - units[reservSlotUnit[enemySpawnPlanType]][3];
					units[reservSlotUnit[enemySpawnPlanType]][24] = (short) (offsetX
							+ units[reservSlotUnit[enemySpawnPlanType]][2]);
					units[reservSlotUnit[enemySpawnPlanType]][25] = (short) (offsetY
							+ units[reservSlotUnit[enemySpawnPlanType]][3]);
					units[reservSlotUnit[enemySpawnPlanType]][21] = units[reservSlotUnit[enemySpawnPlanType]][2];
					units[reservSlotUnit[enemySpawnPlanType]][22] = units[reservSlotUnit[enemySpawnPlanType]][3];
					units[reservSlotUnit[enemySpawnPlanType]][23] = units[reservSlotUnit[enemySpawnPlanType]][16];
					// The new unit's first state depends on it. Kind 0 chases in state 4 with
					// animation 16 + facing. Otherwise, column 11 of 6 gives state 2 with 0 +
					// facing, and 8 gives state 1 with 4 + facing. Any other value leaves its
					// state unchanged.
					if (units[reservSlotUnit[enemySpawnPlanType]][0] == 0) {
						setState(reservSlotUnit[enemySpawnPlanType], 4);
						((GameCanvas) game).setAnimation(100 + reservSlotUnit[enemySpawnPlanType],
								getSpriteId(reservSlotUnit[enemySpawnPlanType]),
								16 + units[reservSlotUnit[enemySpawnPlanType]][16]
										+ getTypeOffset(reservSlotUnit[enemySpawnPlanType]));
						break;
					}
					if (units[reservSlotUnit[enemySpawnPlanType]][11] == 6) {
						setState(reservSlotUnit[enemySpawnPlanType], 2);
						((GameCanvas) game).setAnimation(100 + reservSlotUnit[enemySpawnPlanType],
								getSpriteId(reservSlotUnit[enemySpawnPlanType]),
								0 + units[reservSlotUnit[enemySpawnPlanType]][16]
										+ getTypeOffset(reservSlotUnit[enemySpawnPlanType]));
						break;
					}
					if (units[reservSlotUnit[enemySpawnPlanType]][11] == 8) {
						setState(reservSlotUnit[enemySpawnPlanType], 1);
						((GameCanvas) game).setAnimation(100 + reservSlotUnit[enemySpawnPlanType],
								getSpriteId(reservSlotUnit[enemySpawnPlanType]),
								4 + units[reservSlotUnit[enemySpawnPlanType]][16]
										+ getTypeOffset(reservSlotUnit[enemySpawnPlanType]));
					}
					break;
				}
				// group exhausted
				enemyMatrix[levelRangeOffsets[enemySpawnPlanType]][4] = -100;
				if (game.gameMode == 2) {
					if (enemyMatrix[3][4] == -100 && enemyMatrix[4][4] == -100) {
						game.stageActive = false;
					}
					break;
				}
				if (game.gameMode == 1 && levelRangeOffsets[enemySpawnPlanType] == 0) {
					game.triggerEvent(4, 15);
				}
				break;
			}
			// Player control stays off while the scene runs. For a unit in state 0 during the
			// scene, column 1 counts up to 31 and then stops (see the draw block). So the == 30
			// test fires on exactly one tick and starts the next scene step for firstIndex.
			game.controlEnabled = false;
			if (units[currentIndex][1] == 30) {
				sceneTimer = 145;
				units[firstIndex][10] = 50;
				setState(firstIndex, 35);
				units[firstIndex][16] = 2;
			}
			break;
		case 1:
			byGraphIsMyPiece(unit);
			// Detection rule shared by states 1, 2, 6 and 9 (with small differences in which
			// checks apply). Within 640 of the player, either the facing, obstacle and canChase
			// checks pass, or the player is 60 or closer with both sight lines open. One sight
			// line goes to the player's centre and the other to 10 px above the player's position.
			if (distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8) <= 640L
					&& (isFacingClear(unit) && !collidesWithObstacle(unit) && canChase(unit)
							|| !game.isLineObstructed(units[unit][2], units[unit][3], game.playerCenterX,
									game.playerCenterY, 4, 1)
									&& !game.isLineObstructed(units[unit][2], units[unit][3], game.playerCenterX,
											(game.playerY >> 8) - 10, 4, 1)
									&& !isFacingClear(unit) && !collidesWithObstacle(unit)
									&& distance(units[unit][2], units[unit][3], game.playerX >> 8,
											game.playerY >> 8) <= 60L)) {
				// Kinds 1 to 9 get the attack animation and, while aiEnabled, attack state 5.
				// lastFrame of -1 makes the next frame read count as a change. Every other kind, 0
				// included, starts chasing in state 4.
				if (units[unit][0] >= 1 && units[unit][0] <= 9) {
					if (game.aiEnabled) {
						setState(unit, 5);
					}
					lastFrame[unit] = -1;
					((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 0 + units[unit][16] + getTypeOffset(unit));
				} else {
					((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 16 + units[unit][16] + getTypeOffset(unit));
					setState(unit, 4);
					units[unit][1] = 0;
				}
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
			// In mode 1, a unit with column 11 of 2 holds still while an escort is active.
			if (game.gameMode == 1 && game.escortActive && units[unit][11] == 2) {
				break;
			}
			if (blocked) {
				if (unit == firstIndex && ((GameCanvas) game).getFrame(100 + unit) == 7) {
					units[unit][3] -= 40;
				}
				break;
			}
			// A column 11 of 7 doesn't chase. Once its facing is clear and canChase holds, it
			// takes a facing from the angle to the player and moves to the throw decision in state
			// 28.
			if (units[unit][11] == 7) {
				if (isFacingClear(unit) && canChase(unit)) {
					// Angle-to-facing bands used throughout: (45,135] gives 0, (135,225] gives 3,
					// (225,315] gives 2, and (315,360] or (0,45] gives 1. An angle of exactly 0
					// matches no band and keeps the old facing. The aim point is 16 px left of the
					// player.
					units[unit][6] = (short) game.angleTo((game.playerX >> 8) - 16, game.playerY >> 8, units[unit][2],
							units[unit][3], 1);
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
			if (distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8) <= 640L
					&& (isFacingClear(unit) && !collidesWithObstacle(unit) && canChase(unit)
							|| !game.isLineObstructed(units[unit][2], units[unit][3], game.playerCenterX,
									game.playerCenterY, 4, 1)
									&& !game.isLineObstructed(units[unit][2], units[unit][3], game.playerCenterX,
											(game.playerY >> 8) - 10, 4, 1)
									&& !isFacingClear(unit) && !collidesWithObstacle(unit)
									&& distance(units[unit][2], units[unit][3], game.playerX >> 8,
											game.playerY >> 8) <= 60L
									&& canChase(unit))) {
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
				// In mode 1, a unit with column 17 of 7 that spots the player raises the escort
				// alert.
				if (game.gameMode == 1 && units[unit][17] == 7) {
					game.onEscortAlert();
				}
			}
			break;
		case 3: {
			if (blocked) {
				if (units[firstIndex][23] == -1 && advance(firstIndex, 160)) {
					setState(firstIndex, 2);
					units[firstIndex][10] = 0;
				}
				break;
			}
			// Kind 0 re-aims on every tick of the turn: toward its target when the way ahead is
			// clear, otherwise toward the player.
			if (units[unit][0] == 0) {
				if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
					faceTowardTarget(unit);
				} else {
					faceTowardPlayer(unit);
				}
			}
			// When the turn finishes with a clear view, the unit attacks in state 5 (only while
			// aiEnabled). Either way, the walk distance restarts.
			if (advance(unit, 90)) {
				if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
					if (game.aiEnabled) {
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
			int hitWall = 0;
			int enemyNear = 0;
			if (isBlocked(units[unit][2] + bodyX[unit], units[unit][3] + bodyY[unit])
					|| isBlocked(units[unit][2] + bodyW[unit], units[unit][3] + bodyH[unit])
					|| lineBlocked(units[unit][2] + bodyX[unit], units[unit][3] + bodyY[unit],
							units[unit][2] + bodyW[unit], units[unit][3] + bodyH[unit])) {
				hitWall = 1;
			}
			// In mode 1, with no active escort and the escort unit's column 11 not 2, units other
			// than type 3 treat a nearby enemy as an obstacle. They undo the step; kind 0 re-faces
			// and the others replan.
			if (game.gameMode == 1 && units[game.escortIndex][11] != 2 && !game.escortActive
					&& game.unitTypes[unit] != 3 && isEnemyNearby(unit)) {
				enemyNear = 1;
			}
			if (enemyNear != 0) {
				int spare = 0;
				units[unit][2] -= ((GameCanvas) game).getMoveX(0);
				units[unit][3] -= ((GameCanvas) game).getMoveY(0);
				if (units[unit][0] == 0) {
					updateFacing(unit);
				} else {
					units[unit][10] = 0;
					planMovement(unit);
				}
			}
			if (hitWall != 0) {
				// By precedence this is (3 * step) >> 1, one and a half steps rounded down. A step
				// of 3 backs off 4 and a step of -3 backs off -5. The step was already added this
				// tick, so the net move is about half a step the other way.
				units[unit][2] -= 3 * ((GameCanvas) game).getMoveX(0) >> 1;
				units[unit][3] -= 3 * ((GameCanvas) game).getMoveY(0) >> 1;
				planMovement(unit);
				int spare = 0;
			}
			break;
		}
		case 4: {
			int hitWall = 0;
			long spareDist = 0L;
			long dist;
			// When playerFacing is 1, distance is measured to a point 16 px left of the player,
			// matching the angle code.
			if (game.playerFacing == 1) {
				dist = distance(units[unit][2], units[unit][3], (game.playerX >> 8) - 16, game.playerY >> 8);
			} else {
				dist = distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8);
			}
			// The attack test has two forms. Outside the scene it needs a sight line to 10 px
			// above the player (from the centre x for non-zero kinds, from the player x for kind
			// 0), no obstacle, distance within getAnimFrame, player health above 0, and player
			// state not 11 or 12. In the scene, firstIndex needs a clear line to currentIndex and
			// the same distance limit. Both forms require that no escort with column 11 of 2 is
			// active.
			if (!blocked && (!game.escortActive || units[game.escortIndex][11] != 2) && (units[unit][0] != 0
					&& !game.isLineObstructed(units[unit][2], units[unit][3], game.playerCenterX, (game.playerY >> 8) - 10, 4, 1)
					|| units[unit][0] == 0
							&& !game.isLineObstructed(units[unit][2], units[unit][3], game.playerX >> 8,
									(game.playerY >> 8) - 10, 4, 1))
					&& !collidesWithObstacle(unit) && dist <= getAnimFrame(unit) && game.playerHealth > 0
					&& game.playerState != 11 && game.playerState != 12 || blocked
							&& (!game.escortActive || units[game.escortIndex][11] != 2)
							&& !game.isLineObstructed(units[firstIndex][2], units[firstIndex][3], units[currentIndex][2],
									units[currentIndex][3], 4, 1)
							&& !collidesWithObstacle(unit)
							&& distance(units[firstIndex][2], units[firstIndex][3], units[currentIndex][2],
									units[currentIndex][3]) <= getAnimFrame(unit)) {
				startAttack(unit);
				break;
			}
			if ((isBlocked(units[unit][2] + bodyX[unit], units[unit][3] + bodyY[unit])
					|| isBlocked(units[unit][2] + bodyW[unit], units[unit][3] + bodyH[unit])
					|| lineBlocked(units[unit][2] + bodyX[unit], units[unit][3] + bodyY[unit],
							units[unit][2] + bodyW[unit], units[unit][3] + bodyH[unit]))
					&& !blocked) {
				hitWall = 1;
			}
			if (hitWall != 0) {
				// The body corners at impact go to columns 12 to 15; this is the spot case 7 tests
				// for clearance. The unit then backs off and walks home in state 6.
				units[unit][12] = (short) (units[unit][2] + bodyX[unit]);
				units[unit][13] = (short) (units[unit][3] + bodyY[unit]);
				units[unit][14] = (short) (units[unit][2] + bodyW[unit]);
				units[unit][15] = (short) (units[unit][3] + bodyH[unit]);
				units[unit][2] -= 3 * ((GameCanvas) game).getMoveX(0) >> 1;
				units[unit][3] -= 3 * ((GameCanvas) game).getMoveY(0) >> 1;
				// The escorted unit is not sent home. It is pushed 20 px along x, faced to 2 and
				// given animation 40 + facing, and it stays in state 4.
				if (game.escortActive && unit == game.escortIndex && units[game.escortIndex][11] == 2) {
					units[game.escortIndex][2] += 20;
					units[game.escortIndex][16] = 2;
					((GameCanvas) game).setAnimation(100 + game.escortIndex, getSpriteId(game.escortIndex),
							40 + units[game.escortIndex][16] + getTypeOffset(game.escortIndex));
					break;
				}
				advanceProgress(unit, units[unit][21], units[unit][22], units[unit][2], units[unit][3], (byte) 0);
				setState(unit, 6);
				break;
			}
			updateUnit(unit);
			if (blocked) {
				// Each reduces to currentIndex's position, so in the scene firstIndex targets
				// currentIndex.
				units[firstIndex][24] = (short) (units[currentIndex][2] - units[firstIndex][2] + units[firstIndex][2]);
				units[firstIndex][25] = (short) (units[currentIndex][3] - units[firstIndex][3] + units[firstIndex][3]);
				break;
			}
			units[unit][24] = (short) ((game.playerX >> 8) - units[unit][2] + units[unit][2]);
			units[unit][25] = (short) ((game.playerY >> 8) - units[unit][3] + units[unit][3]);
			// Column 1 counts ticks on which both sight lines are blocked or an obstacle is hit.
			// At 1000 the unit heads back to where the chase began and pathfinds. With that point
			// at (100, 50) and the unit at (130, 80), backX is -30 and column 26 becomes 100.
			if (game.isLineObstructed(units[unit][2], units[unit][3], game.playerCenterX, game.playerCenterY, 4, 1)
					&& game.isLineObstructed(units[unit][2], units[unit][3], game.playerCenterX,
							(game.playerY >> 8) - 10, 4, 1)
					|| collidesWithObstacle(unit)) {
				units[unit][1]++;
				if (units[unit][1] >= 1000) {
					setState(unit, 6);
					int backX = units[unit][21] - units[unit][2];
					int backY = units[unit][22] - units[unit][3];
					units[unit][26] = (short) (backX + units[unit][2]);
					units[unit][27] = (short) (backY + units[unit][3]);
					findPath(unit);
					units[unit][1] = 0;
				}
			}
			break;
		}
		case 5:
			// Every branch of this inner switch leaves with break states. A plain break would only
			// end the inner switch and fall through into case 6.
			switch (units[unit][0]) {
			case 0:
				// The swing effect spawns once, on entering frame 3, in fixed slot 93, which every
				// unit shares.
				currentFrame[unit] = ((GameCanvas) game).getFrame(100 + unit);
				if (currentFrame[unit] != lastFrame[unit]) {
					if (currentFrame[unit] == 3) {
						((GameCanvas) game).setAnimation(93, 9216, 13 + units[unit][16]);
						game.spawnAttachedEffect(34, units[unit][2] << 8, units[unit][3] << 8, 93, unit);
					}
					lastFrame[unit] = currentFrame[unit];
				}
				if (!blocked) {
					// The box comes back relative to the sprite and is moved into world pixels. A
					// width or height of 0 or less means this frame has no hit area. The player
					// box is 35 by 30, starting 16 px left of and 50 px above the player position.
					short[] box = new short[5];
					((GameCanvas) game).getCollisionBox(box, 100 + unit, 0);
					box[0] += units[unit][2];
					box[1] += units[unit][3];
					if (game.playerFacing == 1) {
						if (box[2] > 0 && box[3] > 0 && GameCanvas.rectsIntersect(box[0], box[1], box[2], box[3],
								(game.playerX >> 8) - 16, (game.playerY >> 8) - 50, 35, 30) && game.playerState != 3
								&& game.playerState != 4 && !game.playerInvulnerable) {
							game.hitPlayer(15, unit);
						}
					} else if (box[2] > 0 && box[3] > 0 && GameCanvas.rectsIntersect(box[0], box[1], box[2], box[3],
							(game.playerX >> 8) - 16, (game.playerY >> 8) - 50, 35, 30) && game.playerState != 3
							&& game.playerState != 4 && !game.playerInvulnerable) {
						game.hitPlayer(15, unit);
					}
				}
				// In the scene, the strike lands when firstIndex reaches its hit frame. Putting
				// currentIndex in state 31 at once stops a later tick on the same frame from
				// counting a second hit.
				if (blocked) {
					if (((GameCanvas) game).getFrame(100 + firstIndex) == getAttackHitFrame(firstIndex)
							&& units[currentIndex][4] != 31) {
						cutsceneHits++;
						units[currentIndex][4] = 31;
						((GameCanvas) game).setAnimation(100 + currentIndex, getSpriteId(currentIndex), 44);
					}
					break states;
				}
				// When the swing ends, the unit probes up to 48 px ahead along its facing in steps
				// of scanStep / 2. A hit turns it; otherwise it re-faces. scanStep must be at
				// least 2, or the step is 0 and the loop never ends. With scanStep 8, the probes
				// sit at 0, 4, ..., 48, thirteen in all.
				if (((GameCanvas) game).getAnimTime(100 + unit) >= getRange(unit)) {
					// look ahead in the facing direction for a wall
					if (units[unit][16] == 0) {
						int hit = 0;
						for (int step = 0; step <= 48; step += game.scanStep >> 1) {
							if (isBlocked(units[unit][2] + atkX[unit], units[unit][3] + step)
									|| isBlocked(units[unit][2] + atkW[unit], units[unit][3] + step)
									|| lineBlocked(units[unit][2] + atkX[unit], units[unit][3] + step,
											units[unit][2] + atkW[unit], units[unit][3] + step)) {
								hit = 1;
								break;
							}
						}
						if (hit != 0) {
							changeDirection(unit);
						} else {
							updateFacing(unit);
						}
					} else if (units[unit][16] == 1) {
						int hit = 0;
						for (int step = 0; step <= 48; step += game.scanStep >> 1) {
							if (isBlocked(units[unit][2] - step, units[unit][3] + atkY[unit])
									|| isBlocked(units[unit][2] - step, units[unit][3] + atkH[unit])
									|| lineBlocked(units[unit][2] - step, units[unit][3] + atkY[unit],
											units[unit][2] - step, units[unit][3] + atkH[unit])) {
								hit = 1;
								break;
							}
						}
						if (hit != 0) {
							changeDirection(unit);
						} else {
							updateFacing(unit);
						}
					} else if (units[unit][16] == 2) {
						int hit = 0;
						for (int step = 0; step <= 48; step += game.scanStep >> 1) {
							if (isBlocked(units[unit][2] + atkX[unit], units[unit][3] - step)
									|| isBlocked(units[unit][2] + atkW[unit], units[unit][3] - step)
									|| lineBlocked(units[unit][2] + atkX[unit], units[unit][3] - step,
											units[unit][2] + atkW[unit], units[unit][3] - step)) {
								hit = 1;
								break;
							}
						}
						if (hit != 0) {
							changeDirection(unit);
						} else {
							updateFacing(unit);
						}
					} else if (units[unit][16] == 3) {
						int hit = 0;
						for (int step = 0; step <= 48; step += game.scanStep >> 1) {
							if (isBlocked(units[unit][2] + step, units[unit][3] + atkY[unit])
									|| isBlocked(units[unit][2] + step, units[unit][3] + atkH[unit])
									|| lineBlocked(units[unit][2] + step, units[unit][3] + atkY[unit],
											units[unit][2] + step, units[unit][3] + atkH[unit])) {
								hit = 1;
								break;
							}
						}
						if (hit != 0) {
							changeDirection(unit);
						} else {
							updateFacing(unit);
						}
					}
				}
				break states;
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				// Kinds 1 to 7 begin their ranged attack with the target set to the player's
				// position.
				startRangedAttack(unit);
				units[unit][1] = 0;
				units[unit][24] = (short) ((game.playerX >> 8) - units[unit][2] + units[unit][2]);
				units[unit][25] = (short) ((game.playerY >> 8) - units[unit][3] + units[unit][3]);
				units[unit][1] = 0;
				break states;
			case 8:
			case 9:
				setState(unit, 28);
				units[unit][24] = (short) ((game.playerX >> 8) - units[unit][2] + units[unit][2]);
				units[unit][25] = (short) ((game.playerY >> 8) - units[unit][3] + units[unit][3]);
				units[unit][1] = 0;
				break states;
			default:
				break states;
			}
		case 6:
			// Note the grouping 4 * (step >> 1), which halves before multiplying. A step of 3
			// backs off 4 for kind 0 and 3 for the others, where the (3 * step) >> 1 form in
			// states 3 and 4 would give 4. If the body hits a wall, its corners go to columns 28
			// to 31 for state 9.
			if (isBlocked(units[unit][2] + bodyX[unit], units[unit][3] + bodyY[unit])
					|| isBlocked(units[unit][2] + bodyW[unit], units[unit][3] + bodyH[unit])
					|| lineBlocked(units[unit][2] + bodyX[unit], units[unit][3] + bodyY[unit],
							units[unit][2] + bodyW[unit], units[unit][3] + bodyH[unit])) {
				units[unit][28] = (short) (units[unit][2] + bodyX[unit]);
				units[unit][29] = (short) (units[unit][3] + bodyY[unit]);
				units[unit][30] = (short) (units[unit][2] + bodyW[unit]);
				units[unit][31] = (short) (units[unit][3] + bodyH[unit]);
				if (units[unit][0] == 0) {
					units[unit][2] -= 4 * (((GameCanvas) game).getMoveX(0) >> 1);
					units[unit][3] -= 4 * (((GameCanvas) game).getMoveY(0) >> 1);
				} else {
					units[unit][2] -= 3 * (((GameCanvas) game).getMoveX(0) >> 1);
					units[unit][3] -= 3 * (((GameCanvas) game).getMoveY(0) >> 1);
				}
				if (isPathBlocked(unit)) {
					findPath(unit);
				} else {
					advanceProgress(unit, units[unit][21], units[unit][22], units[unit][2], units[unit][3], (byte) 0);
				}
			}
			// The unit returns to chase using the shared sight test; canChase is not required
			// here.
			if (isFacingClear(unit) && !collidesWithObstacle(unit) || !isFacingClear(unit)
					&& distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8) <= 60L
					&& !game.isLineObstructed(units[unit][2], units[unit][3], game.playerCenterX, game.playerCenterY, 4, 1)
					&& !game.isLineObstructed(units[unit][2], units[unit][3], game.playerCenterX,
							(game.playerY >> 8) - 10, 4, 1)
					&& !collidesWithObstacle(unit)) {
				int offsetX = (game.playerX >> 8) - units[unit][2];
				int offsetY = (game.playerY >> 8) - units[unit][3];
				units[unit][24] = (short) (offsetX + units[unit][2]);
				units[unit][25] = (short) (offsetY + units[unit][3]);
				((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 16 + units[unit][16] + getTypeOffset(unit));
				setState(unit, 4);
				units[unit][1] = 0;
			}
			break;
		// Columns 12 to 15 hold the corners where the unit hit a wall. All zero means no saved
		// spot.
		case 7: {
			int offsetX = (game.playerX >> 8) - units[unit][2];
			int offsetY = (game.playerY >> 8) - units[unit][3];
			units[unit][24] = (short) (offsetX + units[unit][2]);
			units[unit][25] = (short) (offsetY + units[unit][3]);
			if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
				if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
					units[unit][1] = 0;
					// Kinds 8 and 9 never attack from here; they go back to chasing.
					if (units[unit][0] != 8 && units[unit][0] != 9) {
						if (!blocked) {
							// Kind 0 attacks within getAnimFrame; other kinds attack at 35 or
							// less.
							if (distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8) <= getAnimFrame(unit)
									&& units[unit][0] == 0
									|| distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8) <= 35L
											&& units[unit][0] > 0) {
								startAttack(unit);
								break;
							}
							if (units[unit][0] > 0 && canChase(unit)) {
								startRangedAttack(unit);
							} else {
								((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit),
										16 + units[unit][16] + getTypeOffset(unit));
								setState(unit, 4);
							}
						}
					} else {
						int dx = (game.playerX >> 8) - units[unit][2];
						int dy = (game.playerY >> 8) - units[unit][3];
						units[unit][24] = (short) (dx + units[unit][2]);
						units[unit][25] = (short) (dy + units[unit][3]);
						((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit),
								16 + units[unit][16] + getTypeOffset(unit));
						setState(unit, 4);
					}
				}
			} else if (distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8) <= 60L
					&& !game.isLineObstructed(units[unit][2], units[unit][3], game.playerCenterX, game.playerCenterY + 5, 4, 1)
					&& !game.isLineObstructed(units[unit][2], units[unit][3], game.playerCenterX,
							(game.playerY >> 8) - 10, 4, 1)
					&& !collidesWithObstacle(unit)) {
				int dx = (game.playerX >> 8) - units[unit][2];
				int dy = (game.playerY >> 8) - units[unit][3];
				units[unit][24] = (short) (dx + units[unit][2]);
				units[unit][25] = (short) (dy + units[unit][3]);
				((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 16 + units[unit][16] + getTypeOffset(unit));
				setState(unit, 4);
				units[unit][1] = 0;
			} else if (units[unit][1] >= 1000) {
				setState(unit, 6);
				int backX = units[unit][21] - units[unit][2];
				int backY = units[unit][22] - units[unit][3];
				units[unit][26] = (short) (backX + units[unit][2]);
				units[unit][27] = (short) (backY + units[unit][3]);
				findPath(unit);
				units[unit][1]++;
			}
			// This block runs when the body or the saved spot is free. If both are free, the saved
			// spot is cleared and the unit chases again, advancing toward the player. If only the
			// saved spot is free, a new spot is taken at the body and the unit backs off by 3 *
			// (step >> 1). A free body with a blocked saved spot changes nothing and goes on to
			// the angle code.
			if (!isBlocked(units[unit][2] + bodyX[unit], units[unit][3] + bodyY[unit])
					&& !isBlocked(units[unit][2] + bodyW[unit], units[unit][3] + bodyH[unit])
					&& !lineBlocked(units[unit][2] + bodyX[unit], units[unit][3] + bodyY[unit],
							units[unit][2] + bodyW[unit], units[unit][3] + bodyH[unit])
					|| !isBlocked(units[unit][12], units[unit][13]) && !isBlocked(units[unit][14], units[unit][15])
							&& !lineBlocked(units[unit][12], units[unit][13], units[unit][14], units[unit][15])) {
				if (!isBlocked(units[unit][2] + bodyX[unit], units[unit][3] + bodyY[unit])
						&& !isBlocked(units[unit][2] + bodyW[unit], units[unit][3] + bodyH[unit])
						&& !lineBlocked(units[unit][2] + bodyX[unit], units[unit][3] + bodyY[unit],
								units[unit][2] + bodyW[unit], units[unit][3] + bodyH[unit])) {
					if (!isBlocked(units[unit][12], units[unit][13]) && !isBlocked(units[unit][14], units[unit][15])
							&& !lineBlocked(units[unit][12], units[unit][13], units[unit][14], units[unit][15])) {
						units[unit][12] = 0;
						units[unit][13] = 0;
						units[unit][14] = 0;
						units[unit][15] = 0;
						int dx = (game.playerX >> 8) - units[unit][2];
						int dy = (game.playerY >> 8) - units[unit][3];
						units[unit][24] = (short) (dx + units[unit][2]);
						units[unit][25] = (short) (dy + units[unit][3]);
						advanceProgress(unit, game.playerX >> 8, game.playerY >> 8, units[unit][2], units[unit][3], (byte) 1);
						setState(unit, 4);
						break;
					}
				} else {
					units[unit][12] = (short) (units[unit][2] + bodyX[unit]);
					units[unit][13] = (short) (units[unit][3] + bodyY[unit]);
					units[unit][14] = (short) (units[unit][2] + bodyW[unit]);
					units[unit][15] = (short) (units[unit][3] + bodyH[unit]);
					units[unit][2] -= 3 * (((GameCanvas) game).getMoveX(0) >> 1);
					units[unit][3] -= 3 * (((GameCanvas) game).getMoveY(0) >> 1);
					advanceProgress(unit, game.playerX >> 8, game.playerY >> 8, units[unit][2], units[unit][3], (byte) 0);
				}
				if (game.playerFacing == 1) {
					units[unit][6] = (short) game.angleTo((game.playerX >> 8) - 16, game.playerY >> 8, units[unit][2],
							units[unit][3], 1);
				} else {
					units[unit][6] = (short) game.angleTo(game.playerX >> 8, game.playerY >> 8, units[unit][2],
							units[unit][3], 1);
				}
				if (distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8) <= getAnimFrame(unit)
						&& game.playerHealth > 0) {
					int anim = -1;
					if (game.aiEnabled) {
						setState(unit, 5);
					}
					if (units[unit][0] == 0) {
						lastFrame[unit] = -1;
					}
					// Attack animation by facing: 0 gives 28, 1 gives 29, 2 gives 30, 3 gives 31,
					// each plus the type offset. Here an angle of exactly 0 does map to facing 1.
					// An angle above 360 leaves anim at -1.
					if (units[unit][6] <= 135 && units[unit][6] > 45) {
						units[unit][16] = 0;
						anim = 28 + getTypeOffset(unit);
					} else if (units[unit][6] <= 225 && units[unit][6] > 135) {
						units[unit][16] = 3;
						anim = 31 + getTypeOffset(unit);
					} else if (units[unit][6] <= 315 && units[unit][6] > 225) {
						units[unit][16] = 2;
						anim = 30 + getTypeOffset(unit);
					} else if (units[unit][6] <= 45 && units[unit][6] >= 0 || units[unit][6] > 315 && units[unit][6] <= 360) {
						units[unit][16] = 1;
						anim = 29 + getTypeOffset(unit);
					}
					((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), anim);
					break;
				}
				// Kind 0 with both sight lines open, player health above 0 and canSpecialAttack
				// moves to the special attack, state 10. lastFrame of -1 lets its frame-3 effect
				// fire.
				if (units[unit][0] == 0 && (game.playerFacing == 1
						&& !game.isLineObstructed(units[unit][2], units[unit][3], game.playerCenterX, game.playerCenterY, 4, 1)
						&& !game.isLineObstructed(units[unit][2], units[unit][3], game.playerCenterX,
								(game.playerY >> 8) - 10, 4, 1)
						&& !collidesWithObstacle(unit) || game.playerFacing != 1
								&& !game.isLineObstructed(units[unit][2], units[unit][3], game.playerCenterX,
										game.playerCenterY, 4, 1)
								&& !game.isLineObstructed(units[unit][2], units[unit][3], game.playerCenterX,
										(game.playerY >> 8) - 10, 4, 1)
								&& !collidesWithObstacle(unit))
						&& game.playerHealth > 0 && canSpecialAttack(unit)) {
					lastFrame[unit] = -1;
					setState(unit, 10);
				}
				break;
			}
			// Both the body and the saved spot are blocked. The unit drops the saved spot, aims at
			// where the chase began, backs off and walks home in state 6.
			int backX = units[unit][21] - units[unit][2];
			int backY = units[unit][22] - units[unit][3];
			units[unit][12] = 0;
			units[unit][13] = 0;
			units[unit][14] = 0;
			units[unit][15] = 0;
			units[unit][26] = (short) (backX + units[unit][2]);
			units[unit][27] = (short) (backY + units[unit][3]);
			units[unit][1] = 0;
			units[unit][2] -= 3 * (((GameCanvas) game).getMoveX(0) >> 1);
			units[unit][3] -= 3 * (((GameCanvas) game).getMoveY(0) >> 1);
			findPath(unit);
			setState(unit, 6);
			break;
		}
		case 8: {
			currentFrame[unit] = ((GameCanvas) game).getFrame(100 + unit);
			int spare = 0;
			int deathAnim;
			if (units[unit][0] == 0) {
				deathAnim = 98 + units[unit][16];
			} else if (units[unit][0] > 0 && units[unit][0] < 8) {
				deathAnim = 106 + units[unit][16];
			} else {
				deathAnim = 102 + units[unit][16];
			}
			if (currentFrame[unit] != lastFrame[unit]) {
				if (currentFrame[unit] == 0) {
					((GameCanvas) game).setAnimation(350 + unit, 9216, deathAnim);
					game.spawnEffect(37, units[unit][2] << 8, units[unit][3] << 8, 350 + unit, unit, deathAnim);
				}
				lastFrame[unit] = currentFrame[unit];
			}
			if ((units[unit][0] == 8 || units[unit][0] == 9) && currentFrame[unit] != lastFrame[unit]) {
				if (currentFrame[unit] == 0) {
					((GameCanvas) game).setAnimation(400 + unit, 9216, 33 + units[unit][16]);
					game.spawnEffect(35, units[unit][2] << 8, units[unit][3] << 8, 400 + unit, unit, deathAnim);
				}
				lastFrame[unit] = currentFrame[unit];
			}
			// When the animation ends: a column 11 of 7 resumes throwing or the alert walk, and an
			// escort with column 11 of 2 returns to state 2. Otherwise the unit attacks if in
			// range, kinds other than 8 and 9 chase, and kinds 8 and 9 replan.
			if (((GameCanvas) game).getAnimTime(100 + unit) >= getRange(unit)) {
				if (units[unit][11] == 7) {
					if (alertPhaseIndex == 0) {
						units[unit][6] = (short) game.angleTo((game.playerX >> 8) - 16, game.playerY >> 8, units[unit][2],
								units[unit][3], 1);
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
					// Alert walk phases. At -11 with |column 10| below homeDistY, the unit keeps
					// walking in facing 0. Reaching homeDistY switches it to -12 and facing 3,
					// with the distance reset. At -12 it keeps facing 3. State 36 adds the
					// vertical step to column 10 on each tick.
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
				if (units[unit][11] == 2 && game.escortActive) {
					setState(unit, 2);
					break;
				}
				long spareDist = 0L;
				long dist;
				if (game.playerFacing == 1) {
					dist = distance(units[unit][2], units[unit][3], (game.playerX >> 8) - 16, game.playerY >> 8);
				} else {
					dist = distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8);
				}
				if (!blocked && (units[unit][0] != 0
						&& !game.isLineObstructed(units[unit][2], units[unit][3], game.playerCenterX,
								(game.playerY >> 8) - 10, 4, 1)
						|| units[unit][0] == 0 && !game.isLineObstructed(units[unit][2], units[unit][3],
								game.playerX >> 8, (game.playerY >> 8) - 10, 4, 1))
						&& !collidesWithObstacle(unit) && dist <= getAnimFrame(unit) && game.playerHealth > 0) {
					startAttack(unit);
					break;
				}
				if (units[unit][0] != 8 && units[unit][0] != 9) {
					setState(unit, 4);
					int offsetX = (game.playerX >> 8) - units[unit][2];
					int offsetY = (game.playerY >> 8) - units[unit][3];
					units[unit][24] = (short) (offsetX + units[unit][2]);
					units[unit][25] = (short) (offsetY + units[unit][3]);
					advanceProgress(unit, game.playerX >> 8, game.playerY >> 8, units[unit][2], units[unit][3], (byte) 1);
					break;
				}
				units[unit][10] = 0;
				planMovement(unit);
			}
			break;
		}
		// Mirror of state 7 for the way home, using columns 28 to 31. Only when the body and the
		// saved spot are both free is the spot cleared and state 6 resumed. A free body with a
		// blocked spot waits here.
		case 9: {
			int backX = units[unit][21] - units[unit][2];
			int backY = units[unit][22] - units[unit][3];
			units[unit][26] = (short) (backX + units[unit][2]);
			units[unit][27] = (short) (backY + units[unit][3]);
			if (isFacingClear(unit) && !collidesWithObstacle(unit)
					|| !game.isLineObstructed(units[unit][2], units[unit][3], game.playerCenterX, game.playerCenterY, 4, 1)
							&& !game.isLineObstructed(units[unit][2], units[unit][3], game.playerCenterX,
									(game.playerY >> 8) - 10, 4, 1)
							&& !isFacingClear(unit) && !collidesWithObstacle(unit)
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
			if (!isBlocked(units[unit][2] + bodyX[unit], units[unit][3] + bodyY[unit])
					&& !isBlocked(units[unit][2] + bodyW[unit], units[unit][3] + bodyH[unit])
					&& !lineBlocked(units[unit][2] + bodyX[unit], units[unit][3] + bodyY[unit],
							units[unit][2] + bodyW[unit], units[unit][3] + bodyH[unit])) {
				if (!isBlocked(units[unit][28], units[unit][29]) && !isBlocked(units[unit][30], units[unit][31])
						&& !lineBlocked(units[unit][28], units[unit][29], units[unit][30], units[unit][31])) {
					units[unit][28] = 0;
					units[unit][29] = 0;
					units[unit][30] = 0;
					units[unit][31] = 0;
					advanceProgress(unit, units[unit][21], units[unit][22], units[unit][2], units[unit][3], (byte) 0);
					setState(unit, 6);
				}
				break;
			}
			// The body is blocked. The unit saves the spot, backs off (4 * (step >> 1) for kind 0,
			// 3 * (step >> 1) otherwise), then pathfinds or advances toward where the chase began.
			units[unit][28] = (short) (units[unit][2] + bodyX[unit]);
			units[unit][29] = (short) (units[unit][3] + bodyY[unit]);
			units[unit][30] = (short) (units[unit][2] + bodyW[unit]);
			units[unit][31] = (short) (units[unit][3] + bodyH[unit]);
			if (units[unit][0] == 0) {
				units[unit][2] -= 4 * (((GameCanvas) game).getMoveX(0) >> 1);
				units[unit][3] -= 4 * (((GameCanvas) game).getMoveY(0) >> 1);
			} else {
				units[unit][2] -= 3 * (((GameCanvas) game).getMoveX(0) >> 1);
				units[unit][3] -= 3 * (((GameCanvas) game).getMoveY(0) >> 1);
			}
			if (isPathBlocked(unit)) {
				findPath(unit);
				break;
			}
			advanceProgress(unit, units[unit][21], units[unit][22], units[unit][2], units[unit][3], (byte) 0);
			break;
		}
		case 10: {
			short[] box = new short[5];
			((GameCanvas) game).getCollisionBox(box, 100 + unit, 0);
			box[0] += units[unit][2];
			box[1] += units[unit][3];
			if (game.playerFacing == 1) {
				if (box[2] > 0 && box[3] > 0
						&& GameCanvas.rectsIntersect(box[0], box[1], box[2], box[3], (game.playerX >> 8) - 16,
								(game.playerY >> 8) - 50, 35, 30)
						&& game.playerState != 3 && !game.playerInvulnerable && game.playerState != 4) {
					game.hitPlayer(15, unit);
				}
			} else if (box[2] > 0 && box[3] > 0
					&& GameCanvas.rectsIntersect(box[0], box[1], box[2], box[3], (game.playerX >> 8) - 16,
							(game.playerY >> 8) - 50, 35, 30)
					&& game.playerState != 3 && game.playerState != 4 && !game.playerInvulnerable) {
				game.hitPlayer(15, unit);
			}
			// The special effect spawns on entering frame 3, in fixed slot 94, which every unit
			// shares.
			currentFrame[unit] = ((GameCanvas) game).getFrame(100 + unit);
			if (currentFrame[unit] != lastFrame[unit]) {
				if (currentFrame[unit] == 3) {
					((GameCanvas) game).setAnimation(94, 9216, 17 + units[unit][16]);
					game.spawnAttachedEffect(33, units[unit][2] << 8, units[unit][3] << 8, 94, unit);
				}
				// In the scene, firstIndex is pushed on each frame change by a polar step, with
				// column 10 as length and column 6 as angle. Reaching its special hit frame puts
				// currentIndex in state 31 with animation 44 and counts a hit.
				if (blocked && units[currentIndex][4] != 0) {
					units[firstIndex][2] += game.polarX(units[firstIndex][10], units[firstIndex][6]);
					units[firstIndex][3] += game.polarY(units[firstIndex][10], units[firstIndex][6]);
					if (((GameCanvas) game).getFrame(100 + firstIndex) == getSpecialHitFrame(firstIndex)) {
						cutsceneHits++;
						units[currentIndex][4] = 31;
						((GameCanvas) game).setAnimation(100 + currentIndex, getSpriteId(currentIndex), 44);
					}
				}
				lastFrame[unit] = currentFrame[unit];
			}
			// Outside the scene, the unit's own animation decides when the state ends. In the
			// scene firstIndex's animation decides, and firstIndex is the one moved to 11.
			if (!blocked && ((GameCanvas) game).getAnimTime(100 + unit) >= getRange(unit)
					|| blocked && ((GameCanvas) game).getAnimTime(100 + firstIndex) >= getRange(firstIndex)) {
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
		case 12: {
			int spareA = -1;
			int spareB = -1;
			int blockedAhead = 0;
			int collided = 0;
			// Wander states 12 to 19. The attack box is tested against walls at both corners and
			// along the line between them, and its corners are tested against other units.
			if (isBlocked(units[unit][2] + atkX[unit], units[unit][3] + atkY[unit])
					|| isBlocked(units[unit][2] + atkW[unit], units[unit][3] + atkH[unit])
					|| lineBlocked(units[unit][2] + atkX[unit], units[unit][3] + atkY[unit], units[unit][2] + atkW[unit],
							units[unit][3] + atkH[unit])
					|| overlapsUnit(units[unit][2] + atkX[unit], units[unit][3] + atkY[unit], unit)
					|| overlapsUnit(units[unit][2] + atkW[unit], units[unit][3] + atkH[unit], unit)) {
				collided = 1;
			}
			if (collided != 0) {
				units[unit][2] -= ((GameCanvas) game).getMoveX(0);
				units[unit][3] -= ((GameCanvas) game).getMoveY(0);
				// Within 640 of the player: a clear facing chases in state 4 with animation 4 +
				// facing, ranged kinds replan, and kind 0 attacks when in range. Otherwise a turn
				// starts in state 3 with animation 16 + facing. Beyond 640 the step is undone and
				// wandering goes on.
				if (distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8) <= 640L) {
					if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
						if (inAttackRange(unit) && units[unit][0] == 0) {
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
					if (inAttackRange(unit) && units[unit][0] == 0) {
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
			// At the end of each walk cycle, a roll of 1 picks one of three moves and a roll of 2
			// turns toward the target or the player.
			if (((GameCanvas) game).getAnimTime(100 + unit) >= getWalkTime(unit)) {
				byte roll = game.randomByte(1, 2);
				// States pair up, each plus the type offset: 12/13 with animations 15/14 and side
				// move 20 (27); 14/15 with 11/10 and 21 (25); 16/17 with 8/9 and 22 (24); 18/19
				// with 12/13 and 23 (26).
				if (roll == 1) {
					byte turn = game.randomByte(1, 3);
					if (turn == 1) {
						setState(unit, 12);
						int anim = 15 + getTypeOffset(unit);
						((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), anim);
					} else if (turn == 2) {
						setState(unit, 13);
						int anim = 14 + getTypeOffset(unit);
						((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), anim);
					} else if (turn == 3) {
						// The side move first probes up to 48 px along x. Each probe adds row 8 of
						// the kind's offset table: base for kind 0, large for 8 and 9, ranged for
						// 1 to 7. A blocked probe undoes the step and turns the roll into 2, so
						// the turn code below runs on this same tick.
						for (int step = 0; step <= 48; step += game.scanStep >> 1) {
							if (units[unit][0] == 0 && (isBlocked(units[unit][2] + step + PieceOffsetTables.baseKindOffsets[8][0], units[unit][3] + bodyY[unit])
									|| isBlocked(units[unit][2] + step + PieceOffsetTables.baseKindOffsets[8][0], units[unit][3] + bodyH[unit])
									|| lineBlocked(units[unit][2] + step + PieceOffsetTables.baseKindOffsets[8][0], units[unit][3] + bodyY[unit],
											units[unit][2] + step + PieceOffsetTables.baseKindOffsets[8][0], units[unit][3] + bodyH[unit]))
									|| (units[unit][0] == 8 || units[unit][0] == 9)
											&& (isBlocked(units[unit][2] + step + PieceOffsetTables.largeKindOffsets[8][0], units[unit][3] + bodyY[unit])
													|| isBlocked(units[unit][2] + step + PieceOffsetTables.largeKindOffsets[8][0], units[unit][3] + bodyH[unit])
													|| lineBlocked(units[unit][2] + step + PieceOffsetTables.largeKindOffsets[8][0], units[unit][3] + bodyY[unit],
															units[unit][2] + step + PieceOffsetTables.largeKindOffsets[8][0], units[unit][3] + bodyH[unit]))
									|| units[unit][0] >= 1 && units[unit][0] <= 7
											&& (isBlocked(units[unit][2] + step + PieceOffsetTables.rangedKindOffsets[8][0], units[unit][3] + bodyY[unit])
													|| isBlocked(units[unit][2] + step + PieceOffsetTables.rangedKindOffsets[8][0], units[unit][3] + bodyH[unit])
													|| lineBlocked(units[unit][2] + step + PieceOffsetTables.rangedKindOffsets[8][0], units[unit][3] + bodyY[unit],
															units[unit][2] + step + PieceOffsetTables.rangedKindOffsets[8][0], units[unit][3] + bodyH[unit]))) {
								units[unit][2] -= ((GameCanvas) game).getMoveX(0);
								units[unit][3] -= ((GameCanvas) game).getMoveY(0);
								blockedAhead = 1;
								break;
							}
						}
						if (blockedAhead != 0) {
							roll = 2;
						} else {
							setState(unit, 20);
							int anim = 27 + getTypeOffset(unit);
							((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), anim);
						}
					}
				}
				if (roll == 2) {
					if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
						faceTowardTarget(unit);
						break;
					}
					faceTowardPlayer(unit);
				}
			}
			break;
		}
		case 13: {
			int spareA = -1;
			int spareB = -1;
			int blockedAhead = 0;
			int collided = 0;
			if (isBlocked(units[unit][2] + atkX[unit], units[unit][3] + atkY[unit])
					|| isBlocked(units[unit][2] + atkW[unit], units[unit][3] + atkH[unit])
					|| lineBlocked(units[unit][2] + atkX[unit], units[unit][3] + atkY[unit], units[unit][2] + atkW[unit],
							units[unit][3] + atkH[unit])
					|| overlapsUnit(units[unit][2] + atkX[unit], units[unit][3] + atkY[unit], unit)
					|| overlapsUnit(units[unit][2] + atkW[unit], units[unit][3] + atkH[unit], unit)) {
				collided = 1;
			}
			if (collided != 0) {
				units[unit][2] -= ((GameCanvas) game).getMoveX(0);
				units[unit][3] -= ((GameCanvas) game).getMoveY(0);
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
					if (inAttackRange(unit) && units[unit][0] == 0) {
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
			if (((GameCanvas) game).getAnimTime(100 + unit) >= getWalkTime(unit)) {
				byte roll = game.randomByte(1, 2);
				if (roll == 1) {
					byte turn = game.randomByte(1, 3);
					if (turn == 1) {
						setState(unit, 12);
						int anim = 15 + getTypeOffset(unit);
						((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), anim);
					} else if (turn == 2) {
						setState(unit, 13);
						int anim = 14 + getTypeOffset(unit);
						((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), anim);
					} else if (turn == 3) {
						for (int step = 0; step <= 48; step += game.scanStep >> 1) {
							if (units[unit][0] == 0 && (isBlocked(units[unit][2] + step + PieceOffsetTables.baseKindOffsets[8][0], units[unit][3] + bodyY[unit])
									|| isBlocked(units[unit][2] + step + PieceOffsetTables.baseKindOffsets[8][0], units[unit][3] + bodyH[unit])
									|| lineBlocked(units[unit][2] + step + PieceOffsetTables.baseKindOffsets[8][0], units[unit][3] + bodyY[unit],
											units[unit][2] + step + PieceOffsetTables.baseKindOffsets[8][0], units[unit][3] + bodyH[unit]))
									|| (units[unit][0] == 8 || units[unit][0] == 9)
											&& (isBlocked(units[unit][2] + step + PieceOffsetTables.largeKindOffsets[8][0], units[unit][3] + bodyY[unit])
													|| isBlocked(units[unit][2] + step + PieceOffsetTables.largeKindOffsets[8][0], units[unit][3] + bodyH[unit])
													|| lineBlocked(units[unit][2] + step + PieceOffsetTables.largeKindOffsets[8][0], units[unit][3] + bodyY[unit],
															units[unit][2] + step + PieceOffsetTables.largeKindOffsets[8][0], units[unit][3] + bodyH[unit]))
									|| units[unit][0] >= 1 && units[unit][0] <= 7
											&& (isBlocked(units[unit][2] + step + PieceOffsetTables.rangedKindOffsets[8][0], units[unit][3] + bodyY[unit])
													|| isBlocked(units[unit][2] + step + PieceOffsetTables.rangedKindOffsets[8][0], units[unit][3] + bodyH[unit])
													|| lineBlocked(units[unit][2] + step + PieceOffsetTables.rangedKindOffsets[8][0], units[unit][3] + bodyY[unit],
															units[unit][2] + step + PieceOffsetTables.rangedKindOffsets[8][0], units[unit][3] + bodyH[unit]))) {
								units[unit][2] -= ((GameCanvas) game).getMoveX(0);
								units[unit][3] -= ((GameCanvas) game).getMoveY(0);
								blockedAhead = 1;
								break;
							}
						}
						if (blockedAhead != 0) {
							roll = 2;
						} else {
							setState(unit, 20);
							int anim = 27 + getTypeOffset(unit);
							((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), anim);
						}
					}
				}
				if (roll == 2) {
					if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
						faceTowardTarget(unit);
						break;
					}
					faceTowardPlayer(unit);
				}
			}
			break;
		}
		case 14: {
			int blockedAhead = 0;
			int collided = 0;
			int spareA = -1;
			int spareB = -1;
			if (isBlocked(units[unit][2] + atkX[unit], units[unit][3] + atkY[unit])
					|| isBlocked(units[unit][2] + atkW[unit], units[unit][3] + atkH[unit])
					|| lineBlocked(units[unit][2] + atkX[unit], units[unit][3] + atkY[unit], units[unit][2] + atkW[unit],
							units[unit][3] + atkH[unit])
					|| overlapsUnit(units[unit][2] + atkX[unit], units[unit][3] + atkY[unit], unit)
					|| overlapsUnit(units[unit][2] + atkW[unit], units[unit][3] + atkH[unit], unit)) {
				collided = 1;
			}
			if (collided != 0) {
				units[unit][2] -= ((GameCanvas) game).getMoveX(0);
				units[unit][3] -= ((GameCanvas) game).getMoveY(0);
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
					if (inAttackRange(unit) && units[unit][0] == 0) {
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
			if (((GameCanvas) game).getAnimTime(100 + unit) >= getWalkTime(unit)) {
				byte roll = game.randomByte(1, 2);
				if (roll == 1) {
					byte turn = game.randomByte(1, 3);
					if (turn == 1) {
						setState(unit, 14);
						int anim = 11 + getTypeOffset(unit);
						((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), anim);
					} else if (turn == 2) {
						setState(unit, 15);
						int anim = 10 + getTypeOffset(unit);
						((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), anim);
					} else if (turn == 3) {
						for (int step = 0; step <= 48; step += game.scanStep >> 1) {
							if (isBlocked(units[unit][2] - step, units[unit][3] + bodyY[unit])
									|| isBlocked(units[unit][2] - step, units[unit][3] + bodyH[unit])
									|| lineBlocked(units[unit][2] - step, units[unit][3] + bodyY[unit],
											units[unit][2] - step, units[unit][3] + bodyH[unit])) {
								units[unit][2] -= ((GameCanvas) game).getMoveX(0);
								units[unit][3] -= ((GameCanvas) game).getMoveY(0);
								blockedAhead = 1;
							}
						}
						if (blockedAhead != 0) {
							roll = 2;
						} else {
							setState(unit, 21);
							int anim = 25 + getTypeOffset(unit);
							((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), anim);
						}
					}
				}
				if (roll == 2) {
					if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
						faceTowardTarget(unit);
						break;
					}
					faceTowardPlayer(unit);
				}
			}
			break;
		}
		case 15: {
			int blockedAhead = 0;
			int collided = 0;
			int spareA = -1;
			int spareB = -1;
			if (isBlocked(units[unit][2] + atkX[unit], units[unit][3] + atkY[unit])
					|| isBlocked(units[unit][2] + atkW[unit], units[unit][3] + atkH[unit])
					|| lineBlocked(units[unit][2] + atkX[unit], units[unit][3] + atkY[unit], units[unit][2] + atkW[unit],
							units[unit][3] + atkH[unit])
					|| overlapsUnit(units[unit][2] + atkX[unit], units[unit][3] + atkY[unit], unit)
					|| overlapsUnit(units[unit][2] + atkW[unit], units[unit][3] + atkH[unit], unit)) {
				collided = 1;
			}
			if (collided != 0) {
				units[unit][2] -= ((GameCanvas) game).getMoveX(0);
				units[unit][3] -= ((GameCanvas) game).getMoveY(0);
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
					if (inAttackRange(unit) && units[unit][0] == 0) {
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
			if (((GameCanvas) game).getAnimTime(100 + unit) >= getWalkTime(unit)) {
				byte roll = game.randomByte(1, 2);
				if (roll == 1) {
					byte turn = game.randomByte(1, 3);
					if (turn == 1) {
						setState(unit, 14);
						int anim = 11 + getTypeOffset(unit);
						((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), anim);
					} else if (turn == 2) {
						setState(unit, 15);
						int anim = 10 + getTypeOffset(unit);
						((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), anim);
					} else if (turn == 3) {
						for (int step = 0; step <= 48; step += game.scanStep >> 1) {
							if (isBlocked(units[unit][2] - step, units[unit][3] + bodyY[unit])
									|| isBlocked(units[unit][2] - step, units[unit][3] + bodyH[unit])
									|| lineBlocked(units[unit][2] - step, units[unit][3] + bodyY[unit],
											units[unit][2] - step, units[unit][3] + bodyH[unit])) {
								units[unit][2] -= ((GameCanvas) game).getMoveX(0);
								units[unit][3] -= ((GameCanvas) game).getMoveY(0);
								blockedAhead = 1;
								break;
							}
						}
						if (blockedAhead != 0) {
							roll = 2;
						} else {
							setState(unit, 21);
							int anim = 25 + getTypeOffset(unit);
							((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), anim);
						}
					}
				}
				if (roll == 2) {
					if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
						faceTowardTarget(unit);
						break;
					}
					faceTowardPlayer(unit);
				}
			}
			break;
		}
		case 16: {
			int blockedAhead = 0;
			int collided = 0;
			int spareA = -1;
			int spareB = -1;
			// A column 11 of 7 skips the wall and unit checks; its walk is bounded by patrolLimits
			// instead.
			if (units[unit][11] != 7) {
				if (isBlocked(units[unit][2] + atkX[unit], units[unit][3] + atkY[unit])
						|| isBlocked(units[unit][2] + atkW[unit], units[unit][3] + atkH[unit])
						|| lineBlocked(units[unit][2] + atkX[unit], units[unit][3] + atkY[unit],
								units[unit][2] + atkW[unit], units[unit][3] + atkH[unit])
						|| overlapsUnit(units[unit][2] + atkX[unit], units[unit][3] + atkY[unit], unit)
						|| overlapsUnit(units[unit][2] + atkW[unit], units[unit][3] + atkH[unit], unit)) {
					collided = 1;
				}
				if (collided != 0) {
					units[unit][2] -= ((GameCanvas) game).getMoveX(0);
					units[unit][3] -= ((GameCanvas) game).getMoveY(0);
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
						if (inAttackRange(unit) && units[unit][0] == 0) {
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
			// At or past the x limit in patrolLimits for its column 17, while the walk cycle is
			// still running, the unit goes to the throw decision in state 28. It re-aims first
			// unless facing 0 is already clear.
			if (units[unit][11] == 7 && units[unit][2] >= patrolLimits[units[unit][17]][0]
					&& ((GameCanvas) game).getAnimTime(100 + unit) < getWalkTime(unit)) {
				if (isFacingClear(unit) && !collidesWithObstacle(unit) && units[unit][16] == 0) {
					setState(unit, 28);
					units[unit][24] = (short) ((game.playerX >> 8) - units[unit][2] + units[unit][2]);
					units[unit][25] = (short) ((game.playerY >> 8) - units[unit][3] + units[unit][3]);
					units[unit][1] = 0;
				} else {
					units[unit][6] = (short) game.angleTo((game.playerX >> 8) - 16, game.playerY >> 8, units[unit][2],
							units[unit][3], 1);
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
			if (((GameCanvas) game).getAnimTime(100 + unit) >= getWalkTime(unit)) {
				if (units[unit][11] == 7) {
					units[unit][6] = (short) game.angleTo((game.playerX >> 8) - 16, game.playerY >> 8, units[unit][2],
							units[unit][3], 1);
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
				byte roll = game.randomByte(1, 2);
				if (roll == 1) {
					byte turn = game.randomByte(1, 3);
					if (turn == 1) {
						setState(unit, 16);
						int anim = 8 + getTypeOffset(unit);
						((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), anim);
					} else if (turn == 2) {
						setState(unit, 17);
						int anim = 9 + getTypeOffset(unit);
						((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), anim);
					} else if (turn == 3) {
						for (int step = 0; step <= 48; step += game.scanStep >> 1) {
							if (isBlocked(units[unit][2] + bodyX[unit], units[unit][3] + step)
									|| isBlocked(units[unit][2] + bodyW[unit], units[unit][3] + step)
									|| lineBlocked(units[unit][2] + bodyX[unit], units[unit][3] + step,
											units[unit][2] + bodyW[unit], units[unit][3] + step)) {
								units[unit][2] -= ((GameCanvas) game).getMoveX(0);
								units[unit][3] -= ((GameCanvas) game).getMoveY(0);
								blockedAhead = 1;
								break;
							}
						}
						if (blockedAhead != 0) {
							roll = 2;
						} else {
							setState(unit, 22);
							int anim = 24 + getTypeOffset(unit);
							((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), anim);
						}
					}
				}
				if (roll == 2) {
					if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
						faceTowardTarget(unit);
						break;
					}
					faceTowardPlayer(unit);
				}
			}
			break;
		}
		case 17: {
			int spareA = -1;
			int spareB = -1;
			int blockedAhead = 0;
			int collided = 0;
			if (units[unit][11] != 7) {
				if (isBlocked(units[unit][2] + atkX[unit], units[unit][3] + atkY[unit])
						|| isBlocked(units[unit][2] + atkW[unit], units[unit][3] + atkH[unit])
						|| lineBlocked(units[unit][2] + atkX[unit], units[unit][3] + atkY[unit],
								units[unit][2] + atkW[unit], units[unit][3] + atkH[unit])
						|| overlapsUnit(units[unit][2] + atkX[unit], units[unit][3] + atkY[unit], unit)
						|| overlapsUnit(units[unit][2] + atkW[unit], units[unit][3] + atkH[unit], unit)) {
					collided = 1;
				}
				if (collided != 0) {
					units[unit][2] -= ((GameCanvas) game).getMoveX(0);
					units[unit][3] -= ((GameCanvas) game).getMoveY(0);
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
						if (inAttackRange(unit) && units[unit][0] == 0) {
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
			if (units[unit][11] == 7) {
				if (isEnemyNearby(unit)) {
					setState(unit, 16);
					((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 44 + getTypeOffset(unit));
				}
				// State 17 turns back to 16 with animation 44 once x is 160 or more left of that
				// limit, or when an enemy is near.
				if (units[unit][2] <= patrolLimits[units[unit][17]][0] - 160
						&& ((GameCanvas) game).getAnimTime(100 + unit) < getWalkTime(unit)) {
					setState(unit, 16);
					((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 44 + getTypeOffset(unit));
				}
			}
			if (((GameCanvas) game).getAnimTime(100 + unit) >= getWalkTime(unit)) {
				if (units[unit][11] == 7) {
					setState(unit, 16);
					((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), 44 + getTypeOffset(unit));
					break;
				}
				byte roll = game.randomByte(1, 2);
				if (roll == 1) {
					byte turn = game.randomByte(1, 3);
					if (turn == 1) {
						setState(unit, 16);
						int anim = 8 + getTypeOffset(unit);
						((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), anim);
					} else if (turn == 2) {
						setState(unit, 17);
						int anim = 9 + getTypeOffset(unit);
						((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), anim);
					} else if (turn == 3) {
						for (int step = 0; step <= 48; step += game.scanStep >> 1) {
							if (isBlocked(units[unit][2] + bodyX[unit], units[unit][3] + step)
									|| isBlocked(units[unit][2] + bodyW[unit], units[unit][3] + step)
									|| lineBlocked(units[unit][2] + bodyX[unit], units[unit][3] + step,
											units[unit][2] + bodyW[unit], units[unit][3] + step)) {
								units[unit][2] -= ((GameCanvas) game).getMoveX(0);
								units[unit][3] -= ((GameCanvas) game).getMoveY(0);
								blockedAhead = 1;
								break;
							}
						}
						if (blockedAhead != 0) {
							roll = 2;
						} else {
							setState(unit, 22);
							int anim = 24 + getTypeOffset(unit);
							((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), anim);
						}
					}
				}
				if (roll == 2) {
					if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
						faceTowardTarget(unit);
						break;
					}
					faceTowardPlayer(unit);
				}
			}
			break;
		}
		case 18: {
			int blockedAhead = 0;
			int collided = 0;
			int spareA = -1;
			int spareB = -1;
			if (isBlocked(units[unit][2] + atkX[unit], units[unit][3] + atkY[unit])
					|| isBlocked(units[unit][2] + atkW[unit], units[unit][3] + atkH[unit])
					|| lineBlocked(units[unit][2] + atkX[unit], units[unit][3] + atkY[unit], units[unit][2] + atkW[unit],
							units[unit][3] + atkH[unit])
					|| overlapsUnit(units[unit][2] + atkX[unit], units[unit][3] + atkY[unit], unit)
					|| overlapsUnit(units[unit][2] + atkW[unit], units[unit][3] + atkH[unit], unit)) {
				collided = 1;
			}
			if (collided != 0) {
				units[unit][2] -= ((GameCanvas) game).getMoveX(0);
				units[unit][3] -= ((GameCanvas) game).getMoveY(0);
				if (distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8) <= 640L) {
					if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
						if (inAttackRange(unit) && units[unit][0] == 0) {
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
					if (inAttackRange(unit) && units[unit][0] == 0) {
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
			if (((GameCanvas) game).getAnimTime(100 + unit) >= getWalkTime(unit)) {
				byte roll = game.randomByte(1, 2);
				if (roll == 1) {
					byte turn = game.randomByte(1, 3);
					if (turn == 1) {
						setState(unit, 18);
						int anim = 12 + getTypeOffset(unit);
						((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), anim);
					} else if (turn == 2) {
						setState(unit, 19);
						int anim = 13 + getTypeOffset(unit);
						((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), anim);
					} else if (turn == 3) {
						for (int step = 0; step <= 48; step += game.scanStep >> 1) {
							if (units[unit][0] == 0 && (isBlocked(units[unit][2] + bodyX[unit], units[unit][3] - step + PieceOffsetTables.baseKindOffsets[11][1])
									|| isBlocked(units[unit][2] + bodyW[unit], units[unit][3] - step + PieceOffsetTables.baseKindOffsets[11][1])
									|| lineBlocked(units[unit][2] + bodyX[unit], units[unit][3] - step + PieceOffsetTables.baseKindOffsets[11][1],
											units[unit][2] + bodyW[unit], units[unit][3] - step + PieceOffsetTables.baseKindOffsets[11][1]))
									|| (units[unit][0] == 8 || units[unit][0] == 9)
											&& (isBlocked(units[unit][2] + bodyX[unit], units[unit][3] - step + PieceOffsetTables.largeKindOffsets[11][1])
													|| isBlocked(units[unit][2] + bodyW[unit], units[unit][3] - step + PieceOffsetTables.largeKindOffsets[11][1])
													|| lineBlocked(units[unit][2] + bodyX[unit], units[unit][3] - step + PieceOffsetTables.largeKindOffsets[11][1],
															units[unit][2] + bodyW[unit], units[unit][3] - step + PieceOffsetTables.largeKindOffsets[11][1]))
									|| units[unit][0] >= 1 && units[unit][0] <= 7
											&& (isBlocked(units[unit][2] + bodyX[unit], units[unit][3] - step + PieceOffsetTables.rangedKindOffsets[11][1])
													|| isBlocked(units[unit][2] + bodyW[unit], units[unit][3] - step + PieceOffsetTables.rangedKindOffsets[11][1])
													|| lineBlocked(units[unit][2] + bodyX[unit], units[unit][3] - step + PieceOffsetTables.rangedKindOffsets[11][1],
															units[unit][2] + bodyW[unit], units[unit][3] - step + PieceOffsetTables.rangedKindOffsets[11][1]))) {
								units[unit][2] -= ((GameCanvas) game).getMoveX(0);
								units[unit][3] -= ((GameCanvas) game).getMoveY(0);
								blockedAhead = 1;
								break;
							}
						}
						if (blockedAhead != 0) {
							roll = 2;
						} else {
							setState(unit, 23);
							int anim = 26 + getTypeOffset(unit);
							((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), anim);
						}
					}
				}
				if (roll == 2) {
					if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
						faceTowardTarget(unit);
						break;
					}
					faceTowardPlayer(unit);
				}
			}
			break;
		}
		case 19: {
			int spareA = -1;
			int spareB = -1;
			int blockedAhead = 0;
			int collided = 0;
			if (isBlocked(units[unit][2] + atkX[unit], units[unit][3] + atkY[unit])
					|| isBlocked(units[unit][2] + atkW[unit], units[unit][3] + atkH[unit])
					|| lineBlocked(units[unit][2] + atkX[unit], units[unit][3] + atkY[unit], units[unit][2] + atkW[unit],
							units[unit][3] + atkH[unit])
					|| overlapsUnit(units[unit][2] + atkX[unit], units[unit][3] + atkY[unit], unit)
					|| overlapsUnit(units[unit][2] + atkW[unit], units[unit][3] + atkH[unit], unit)) {
				collided = 1;
			}
			if (collided != 0) {
				units[unit][2] -= ((GameCanvas) game).getMoveX(0);
				units[unit][3] -= ((GameCanvas) game).getMoveY(0);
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
					if (inAttackRange(unit) && units[unit][0] == 0) {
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
			if (((GameCanvas) game).getAnimTime(100 + unit) >= getWalkTime(unit)) {
				byte roll = game.randomByte(1, 2);
				if (roll == 1) {
					byte turn = game.randomByte(1, 3);
					if (turn == 1) {
						setState(unit, 18);
						int anim = 12 + getTypeOffset(unit);
						((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), anim);
					} else if (turn == 2) {
						setState(unit, 19);
						int anim = 13 + getTypeOffset(unit);
						((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), anim);
					} else if (turn == 3) {
						for (int step = 0; step <= 48; step += game.scanStep >> 1) {
							if (units[unit][0] == 0 && (isBlocked(units[unit][2] + bodyX[unit], units[unit][3] - step + PieceOffsetTables.baseKindOffsets[11][1])
									|| isBlocked(units[unit][2] + bodyW[unit], units[unit][3] - step + PieceOffsetTables.baseKindOffsets[11][1])
									|| lineBlocked(units[unit][2] + bodyX[unit], units[unit][3] - step + PieceOffsetTables.baseKindOffsets[11][1],
											units[unit][2] + bodyW[unit], units[unit][3] - step + PieceOffsetTables.baseKindOffsets[11][1]))
									|| (units[unit][0] == 8 || units[unit][0] == 9)
											&& (isBlocked(units[unit][2] + bodyX[unit], units[unit][3] - step + PieceOffsetTables.largeKindOffsets[11][1])
													|| isBlocked(units[unit][2] + bodyW[unit], units[unit][3] - step + PieceOffsetTables.largeKindOffsets[11][1])
													|| lineBlocked(units[unit][2] + bodyX[unit], units[unit][3] - step + PieceOffsetTables.largeKindOffsets[11][1],
															units[unit][2] + bodyW[unit], units[unit][3] - step + PieceOffsetTables.largeKindOffsets[11][1]))
									|| units[unit][0] >= 1 && units[unit][0] <= 7
											&& (isBlocked(units[unit][2] + bodyX[unit], units[unit][3] - step + PieceOffsetTables.rangedKindOffsets[11][1])
													|| isBlocked(units[unit][2] + bodyW[unit], units[unit][3] - step + PieceOffsetTables.rangedKindOffsets[11][1])
													|| lineBlocked(units[unit][2] + bodyX[unit], units[unit][3] - step + PieceOffsetTables.rangedKindOffsets[11][1],
															units[unit][2] + bodyW[unit], units[unit][3] - step + PieceOffsetTables.rangedKindOffsets[11][1]))) {
								units[unit][2] -= ((GameCanvas) game).getMoveX(0);
								units[unit][3] -= ((GameCanvas) game).getMoveY(0);
								blockedAhead = 1;
								break;
							}
						}
						if (blockedAhead != 0) {
							roll = 2;
						} else {
							setState(unit, 23);
							int anim = 26 + getTypeOffset(unit);
							((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), anim);
						}
					}
				}
				if (roll == 2) {
					if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
						faceTowardTarget(unit);
						break;
					}
					faceTowardPlayer(unit);
				}
			}
			break;
		}
		case 20: {
			int anim = -1;
			int spare = -1;
			if (!isBlocked(units[unit][2] + atkX[unit], units[unit][3] + atkY[unit])
					&& !isBlocked(units[unit][2] + atkW[unit], units[unit][3] + atkH[unit])
					&& !lineBlocked(units[unit][2] + atkX[unit], units[unit][3] + atkY[unit],
							units[unit][2] + atkW[unit], units[unit][3] + atkH[unit])) {
				if (((GameCanvas) game).getAnimTime(100 + unit) >= getWalkTime(unit)) {
					byte roll = game.randomByte(1, 2);
					if (roll == 1) {
						// Side moves lead back only to their forward pair, never to another side
						// move.
						byte turn = game.randomByte(1, 2);
						if (turn == 1) {
							setState(unit, 12);
							anim = 15 + getTypeOffset(unit);
						} else if (turn == 2) {
							setState(unit, 13);
							anim = 14 + getTypeOffset(unit);
						}
						((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), anim);
						break;
					}
					if (roll == 2) {
						if (distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8) <= 640L
								&& isFacingClear(unit) && !collidesWithObstacle(unit)) {
							faceTowardTarget(unit);
							break;
						}
						faceTowardPlayer(unit);
					}
				}
				break;
			}
			// The step was added before the switch, so subtracting twice the step leaves the unit
			// one step behind where it started. A step of 3 nets -3.
			units[unit][2] -= 2 * ((GameCanvas) game).getMoveX(0);
			units[unit][3] -= 2 * ((GameCanvas) game).getMoveY(0);
			if (distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8) <= 640L) {
				if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
					faceTowardTarget(unit);
					break;
				}
				faceTowardPlayer(unit);
			}
			break;
		}
		case 21: {
			int anim = -1;
			int spare = -1;
			if (isBlocked(units[unit][2] + atkX[unit], units[unit][3] + atkY[unit])
					|| isBlocked(units[unit][2] + atkW[unit], units[unit][3] + atkH[unit])
					|| lineBlocked(units[unit][2] + atkX[unit], units[unit][3] + atkY[unit], units[unit][2] + atkW[unit],
							units[unit][3] + atkH[unit])) {
				units[unit][2] -= 2 * ((GameCanvas) game).getMoveX(0);
				units[unit][3] -= 2 * ((GameCanvas) game).getMoveY(0);
				if (distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8) <= 640L) {
					if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
						faceTowardTarget(unit);
						break;
					}
					faceTowardPlayer(unit);
					break;
				}
			}
			if (((GameCanvas) game).getAnimTime(100 + unit) >= getWalkTime(unit)) {
				byte roll = game.randomByte(1, 2);
				if (roll == 1) {
					byte turn = game.randomByte(1, 2);
					if (turn == 1) {
						setState(unit, 14);
						anim = 11 + getTypeOffset(unit);
					} else if (turn == 2) {
						setState(unit, 15);
						anim = 10 + getTypeOffset(unit);
					}
					((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), anim);
					break;
				}
				if (roll == 2) {
					if (distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8) <= 640L
							&& isFacingClear(unit) && !collidesWithObstacle(unit)) {
						faceTowardTarget(unit);
						break;
					}
					faceTowardPlayer(unit);
				}
			}
			break;
		}
		case 22: {
			int anim = -1;
			int spare = -1;
			if (isBlocked(units[unit][2] + atkX[unit], units[unit][3] + atkY[unit])
					|| isBlocked(units[unit][2] + atkW[unit], units[unit][3] + atkH[unit])
					|| lineBlocked(units[unit][2] + atkX[unit], units[unit][3] + atkY[unit], units[unit][2] + atkW[unit],
							units[unit][3] + atkH[unit])) {
				units[unit][2] -= 2 * ((GameCanvas) game).getMoveX(0);
				units[unit][3] -= 2 * ((GameCanvas) game).getMoveY(0);
				if (distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8) <= 640L) {
					if (isFacingClear(unit) && !collidesWithObstacle(unit)) {
						faceTowardTarget(unit);
						break;
					}
					faceTowardPlayer(unit);
					break;
				}
			}
			if (((GameCanvas) game).getAnimTime(100 + unit) >= getWalkTime(unit)) {
				byte roll = game.randomByte(1, 2);
				if (roll == 1) {
					byte turn = game.randomByte(1, 2);
					if (turn == 1) {
						setState(unit, 16);
						anim = 8 + getTypeOffset(unit);
					} else if (turn == 2) {
						setState(unit, 17);
						anim = 9 + getTypeOffset(unit);
					}
					((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), anim);
					break;
				}
				if (roll == 2) {
					if (distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8) <= 640L
							&& isFacingClear(unit) && !collidesWithObstacle(unit)) {
						faceTowardTarget(unit);
						break;
					}
					faceTowardPlayer(unit);
				}
			}
			break;
		}
		case 23: {
			int anim = -1;
			int spare = -1;
			if (isBlocked(units[unit][2] + atkX[unit], units[unit][3] + atkY[unit])
					|| isBlocked(units[unit][2] + atkW[unit], units[unit][3] + atkH[unit])
					|| lineBlocked(units[unit][2] + atkX[unit], units[unit][3] + atkY[unit], units[unit][2] + atkW[unit],
							units[unit][3] + atkH[unit])) {
				units[unit][2] -= 2 * ((GameCanvas) game).getMoveX(0);
				units[unit][3] -= 2 * ((GameCanvas) game).getMoveY(0);
				if (distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8) <= 640L) {
					if (isFacingClear(unit)) {
						faceTowardTarget(unit);
						break;
					}
					faceTowardPlayer(unit);
					break;
				}
			}
			if (((GameCanvas) game).getAnimTime(100 + unit) >= getWalkTime(unit)) {
				byte roll = game.randomByte(1, 2);
				if (roll == 1) {
					byte turn = game.randomByte(1, 2);
					if (turn == 1) {
						setState(unit, 18);
						anim = 12 + getTypeOffset(unit);
					} else if (turn == 2) {
						setState(unit, 19);
						anim = 13 + getTypeOffset(unit);
					}
					((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), anim);
					break;
				}
				if (roll == 2) {
					if (distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8) <= 640L
							&& isFacingClear(unit) && !collidesWithObstacle(unit)) {
						faceTowardTarget(unit);
						break;
					}
					faceTowardPlayer(unit);
				}
			}
			break;
		}
		case 24: {
			int hitWall = 0;
			int x1 = 0;
			int y1 = 0;
			int x2 = 0;
			int y2 = 0;
			// The edge tested ahead of the unit depends on facing, 37 px across and 25 px up.
			// Facing 0 uses the bottom edge, 1 the left, 2 the top and 3 the right.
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
				hitWall = 1;
			}
			// Beyond 640 the unit only turns toward the player.
			if (distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8) <= 640L) {
				if (units[unit][0] != 2 && units[unit][0] != 4 && units[unit][0] != 6 && units[unit][0] != 7
						&& units[unit][0] != 9) {
					// Kinds 1, 3 and 5 fire projectile 19 at frame 2; column 1 as a fired flag
					// allows one shot per animation. Kinds 2, 4, 6, 7 and 9 fire projectile 21 on
					// entering frame 1. Kinds 0 and 8 fire nothing here.
					if ((units[unit][0] == 1 || units[unit][0] == 3 || units[unit][0] == 5)
							&& ((GameCanvas) game).getFrame(100 + unit) == 2 && units[unit][1] == 0) {
						game.spawnProjectile(19, units[unit][2] + PieceOffsetTables.shotOffsets[units[unit][16]][0],
								units[unit][3] + PieceOffsetTables.shotOffsets[units[unit][16]][1], 2, unit);
						units[unit][1] = 1;
					}
				} else {
					currentFrame[unit] = ((GameCanvas) game).getFrame(100 + unit);
					if (currentFrame[unit] != lastFrame[unit]) {
						if (currentFrame[unit] == 1 && units[unit][1] == 0) {
							game.spawnProjectile(21, units[unit][2] + PieceOffsetTables.castOffsets[units[unit][16]][0],
									units[unit][3] + PieceOffsetTables.castOffsets[units[unit][16]][1], 2, unit);
						}
						lastFrame[unit] = currentFrame[unit];
					}
				}
				if (((GameCanvas) game).getAnimTime(100 + unit) >= getRange(unit)) {
					// A blocked edge moves the unit 8 px back from the wall, opposite its facing.
					if (hitWall != 0) {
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
					// A result of 1 or 2 turns the unit; any other value replans with column 10
					// reset. Column 1 stays at 1.
					byte roll = game.randomByte(0, 3);
					if (roll != 0 && roll != 3) {
						changeDirection(unit);
						break;
					}
					units[unit][10] = 0;
					planMovement(unit);
				}
				break;
			}
			faceTowardPlayer(unit);
			break;
		}
		case 26: {
			int hitWall = 0;
			currentFrame[unit] = ((GameCanvas) game).getFrame(100 + unit);
			// The effect spawns once, on the firing frame. Kinds 1, 3 and 5 use frame 2, slot 250
			// + unit and animation 53 + facing. Kinds 2, 4, 6 and 7 use frame 1, slot 300 + unit
			// and 61 + facing. This state hits the player for 10 rather than 15.
			if (((units[unit][0] == 1 || units[unit][0] == 3 || units[unit][0] == 5) && currentFrame[unit] == 2
					|| (units[unit][0] == 2 || units[unit][0] == 4 || units[unit][0] == 6 || units[unit][0] == 7)
							&& currentFrame[unit] == 1)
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
				hitWall = 1;
			}
			short[] box = new short[5];
			((GameCanvas) game).getCollisionBox(box, 100 + unit, 0);
			box[0] += units[unit][2];
			box[1] += units[unit][3];
			if (game.playerFacing == 1) {
				if (box[2] > 0 && box[3] > 0
						&& GameCanvas.rectsIntersect(box[0], box[1], box[2], box[3], (game.playerX >> 8) - 16,
								(game.playerY >> 8) - 50, 35, 30)
						&& game.playerState != 3 && game.playerState != 4 && !game.playerInvulnerable) {
					game.hitPlayer(10, unit);
				}
			} else if (box[2] > 0 && box[3] > 0
					&& GameCanvas.rectsIntersect(box[0], box[1], box[2], box[3], (game.playerX >> 8) - 16,
							(game.playerY >> 8) - 50, 35, 30)
					&& game.playerState != 3 && game.playerState != 4 && !game.playerInvulnerable) {
				game.hitPlayer(10, unit);
			}
			if (((GameCanvas) game).getAnimTime(100 + unit) >= getRange(unit)) {
				if (hitWall != 0) {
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
		case 27: {
			// A column 23 of 99 restarts the state-27 animation, 36 + facing. Otherwise, when the
			// animation ends, column 5 at 0 or less sends the unit to state 0, else it faces the
			// player. Outside mode 1, a column 11 of 7 resumes throwing or the alert walk instead.
			if (units[unit][23] != 99) {
				if (game.gameMode == 1) {
					if (units[unit][36] < 0 && units[unit][4] != 8 && units[unit][4] != 0 && units[unit][4] != 32) {
						if (((GameCanvas) game).getAnimTime(100 + unit) >= getRange(unit)) {
							setState(unit, 27);
							int anim = 36 + units[unit][16] + getTypeOffset(unit);
							((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), anim);
						}
						break;
					}
					if (((GameCanvas) game).getAnimTime(100 + unit) >= getRange(unit)) {
						if (units[unit][5] <= 0) {
							setState(unit, 0);
							break;
						}
						faceTowardPlayer(unit);
					}
					break;
				}
				if (((GameCanvas) game).getAnimTime(100 + unit) >= getRange(unit)) {
					if (units[unit][11] == 7) {
						if (alertPhaseIndex == 0) {
							units[unit][6] = (short) game.angleTo((game.playerX >> 8) - 16, game.playerY >> 8,
									units[unit][2], units[unit][3], 1);
							if (units[unit][6] <= 135 && units[unit][6] > 45) {
								units[unit][16] = 0;
							} else if (units[unit][6] > 135 && units[unit][6] <= 225) {
								units[unit][16] = 3;
							} else if (units[unit][6] > 225 && units[unit][6] <= 315) {
								units[unit][16] = 2;
							} else if (units[unit][6] > 315 && units[unit][6] <= 360
									|| units[unit][6] > 0 && units[unit][6] <= 45) {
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
					if (units[unit][5] <= 0) {
						setState(unit, 0);
						break;
					}
					faceTowardPlayer(unit);
				}
				break;
			}
			setState(unit, 27);
			int anim = 36 + units[unit][16] + getTypeOffset(unit);
			((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), anim);
			break;
		}
		case 28:
			// lastAttackAnim is one field shared by all units. A column 11 of 7 replays whichever
			// animation any unit picked last, or -1 if none has picked yet.
			if (units[unit][11] == 7) {
				if (game.aiEnabled) {
					setState(unit, 29);
				}
				units[unit][1] = 0;
				((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), lastAttackAnim);
				break;
			}
			if (distance(units[unit][2], units[unit][3], game.playerCenterX, game.playerY >> 8) <= 640L) {
				// Units within 640 of the player's centre x pick at random: throw state 29 with
				// animation 28 + facing, or throw state 33 with 40 + facing. Without aiEnabled the
				// state stays 28 but the animation still changes, so the choice is made again on
				// the next tick.
				if (game.randomByte(1, 2) == 1) {
					if (game.aiEnabled) {
						setState(unit, 29);
					}
					lastAttackAnim = 28 + units[unit][16] + getTypeOffset(unit);
					((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), lastAttackAnim);
				} else {
					if (game.aiEnabled) {
						setState(unit, 33);
					}
					lastAttackAnim = 40 + units[unit][16] + getTypeOffset(unit);
					((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), lastAttackAnim);
				}
				units[unit][1] = 0;
			}
			break;
		case 29: {
			int hitWall = 0;
			if (units[unit][1] == 0) {
				// The release point is 25 px from the throw offset, toward the player. Column 1
				// set to 1 allows one projectile per animation. Column 11 of 7 releases on frame
				// 3, the others on frame 6.
				units[unit][6] = (short) game.angleTo(game.playerX >> 8, game.playerY >> 8,
						units[unit][2] + PieceOffsetTables.throwOffsets[units[unit][16]][0],
						units[unit][3] + PieceOffsetTables.throwOffsets[units[unit][16]][1], 1);
				int shotX = units[unit][2] + PieceOffsetTables.throwOffsets[units[unit][16]][0] + game.polarX(25, units[unit][6]);
				int shotY = units[unit][3] + PieceOffsetTables.throwOffsets[units[unit][16]][1] + game.polarY(25, units[unit][6]);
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
			// Same edge test as state 24, but 35 px across and 20 px up.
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
				hitWall = 1;
			}
			if (((GameCanvas) game).getAnimTime(100 + unit) >= getRange(unit)) {
				// Column 11 of 7 throws again if its facing is clear; otherwise it drops to state
				// 2 facing 0.
				if (units[unit][11] == 7) {
					if (isFacingClear(unit)) {
						units[unit][6] = (short) game.angleTo((game.playerX >> 8) - 16, game.playerY >> 8, units[unit][2],
								units[unit][3], 1);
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
				if (hitWall != 0) {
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
			// Column 1 holds a projectile index in this state. The projectile is stored in fixed
			// point with 8 fraction bits, so the pixel step is shifted left 8 to keep it moving
			// with the unit.
			game.projectiles[units[unit][1]][2] += ((GameCanvas) game).getMoveX(0) << 8;
			game.projectiles[units[unit][1]][3] += ((GameCanvas) game).getMoveY(0) << 8;
			// lastFrame is reused here as a tick counter cycling 0 to 15. Column 5 drops on every
			// even value, 8 times per 16 ticks, and never goes below 0 here.
			if (lastFrame[unit] % 2 == 0 && units[unit][5] > 0) {
				units[unit][5]--;
			}
			lastFrame[unit]++;
			if (lastFrame[unit] > 15) {
				lastFrame[unit] = 0;
			}
			if (((GameCanvas) game).getAnimTime(100 + unit) >= getRange(unit)) {
				if (units[unit][5] <= 0) {
					setState(unit, 0);
					game.grabFlag = 0;
					int anim = 20 + units[unit][16] + getTypeOffset(unit);
					((GameCanvas) game).setAnimation(100 + unit, getSpriteId(unit), anim);
					units[unit][1] = 0;
					break;
				}
				faceTowardPlayer(unit);
			}
			break;
		case 31:
			// The scene repeats the strike until cutsceneHits reaches 3. Then currentIndex goes to
			// state 0 with animation 45 and grabFlag is cleared. The state check keeps that from
			// repeating.
			if (((GameCanvas) game).getAnimTime(100 + currentIndex) >= getRange(currentIndex)) {
				if (cutsceneHits < 3) {
					setState(currentIndex, 2);
					((GameCanvas) game).setAnimation(100 + currentIndex, getSpriteId(currentIndex), 0 + getTypeOffset(unit));
					if (game.aiEnabled) {
						units[firstIndex][4] = 5;
					}
					((GameCanvas) game).setAnimation(100 + firstIndex, getSpriteId(firstIndex), 30 + getTypeOffset(unit));
					break;
				}
				if (units[currentIndex][4] != 0) {
					units[currentIndex][4] = 0;
					units[currentIndex][1] = 0;
					game.grabFlag = 0;
					((GameCanvas) game).setAnimation(100 + currentIndex, getSpriteId(currentIndex), 45);
				}
			}
			break;
		case 32:
			// Once currentIndex's counter passes 20 and firstIndex is not already in state 3 or 2,
			// firstIndex starts a turn facing 0.
			if (blocked && units[currentIndex][1] > 20 && units[firstIndex][4] != 3 && units[firstIndex][4] != 2) {
				units[firstIndex][10] = 0;
				units[currentIndex][1] = 0;
				setState(firstIndex, 3);
				units[firstIndex][16] = 0;
				((GameCanvas) game).setAnimation(100 + firstIndex, getSpriteId(firstIndex), 16 + getTypeOffset(unit));
			}
			break;
		case 33: {
			int hitWall = 0;
			if (units[unit][1] == 0) {
				units[unit][6] = (short) game.angleTo(game.playerX >> 8, game.playerY >> 8,
						units[unit][2] + PieceOffsetTables.throwOffsets[units[unit][16]][0],
						units[unit][3] + PieceOffsetTables.throwOffsets[units[unit][16]][1], 1);
				int shotX = units[unit][2] + PieceOffsetTables.throwOffsets[units[unit][16]][0] + game.polarX(25, units[unit][6]);
				int shotY = units[unit][3] + PieceOffsetTables.throwOffsets[units[unit][16]][1] + game.polarY(25, units[unit][6]);
				// In state 33, column 11 of 7 releases on frame 3 and the others on frame 2,
				// firing projectile 21.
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
				hitWall = 1;
			}
			if (((GameCanvas) game).getAnimTime(100 + unit) >= getRange(unit)) {
				if (units[unit][11] == 7) {
					if (isFacingClear(unit)) {
						units[unit][6] = (short) game.angleTo((game.playerX >> 8) - 16, game.playerY >> 8, units[unit][2],
								units[unit][3], 1);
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
				if (hitWall != 0) {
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
			if (waitTimer <= 0) {
			}
			break;
		case 36:
			// Column 10 sums this tick's vertical step. At 192 the unit in slot 27 is moved to
			// state 32.
			units[unit][10] += moveY;
			if (units[unit][10] >= 192) {
				setState(findUnitBySlot(27), 32);
			}
			break;
		case 37:
			if (((GameCanvas) game).getAnimTime(100 + unit) >= getRange(unit) && units[unit][11] == 7) {
				if (alertPhaseIndex == 0) {
					units[unit][6] = (short) game.angleTo((game.playerX >> 8) - 16, game.playerY >> 8, units[unit][2],
							units[unit][3], 1);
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
		// undo the step when the new position is inside a wall
		if ((units[unit][4] == 4 || units[unit][4] == 7 || units[unit][4] == 6 || units[unit][4] == 9)
				&& (isBlocked(units[unit][2] + bodyX[unit], units[unit][3] + bodyY[unit])
						|| isBlocked(units[unit][2] + bodyW[unit], units[unit][3] + bodyH[unit])
						|| lineBlocked(units[unit][2] + bodyX[unit], units[unit][3] + bodyY[unit],
								units[unit][2] + bodyW[unit], units[unit][3] + bodyH[unit]))) {
			units[unit][2] -= ((GameCanvas) game).getMoveX(0);
			units[unit][3] -= ((GameCanvas) game).getMoveY(0);
		}
		// Side moves (20 to 23) and wander states (12 to 19) use the attack box for this test;
		// chase and return states use the body box.
		if ((units[unit][4] == 20 || units[unit][4] == 21 || units[unit][4] == 22 || units[unit][4] == 23)
				&& (isBlocked(units[unit][2] + atkX[unit], units[unit][3] + atkY[unit])
						|| isBlocked(units[unit][2] + atkW[unit], units[unit][3] + atkH[unit])
						|| lineBlocked(units[unit][2] + atkX[unit], units[unit][3] + atkY[unit],
								units[unit][2] + atkW[unit], units[unit][3] + atkH[unit]))) {
			units[unit][2] -= ((GameCanvas) game).getMoveX(0);
			units[unit][3] -= ((GameCanvas) game).getMoveY(0);
		}
		if (units[unit][4] >= 12 && units[unit][4] <= 19
				&& (isBlocked(units[unit][2] + atkX[unit], units[unit][3] + atkY[unit])
						|| isBlocked(units[unit][2] + atkW[unit], units[unit][3] + atkH[unit])
						|| lineBlocked(units[unit][2] + atkX[unit], units[unit][3] + atkY[unit],
								units[unit][2] + atkW[unit], units[unit][3] + atkH[unit]))) {
			units[unit][2] -= ((GameCanvas) game).getMoveX(0);
			units[unit][3] -= ((GameCanvas) game).getMoveY(0);
		}
		// State 32 ends the tick here and is not drawn.
		if (units[unit][4] == 32) {
			return;
		}
		// queue for drawing; a dead unit far from the player blinks and then switches to state 32
		if (units[unit][4] == 0) {
			// Draw layers: kinds 0 and 9 use 4, kind 8 uses 6, kinds 1 to 7 use 5; other kinds are
			// not queued. Dead units go through queueStaticDraw and living ones through queueDraw.
			if (blocked) {
				// Counts to 31 and holds there, which is why state 0's scene code can wait for the
				// value 30 without firing twice.
				if (units[unit][1] <= 30) {
					units[unit][1]++;
				}
				if (units[unit][0] != 0 && units[unit][0] != 9) {
					if (units[unit][0] == 8) {
						game.queueStaticDraw(units[unit][2], units[unit][3], 6, 100 + unit, 0, 0, 1);
					} else if (units[unit][0] >= 1 && units[unit][0] <= 7) {
						game.queueStaticDraw(units[unit][2], units[unit][3], 5, 100 + unit, 0, 0, 1);
					}
				} else {
					game.queueStaticDraw(units[unit][2], units[unit][3], 4, 100 + unit, 0, 0, 1);
				}
			} else if (units[unit][7] == -1 && units[unit][8] == -1 && units[unit][9] == -1
					&& distance(units[unit][2], units[unit][3], game.playerX >> 8, game.playerY >> 8) >= 340L) {
				// A dead unit with columns 7, 8 and 9 all -1, at 340 or more from the player,
				// counts ticks in column 1 and is drawn only on even counts. It blinks 10 times
				// over 20 ticks and then moves to state 32.
				units[unit][1]++;
				if (units[unit][1] <= 20) {
					if (units[unit][1] % 2 == 0) {
						if (units[unit][0] != 0 && units[unit][0] != 9) {
							if (units[unit][0] == 8) {
								game.queueDraw(units[unit][2], units[unit][3], 6, 100 + unit, 0, 0, 1);
							} else if (units[unit][0] >= 1 && units[unit][0] <= 7) {
								game.queueDraw(units[unit][2], units[unit][3], 5, 100 + unit, 0, 0, 1);
							}
						} else {
							game.queueDraw(units[unit][2], units[unit][3], 4, 100 + unit, 0, 0, 1);
						}
					}
				} else {
					setState(unit, 32);
				}
			} else if (units[unit][0] != 0 && units[unit][0] != 9) {
				if (units[unit][0] == 8) {
					game.queueStaticDraw(units[unit][2], units[unit][3], 6, 100 + unit, 0, 0, 1);
				} else if (units[unit][0] >= 1 && units[unit][0] <= 7) {
					game.queueStaticDraw(units[unit][2], units[unit][3], 5, 100 + unit, 0, 0, 1);
					for (int index = 0; index < game.markedUnits.length; index++) {
						if (game.markedUnits[index] == unit) {
							switch (units[unit][16]) {
							case 0: {
								int markX = units[unit][2] + 24;
								int markY = units[unit][3] - 50;
								break;
							}
							case 1: {
								int markX = units[unit][2] + 24;
								int markY = units[unit][3] - 50;
								break;
							}
							case 2: {
								int markX = units[unit][2] + 24;
								int markY = units[unit][3] - 50;
								break;
							}
							case 3: {
								int markX = units[unit][2] + 7;
								int markY = units[unit][3] - 50;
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
				game.queueStaticDraw(units[unit][2], units[unit][3], 4, 100 + unit, 0, 0, 1);
			}
		} else if (units[unit][0] != 0 && units[unit][0] != 9) {
			if (units[unit][0] == 8) {
				game.queueDraw(units[unit][2], units[unit][3], 6, 100 + unit, 0, 0, 1);
			} else if (units[unit][0] >= 1 && units[unit][0] <= 7) {
				game.queueDraw(units[unit][2], units[unit][3], 5, 100 + unit, 0, 0, 1);
			}
		} else {
			game.queueDraw(units[unit][2], units[unit][3], 4, 100 + unit, 0, 0, 1);
		}
		return;
	}
}
