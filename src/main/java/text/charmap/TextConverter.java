package text.charmap;

import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;

/**
 * Chinese text to pinyin (jpinyin), syllables joined by separator; other characters stay as
 * they are. Text that can't be converted is given back unchanged, so callers need not handle
 * jpinyin's PinyinException.
 */
public class TextConverter {

    public static String convert(String text, String separator, PinyinFormat format) {
        try {
            return PinyinHelper.convertToPinyinString(text, separator, format);
        } catch (PinyinException e) {
            return text;
        }
    }
}
