/**
 * Implemented by UnitManager, whose units run once per game tick; it declares nothing
 */
public interface Tickable
{
}
