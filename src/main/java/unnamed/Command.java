package unnamed;

public  abstract class Command {

  protected abstract void apply(Message packet);

  public abstract void start ();
  public abstract void stop ();

  /**
   * Any Exception from apply is swallowed; Errors still reach the caller.
   */
  public final void safeApply (Message packet) {
    try {
      apply(packet);
    } catch (Exception ex) {
      // failures while applying a packet are ignored
    }
  }
}
