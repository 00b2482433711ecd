package text.charmap;

/**
 * TextConverter under the short name the voice code calls: c.a(text, separator, options) is
 * TextConverter.convert.
 */
public class c extends TextConverter {

    public static String a(String text, String separator, ConverterOptions options) {
        return convert(text, separator, options);
    }
}
