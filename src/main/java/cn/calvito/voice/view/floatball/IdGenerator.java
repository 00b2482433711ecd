/*
 * Hands out random eight-digit ints, redrawing until it gets one not handed out before in this
 * process and recording each result in a static list.
 */
package cn.calvito.voice.view.floatball;

import java.util.ArrayList;
import java.util.Random;

public class IdGenerator {

    private static Random random = new Random();
    private static ArrayList<Integer> usedIds = new ArrayList<>();

    public static int generateUniqueId() {
        int newInt = nextRandomInt(10000000, 99999999);
        while (usedIds.contains(Integer.valueOf(newInt))) {
            newInt = nextRandomInt(10000000, 99999999);
        }
        usedIds.add(Integer.valueOf(newInt));
        return newInt;
    }

    public static int nextRandomInt(int min, int max) {
        // Maps the random value into min to max inclusive: for 10000000 to 99999999 the modulus is
        // 90000000, so results span 10000000 to 99999999.
        return Math.abs(random.nextInt()) % (max - min + 1) + min;
    }
}
