/*
 * Drives the channel list screen: the constructor sets the activity's layout, wires the
 * server-switch and clear-data buttons, shows a placeholder list and requests channels. A
 * successful response replaces the placeholder adapter with one holding a synthetic header
 * followed by the returned channels, whose rows open PlayActivity with the tapped show id.
 * loadChannelDetail fetches a show's video list and opens PlayActivity with the resulting detail
 * object instead. Both requests go through CommonDataLoader and are tagged with TAG.
 */
package com.dravidor.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravidor.R;
import com.dravidor.model.ChannelDetailModel;
import com.dravidor.model.ChannelItem;
import com.dravidor.model.ChannelModel;
import com.dravidor.net.CommonDataLoader;
import com.dravidor.net.GewaraJSONRequest;
import com.dravidor.utils.ServerSwitchUtil;
import com.dravidor.utils.UserUtil;
import com.dravidor.video.PlayActivity;
import com.telmetor.bnf.model.ChannelDetail;
import com.telmetor.bnf.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChannelPresenter {
    /**
     * Attached to both requests built here so they share one Volley tag.
     */
    public static final String TAG = "ChannelPresenter";

    private Context mContext;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private View mServerSwitcher;
    private View mLogout;

    private ChannelAdapter mAdapter;

    public ChannelPresenter(final Activity context, int layoutId) {
        mContext = context;
        // Must run before the findViewById calls below, which look up views in this layout.
        context.setContentView(layoutId);
        mRecyclerView = (RecyclerView) context.findViewById(R.id.root_recycler);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mServerSwitcher = context.findViewById(R.id.server);
        mServerSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServerSwitchUtil.getmInstance(context).showSingleBtnDialog();
            }
        });
        mLogout = context.findViewById(R.id.logout);
        mLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears stored user data and confirms with a toast; the list itself is not
                // reloaded.
                UserUtil.clearData(context);
                Utils.showToast(context, "数据已清空!");
            }
        });

        // Placeholders are installed first so the list has rows while the request is in flight;
        // the response then swaps in a new adapter.
        setupPlaceHolder();
        loadChannels();
    }

    private void setupPlaceHolder() {
        // header placeholder followed by three channel placeholders
        List<ChannelItem> placeholders = new ArrayList<>();
        placeholders.add(new ChannelItem(ChannelItem.TYPE_HEADER_PLACEHOLDER));
        placeholders.add(new ChannelItem(ChannelItem.TYPE_CHANNEL_PLACEHOLDER));
        placeholders.add(new ChannelItem(ChannelItem.TYPE_CHANNEL_PLACEHOLDER));
        placeholders.add(new ChannelItem(ChannelItem.TYPE_CHANNEL_PLACEHOLDER));
        // Null listener: placeholder rows ignore taps.
        mAdapter = new ChannelAdapter(mContext, placeholders, null);
        mRecyclerView.setAdapter(mAdapter);
    }

    public void reload() {
        // Issues the same fixed request again; no paging state is kept, so a result replaces the
        // list rather than extending it.
        loadChannels();
    }

    private void setUpChannels(ChannelModel model) {
        // An empty or missing data list leaves whatever adapter is current, so placeholders stay
        // visible if this is the first load.
        if (model.data != null && model.data.size() > 0) {
            List<ChannelItem> items = new ArrayList<>();
            ChannelItem header = new ChannelItem(ChannelItem.TYPE_HEADER);
            items.add(header);
            for (ChannelItem item : model.data) {
                // Overwrites each returned item's type in place so getItemViewType maps it to a
                // channel row.
                item.type = ChannelItem.TYPE_CHANNEL;
                items.add(item);
            }
            // A fresh adapter and listener are created per load; taps launch playback by show id.
            mAdapter = new ChannelAdapter(mContext, items, new IItemClickListener() {
                @Override
                public void toChannel(ChannelItem item) {
                    start(item.showid);
                }
            });
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    private void loadChannels() {
        HashMap<String, String> params = new HashMap<>();
        params.put("from", "0");
        params.put("maxnum", "10");
        params.put("method", "com.dravidor.video.show.list");
        // The listener also carries onErrorResponse and onStart; only onResponse acts here.
        GewaraJSONRequest<ChannelModel> request = new GewaraJSONRequest<>(ChannelModel.class,
                params,
                new Response.Listener<ChannelModel>() {
                    @Override
                    public void onResponse(ChannelModel model) {
                        if (model.success()) {
                            setUpChannels(model);
                        } else {
                            Utils.showToast(mContext, model.errormsg);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }

                    @Override
                    public void onStart() {

                    }
                });
        request.setTag(TAG);
        CommonDataLoader.getInstance(mContext).startCacheLoader("", request, true);
    }

    public void loadChannelDetail(final String showid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "com.dravidor.video.videoList");
        params.put("showid", showid);
        GewaraJSONRequest<ChannelDetailModel> request = new GewaraJSONRequest<>(ChannelDetailModel.class,
                params,
                new Response.Listener<ChannelDetailModel>() {
                    @Override
                    public void onResponse(ChannelDetailModel model) {
                        if (model.success()) {
                            ChannelDetail detail = model.getContent();
                            // Stamps the requested show id onto the detail before handing it to
                            // PlayActivity.
                            detail.showid = showid;
                            start(detail);
                        } else {
                            Utils.showToast(mContext, "频道加载错误");
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }

                    @Override
                    public void onStart() {

                    }
                });
        request.setTag(TAG);
        CommonDataLoader.getInstance(mContext).startCacheLoader("", request, true);
    }

    private void start(String id) {
        // Two launch paths: this one passes the id string under SHOWID, the overload below passes
        // a ChannelDetail under CHANNEL_ITEM.
        Intent intent = new Intent(mContext, PlayActivity.class);
        intent.putExtra("SHOWID", id);
        mContext.startActivity(intent);
    }

    private void start(ChannelDetail detail) {
        Intent intent = new Intent(mContext, PlayActivity.class);
        // This putExtra overload compiles only because ChannelDetail is Parcelable or
        // Serializable.
        intent.putExtra("CHANNEL_ITEM", detail);
        mContext.startActivity(intent);
    }
}
