/*
 * Checks three Configs helpers that need no server against fixed inputs: shortening counts into K,
 * wording how long ago a date was, and scaling a bitmap while keeping its aspect ratio.
 */
package daldabex.la.fssp.daldabex;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;

import java.util.Date;

public class ConfigsTest extends AppTest {

    @Test
    public void roundThousandsIntoK() {
        assertEquals("0", Configs.roundThousandsIntoK(0));
        assertEquals("999", Configs.roundThousandsIntoK(999));
        assertEquals("1K", Configs.roundThousandsIntoK(1000));
        assertEquals("1.2K", Configs.roundThousandsIntoK(1250));
        // 1999 gives 1.9K, not 2K: 1999 / 100 is 19 in integer division, and 19 / 10.0 is 1.9, so
        // every digit past the first decimal is dropped.
        assertEquals("1.9K", Configs.roundThousandsIntoK(1999));
        assertEquals("10K", Configs.roundThousandsIntoK(10_000));
        // 123456 / 100 is 1234, and 1234 / 10.0 is 123.4; nothing is rounded up.
        assertEquals("123.4K", Configs.roundThousandsIntoK(123_456));
    }

    @Test
    public void timeAgoSinceDate() {
        long now = System.currentTimeMillis();
        // Each unit is a whole division of the seconds, so 3599 seconds gives 59 minutes and 86399
        // seconds gives 23 hours, never the next unit.
        assertEquals("just now", Configs.timeAgoSinceDate(new Date(now - 59_000)));
        assertEquals("1 minutes ago", Configs.timeAgoSinceDate(new Date(now - 60_000)));
        assertEquals("59 minutes ago", Configs.timeAgoSinceDate(new Date(now - 3_599_000)));
        assertEquals("1 hours ago", Configs.timeAgoSinceDate(new Date(now - 3_600_000)));
        assertEquals("23 hours ago", Configs.timeAgoSinceDate(new Date(now - 86_399_000)));
        assertEquals("2 days ago", Configs.timeAgoSinceDate(new Date(now - 2 * 86_400_000L)));
    }

    @Test
    public void scaleBitmapToMaxSizeKeepsTheAspect() {
        // 1200 x 300 is wider than tall, so the width becomes 600 and the height 300 * 600 / 1200
        // = 150; for 100 x 400 the height takes 600 and the width is 100 * 600 / 400 = 150.
        Bitmap wide = Configs.scaleBitmapToMaxSize(600, Bitmap.createBitmap(1200, 300, Bitmap.Config.ARGB_8888));
        assertEquals(600, wide.getWidth());
        assertEquals(150, wide.getHeight());
        Bitmap tall = Configs.scaleBitmapToMaxSize(600, Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888));
        assertEquals(150, tall.getWidth());
        assertEquals(600, tall.getHeight());
    }
}
