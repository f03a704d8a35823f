/*
 * Connects the Wanpu offer wall and also serves as its points callback. The first instance
 * configures AppConnect with offer.key, sets WanpuAdView as the wall page and loads ad info; later
 * instances skip this. Balance, award and spend requests all pass this adapter as the notifier, so
 * totals come back through getUpdatePoints. That method caches them in the static wanpuPoints and
 * reports them through MogoOffer.pointChange.
 */
package com.adsmogo.offers.adapters;

import android.content.Context;

import com.adsmogo.offers.MogoOffer;
import com.adsmogo.offers.obj.Offer;
import com.adsmogo.offers.util.MogoOffersUtil;
import com.waps.AppConnect;
import com.waps.UpdatePointsNotifier;

import net.bradavo.show.util.L;

/**
 * @Description: 万普 积分墙适配器。
 */
public class WanpuOfferAdapter extends MogoOfferAdapter implements UpdatePointsNotifier {
    /**
     * Set before setup runs, so a failed setup is not repeated.
     */
    private static boolean wanpuFlag = false;
    /**
     * Shared by all instances. In this class only getUpdatePoints writes it, and spendPoints
     * treats it as the spendable balance.
     */
    public static int wanpuPoints;
    private int getPointType;
    private Offer offer;

    public WanpuOfferAdapter(Context context, Offer offer) {
        super(context, offer);
        L.i(MogoOffersUtil.ADSMOGO, "万谱积分墙 loaded");
        this.offer = offer;
        if (!wanpuFlag) {
            wanpuFlag = true;
            try {
                AppConnect.getInstance(offer.key, "WAPS", context);
                // The string must match WanpuAdView's fully qualified name, so renaming or moving
                // that class requires changing it here.
                AppConnect.getInstance(context).setAdViewClassName(
                    "com.adsmogo.offers.adapters.WanpuAdView");
                AppConnect.getInstance(context).initAdInfo();
            } catch (Exception e) {
                L.e(MogoOffersUtil.ADSMOGO, "万谱积分墙 初始化失败：" + e.getMessage());
            }
        }
    }

    @Deprecated
    @Override
    public void addPoints(Context context, int points) {
        AppConnect.getInstance(context).awardPoints(points, this);
    }

    @Override
    public long getPoints(Context context, int consume) {
        L.i(MogoOffersUtil.ADSMOGO, "万谱积分墙 获取积分");
        getPointType = consume;
        try {
            AppConnect.getInstance(context).getPoints(this);
        } catch (Exception e) {
            L.e(MogoOffersUtil.ADSMOGO, "万谱积分墙 获取积分失败：" + e.getMessage());
        }
        // Returns whatever wanpuPoints holds at this moment, which is the last total a callback
        // delivered, not necessarily the answer to this request.
        return wanpuPoints;
    }

    @Override
    public void getUpdatePoints(String currencyName, int pointTotal) {
        wanpuPoints = pointTotal;
        MogoOffer.pointChange(context, 
							this,offer.type,pointTotal);
    }

    @Override
    public void getUpdatePointsFailed(String error) {
        System.out.println("万普更新积分失败");
    }

    @Deprecated
    @Override
    public void handle(Context context) {
    }

    @Override
    public void showOffer(Context context) {
        L.i(MogoOffersUtil.ADSMOGO, "万谱积分墙 展示积分墙");
        try {
            // 调用万普接口显示
            AppConnect.getInstance(context).showOffers(context);
        } catch (Exception e) {
            L.e(MogoOffersUtil.ADSMOGO, "万谱积分墙 展示积分墙失败：" + e.getMessage());
        }
    }

    @Deprecated
    @Override
    public void spendPoints(Context context, int points) {
        // Checked against the cached total. For example, with 30 cached, a spend of 40 sends
        // nothing to Wanpu.
        if (points <= wanpuPoints) {
            AppConnect.getInstance(context).spendPoints(points, this);
        }
    }
}
