/*
 * Caches actor praise states by id and syncs toggles to the server after a delay. Callers seed or
 * refresh entries through getFavorCount, isFavored and the update methods, then call operate on a
 * tap. operate flips the cached state and posts a Handler message keyed by the numeric id. The
 * base class's handler later passes that entry to doRequest, which sends the praise request.
 */
package com.dravidor.statesync;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravidor.net.CommonDataLoader;
import com.dravidor.net.GewaraJSONRequest;
import com.dravidor.statesync.model.ActorState;
import com.dravidor.utils.UserUtil;
import com.telmetor.bnf.model.BaseModel;
import com.telmetor.bnf.utils.StringUtils;

import java.util.HashMap;

public class ActorStateAsyncHelper extends BaseAsyncHelper<ActorState>{
	/**
	 * Volatile so the double-checked lock in getInstance never hands out a partly built object.
	 */
	private static volatile ActorStateAsyncHelper instance = null;

	private ActorStateAsyncHelper(Context context) {
		super(context);
	}

	public static ActorStateAsyncHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (ActorStateAsyncHelper.class) {
				if (instance == null) {
					// Keeps the application context, since the singleton outlives any Activity
					// passed in.
					instance = new ActorStateAsyncHelper(context.getApplicationContext());
				}
			}
		}
		return instance;
	}
	@Override
	protected void doRequest(ActorState actor) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "com.dravidor.actor.praise");
		params.put("relatedId", actor.id);
		GewaraJSONRequest<BaseModel> request = new GewaraJSONRequest<BaseModel>(BaseModel.class, params,
				new Response.Listener<BaseModel>() {
					@Override
					public void onResponse(BaseModel response) {
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						
					}

					@Override
					public void onStart() {
						
					}
				});
		CommonDataLoader.getInstance(context).startHttpLoader(request);
	}
	
	/**
	 * The first call for an id stores the caller's values and returns count; after that the cached
	 * count wins, e.g. a cached 10 stays 10 when called with 12.
	 */
	public int getFavorCount(String id, int count, boolean favor){
		if(objMaps.containsKey(id)){
			ActorState actor = objMaps.get(id);
			return actor.favorNum;
		}
		objMaps.put(id, new ActorState(id, favor, -1, count));
		return count;
	}
	public boolean isFavored(String id, int count, boolean favor){
		if(!UserUtil.isUserLogin()){
			return false;
		}
		if(objMaps.containsKey(id)){
			ActorState actor = objMaps.get(id);
			return actor.favored;
		}
		objMaps.put(id, new ActorState(id, favor, -1, count));
		return favor;
	}
	public void updateactor(String actorId, int count, boolean favor){
		if(objMaps.containsKey(actorId)){
			ActorState oldState= objMaps.get(actorId);
			// Only overwrites an entry whose cached count is 0; a cached 5 ignores a new 7.
			if(oldState.favorNum==0){
				oldState.updateState(favor);
				oldState.updateFavorNum(count);
			}
		}else{
			objMaps.put(actorId, new ActorState(actorId, favor, -1, count));
		}
	}
	public void updateactorOnlyState(String actorId, int count, boolean favor){
		if(objMaps.containsKey(actorId)){
			ActorState oldState= objMaps.get(actorId);
			if(oldState.favorNum==0){
				oldState.updateState(favor);
			}
		}else{
			objMaps.put(actorId, new ActorState(actorId, favor, -1, count));
		}
	}
	
	synchronized public ActorState operate(String id){
		if (StringUtils.isBlank(id)||!objMaps.containsKey(id)) {
			return null;
		}
		ActorState actor = objMaps.get(id);
		actor.changeState();
		int idInt = Integer.parseInt(id);
		// Cancels any pending sync for this id, so taps within 1000 ms collapse into one request.
		mHandler.removeMessages(idInt);
		mHandler.sendEmptyMessageDelayed(idInt, STATE_DELAY_TIME); //延迟操作
		return actor;
	}
}
