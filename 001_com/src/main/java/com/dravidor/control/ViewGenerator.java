package com.dravidor.control;

import android.content.Context;

import com.dravidor.model.TimeLinePiece;
import com.dravidor.views.BaseCardNew;
import com.dravidor.views.CardPicNew;
import com.dravidor.views.CardVoteNew;
import com.telmetor.bnf.model.ChannelDetail;

/**
 * Makes the card of a timeline piece: a picture card for PIC, a vote card for VOTE. Other types
 * (QA, VS) have no card: null.
 */
public class ViewGenerator {

    public static BaseCardNew getView(TimeLinePiece piece, ChannelDetail channel, Context ctx) {
        BaseCardNew view = null;
        if (TimeLinePiece.TYPE_PIC.equalsIgnoreCase(piece.type)) {
            view = new CardPicNew(ctx);
        } else if (TimeLinePiece.TYPE_VOTE.equalsIgnoreCase(piece.type)) {
            view = new CardVoteNew(ctx);
        }
        if (view != null) {
            view.init(piece, channel);
        }
        return view;
    }
}
