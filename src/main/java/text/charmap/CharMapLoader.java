package text.charmap;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * The table of CharMap: traditional Chinese character = simplified character, one pair a line,
 * read from the table that jpinyin ships (data/chinese.dict on the class path).
 */
class CharMapLoader {

    static Properties loadMapping() {
        Properties mapping = new Properties();
        try {
            InputStream in = CharMapLoader.class.getResourceAsStream("/data/chinese.dict");
            if (in != null) {
                InputStreamReader reader = new InputStreamReader(in, "UTF-8");
                mapping.load(reader);
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mapping;
    }
}
