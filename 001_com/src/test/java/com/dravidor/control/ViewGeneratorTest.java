/*
 * Checks which card view ViewGenerator.getView builds for each timeline piece type: a CardPicNew
 * for PIC, a CardVoteNew for vote, and null for QA and VS.
 */
package com.dravidor.control;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.dravidor.model.PicItem;
import com.dravidor.model.TimeLineItemDetail;
import com.dravidor.model.TimeLinePiece;
import com.dravidor.views.CardPicNew;
import com.dravidor.views.CardVoteNew;
import com.telmetor.bnf.model.ChannelDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewGeneratorTest {

    /**
     * Every piece shares rid r1 and an empty detail holding an empty PicItem, so type is the only
     * input that differs between calls.
     */
    private TimeLinePiece piece(String type) {
        TimeLinePiece p = new TimeLinePiece();
        p.type = type;
        p.rid = "r1";
        p.detail = new TimeLineItemDetail();
        p.detail.pic = new PicItem();
        return p;
    }

    @Test
    public void pictureCardForPicVoteCardForVoteNoneForTheRest() {
        Context ctx = RuntimeEnvironment.getApplication();
        ChannelDetail channel = new ChannelDetail();
        // PIC is passed in upper case and vote in lower case; these are the spellings the
        // assertions expect getView to accept.
        assertTrue(ViewGenerator.getView(piece("PIC"), channel, ctx) instanceof CardPicNew);
        assertTrue(ViewGenerator.getView(piece("vote"), channel, ctx) instanceof CardVoteNew);
        assertNull(ViewGenerator.getView(piece("QA"), channel, ctx));
        assertNull(ViewGenerator.getView(piece("VS"), channel, ctx));
    }
}
