package com.torbevia.charting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InteractiveLineGraphViewTest {

    private static Date at(int seconds) {
        return new Date(1600000000000L + seconds * 1000L);
    }

    private static int pixel(InteractiveLineGraphView chart, float x, float y) {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) x, (int) y);
    }

    @Test
    public void valuesArePlacedByTimeAndValueAndTheCursorMarksTheScannedPoint() {
        InteractiveLineGraphView chart = new InteractiveLineGraphView(RuntimeEnvironment.getApplication(), null);
        chart.pointSize = 8;
        chart.setDataColor(Color.RED);
        // The channel's own lists: it adds each new value to them before the chart's AddValue
        ArrayList<Float> values = new ArrayList<Float>(Arrays.asList(10f, 30f, Float.NaN, 20f));
        ArrayList<Date> dates = new ArrayList<Date>(Arrays.asList(at(0), at(10), at(20), at(40)));
        chart.setFirstDate(at(0));
        chart.InitValues(values, dates);
        chart.layout(0, 0, 400, 300);

        // x follows the time, not the index: 10 s then 30 s between the plotted points
        float x0 = chart.toScreenX(at(0)), x1 = chart.toScreenX(at(10)), x3 = chart.toScreenX(at(40));
        assertEquals(3f, (x3 - x1) / (x1 - x0), 1e-4f);
        // y rises with the value and spans most of the height; the NaN is left out of the range
        float y10 = chart.toScreenY(10), y20 = chart.toScreenY(20), y30 = chart.toScreenY(30);
        assertTrue(y30 < y20 && y20 < y10);
        assertTrue(y30 > 0 && y10 < 300 && y10 - y30 > 150);

        // Points and the line between neighbours; the NaN breaks the line
        assertEquals(Color.RED, pixel(chart, x0, y10));
        assertEquals(Color.RED, pixel(chart, x3, y20));
        assertEquals(Color.RED, pixel(chart, (x0 + x1) / 2, (y10 + y30) / 2));
        assertNotEquals(Color.RED, pixel(chart, (x1 + x3) / 2, (y30 + y20) / 2));

        // The cursor: a line across the plot at the scanned point's time
        assertEquals(0, pixel(chart, x1, y10));
        chart.ScanValue(1);
        assertNotEquals(0, pixel(chart, x1, y10));

        values.add(50f);
        dates.add(at(80));
        chart.AddValue(50f, at(80));
        assertEquals(chart.toScreenX(at(80)) - chart.toScreenX(at(40)), chart.toScreenX(at(40)) - chart.toScreenX(at(0)), 1e-3f);
        assertTrue(chart.toScreenY(50) < chart.toScreenY(30));
    }
}
