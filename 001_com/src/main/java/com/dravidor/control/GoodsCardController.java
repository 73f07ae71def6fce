/*
 * Shows one goods card at a time over a playing video. loadGoodsTimeLine fetches the video's goods
 * list, and setupCards keeps the goods not yet ended in mCardsList. locateCardByTime, given the
 * playback time in milliseconds, passes the list's head to manageCard when its start/end window
 * covers the current second, and manageCard draws it in the GoodsHotpotLayout root. The drawn
 * card's routes become a stack that the layout reads through getCardPosition, compared against the
 * second recorded by the last locate call. Favor actions in the layout become favorite-state
 * requests and are passed on to the controller callback.
 */
package com.dravidor.control;

import android.content.Context;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravidor.model.AddFavorResult;
import com.dravidor.model.GoodsFavorListModel;
import com.dravidor.model.GoodsListModel;
import com.dravidor.model.GoodsModel;
import com.dravidor.model.GoodsRoute;
import com.dravidor.net.CommonDataLoader;
import com.dravidor.net.GewaraJSONRequest;
import com.dravidor.views.GoodsHotpotLayout;
import com.telmetor.bnf.model.ChannelDetail;
import com.telmetor.bnf.utils.Utils;

import java.util.HashMap;
import java.util.Stack;

public class GoodsCardController extends AbstractController<GoodsModel> {
    /**
     * Playback second from the last locateCardByTime call; getCardPosition compares route times
     * against it.
     */
    private long currentSecond=0;
    /**
     * Routes of the shown card, with the earliest still-relevant route on top; setupPosStack
     * rebuilds it each time a card is drawn.
     */
    private Stack<GoodsRoute> mListPosStack=null;
    /**
     * Last successful timeline response; it stays null until one arrives, which keeps setupCards
     * returning false.
     */
    private GoodsListModel mGoodsData;
    public GoodsCardController(Context context, ViewGroup mCardRoot, ChannelDetail channel, CardControllerDispatcher.IControllerCallback iControllerCallback) {
        super(context, mCardRoot, channel, iControllerCallback);
    }

