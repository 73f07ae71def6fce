/*
 * Vote state for one timeline card, built from a TimeLinePiece and kept in step with DataManager.
 * setup must run first: it fills title, type, options and rid. Each count update then walks
 * contents in order, sums into totalNum and writes every option's count back to DataManager. The
 * voted option is read from DataManager by rid, or from an item whose status is "1".
 */
package com.dravidor.model;

import android.content.Context;

import com.dravidor.control.DataManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VoteInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum VoteType {
        SUPPORT, COMMON
    }

    public String rid;
    private String sameNum;

    private String title;
    private VoteType type;
    private List<VoteItemInfo> contents;

    /**
     * Sum of item counts, recomputed by getInfos and by each update method.
     */
    private int totalNum;

    private String originVoteId = "";

    private boolean showMore = true;

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public String getSameNum() {
        return sameNum;
    }

    public void setSameNum(String sameNum) {
        this.sameNum = sameNum;
    }

    public boolean isVoted(Context context) {
        return getVotedIndex(context) >= 0;
    }

    public boolean isShowMore() {
        return showMore;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    /**
     * Reads the stored index for this vote's rid from DataManager. isVoted counts any value of 0
     * or more as voted.
     */
    public int getVotedIndex(Context context) {
        return DataManager.getInstance(context).getIndex(rid);
    }

    /**
     * 获取已投票项的id
     */
    public String getVotedId() {
        // Returns the id of the first item with status "1", or "0" when no item is marked or
        // contents is null.
        if (contents != null) {
            for (int i = 0; i < contents.size(); i++) {
                if ("1".equals(contents.get(i).getStatus())) {
                    return contents.get(i).getId();
                }
            }
        }
        return "0";
    }

    public VoteType getType() {
        return type;
    }

    public void setType(VoteType type) {
        this.type = type;
    }

    public List<VoteItemInfo> getContents() {
        return contents;
    }

    public void setContents(List<VoteItemInfo> contents) {
        this.contents = contents;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOriginVoteId() {
        return originVoteId;
    }

    public void setOriginVoteId(String originVoteId) {
        this.originVoteId = originVoteId;
    }

    /**
     * Copies the totals and origin id from voteInfo, then re-marks each item. An item whose id
     * equals voteInfo's voted id gets "1" and the rest get "0". A null argument changes nothing.
     */
    public void updateVote(VoteInfo voteInfo) {
        if (voteInfo != null) {
            setTotalNum(voteInfo.totalNum);
            setSameNum(voteInfo.sameNum);
            setOriginVoteId(voteInfo.getOriginVoteId());
            if (contents != null) {
                for (VoteItemInfo item : contents) {
                    if (item.getId().equals(voteInfo.getVotedId())) {
                        item.setStatus("1");
                    } else {
                        item.setStatus("0");
                    }
                }
            }
        }
    }

    /**
     * Reloads each item's count from DataManager and recomputes totalNum. contents must be
     * non-null.
     */
    public void update(Context context) {
        int total = 0;
        for (VoteItemInfo item : contents) {
            item.setNumber(DataManager.getInstance(context).getOptionCount(item.getId()));
            total += item.getNumber();
        }
        totalNum = total;
    }

    /**
     * Takes counts from optionResultModel.data, saves each one in DataManager and sets totalNum to
     * their sum. contents and the result data must both be non-null.
     */
    public void update(Context context, OptionResultModel optionResultModel) {
        int total = 0;
        int num = 0;
        for (VoteItemInfo item : contents) {
            // Option ids match case-insensitively, and each resulting count is written back to
            // DataManager. An item without a result counts 0.
            num = 0;
            for (OptionItem optionCount : optionResultModel.data) {
                if (optionCount.optionId.equalsIgnoreCase(item.getId())) {
                    num = optionCount.count;
                    break;
                }
            }
            item.setNumber(num);
            DataManager.getInstance(context).updateOptionCount(item.getId(), item.getNumber());
            total += num;
        }
        setTotalNum(total);
    }

    /**
     * Calls updateNum(false) on the item at reduceIndex and updateNum(true) on the item at
     * addIndex. When the two are equal, only the reduce side runs, and an index outside the list
     * leaves that side untouched. Every count is then saved to DataManager and summed into
     * totalNum.
     */
    public void update(Context context, int addIndex, int reduceIndex) {
        int total = 0;
        int i = 0;
        for (VoteItemInfo item : contents) {
            if (i == reduceIndex) {
                item.updateNum(false);
            } else if (i == addIndex) {
                item.updateNum(true);
            }
            total += item.getNumber();
            DataManager.getInstance(context).updateOptionCount(item.getId(), item.getNumber());
            i++;
        }
        totalNum = total;
    }

    /**
     * getInfos also sets totalNum from the stored counts; rid is copied last.
     */
    public void setup(Context context, TimeLinePiece piece) {
        setTitle(piece.title);
        setType(getType(piece.type));
        setContents(getInfos(context, piece));
        rid = piece.rid;
    }

    /**
     * Builds one item per option, with its count read from DataManager by option id. Stored counts
     * 3 and 5 give totalNum 8, and a piece without detail gives an empty list and a total of 0.
     */
    private List<VoteItemInfo> getInfos(Context context, TimeLinePiece piece) {
        List<VoteItemInfo> results = new ArrayList<>();
        VoteItemInfo item;
        int total = 0;
        for (OptionItem vote : piece.getOptions()) {
            item = new VoteItemInfo();
            item.setSubject(vote.optionValue);
            item.setId(vote.optionId);
            int count = DataManager.getInstance(context).getOptionCount(vote.optionId);
            item.setNumber(count);
            results.add(item);
            total += count;
        }
        setTotalNum(total);
        return results;
    }


    /**
     * VS pieces become SUPPORT votes; any other type, null included, is COMMON.
     */
    private VoteType getType(String type) {
        if (TimeLinePiece.TYPE_VS.equalsIgnoreCase(type))
            return VoteType.SUPPORT;
        return VoteType.COMMON;
    }
}
