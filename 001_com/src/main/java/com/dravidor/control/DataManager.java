/*
 * Keeps one video's interaction state in memory and persists it through ACache: an int per id, the
 * collected GoodsItem objects keyed by id, the chosen option id per QA id, a vote count per option
 * id, and a result message per QA id. Callers run restore(videoId) to load the five tables from
 * cache keys built as a prefix plus the video id. They then read and change the tables through the
 * update and get methods, and call save with the same id to write them back and empty memory. The
 * single instance comes from getInstance, and the option-count and QA-result maps are static, so
 * every caller shares the same state.
 */
package com.dravidor.control;

import android.content.Context;

import com.android.volley.cache.ACache;
import com.dravidor.model.GoodsFavorListModel;
import com.dravidor.model.GoodsItem;
import com.telmetor.bnf.utils.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataManager {
    /**
     * JSON field names for the cached tables; ID is the row key in the index, option-id and
     * QA-result tables.
     */
    private static final String KEY_INDEX = "INDEX";
    private static final String KEY_ID = "ID";
    private static final String KEY_MSG = "MSG";
    private static final String KEY_OPTION = "OPTION";
    /**
     * Cache key prefixes, each followed by the video id; for example, GOODS_ plus "v1" gives the
     * key GOODS_v1.
     */
    private static final String OBJECT_INDEX = "INDEX_";
    private static final String OBJECT_GOODS = "GOODS_";
    private static final String OBJECT_OPTION = "OPTION_";
    private static final String OBJECT_QA_RESULT = "QA_RESULT_";
    private static final String OBJECT_SELECTED = "SELECTED_";
    /**
     * Field names used only by the option-count table, which writes OPTION_ID and OPTION_COUNT
     * rather than ID and INDEX.
     */
    private static final String OPTION_COUNT = "OPTION_COUNT";
    private static final String OPTION_ID = "OPTION_ID";
    /**
     * Context from the first getInstance call, used for every ACache lookup.
     */
    private Context context;
    private HashMap<String,Integer> mSelectedIndexMap = new HashMap<>();
    private HashMap<String, GoodsItem> mCollectedGoods = new HashMap<>();
    private HashMap<String, String> mSelectedOptionIds = new HashMap<>();
    /**
     * Set by restore and cleared by save; save writes nothing unless its argument matches this
     * value.
     */
    private String videoId;
    private static HashMap<String,Integer> mOptionCountMap = new HashMap<>();
    private static HashMap<String,String> mQAResultMap = new HashMap<>();
    private static DataManager mManager;
    private DataManager(Context context){
        this.context = context;
    }
    /**
     * Only the Context from the first call is kept, and later arguments are ignored; the method is
     * synchronized so that two concurrent first calls still create a single instance.
     */
    public synchronized static DataManager getInstance(Context context){
        if(mManager==null){
            mManager = new DataManager(context);
        }
        return mManager;
    }
    /**
     * 持久化数据
     */
    public void save(String videoId){
        // Saves only the video that restore() loaded: a second save, or one before restore, finds
        // videoId null and does nothing. The match is case-insensitive.
        if(videoId.equalsIgnoreCase(this.videoId)) {
            storeSelectedIndexes(videoId);
            storeGoods(videoId);
            storeOptionData(videoId);
            storeOptionId(videoId);
            storeQAResult(videoId);
            // 清空数据
            this.videoId = null;
            // Clearing comes after the five stores, because each store serializes whatever the
            // maps hold at that moment.
            mSelectedIndexMap.clear();
            mCollectedGoods.clear();
            mOptionCountMap.clear();
            mSelectedOptionIds.clear();
            mQAResultMap.clear();
        }
    }
    /**
     * Reloaded entries are added into the current maps, which are not emptied first. Calling
     * restore for a second video without a save in between therefore mixes both videos' entries,
     * and a key found in cache overwrites the same key in memory.
     */
    public void restore(String videoId){
        this.videoId = videoId;
        reloadSelectedIndexes(videoId);
        reloadGoods(videoId);
        reloadOptionData(videoId);
        reloadOptionId(videoId);
        reloadQAResult(videoId);
    }

    private void reloadSelectedIndexes(String videoId){
        try{
            if(mSelectedIndexMap==null) mSelectedIndexMap = new HashMap<>();
            // Expects an array of objects like {"ID":"q1","INDEX":2}; through optString and
            // optInt, a missing ID reads as "" and a missing INDEX as 0.
            JSONArray jsonArray = ACache.get(context).getAsJSONArray(OBJECT_INDEX+videoId);
            if(jsonArray!=null){
                for(int i=0; i<jsonArray.length(); i++){
                    // A non-object element yields null here, so the next line throws; the catch
                    // then keeps only the entries read before it.
                    JSONObject item = jsonArray.optJSONObject(i);
                    mSelectedIndexMap.put(item.optString(KEY_ID),item.optInt(KEY_INDEX));
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void reloadGoods(String videoId){
        try{
            if(mCollectedGoods==null) mCollectedGoods = new HashMap<>();
            // The cached object is cast to GoodsFavorListModel, the type storeGoods writes; any
            // other type raises ClassCastException, which the catch below absorbs.
            ACache.CacheFeed cache = ACache.get(context).getAsObject(OBJECT_GOODS+videoId);
            if(cache!=null && cache.object!=null){
                GoodsFavorListModel model = (GoodsFavorListModel) cache.object;
                for(int i=0;i<model.getSize();i++){
                    GoodsItem goodsItem = model.get(i);
                    // Goods come back keyed by their _id, whatever key they were stored under in
                    // memory.
                    mCollectedGoods.put(goodsItem._id, goodsItem);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void reloadOptionId(String videoId){
        try{
            if(mSelectedOptionIds==null) mSelectedOptionIds = new HashMap<>();
            // Rows have the form {"ID": QA id, "OPTION": option id}, the form storeOptionId
            // writes.
            JSONArray jsonArray = ACache.get(context).getAsJSONArray(OBJECT_SELECTED+videoId);
            if(jsonArray!=null){
                for(int i=0; i<jsonArray.length(); i++){
                    JSONObject item = jsonArray.optJSONObject(i);
                    mSelectedOptionIds.put(item.optString(KEY_ID),item.optString(KEY_OPTION));
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void reloadQAResult(String videoId){
        try{
            if(mQAResultMap==null) mQAResultMap = new HashMap<>();
            // Rows have the form {"ID": id, "MSG": message}, the form storeQAResult writes.
            JSONArray jsonArray = ACache.get(context).getAsJSONArray(OBJECT_QA_RESULT+videoId);
            if(jsonArray!=null){
                for(int i=0; i<jsonArray.length(); i++){
                    JSONObject item = jsonArray.optJSONObject(i);
                    mQAResultMap.put(item.optString(KEY_ID), item.optString(KEY_MSG));
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void storeQAResult(String videoId){
        try{
            if(mQAResultMap!=null){
                Iterator<Map.Entry<String,String>> i = mQAResultMap.entrySet().iterator();
                // The array is written even when the map is empty, so an empty table replaces
                // whatever was cached for this video.
                JSONArray array = new JSONArray();
                while (i.hasNext()){
                    Map.Entry<String,String> entry = i.next();
                    JSONObject object = new JSONObject();
                    object.put(KEY_ID,entry.getKey());
                    object.put(KEY_MSG,entry.getValue());
                    array.put(object);
                }
                ACache.get(context).put(OBJECT_QA_RESULT+videoId, array);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void storeOptionId(String videoId){
        try{
            if(mSelectedOptionIds!=null){
                Iterator<Map.Entry<String,String>> i = mSelectedOptionIds.entrySet().iterator();
                JSONArray array = new JSONArray();
                while (i.hasNext()){
                    Map.Entry<String,String> entry = i.next();
                    JSONObject object = new JSONObject();
                    object.put(KEY_ID,entry.getKey());
                    object.put(KEY_OPTION,entry.getValue());
                    array.put(object);
                }
                ACache.get(context).put(OBJECT_SELECTED+videoId, array);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void storeSelectedIndexes(String videoId){
        try{
            if(mSelectedIndexMap!=null){
                Iterator<Map.Entry<String,Integer>> iterator = mSelectedIndexMap.entrySet().iterator();
                JSONArray array = new JSONArray();
                while(iterator.hasNext()){
                    Map.Entry<String,Integer> entry = iterator.next();
                    JSONObject object = new JSONObject();
                    object.put(KEY_ID,entry.getKey());
                    object.put(KEY_INDEX,entry.getValue());
                    array.put(object);
                }
                ACache.get(context).put(OBJECT_INDEX+videoId, array);
            }
        } catch (Exception e){
            // FIXME 捕获错误时可能丢失数据，需要弹出警告
        }
    }

    private void storeGoods(String videoId){
        try{
            if(mCollectedGoods!=null){
                // Only the values go into the model, and reloadGoods rebuilds keys from each
                // item's _id.
                Iterator<Map.Entry<String,GoodsItem>> i = mCollectedGoods.entrySet().iterator();
                GoodsFavorListModel model = new GoodsFavorListModel();
                while (i.hasNext()){
                    Map.Entry<String,GoodsItem> entry = i.next();
                    model.add(entry.getValue());
                }
                ACache.get(context).put(OBJECT_GOODS+videoId,model);
            }
        } catch (Exception e){
            // FIXME 捕获错误时可能丢失数据，需要弹出警告
        }
    }
    public void updateQAResult(String id, String result){
        if(mQAResultMap==null) mQAResultMap = new HashMap<>();
        mQAResultMap.put(id,result);
    }
    public String getQAResult(String id){
        // The empty string is returned only when the map itself is null; an unknown id returns
        // null.
        if(mQAResultMap==null) return "";
        return mQAResultMap.get(id);
    }
    public void updateSelectedOptionId(String QAId, String optionId){
        if(mSelectedOptionIds == null) mSelectedOptionIds = new HashMap<>();
        // A blank option id (a withdrawn vote) removes the selection for that QA id.
        if(StringUtils.isNotBlank(optionId)) mSelectedOptionIds.put(QAId, optionId); else mSelectedOptionIds.remove(QAId);
    }
    /**
     * Returns null when no option is selected for QAId.
     */
    public String getSelectedOptionId(String QAId){
        if(mSelectedOptionIds==null) return null;
        return mSelectedOptionIds.get(QAId);
    }

    /**
     * Only the selected-index table is emptied; goods, option ids, counts and QA results stay in
     * memory.
     */
    public void clear(){
        try{
            mSelectedIndexMap.clear();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * A negative item removes the entry for id, so getIndex then returns -1; for example,
     * update("a",3) followed by update("a",-1) leaves "a" absent.
     */
    public void update(String id,int item){
        if(mSelectedIndexMap==null) mSelectedIndexMap = new HashMap<>();
        if(mSelectedIndexMap.containsKey(id)){
            mSelectedIndexMap.remove(id);
        }
        if(item>=0)
            mSelectedIndexMap.put(id, item);
    }
    /**
     * Returns -1 when no index is stored for id.
     */
    public int getIndex(String id){
        int index = -1;
        if(mSelectedIndexMap==null) mSelectedIndexMap = new HashMap<>();
        else if(mSelectedIndexMap.containsKey(id)){
            index = mSelectedIndexMap.get(id);
        }
        return index;
    }
    /**
     * Returns false without changes for a null or empty list, and true otherwise. Each item is
     * keyed by its own _id, so a later item with the same _id replaces an earlier one.
     */
    public boolean update(List<GoodsItem> list){
        boolean result = false;
        if(list==null || list.size()==0) return result;
        for(GoodsItem item:list){
            update(item._id,item);
        }
        result = true;
        return result;
    }
    /**
     * Replaces any item already stored under id; the key is the caller's id, not item._id.
     */
    public void update(String id,GoodsItem item){
        if(mCollectedGoods==null) mCollectedGoods = new HashMap<>();
        if(mCollectedGoods.containsKey(id)){
            mCollectedGoods.remove(id);
        }
        mCollectedGoods.put(id, item);
    }
    public void delete(String id){
        if(mCollectedGoods==null) mCollectedGoods = new HashMap<>();
        if(mCollectedGoods.containsKey(id)){
            mCollectedGoods.remove(id);
        }
    }
    public boolean hasCollected(String id){
        return mCollectedGoods==null?false:mCollectedGoods.containsKey(id);
    }
    /**
     * The iterator runs over the live map. Calling update or delete during the iteration makes the
     * next step throw ConcurrentModificationException, while the iterator's own remove deletes
     * from the collection.
     */
    public Iterator<Map.Entry<String,GoodsItem>> goodsIterator(){
        if(mCollectedGoods==null) mCollectedGoods = new HashMap<>();
        return mCollectedGoods.entrySet().iterator();
    }

    /**
     * Returns 0 for an option id that has no stored count.
     */
    public int getOptionCount(String optionId){
        if(mOptionCountMap==null || !mOptionCountMap.containsKey(optionId)) return 0;
        return mOptionCountMap.get(optionId);
    }

    /**
     * Blank ids are ignored and negative counts are stored as 0, so updateOptionCount("o1", -3)
     * stores 0.
     */
    public void updateOptionCount(String optionId, int count){
        if(mOptionCountMap==null) mOptionCountMap = new HashMap<>();
        if(StringUtils.isBlank(optionId)) return ;
        mOptionCountMap.put(optionId, count<0?0:count);
    }
    /**
     * Steps the stored count by one without going below 0: a stored 2 with reduce gives 1, a
     * stored 0 with reduce stays 0, and an unknown id starts at 1 when adding or at 0 when
     * reducing.
     */
    public void updateOptionCount(String optionId, boolean reduce){
        if(mOptionCountMap==null) mOptionCountMap = new HashMap<>();
        if(StringUtils.isBlank(optionId)) return ;
        if(mOptionCountMap.containsKey(optionId)){
            int count = mOptionCountMap.get(optionId);
            if(reduce){
                mOptionCountMap.put(optionId, count>0?count-1:0);
            }else{
                // A negative count, which can only come from cache, becomes 1 instead of being
                // incremented.
                mOptionCountMap.put(optionId, count>=0?count+1:1);
            }
        }else{
            mOptionCountMap.put(optionId,reduce?0:1);
        }
    }
    /**
     * The stored value is ignored and count is the base: (5, true) stores 4, (0, true) stores 0,
     * and (-2, false) stores 1.
     */
    public void updateOptionCount(String optionId, int count, boolean reduce){
        if(mOptionCountMap==null) mOptionCountMap = new HashMap<>();
        if(StringUtils.isBlank(optionId)) return ;
        if(reduce){
            mOptionCountMap.put(optionId, count>0?count-1:0);
        }else{
            mOptionCountMap.put(optionId, count>=0?count+1:1);
        }
    }

    private void reloadOptionData(String videoId){
        try{
            if(mOptionCountMap==null) mOptionCountMap = new HashMap<>();
            // Rows have the form {"OPTION_ID": id, "OPTION_COUNT": n}; a missing count reads as 0.
            JSONArray jsonArray = ACache.get(context).getAsJSONArray(OBJECT_OPTION+videoId);
            if(jsonArray!=null){
                for(int i=0; i<jsonArray.length(); i++){
                    JSONObject item = jsonArray.optJSONObject(i);
                    mOptionCountMap.put(item.optString(OPTION_ID),item.optInt(OPTION_COUNT));
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Written as OPTION_ID and OPTION_COUNT pairs, the format that reloadOptionData reads back.
     */
    private void storeOptionData(String videoId){
        try{
            if(mOptionCountMap!=null){
                Iterator<Map.Entry<String,Integer>> iterator = mOptionCountMap.entrySet().iterator();
                JSONArray array = new JSONArray();
                while (iterator.hasNext()){
                    Map.Entry<String,Integer> entry = iterator.next();
                    JSONObject object = new JSONObject();
                    object.put(OPTION_ID, entry.getKey());
                    object.put(OPTION_COUNT, entry.getValue());
                    array.put(object);
                }
                ACache.get(context).put(OBJECT_OPTION+videoId, array);
            }
        } catch (Exception e){
            // FIXME 捕获错误时可能丢失数据，需要弹出警告
        }
    }
}
