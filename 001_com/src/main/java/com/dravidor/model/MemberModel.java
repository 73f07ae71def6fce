/*
 * Member profile response. Its string fields default to empty rather than null, while extraMap may
 * stay null.
 */
package com.dravidor.model;

import com.telmetor.bnf.model.BaseModel;

public class MemberModel extends BaseModel {
    public String memberId = "";
    public String nickname = "";
    public String headPic = "";
    public String opensources = "";
    public String memberToken = "";

    public MemberExtraMap extraMap;
}
