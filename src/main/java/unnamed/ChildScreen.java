package unnamed;

/**
 * Adds nothing to SubScreen; it only passes the parent through.
 */
public final class ChildScreen extends SubScreen {
   public ChildScreen(BaseScreen parent) {
      super(parent);
   }
}
