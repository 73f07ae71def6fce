package com.dravidor.model;

import com.telmetor.bnf.model.BaseModel;

/**
 * 收藏商品的结果 (com.dravidor.goods.favorites)，只看是否成功。
 */
public class AddFavorResult extends BaseModel {
}
