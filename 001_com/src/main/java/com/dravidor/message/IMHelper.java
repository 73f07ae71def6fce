/*
 * Asks the server for the chat room tied to a video, then hands off to a subclass to log in to
 * that room. requestRoomId must run first, because chatroomid is set only on a successful lookup
 * and doLoginInteractor is called right after. Subclasses supply login, text sending, logout and
 * teardown, and use the stored activity and feedback object.
 */
package com.dravidor.message;

import android.app.Activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravidor.model.ChatRoomModel;
import com.dravidor.net.CommonDataLoader;
import com.dravidor.net.GewaraJSONRequest;
import com.telmetor.bnf.utils.StringUtils;

import java.util.HashMap;

public abstract class IMHelper {
    protected Activity mContext;
    /**
     * Null until a successful lookup. Each new request compares its video id against it to decide
     * whether to send.
     */
    protected String chatroomid;
    protected IDanmuFeedback iDanmuFeedback;

    public IMHelper(Activity mContext, IDanmuFeedback iDanmuFeedback) {
        this.mContext = mContext;
        this.iDanmuFeedback = iDanmuFeedback;
    }

    public void requestRoomId(String videoid) {
        // Blank ids are skipped, and so is any id equal to the stored chatroomid, ignoring case.
        if (!StringUtils.isBlank(videoid) && !videoid.equalsIgnoreCase(chatroomid)) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("videoid", videoid);
            map.put("method", "com.dravidor.video.easemob.getChatroomid");
            GewaraJSONRequest request = new GewaraJSONRequest<>(ChatRoomModel.class, map, new Response.Listener<ChatRoomModel>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResponse(ChatRoomModel response) {
                    // Only a successful response stores the room and starts login; an error
                    // callback leaves the state unchanged.
                    if (response.success()) {
                        chatroomid = response.getRoom();
                        doLoginInteractor();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            CommonDataLoader.getInstance(mContext).startCacheLoader("", request, true);
        }
    }

    protected abstract void doLoginInteractor();

    public abstract void sendText(String content);

    public abstract void onDestroy();

    public abstract void logout();
}
