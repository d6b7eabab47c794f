// Stand-in for Yandex Mobile Ads (com.yandex.mobile.ads.common.ImpressionData): the data of one ad impression (the
// app reads nothing of it).
package com.yandex.mobile.ads.common;

public interface ImpressionData {
}
