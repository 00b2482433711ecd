package textconvert.core;

import text.charmap.TextConverter;

/**
 * Another name of text.charmap.TextConverter (convert), used by some callers.
 */
public class CharMapConverter extends TextConverter {
}
