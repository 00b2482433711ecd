package text.charmap;

/**
 * CharmapConverter (TextConverter) under the name the IR remote code calls it by; map is the same
 * call as convert.
 */
public class CharMapper extends CharmapConverter {

    public static String map(String text, String separator, ConverterOptions options) {
        return convert(text, separator, options);
    }
}
