// the bubble game's sounds; they play through GameMidlet.soundPlayer, whose list
// holds GameMidlet's six sounds (0 music, 1 completed, 2 failed, 3 explo, 4 bonus, 5 coins)
final class Navigator
{
	// the game's own sound numbers 7 (the octopus's alarm), 8 (a shrimp hit) and
	// 9 (a pearl lost over the top) in that list
	private static final int[] sounds = { 2, 5, 2 };

	// the music
	final void playMusic()
	{
		GameMidlet.soundPlayer.play(GameMidlet.soundMusic, -1);
	}

	// the jingle of a finished stage
	final void playCompleted()
	{
		GameMidlet.soundPlayer.play(GameMidlet.soundCompleted, 1);
	}

	static void stopSound()
	{
		GameMidlet.soundPlayer.stopAll();
	}

	final void playSound(int loops, int sound, int priority)
	{
		// Sound numbers 7 to 9 index sounds from 0; any other number throws.
		GameMidlet.soundPlayer.play(sounds[sound - 7], loops);
	}

	// the flying pearl knocks on a side wall
	final void bump()
	{
		GameMidlet.soundPlayer.play(GameMidlet.soundExplosion, 1);
	}
}
