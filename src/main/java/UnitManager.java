/**
 * Per-unit state lives in rows of units; column 0 picks the eye-offset table, 2 and 3 hold
 * position, 6 the viewing angle and 16 the facing index.
 */
public class UnitManager implements Mobile, ShapeDataTables, PieceOffsetTables, Tickable
{
	public GameState game;

public byte pathState = -1;
public boolean blocked;
public byte captureCount = 0;
public int hitThreshold = 40;

public int[] hitX1;
public int[] hitX2;
public int[] hitX3;
public int[] hitX4;

public int[] hitY1;
public int[] hitY2;
public int[] hitY3;
public int[] hitY4;

public int[] bodyLeft;
public int[] bodyTop;
public int[] bodyRight;
public int[] bodyBottom;

public int[] attackLeft;
public int[] attackTop;
public int[] attackRight;
public int[] attackBottom;

public int[] altOffsetX1;
public int[] altOffsetY1;
public int[] altOffsetX2;
public int[] altOffsetY2;

public int[] lastFrame;
public int[] currentFrame;

public short[][] mapCosts;

public byte[] slotUnitIndex;

public byte[] spawnTypes;
public byte[] spawnCounts;
public byte spawnIndex = 0;
public static short[][] templates;
public int[] waypointX;
public int[] waypointY;

public int firstIndex;
public int currentIndex;
public int idleFrame = -1;
public byte alertLevel = 0;

public short[][] units;

public int lastTarget = -1;
public int homeDistX;
public int homeDistY;
public boolean pathFound;
public byte attackRange = 0;
public int cooldown;
public int sourceY;

public int idleLimit = 120;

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

public int firstStep = -1;
public int lastStep = -1;

public int goalX;

public int fadeTimer;
public int goalDistance;

public int searchPasses = 0;
public int searchLimit = 0;
public boolean searching;

/**
 * UnitManager constructor
 * 
 * @param gameState
 */
public UnitManager(GameState gameState)
{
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
	// Stays false when the guard below skips the check or the facing index is outside 0 to 3.
	boolean flag = false;
	// Defaults to the screen-rect centre, e.g. rect (0, 0, 240, 320) gives (120, 160).
	int x = (game.screenRect[0] + (game.screenRect[2] / 2));
	int y = (game.screenRect[1] + (game.screenRect[3] / 2));

	// Returns false while blocked with column 4 of the current unit at 32, or while unblocked with
	// playerState 11 or 12.
	if (!(blocked && units[currentIndex][4] == 32) && !(!blocked && (game.playerState == 11 || game.playerState == 12)))
	{
		int xOffset = 0;
		int yOffset = 0;
		// The eye offset is added to the unit position; column 16 must be a valid row of whichever
		// table is used.
		if (((units[u][0] == 10) || (units[u][0] == 11)))
		{
			xOffset = 25;
			yOffset = -32;
		}
		else
		{
			if ((units[u][0] > 0) && (units[u][0] < 8))
			{
				if ((units[u][0] == 1) || (units[u][0] == 3) || (units[u][0] == 5))
				{
					xOffset = spawnOffsetsC[units[u][16]][0];
					yOffset = spawnOffsetsC[units[u][16]][1];
				}
				else
				{
					xOffset = spawnOffsetsD[units[u][16]][0];
					yOffset = spawnOffsetsD[units[u][16]][1];
				}
			}
			else
			{
				if ((units[u][0] == 8) || (units[u][0] == 9))
				{
					xOffset = spawnBiasA[units[u][16]][0];
					yOffset = spawnBiasA[units[u][16]][1];

				}
			}
		}

		if (units[u][0] == 0)
		{
			// Player coordinates carry 8 fractional bits, so 0x1A00 becomes pixel 26.
			x = (game.playerX >> 8);
			y = (game.playerY >> 8);
		}
		else
		{
			if ((units[u][0] > 0) || (units[u][0] <= 9))
			{
				x = (game.targetX);
				// Aims 10 pixels above the player.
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
			// Boundary angles 45, 135, 225 and 315 go to facings 0 and 2 only, so each angle
			// matches exactly one facing.
			case 0:
			{
				if (units[u][6] <= 135 && units[u][6] >= 45)
				{
				    if(!game.isLineBlocked((units[u][2] + xOffset), (units[u][3] + yOffset), x, y, 4, 1))
					flag = true;
				    break;
				}
				break;
			}
			case 1:
			{
				// Facing 1 wraps past zero: 0 to 44 or 316 to 360.
				if (units[u][6] < 45 && units[u][6] >= 0 || units[u][6] <= 360 && units[u][6] > 315)
				{
				    if(!game.isLineBlocked((units[u][2] + xOffset), (units[u][3] + yOffset), x, y, 4, 1))
					flag = true;
				    break;
				}
				break;
			}
			case 2:
			{
				if (units[u][6] >= 225 && units[u][6] <= 315)
				{
				    if(!game.isLineBlocked((units[u][2] + xOffset), (units[u][3] + yOffset), x, y, 4, 1))
					flag = true;
				    break;
				}
				break;
			}
			case 3:
			{
				if (units[u][6] > 135 && units[u][6] < 225)
				{
				    if(!game.isLineBlocked((units[u][2] + xOffset), (units[u][3] + yOffset), x, y, 4, 1))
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

}
