package text.charmap;

import com.github.stuxuhai.jpinyin.PinyinFormat;

/**
 * How TextConverter writes pinyin. defaultOptions: without tones, ü as v (e.g. 绿 → lv).
 */
public class ConverterOptions {
    public static final ConverterOptions defaultOptions = new ConverterOptions(PinyinFormat.WITHOUT_TONE);

    final PinyinFormat format;

    private ConverterOptions(PinyinFormat format) {
        this.format = format;
    }
}
