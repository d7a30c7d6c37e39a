/**
 * Destroys the shared midlet, then notifies the platform; any throwable only prints ERROR.
 */
final class ExitThread extends Thread
{
  public final void run()
  {
    try
    {
      GameMidlet.instance.destroyApp(true);
      GameMidlet.instance.notifyDestroyed();
    } catch (Throwable localThrowable) {
      System.out.println("ERROR");
    }
  }
}
