/**
 * Seventeen shared byte values: 80, 80, 100, three more 80s, then eleven 20s.
 */
public interface LevelDelayTable {
    byte[] levelDelays = {80, 80, 100, 80, 80, 80, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20};
}
