package jp.ralrerio.app;

/** Type of GameBaseActivity's unused gameSession field. */
public class GameSession
{
}
