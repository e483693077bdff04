package unnamed;

/**
 * A screen opened from another one; parent is the screen it was opened from.
 */
public class SubScreen extends BaseScreen {
   public BaseScreen parent;

   public SubScreen(BaseScreen parent) {
      this.parent = parent;
   }
}
