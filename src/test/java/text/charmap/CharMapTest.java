package text.charmap;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The traditional-Chinese screens show text through CharMap.decode, encode turns it back. */
public class CharMapTest {

    @Test
    public void decodeAndEncode() {
        String shown = CharMap.decode("网关已断开连接，无法升级");
        assertEquals("網關已斷開連接，無法升級", shown);
        assertEquals("网关已断开连接，无法升级", CharMap.encode(shown));
        assertEquals("characters without a pair pass through", "abc 12", CharMap.encode("abc 12"));
    }
}
