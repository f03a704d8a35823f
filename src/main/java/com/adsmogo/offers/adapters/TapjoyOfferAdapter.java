/*
 * Connects the Tapjoy offer wall to the MogoOfferAdapter contract, using appID, secretKey and
 * currencyID read from the JSON in offer.key. No flag guards setup, so every construction calls
 * requestTapjoyConnect. Balances arrive asynchronously: getPoints hands an AdsMogoTapjoyNotifier
 * to Tapjoy and returns 0 at once, and the notifier later reports the total through
 * MogoOffer.pointChange. Adding, spending and handle do nothing.
 */
package com.adsmogo.offers.adapters;

import android.content.Context;

import com.adsmogo.offers.obj.Offer;
import com.adsmogo.offers.util.MogoOffersUtil;
import com.tapjoy.TapjoyConnect;

import net.bradavo.show.util.L;

import org.json.JSONObject;

/**
 * @Description: Tapjoy 积分墙适配器。
 */
public class TapjoyOfferAdapter extends MogoOfferAdapter {
    private String appID;
    private String secretKey;
    /**
     * Empty when offer.key has no currencyID or is not valid JSON, which makes showOffer open the
     * plain wall.
     */
    private String currencyID;

    public TapjoyOfferAdapter(Context context, Offer offer) {
        super(context, offer);
        L.i(MogoOffersUtil.ADSMOGO, "Tapjoy积分墙 loaded ");
        appID = getIdOrKey(offer.key, "appID");
        secretKey = getIdOrKey(offer.key, "secretKey");
        currencyID = getIdOrKey(offer.key, "currencyID");
        try {
            // Tapjoy初始化
            TapjoyConnect.requestTapjoyConnect(context, appID, secretKey);
        } catch (Exception e) {
            L.e(MogoOffersUtil.ADSMOGO, "Tapjoy积分墙 初始化失败： " + e.getMessage());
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
     * Reads a named field from the JSON object in input, logging errors and returning an empty
     * string. For example, {"appID":"a1"} with key "secretKey" gives "".
     */
    public String getIdOrKey(String input, String key) {
        String idOrKey = "";
        try {
            JSONObject jo = new JSONObject(input);
            idOrKey = jo.getString(key);
        } catch (Exception e) {
            L.e(MogoOffersUtil.ADSMOGO, "请检查您Tapjoy积分墙ID填写是否正确; " + e.getMessage());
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
        L.i(MogoOffersUtil.ADSMOGO, "Tapjoy积分墙 获取积分");
        try {
            // The notifier holds this adapter so its callback can use this adapter's context and
            // offer type.
            TapjoyConnect.getTapjoyConnectInstance().getTapPoints(
                new AdsMogoTapjoyNotifier(this));
        } catch (Exception e) {
            L.e(MogoOffersUtil.ADSMOGO, "Tapjoy积分墙 获取积分失败：" + e.getMessage());
        }

        // The real total is never returned here; callers must listen for the pointChange that the
        // callback triggers.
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
        L.i(MogoOffersUtil.ADSMOGO, "Tapjoy积分墙 展示积分墙");
        try {
            // A non-empty currencyID selects showOffersWithCurrencyID for that currency; otherwise
            // the default wall opens.
            if ("".equals(currencyID)) {
                TapjoyConnect.getTapjoyConnectInstance().showOffers();
     
            } else {
            	TapjoyConnect.getTapjoyConnectInstance()
                    .showOffersWithCurrencyID(currencyID, true);

            }
        } catch (Exception e) {
            L.e(MogoOffersUtil.ADSMOGO, "Tapjoy积分墙 展示积分墙失败：" + e.getMessage());
        }
    }

    @Deprecated
    @Override
    public void spendPoints(Context context, int points) {

    }

}
