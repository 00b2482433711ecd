package text.charmap;

/**
 * TextConverter under the name the IR voice rules call it by: convert(text, "", CharmapMode.DEFAULT).
 */
public class CharmapConverter extends TextConverter {
}
