/*
 * The MIDlet entry point that builds the GameApp canvas and the thread that runs it, and publishes
 * both through static fields. midletState is 0 before the first start and after destroy, 1 while
 * running and 2 while paused. startApp starts the thread only from state 0, so a resume after
 * pause just shows the canvas again.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class OC extends MIDlet
{
    public static OC oc = null;

    public static GameApp main = null;

    public static int midletState = 0;

    public static Display display;

    private static Thread gameThread;

    public OC()
    {
        super();
        oc = this;
        display = Display.getDisplay(oc);
        main = new GameApp();
        gameThread = new Thread(main);

    }

    public void startApp()
    {
        display.setCurrent(main);

        // A Thread may be started only once, so this check keeps a resume from starting it again.
        if (midletState == 0)
        {
            gameThread.start();
        }

        midletState = 1;
    }

    public void pauseApp()
    {
        midletState = 2;
    }

    public void destroyApp(boolean unconditional)
    {
        // Clears the static references before reporting the MIDlet destroyed.
        main = null;
        gameThread = null;
        display = null;

        midletState = 0;

        notifyDestroyed();
    }
}
