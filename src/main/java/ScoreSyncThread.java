// Synchronizes the selected table with the score server
// (HighScoreCanvas modes: 8 synchronizing, then 2 scores or 6 connection error).

final class ScoreSyncThread extends Thread
{
    private HighScoreCanvas canvas;

    ScoreSyncThread(HighScoreCanvas _canvas)
    {
        canvas = _canvas;
    }

    public final void run()
    {
        if(HighScoreCanvas.syncScores(canvas) == -1)HighScoreCanvas.changeMode(canvas, 6);// connection error
        else
        {
            canvas.saveScores();
            HighScoreCanvas.changeMode(canvas, 2);// show scores
        }

        canvas.repaint();
    }
}
