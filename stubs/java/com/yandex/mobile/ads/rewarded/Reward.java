// Stand-in for Yandex Mobile Ads (com.yandex.mobile.ads.rewarded.Reward): the amount and type of a reward.
package com.yandex.mobile.ads.rewarded;

public interface Reward {
    int getAmount();

    String getType();
}
