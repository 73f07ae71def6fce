/*
 * Loads timed messages for one video in pieces, keeping a list of time ranges already fetched so
 * each request asks only for the next gap. Playback drives it: addDuration schedules
 * mNextStarttime PRELOAD_DURATION before the end of the range it stored, and manageProgress calls
 * fetchMessage once playback reaches that time. A response is dispatched only when it widens the
 * list. getInstance uses its arguments only when it creates the one shared instance, so onDestroy
 * must run before another video gets a helper bound to its own id.
 */
package com.dravidor.video;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravidor.model.MessageModel;
import com.dravidor.net.CommonDataLoader;
import com.dravidor.net.GewaraJSONRequest;
import com.telmetor.bnf.model.BaseModel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageHelper {
	private static MessageHelper mInstance;
	private static final String TAG = MessageHelper.class.getSimpleName();
	/**
	 * Kept in ascending start order by addDuration's inserts.
	 */
	private List<Point> mSectionMaps;
	private IMessageDispatcher listner;
	private Context mContext;
	private String videoId;

	private Comparator<Point> mComparator = new Comparator<Point>() {
		@Override
		public int compare(Point lhs, Point rhs) {
			if (lhs.start < rhs.start) {
				return 1;
			} else if (lhs.start > rhs.start) {
				return -1;
			} else {
				return 0;
			}
		}
	};

	private MessageHelper(Context mContext, String videoId, IMessageDispatcher listner) {
		mSectionMaps = new ArrayList<Point>();
		this.mContext = mContext;
		this.listner = listner;
		this.videoId = videoId;
	}

	public static synchronized MessageHelper getInstance(Context context, String videoId, IMessageDispatcher listner) {
		if (mInstance == null) {
			mInstance = new MessageHelper(context, videoId, listner);
		}
		return mInstance;
	}

	/**
	 * 根据时间查找下一段尚未加载的时间段
	 * 
	 * @param startTime
	 * @return 已加载时间段之间的空隙；若在最后一个时间段之后，结束时间为 -1
	 */
	public Point getDuration(int startTime) {
		// With ranges (0,30000) and (50000,80000), startTime 10000 yields (30000,50000) and 90000
		// yields (90000,-1). With no ranges it yields (-1,-1).
		int end = -1;
		for (Point p : mSectionMaps) {
			if (end != -1 && p.start > end)
				return new Point(end, p.start);
			if (end == -1 && p.start > startTime) {
				return new Point(startTime, p.start);
			}
			end = p.end < startTime ? startTime : p.end;

		}
		return new Point(end, -1);

	}

	public boolean addDuration(Point duration) {
		boolean temp = false;
		// Empty or reversed ranges are ignored and return false.
		if (duration.start < duration.end) {
			if (mSectionMaps == null || mSectionMaps.size() == 0) {
				mSectionMaps.add(duration);
				// For example, a range ending at 60000 schedules the next fetch at 40000.
				mNextStarttime = duration.end - PRELOAD_DURATION;
				return true;
			}
			int i = 0;
			for (Point p : mSectionMaps) {
				if (duration.end < p.start) {
					mSectionMaps.add(i, duration);
					mNextStarttime = duration.end - PRELOAD_DURATION;
					return true;
				}
				if (duration.start > p.end) {
					i++;
					continue;
				}
				// The range overlaps or touches p, and only p.end can grow. False means the range
				// was already covered, so fetchMessage does not dispatch it.
				temp = duration.start < p.start || duration.end > p.end;
				p.end = p.end > duration.end ? p.end : duration.end;
				mNextStarttime = p.end - PRELOAD_DURATION;
				return temp;

			}
			mSectionMaps.add(duration);
			mNextStarttime = duration.end - PRELOAD_DURATION;
			return true;

		}
		return temp;

	}

	private int mNextStarttime = -1;

	public int getNextStarttime() {
		return mNextStarttime;
	}

	private static final int PRELOAD_DURATION = 20000;

	public void manageProgress(long curTime) {
		// Resetting to -1 first stops repeat fetches while one is pending. A schedule of zero or
		// below, for example from a range ending at 15000, never fires.
		if (mNextStarttime > 0 && curTime >= mNextStarttime) {
			mNextStarttime = -1;
			fetchMessage((int) curTime);
		}
	}

	public void fetchMessage(final int starttime) {
		if (null == mContext)
			return;
		final Point duration = getDuration(starttime);
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "com.dravidor.sns.msg.list");
		params.put("maxnum", "200");
		params.put("videoid", videoId);
		params.put("startTime", duration.start + "");
		if (duration.end > 0) {
			params.put("endTime", duration.end + "");
		}
		GewaraJSONRequest<MessageModel> request = new GewaraJSONRequest<MessageModel>(MessageModel.class, params,
				new Response.Listener<MessageModel>() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Preloading goes on from the next progress report.
						if (mNextStarttime == -1)
							mNextStarttime = starttime;
					}

					@Override
					public void onResponse(MessageModel model) {
						if (model.success()) {
							// The gap's end becomes the server's reported end before the range is
							// recorded. With the listener cleared by onDestroy, nothing is
							// recorded or dispatched.
							duration.update(model.getEndTime());
							if (listner != null && addDuration(duration))
								listner.dispatchResponse(model);
						}
					}

					@Override
					public void onStart() {

					}
				});
		request.setTag(TAG);
		CommonDataLoader.getInstance(mContext).startCacheLoader("", request, true);
	}

	/**
	 * Uses the videoId argument, not the field, and the reply is ignored.
	 */
	public void sendMessage(String content, String videoId, int videoTime) {
		if (null == mContext)
			return;
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "com.dravidor.sns.msg.save");
		params.put("content", content);
		params.put("videoid", videoId);
		params.put("videoTime", videoTime + "");
		GewaraJSONRequest<BaseModel> request = new GewaraJSONRequest<BaseModel>(BaseModel.class, params, new Response.Listener<BaseModel>() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}

			@Override
			public void onResponse(BaseModel model) {
				if (model.success()) {

				}
			}

			@Override
			public void onStart() {

			}
		});
		request.setTag(TAG);
		CommonDataLoader.getInstance(mContext).startCacheLoader("", request, true);
	}

	/**
	 * Responses still pending on this helper then find no listener and are dropped.
	 */
	public void onDestroy() {
		videoId = null;
		listner = null;
		mInstance = null;
	}

	public interface IMessageDispatcher {
		void dispatchResponse(MessageModel model);
	}

	/**
	 * A time range; end -1 marks one with no known end.
	 */
	public static class Point {
		private int start;
		private int end;

		public Point(int start, int end) {
			this.start = start;
			this.end = end;
		}

		public void update(int end) {
			this.end = end;
		}
	}
}
