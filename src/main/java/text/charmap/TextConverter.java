package text.charmap;

import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinHelper;

/**
 * Chinese text to pinyin (jpinyin), syllables joined by separator; other characters stay as
 * they are. Text that can't be converted is given back unchanged.
 */
public class TextConverter {

    public static String convert(String text, String separator, ConverterOptions options) {
        try {
            return PinyinHelper.convertToPinyinString(text, separator, options.format);
        } catch (PinyinException e) {
            return text;
        }
    }
}
