package text.charmap;

/**
 * ConverterOptions under the name the IR voice rules use: DEFAULT is defaultOptions.
 */
public class CharmapMode {
    public static final ConverterOptions DEFAULT = ConverterOptions.defaultOptions;
}
