/*
 * Builds HomeCategoryModel from JSON through parse, which wraps the given dataDetail array in a
 * one-module reply with code 0000, then checks what DataConvertUtil reads out of it for index and
 * actor headers.
 */
package com.dravidor.utils;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravidor.model.HomeCategoryModel;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Template data as GewaraJSONRequest parses it: dataDetail entries arrive as LinkedHashMaps with Double numbers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataConvertUtilTest {

    private static HomeCategoryModel parse(String dataDetail) {
        return new Gson().fromJson("{\"code\":\"0000\",\"data\":[{\"modelCode\":\"m\",\"dataDetail\":" + dataDetail + "}]}",
                HomeCategoryModel.class);
    }

    @Test
    public void readsIndexHeaderFromVideoAndH5Entries() {
        // The video entry supplies title, ids and duration, while picurl is expected from the h5
        // entry's headPic object rather than the video's plain headPic string.
        HomeCategoryModel model = parse("[{\"type\":\"video\",\"title\":\"T\",\"headPic\":\"http://h/v.png\","
                + "\"content\":{\"showid\":\"s1\",\"videoid\":\"v1\",\"videono\":\"n1\",\"duration\":125.9}},"
                + "{\"type\":\"h5\",\"headPic\":{\"picurl\":\"http://h/h5.png\"}}]");
        assertTrue(model.success());
        DataConvertUtil.SimpleIndexHeader header = DataConvertUtil.parseIndexHeader(model.data.get(0).dataDetail);
        assertEquals("T", header.title);
        assertEquals("http://h/h5.png", header.picurl);
        assertEquals("v1", header.channel.videoid);
        assertEquals("n1", header.channel.videono);
        // The duration 125.9 becomes 125, so the fraction is dropped rather than rounded.
        assertEquals(125, header.channel.duration);
    }

    @Test
    public void readsActorHeaderFromFirstEntry() {
        // Only the first entry counts: its name A, count 7 and picture are expected and the second
        // entry B is ignored, and praised y must read as praised.
        HomeCategoryModel model = parse("[{\"actorName\":\"A\",\"relatedId\":\"r1\",\"praised\":\"y\",\"praiseCount\":7,"
                + "\"headPic\":{\"picurl\":\"http://h/a.png\"}},{\"actorName\":\"B\",\"praiseCount\":1}]");
        DataConvertUtil.SimpleCharacter actor = DataConvertUtil.parseActorHeader(model.data.get(0).dataDetail);
        assertEquals("A", actor.actorName);
        assertEquals(7, actor.praiseCount);
        assertEquals("http://h/a.png", actor.picurl);
        assertTrue(actor.isPraised());
    }
}
