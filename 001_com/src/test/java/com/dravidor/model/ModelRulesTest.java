/*
 * Parses model JSON with Gson and checks two rules: how timeline start times are shifted, and how
 * option counts are looked up.
 */
package com.dravidor.model;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModelRulesTest {

    @Test
    public void timeLineInitShiftsStartByTimedown() {
        // The first item starts at 10 with a timedown of 5 and must come out at 15; the second has
        // no detail and stays at 20.
        TimeLineModel model = new Gson().fromJson("{\"code\":\"0000\",\"data\":{\"timeline\":["
                + "{\"startSeconds\":10,\"detail\":{\"timedown\":5}},{\"startSeconds\":20}]}}", TimeLineModel.class);
        TimeLineData data = model.data.init();
        assertEquals(15, data.getItem(0).startSeconds);
        assertEquals(20, data.getItem(1).startSeconds);
    }

    @Test
    public void optionResultCountsByOptionId() {
        OptionItem a = new OptionItem();
        a.optionId = "A1";
        a.count = 3;
        OptionItem b = new OptionItem();
        b.optionId = "b2";
        b.count = 8;
        OptionResultModel model = new OptionResultModel(Arrays.asList(a, b));
        assertTrue(model.success());
        // Option ids match regardless of case: A1 is found as a1 and b2 as B2, and an id not in
        // the list counts 0.
        assertEquals(3, model.getAnswerCount("a1"));
        assertEquals(8, model.getAnswerCount("B2"));
        assertEquals(0, model.getAnswerCount("c3"));
    }
}
