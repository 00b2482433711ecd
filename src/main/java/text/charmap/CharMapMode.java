package text.charmap;

/**
 * CharmapMode under the name the IR remote code uses.
 */
public class CharMapMode extends CharmapMode {
}
