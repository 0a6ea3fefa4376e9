/*
 * Stand-in for the native game's objects behind AdsStatistics and AdsRevenueInfoLoader. The direct
 * ByteBuffer that Java holds is taken as the object's memory, in the machine's byte order:
 *
 *   AdsStatistics                     AdsRevenueInfoLoader
 *   offset 0  int32 interstitials     offset 0   int32 state: 0 waiting, 1 loaded, 2 failed
 *   offset 4  int32 rewarded videos   offset 8   double interstitialCost
 *                                     offset 16  double rewardedVideoCost
 *                                     offset 24  double payout
 *                                     offset 32  double adRevenueMultiplier
 *                                     offset 40  double iapRevenueMultiplier
 *                                     offset 48  double conversionValueMultiplier
 */
#include <jni.h>
#include <stdint.h>

enum { WAITING, LOADED, FAILED };

struct AdsStatistics { int32_t interstitials; int32_t rewardedVideos; };
struct AdsRevenueInfoLoader { int32_t state; double values[6]; };

JNIEXPORT jint JNICALL Java_com_fentalix_mboss_statistics_AdsStatistics_getTotalWatchedInterstitialsCount(JNIEnv *env, jobject self, jobject ccpObject)
{
    return ((struct AdsStatistics *) (*env)->GetDirectBufferAddress(env, ccpObject))->interstitials;
}

JNIEXPORT jint JNICALL Java_com_fentalix_mboss_statistics_AdsStatistics_getTotalWatchedRewardedVideosCount(JNIEnv *env, jobject self, jobject ccpObject)
{
    return ((struct AdsStatistics *) (*env)->GetDirectBufferAddress(env, ccpObject))->rewardedVideos;
}

JNIEXPORT void JNICALL Java_com_fentalix_mboss_statistics_AdsRevenueInfoLoader_onLoaded(JNIEnv *env, jobject self, jobject ccpObject,
        jdouble interstitialCost, jdouble rewardedVideoCost, jdouble payout,
        jdouble adRevenueMultiplier, jdouble iapRevenueMultiplier, jdouble conversionValueMultiplier)
{
    struct AdsRevenueInfoLoader *loader = (*env)->GetDirectBufferAddress(env, ccpObject);
    loader->values[0] = interstitialCost;
    loader->values[1] = rewardedVideoCost;
    loader->values[2] = payout;
    loader->values[3] = adRevenueMultiplier;
    loader->values[4] = iapRevenueMultiplier;
    loader->values[5] = conversionValueMultiplier;
    loader->state = LOADED;
}

JNIEXPORT void JNICALL Java_com_fentalix_mboss_statistics_AdsRevenueInfoLoader_onFailed(JNIEnv *env, jobject self, jobject ccpObject)
{
    ((struct AdsRevenueInfoLoader *) (*env)->GetDirectBufferAddress(env, ccpObject))->state = FAILED;
}
