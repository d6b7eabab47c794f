// Stand-in for Google Mobile Ads (com.google.android.gms.ads.rewarded.RewardItem): the reward of a rewarded ad (the app
// reads nothing of it).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
