/**
 * Unit kinds and their sprite sets
 */
public interface Mobile
{
	/**
	 * Index into game.spriteSets per unit kind: the draw groups of drawUnit and drawResting, 4
	 * for kinds 0 and 9, 5 for kinds 1 to 7 and 6 for kind 8. Kinds 10 to 20 repeat the last
	 * group, 4.
	 */
	int[] typeSpriteIndex = {4, 5, 5, 5, 5, 5, 5, 5, 6, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4};
}
