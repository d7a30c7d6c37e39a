// the bubble game's actor slots (the arrays Level2 makes, under the names it reads them by)
// and the screen they move on: width and height are ScreenSize's
final class Actors extends ScreenSize
{
	/**
	 * animCounter and animTimer are one array; countdown shares storage with posY, and angle with
	 * pendingMark.
	 */
	static byte[] animCounter, animTimer, progress, laneIndex, rowIndex;
	static int[] countdown, angle, posY, pendingMark, step, posX;
}
