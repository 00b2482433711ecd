package text.charmap;

/**
 * The pinyin options under the short name the voice code calls: b.b is the default
 * (ConverterOptions.defaultOptions: without tones, ü as v).
 */
public class b {
    public static final ConverterOptions b = ConverterOptions.defaultOptions;
}
