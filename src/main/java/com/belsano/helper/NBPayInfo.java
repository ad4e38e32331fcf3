/*
 * Immutable order description handed to pay: the game's order id, goods id and name, and an
 * integer amount. NB.pay sends every field in its order request, the amount as a decimal string,
 * so 600 goes out as "600".
 */
package com.belsano.helper;

/** 支付信息（金额单位：分） */
public class NBPayInfo {
    private final String cpOrderId;
    private final String goodsId;
    private final String goodsName;
    private final int amount;

    public NBPayInfo(String cpOrderId, String goodsId, String goodsName, int amount) {
        this.cpOrderId = cpOrderId;
        this.goodsId = goodsId;
        this.goodsName = goodsName;
        this.amount = amount;
    }

    public String getCpOrderId() { return cpOrderId; }
    public String getGoodsId() { return goodsId; }
    public String getGoodsName() { return goodsName; }
    public int getAmount() { return amount; }

    @Override
    public String toString() {
        return "NBPayInfo{cpOrderId=" + cpOrderId + ", goodsId=" + goodsId + ", goodsName=" + goodsName + ", amount=" + amount + "}";
    }
}
