/*
 * Turns lists of maps, whose numbers arrive as Double, into small serializable view models.
 * parseIndexHeader scans every entry to fill one header, while the actor parsers read only the
 * first entry. toSimpleCharacter fills the same SimpleCharacter from an already typed character.
 */
package com.dravidor.utils;

import com.telmetor.bnf.model.ChannelDetail;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

public class DataConvertUtil {
    
    /**
     * Returns null only for a null list; an empty list gives a header whose fields are all null.
     * Later entries overwrite earlier ones: with a "video" entry followed by an "h5" entry, the
     * picture URL comes from the h5 entry and the title and channel come from the video entry.
     */
    public static SimpleIndexHeader parseIndexHeader(List data) {
        SimpleIndexHeader header = null;
        if(data == null) return header;
        header = new SimpleIndexHeader();
        
        for(int i=0; i<data.size(); i++) {
            LinkedHashMap<String, Object> map = (LinkedHashMap<String, Object>) data.get(i);
            String type = (String) map.get("type");
            if("video".equalsIgnoreCase(type)) {
                header.title = (String) map.get("title");
                header.picurl = (String) map.get("headPic");
                header.channel = new ChannelDetail();
                // A video entry must carry a content map, or reading its fields throws
                // NullPointerException.
                LinkedHashMap<String, Object> content = (LinkedHashMap<String, Object>) map.get("content");
                header.channel.showid = (String) content.get("showid");
                header.channel.videoid = (String) content.get("videoid");
                header.channel.videoTitle = (String) content.get("videoTitle");
                header.channel.videoDesc = (String) content.get("videoDesc");
                header.channel.playTimestamp = (String) content.get("playTimestamp");
                // The Double is unboxed and truncated, so 125.9 becomes 125; a missing duration
                // throws on unboxing.
                header.channel.duration = (int) ((double) content.get("duration"));
                header.channel.videono = (String) content.get("videono");
                // Skips the h5 check; types match case-insensitively, and entries of any other
                // type are ignored.
                continue;
            }
            // In h5 entries headPic is a nested map, not a string as in video entries.
            if("h5".equalsIgnoreCase(type)) {
                LinkedHashMap<String, Object> headPic = (LinkedHashMap<String, Object>) map.get("headPic");
                header.picurl = (String) headPic.get("picurl");
            }
        }
        
        return header;
    }
    
    /**
     * Returns null for a null or empty list; otherwise the loop breaks after building from the
     * first entry. A missing praiseCount throws on unboxing, and a missing headPic leaves picurl
     * null.
     */
    public static SimpleCharacter parseActorHeader(List list) {
        SimpleCharacter actor = null;
        for(int i=0; list != null && i<list.size(); i++) {
            actor = new SimpleCharacter();
            LinkedHashMap<String, Object> map = (LinkedHashMap<String, Object>) list.get(i);
            actor.praiseCount = (int) ((double) map.get("praiseCount"));
            actor.actorName = (String) map.get("actorName");
            actor.relatedId = (String) map.get("relatedId");
            actor.praised = (String) map.get("praised");
            // 再往里面拆 headpic
            LinkedHashMap<String, Object> headPic = (LinkedHashMap<String, Object>) map.get("headPic");
            if(headPic != null) {
                actor.picurl = (String) headPic.get("picurl");
            }
            break;
        }
        return actor;
    }
    
    /**
     * Reads only the first entry's "content" and returns null for a null or empty list.
     */
    public static String parseActorContent(List list) {
        String content = null;
        for(int i=0; list != null && i<list.size(); i++) {
            LinkedHashMap<String, Object> map = (LinkedHashMap<String, Object>) list.get(i);
            content = (String) map.get("content");
            break;
        }
        return content;
    }
    
    public static SimpleCharacter toSimpleCharacter(com.telmetor.bnf.model.Character character) {
        SimpleCharacter simpleChar = new SimpleCharacter();
        simpleChar.praiseCount = character.praiseCount;
        simpleChar.actorName = character.actorName;
        simpleChar.relatedId = character.relatedId;
        simpleChar.picurl = character.actorPic;
        simpleChar.praised = character.praised;
        return simpleChar;
    }
    
    public static class SimpleCharacter implements Serializable {
        public int praiseCount;
        public String actorName;
        public String relatedId;
        public String picurl;
        public String praised;
        
        /**
         * "Y" in any case counts as praised; null or any other value does not.
         */
        public boolean isPraised() {
            return "Y".equalsIgnoreCase(praised);
        }
    }
    
    public static class SimpleIndexHeader implements Serializable {
        public String picurl;
        public String title;
        public ChannelDetail channel;
    }

}
