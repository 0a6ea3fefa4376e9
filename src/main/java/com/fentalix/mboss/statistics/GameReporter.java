/*
 * Each report takes the character's info at that moment, plus that event's own details, such as
 * the game-over reason or the tutorial stage.
 */
package com.fentalix.mboss.statistics;

/**
 * Receives character events from the game.
 */
public interface GameReporter
{
    void reportCharacterBirthDay(CharacterInfo characterInfo);
    void reportGameOver(CharacterInfo characterInfo, String reason);
    void reportItemBought(CharacterInfo characterInfo, String item, String category);
    void reportNewGame(CharacterInfo characterInfo, String characterType, boolean tutorial);
    void reportNewJob(CharacterInfo characterInfo);
    void reportTutorialStage(CharacterInfo characterInfo, int stage, String action, boolean started);
}
