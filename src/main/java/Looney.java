/*
 * Hosts the game as a MIDlet: the constructor registers itself with GameMain and builds the game
 * canvas, startApp shows that canvas and resumes play, pauseApp pauses it, and run loads animation
 * frames on a worker thread.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/* MIDlet entry point for the game. */
public class Looney 
extends MIDlet 
implements Runnable
{
    private static GameCanvas gameScreen;
    private static Displayable currentDisplayable;
    
    public Looney()
    {
	GameMain.midlet = this;
	
        Looney.currentDisplayable
	=
        Looney.gameScreen
	=
        GameMain.createCanvas();
    }

    public void destroyApp(boolean unconditional){}
    public void pauseApp() { GameMain.pause(); }

    public void startApp() 
    {
        final Displayable displayable;
        // setCurrent is skipped when this screen is already the one showing.
        if((displayable = currentDisplayable)!=null)
        {
            if(GameMain.display.getCurrent()!=displayable)
            GameMain.display.setCurrent(displayable);
        }
	if(currentDisplayable==gameScreen)
        {
            GameMain.resume();
        }
    }
    
    
    public void run()
    {
	// throttle stays raised only while frames load; because any exception is swallowed, it is
	// always lowered again and the threads[0] slot is cleared.
	++GameMain.throttle;
	try{
	    GameStateMachine.loadFrames();
	}
	catch(Exception e){}
	--GameMain.throttle;
	GameMain.threads[0] = null;
    }
    
    public final String getProperty(final String keyName
    ,
    final String defaultValue)
    {
	final String value = getAppProperty(keyName);
	return value==null ? defaultValue : value.trim();
    }
}
