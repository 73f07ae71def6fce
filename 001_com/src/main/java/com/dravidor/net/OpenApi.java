/*
 * Holds the router address that requests use as their URL, with a getter and setter, plus string
 * constants for request method names and the login-failure code.
 */
package com.dravidor.net;

public class OpenApi {
    public final static String API_METHOD = "method";
    
    /**
     * Three alternative router addresses; only mRouter decides which one requests use, and it
     * starts at ROUTER_ONLINE.
     */
    public static final String ROUTER = "http://203.0.113.10/openapi2/router/rest2";
    public static final String ROUTER_ONLINE = "https://openapi.video-service.example/router/rest2";
    public static final String ROUTER_TEST = "http://192.168.1.254/openapi2/router/rest2";
    /**
     * Static and mutable, so a single setRouter call changes the target for the whole process.
     */
    private static String mRouter = ROUTER_ONLINE;
    
    /**
     * Read by GewaraJSONRequest's constructor, which passes the value to its superclass as the
     * URL, so each request keeps the router that was current when it was built.
     */
    public static String getRouter() {
        return mRouter;
    }
    
    /**
     * Accepts any string; GewaraJSONRequests built before the call keep their old URL, and only
     * later ones use the new value.
     */
    public static void setRouter(String router) {
    	mRouter = router;
    }
    
    /**
     * Compared case-insensitively with the code of each parsed GewaraJSONRequest reply; a match
     * sends the MEMBERENCODE_ILLEGAL broadcast, but the reply is still delivered as a success.
     */
    public static final String ERROR_CODE_FOR_LOGIN = "6100";//用户码不合法（登录超时）
    
    /***
     * 获取当前最新的视图模板
     */
    public static final String MODULE_LIST = "com.dravidor.app.module.android.list";
    
    /***
     * 获取启动屏
     */
    public static final String SPLASH_SCREEN = "com.dravidor.app.screen.loading";
    
    /***
     * 获取所有模板下最新的内容信息
     */
    public static final String HOME_DETAIL = "com.dravidor.app.template.data";
    
    /***
     * 获取所有频道下的美女信息
     */
    public static final String TIMELINE = "com.dravidor.video.timeline.list";
    
    /***
     * 获取所有频道下的美女信息
     */
    public static final String TIMELINE_WITHOUT_VIDEO = "com.dravidor.video.timeline.interaction.list";
    
    /***
     * 获取频道所有的信息
     */
    public static final String CHANNEL_DETAIL = "com.dravidor.video.videoList";
    
    /***
     * 获取多频道共同的美女
     */
    public static final String MULTI_SCREEN_TIMELINE = "com.dravidor.video.timeline.mc.list";
    
    /***
     * 点赞
     */
    public static final String DO_PRAISE = "com.dravidor.actor.praise";
    
    /***
     * 根据模板id获取资源信息
     */
    public static final String MODULE_MORE = "com.dravidor.app.model.data";
    
    /***
     * 获取环信聊天室房间ID
     */
    public static final String GET_CHATROOM_ID = "com.dravidor.video.easemob.getChatroomid";
    
    /***
     * 获取首页频道信息
     */
    public static final String CHANNEL_LIST = "com.dravidor.video.show.list";
    
    /***
     * 获取商品时间轴
     */
    public static final String GOODS_TIMELINE = "com.dravidor.goods.timeline.goodsListByVideoid";
    
    /***
     * 加入收藏
     */
    public static final String ADD_FAVOR = "com.dravidor.goods.favorites";
    
    /***
     * 获取收藏列表
     */
    public static final String FAVOR_LIST = "com.dravidor.goods.favoritesGoodsList";
    
    /***
     * 更新信息
     */
    public static final String UPGRADE = "com.dravidor.app.upgrade";
    
    /***
     * 获取数值类信息
     */
    public static final String DATA_COUNT = "com.dravidor.video.interact.dataCount";
    
    /***
     * 获取直播精选信息
     */
    public static final String FEATURE_LIST = "com.dravidor.video.feature.list";
    
    /***
     * 获取站内信
     */
    public static final String MESSAGE_LIST = "com.dravidor.sns.msg.list";
    
    /***
     * 发送消息
     */
    public static final String MESSAGE_SEND = "com.dravidor.sns.msg.save";
    
    /***
     * 微信登录验证
     */
    public static final String WX_LOGIN = "com.dravidor.ucenter.weixin.login";
    
    /***
     * 上报信息
     */
    public static final String REPORT_DATA = "com.dravidor.video.interact.reportData";
}
