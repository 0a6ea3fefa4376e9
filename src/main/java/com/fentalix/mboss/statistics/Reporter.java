/*
 * Each method reports one event with at most one value, such as a best job or a bonus day.
 */
package com.fentalix.mboss.statistics;

/**
 * Receives player-wide events.
 */
public interface Reporter
{
    void reportCharacterBestJob(String bestJob);
    void reportCharacterMaxAge(int age);
    void reportDailyBonus(int day);
    void reportInitialLaunch();
    void reportNotificationsEnabled(boolean enabled);
}
