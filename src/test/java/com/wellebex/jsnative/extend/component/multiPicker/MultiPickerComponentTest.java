package com.wellebex.jsnative.extend.component.multiPicker;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.wellebex.AppRunner;
import com.wellebex.LightTestRunner;
import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.jsnative.WeexPage;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(LightTestRunner.class)
public class MultiPickerComponentTest {

    /** The user drags the wheel up by about one row. */
    private static void dragUp(View wheel) {
        long time = SystemClock.uptimeMillis();
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 8, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, x, y - 40, 0));
        AppRunner.idle(10);
    }

    @Test
    public void thePickerReportsTheItemsTheUserTurnsTo() throws Exception {
        GMUActivity main = new AppRunner().startMain();
        WeexPage.bundle("picker.js", "{\"type\":\"div\",\"children\":[{\"type\":\"multipicker\",\"ref\":\"city\",\"attr\":{\"pickerData\":"
                + "{\"columns\":\"2\",\"data\":[{\"key\":\"A\",\"values\":[\"a1\",\"a2\"]},{\"key\":\"B\",\"values\":[\"b1\",\"b2\",\"b3\"]}]}}}]}");
        WeexPage page = WeexPage.open(main, "gmu://jsnative?startPage=picker.js");
        page.instance();
        ViewGroup wheels = (ViewGroup) ((ViewGroup) page.shown()).getChildAt(0);
        assertEquals(View.GONE, wheels.getChildAt(2).getVisibility());

        dragUp(wheels.getChildAt(0));
        dragUp(wheels.getChildAt(1));
        dragUp(wheels.getChildAt(1));
        page.callComponent("city", "getSelectedItem", "cb1");
        assertEquals("[city selectedChange {\"column\":\"one\",\"index\":1}, city selectedChange {\"column\":\"two\",\"index\":1}, "
                + "city selectedChange {\"column\":\"two\",\"index\":2}, cb1 [\"1\",\"2\"]]", page.heard.toString());

        // setSelectedIndex turns the wheels already built
        page.callComponent("city", "setSelectedIndex", Arrays.asList(0, 1));
        page.callComponent("city", "getSelectedItem", "cb2");
        assertEquals("cb2 [\"0\",\"1\"]", page.heard.get(page.heard.size() - 1));
    }
}
