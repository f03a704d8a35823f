/*
 * Connects the WiYun offer wall to the MogoOfferAdapter contract, reading AppKey and SecretKey
 * from the JSON in offer.key. Each construction initialises WiOffer and registers a new
 * AdsMogoWiOfferClient bound to that instance. Balances arrive asynchronously: getPoints asks
 * WiOffer for coins and returns 0, and the registered client reports the count through
 * MogoOffer.pointChange. Adding, spending and handle do nothing.
 */
package com.adsmogo.offers.adapters;

import android.content.Context;

import com.adsmogo.offers.obj.Offer;
import com.adsmogo.offers.util.MogoOffersUtil;
import com.wiyun.offer.WiOffer;

import net.bradavo.show.util.L;

import org.json.JSONObject;

/**
 * @Description: 微云 积分墙适配器。
 */
public class WiYunOfferAdapter extends MogoOfferAdapter {
    private String AppKey;
    private String SecretKey;

    public WiYunOfferAdapter(Context context, Offer offer) {
        super(context, offer);

        L.i(MogoOffersUtil.ADSMOGO, "微云积分墙 loaded");
        AppKey = getIdOrKey(offer.key, "AppKey");
        SecretKey = getIdOrKey(offer.key, "SecretKey");
        try {
            // 微云初始化
            WiOffer.init(context, AppKey, SecretKey);
            // This client is the only route by which the coin count requested in getPoints comes
            // back, through its wyCoinsGot.
            WiOffer.addWiOfferClient(new AdsMogoWiOfferClient(this));

        } catch (Exception e) {
            L.e(MogoOffersUtil.ADSMOGO, "微云积分墙 初始化失败：" + e.getMessage());
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.adsmogo.offers.adapters.MogoOfferAdapter#addPoints(android.content
     * .Context, int)
     */
    @Deprecated
    @Override
    public void addPoints(Context context, int points) {

    }

    /**
     * Looks up key in the JSON object held in input. For example, {"AppKey":"k","SecretKey":"s"}
     * with "SecretKey" gives "s". A parse error or missing field is logged and gives an empty
     * string.
     */
    public String getIdOrKey(String input, String key) {
        String idOrKey = "";
        try {
            JSONObject jo = new JSONObject(input);
            idOrKey = jo.getString(key);
        } catch (Exception e) {
            L.e(MogoOffersUtil.ADSMOGO, "请检查您点微云积分墙ID填写是否正确; " + e.getMessage());
        }

        return idOrKey;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.adsmogo.offers.adapters.MogoOfferAdapter#getPoints(android.content
     * .Context, int)
     */
    @Override
    public long getPoints(Context context, int consume) {
        L.i(MogoOffersUtil.ADSMOGO, "微云积分墙 获取积分");
        try {
            WiOffer.getCoins();
        } catch (Exception e) {
            L.e(MogoOffersUtil.ADSMOGO, "微云积分墙获取积分失败：" + e.getMessage());
        }

        // Always 0; the balance arrives later through AdsMogoWiOfferClient.wyCoinsGot.
        return 0l;

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.adsmogo.offers.adapters.MogoOfferAdapter#handle(android.content
     * .Context)
     */
    @Deprecated
    @Override
    public void handle(Context context) {

    }

  
    /*
     * (non-Javadoc)
     * 
     * @see com.adsmogo.offers.adapters.MogoOfferAdapter#showOffer(android.content
     * .Context)
     */
    @Override
    public void showOffer(Context context) {
        L.i(MogoOffersUtil.ADSMOGO, "微云积分墙 展示积分墙");
        try {
          
                WiOffer.showOffers();
      
        } catch (Exception e) {
            L.e(MogoOffersUtil.ADSMOGO, "微云积分墙展示失败：" + e.getMessage());
        }
    }

    @Deprecated
    @Override
    public void spendPoints(Context context, int points) {

    }
}
