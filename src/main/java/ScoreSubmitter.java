/*
 * Runs as a Runnable: one request built from the app property plus the message, counted as sent
 * only on a 200 reply, after which the canvas shows the sent or failed screen.
 */
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/** Sends a score message to the score service named by the app property Score-URL, then shows the outcome. */
public final class ScoreSubmitter implements Runnable
{
    private final GameMidlet midlet;
    private final String message;

    public ScoreSubmitter(final GameMidlet midlet, final String message)
    {
        this.midlet = midlet;
        this.message = message;
    }

    public void run()
    {
        boolean sent = false;
        try
        {
            final HttpConnection connection = (HttpConnection) Connector.open(midlet.getAppProperty("Score-URL") + message);
            sent = connection.getResponseCode() == HttpConnection.HTTP_OK;
            connection.close();
        } catch (Exception ex)
        {
            System.out.println("score not sent: " + ex);
        }
        GameCanvas.currentScreen = sent ? GameCanvas.sentScreen : GameCanvas.failedScreen;
        GameCanvas.leftPanelTextId = -1;
        GameCanvas.rightPanelTextId = 19;
        // Cleared last, after the outcome screen is set, so a caller waiting for submitting to
        // drop already sees that screen.
        midlet.canvas.submitting = false;
    }
}
