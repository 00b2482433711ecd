package textconvert.core;

import text.charmap.ConverterOptions;

/**
 * The converter options under the name some callers use: DEFAULT_TABLE is
 * ConverterOptions.defaultOptions.
 */
public class ConvertTable {
    public static final ConverterOptions DEFAULT_TABLE = ConverterOptions.defaultOptions;
}
