// Checks the typed name and password with the score server, then sends the selected entry
// (HighScoreCanvas modes: 3 verification, 5 sending, 6 connection error, 7 wrong password, 2 scores).

final class LoginCheckThread extends Thread
{
    private HighScoreCanvas canvas;

    LoginCheckThread(HighScoreCanvas _canvas)
    {
        canvas = _canvas;
    }

    public final void run()
    {
        String name = HighScoreCanvas.getNameText(canvas).toString();
        String pass = HighScoreCanvas.getPasswordText(canvas).toString();
        int row = HighScoreCanvas.getRow(canvas);

        HighScoreCanvas.changeMode(canvas, 3);// verification

        // Any answer other than -1 or 1 counts as an accepted login.
        int answer = HighScoreCanvas.checkLogin(canvas, name, pass);

        if(answer == -1)HighScoreCanvas.changeMode(canvas, 6);// connection error
        else if(answer == 1)HighScoreCanvas.changeMode(canvas, 7);// wrong password
        else
        {
            // Name and password are kept only once the server accepts them; a refused or failed
            // check leaves the entry unchanged.
            HighScoreCanvas.getNames(canvas)[canvas.slotIndex][row] = name;
            HighScoreCanvas.getPasswords(canvas)[canvas.slotIndex][row] = pass;

            HighScoreCanvas.changeMode(canvas, 5);// sending

            // Only 0 marks the entry sent and saves it; any other result leaves it unsent.
            if(HighScoreCanvas.upload(canvas, row) == 0)
            {
                HighScoreCanvas.getSent(canvas)[canvas.slotIndex][row] = true;// sent: no more to send
                canvas.saveScores();
                HighScoreCanvas.changeMode(canvas, 2);// show scores
            }
            else
                HighScoreCanvas.changeMode(canvas, 6);// connection error
        }

        canvas.repaint();
    }
}
