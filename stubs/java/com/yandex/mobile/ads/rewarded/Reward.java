// Stand-in for Yandex Mobile Ads (com.yandex.mobile.ads.rewarded.Reward): the reward of a rewarded ad (the app reads
// nothing of it).
package com.yandex.mobile.ads.rewarded;

public interface Reward {
}