    @Override
    public boolean setupCards(Object data, long time, boolean loadIfMissing, boolean noLocate) {
        // Returns false only when no goods data is loaded and loadIfMissing is false. With
        // loadIfMissing a timeline load is started and true is returned.
        if(!setupCards(time, noLocate)) {
            if(loadIfMissing) {
                loadGoodsTimeLine(time);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * time is in milliseconds. Returns false until goods data has been loaded. When noLocate is
     * true, no card is located now.
     */
    public boolean setupCards(long time, boolean noLocate) {
        clearCardsList();
        if(mGoodsData==null || mGoodsData.data==null) return false;
        synchronized (mCardsList) {
            mCardsList.clear();
            // Example: a time of 65,400 ms gives 65, so a good ending at 65 is dropped and one
            // ending at 66 is kept; the order of the data is preserved.
            long seconds = time / 1000;
            for(GoodsModel g : mGoodsData.data){
                if(g.endSeconds > seconds){
                    mCardsList.add(g);
                }
            }
            if(!noLocate)
                locateCardByTime(time);
        }
        return true;
    }

    @Override
    public boolean locateCardByTime(long currentTime) {
        // A negative time hides the current card.
        if(currentTime<0) return manageCard(null);
        else{
            synchronized (mCardsList){
                currentSecond = currentTime/1000;
                GoodsModel item;
                // The shown card stays while start <= second < end, and manageCard redraws nothing
                // because its rid matches. For a card spanning 10 to 20, it is kept at second 19
                // and cleared at second 20.
                if(mCurrentData!=null) {
                    if(mCurrentData.endSeconds > currentSecond && mCurrentData.startSeconds <= currentSecond )
                        return manageCard(mCurrentData,currentSecond);
                    else mCurrentData=null;
                }
                // Only the head is checked, so the list is assumed to be ordered by start time.
                if(mCardsList.size()==0) return manageCard(null);
                else {
                    item = mCardsList.get(0);
                    if(item.startSeconds > currentSecond || item.endSeconds <= currentSecond) {
                        // An ended head is dropped, but only one per call; any further ended cards
                        // are dropped on later calls.
                        if(item.endSeconds <= currentSecond)
                            mCardsList.remove(0);
                        return manageCard(null);
                    }
                }
                Utils.Log(TAG,"GOODS____load card at time:"+currentSecond);
                // The card leaves the list once it is shown, so it is not picked again;
                // mCurrentData tracks it from here on.
                mCardsList.remove(0);
                return manageCard(item,currentSecond);
            }
        }
    }

    @Override
    public boolean manageCard(GoodsModel item) {
        // No time is given, so the route stack is built as if for second 0.
        return manageCard(item, 0);
    }
    /**
     * Always returns true. Cards are compared by rid, ignoring case, so a card with the shown rid
     * keeps the current view. mCurrentData is set before appendToScreen because setupPosStack
     * reads it.
     */
    public boolean manageCard(GoodsModel item, long currentTime) {
        if(item==null){
            mCurrentData = null;
            // A non-empty root is taken to mean that a card is on screen.
            if(mCardRoot.getChildCount()!=0)
                removeFromScreen();
            return true;
        }
        if(mCurrentData!=null){
            if(!mCurrentData.rid.equalsIgnoreCase(item.rid))
            {
                mCurrentData = item;
                appendToScreen(item,currentTime);
            }
        }else{
            mCurrentData = item;
            appendToScreen(item,currentTime);
        }
        return true;
    }

    @Override
    protected void removeFromScreen() {
        // mCardRoot must be a GoodsHotpotLayout; this cast is outside any try, so another type
        // throws to the caller.
        if(mCardRoot!=null)
            ((GoodsHotpotLayout)mCardRoot).onDestroy();
    }

    @Override
    protected void appendToScreen(GoodsModel item) {
        appendToScreen(item, 0);
    }
    /**
     * currentTime here is in seconds, since manageCard passes currentSecond.
     */
    protected void appendToScreen(final GoodsModel item, long currentTime) {
        removeFromScreen();
        try{
            setupPosStack(currentTime);
            GoodsHotpotLayout layout = (GoodsHotpotLayout)mCardRoot;
            layout.showHotpot(item, new GoodsHotpotLayout.IAddFavorListener() {
                @Override
                public void doFavorEvent() {
                    // Posts favorite state "1" for this good, then gives the callback the goods
                    // that were added.
                    addFavor(item.getId(), true);
                    if(iControllerCallback!=null)
                        iControllerCallback.onGoodsAdd(item.getGoods());
                }

                @Override
                public void manageTool() {
                    if(iControllerCallback!=null)
                        iControllerCallback.managerTools();
                }

                @Override
                public void cancelFavor(String goodsId) {
                    // Posts favorite state "0" for goodsId, then informs the callback.
                    removeFavor(goodsId);
                    if(iControllerCallback!=null)
                        iControllerCallback.cancelGoods(goodsId);
                }

                @Override
                public int[] getCartLocation() {
                    // Returns null when no callback is set.
                    if(iControllerCallback!=null)
                        return iControllerCallback.getCartLocation();
                    return null;
                }

                @Override
                public float[] getCardPosition() {
                    if(mListPosStack==null) return null;
                    synchronized (mListPosStack){
                        // drop routes that the current second has already passed
                        while(true){
                            if(mListPosStack.size()==0) return null;
                            // Example: with routes s = 0, 5, 10 from top down and currentSecond 7,
                            // the route at 0 is dropped because 7 is past the next route's 5. The
                            // route at 5 is then pushed back and returned, since 7 is not past 10.
                            GoodsRoute gr = mListPosStack.pop();
                            if(gr==null) return null;
                            GoodsRoute nr = mListPosStack.isEmpty() ? null : mListPosStack.peek();
                            // The last route is never dropped, so once it is reached it keeps
                            // being returned.
                            if(nr==null) {mListPosStack.push(gr);return gr.get();}
                            else if(currentSecond <= gr.s ) {mListPosStack.push(gr);return gr.get();}
                            else if(currentSecond > nr.s) continue;
                            else {mListPosStack.push(gr);return gr.get();}
                        }
                    }
                }

                @Override
                public int getProgress() {
                    if(iControllerCallback!=null)
                        return (int)iControllerCallback.getCurrentProgress();
                    return 0;
                }

                @Override
                public void hideFavorCart() {
                    if(iControllerCallback!=null)
                        iControllerCallback.hideFavorCart();
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    private void setupPosStack(long currentTime){
        // A new stack replaces the old one on every draw, so the previous card's routes are
        // discarded.
        mListPosStack = new Stack<GoodsRoute>();
        synchronized (mListPosStack) {
            if ((mCurrentData == null || mCurrentData.rectangleTrajectoryList == null))
                return ;
            // Pushing in reverse puts the earliest route on top, which assumes the list is ordered
            // by ascending s. Routes before the one current at currentTime (in seconds) are skipped.
            for (int i = mCurrentData.rectangleTrajectoryList.size() - 1; i >= 0; i--) {
                GoodsRoute point = mCurrentData.rectangleTrajectoryList.get(i);
                mListPosStack.push(point);
                // Example with routes s = 0, 5, 10 and currentTime 7: 10 is pushed, then 5, and
                // the loop stops because 5 <= 7. If no route has s <= currentTime, all routes are
                // pushed.
                if (point.s <= currentTime) break;
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void loadGoodsTimeLine(final long currentTime) {
        // Without a channel, shows a toast and sends nothing; addFavor and loadFavorGoods use the
        // same guard.
        if(mChannel == null){
            Utils.showToast(context,"没有节目");
            return;
        }
        HashMap<String,String> params = new HashMap<>();
        params.put("method", "com.dravidor.goods.timeline.goodsListByVideoid");
        params.put("showid", mChannel.showid);
        params.put("videoid", mChannel.videoid);
        GewaraJSONRequest<GoodsListModel> goodsModels = new GewaraJSONRequest<GoodsListModel>(GoodsListModel.class,params, new com.android.volley.Response.Listener<GoodsListModel>() {
            @Override
            public void onResponse(GoodsListModel response) {
                // An unsuccessful response leaves the previous goods data and card list untouched.
                if (!response.success()) {
                    return;
                }
                mGoodsData = response;
                // noLocate is true, so the cards are listed but none is located until the next
                // locateCardByTime call.
                setupCards(currentTime,true);

            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onStart() {

            }
        });
        goodsModels.setTag(TAG);

        CommonDataLoader.getInstance(context).startCacheLoader("", goodsModels, true);
        // The favorites request is sent straight away, without waiting for the timeline response.
        loadFavorGoods();
    }

    /**
     * status true sends state "1" and false sends "0". The response is only checked for success
     * and changes no local state, including DataManager.
     */
    public void addFavor(String goodsId, boolean status) {
        if(mChannel == null){
            Utils.showToast(context,"没有节目");
            return;
        }

        HashMap<String,String> params = new HashMap<>();
        params.put("method", "com.dravidor.goods.favorites");
        params.put("showid", mChannel.showid);
        params.put("videoid", mChannel.videoid);
        params.put("goodsid", goodsId);
        params.put("state", status ? "1" : "0");
        GewaraJSONRequest<AddFavorResult> goodsFavor = new GewaraJSONRequest<AddFavorResult>(AddFavorResult.class,params, new Response.Listener<AddFavorResult>() {
            @Override
            public void onResponse(AddFavorResult response) {
                if (!response.success()) {
                    return;
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onStart() {

            }
        });
        goodsFavor.setTag(TAG);
        CommonDataLoader.getInstance(context).startCacheLoader("", goodsFavor, true);
    }

    /**
     * Requests the favorites list with the same show and video parameters as the timeline request;
     * only the method differs.
     */
    public void loadFavorGoods() {
        if(mChannel == null){
            Utils.showToast(context,"没有节目");
            return;
        }
        HashMap<String,String> params = new HashMap<>();
        params.put("method", "com.dravidor.goods.favoritesGoodsList");
        params.put("showid", mChannel.showid);
        params.put("videoid", mChannel.videoid);
        GewaraJSONRequest<GoodsFavorListModel> favorList = new GewaraJSONRequest<GoodsFavorListModel>(GoodsFavorListModel.class,params, new com.android.volley.Response.Listener<GoodsFavorListModel>() {
            @Override
            public void onResponse(GoodsFavorListModel response) {
                if (!response.success()) {
                    return;
                }
                if(response.getSize()==0) return;
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onStart() {

            }
        });
        favorList.setTag(TAG);
        CommonDataLoader.getInstance(context).startCacheLoader("", favorList, true);
    }
    /**
     * Removing a favorite is the same favorites request sent with state "0".
     */
    private void removeFavor(String goodsId){
        addFavor(goodsId,false);
    }
}
