package ObdeLio;

/**
 * The checked base of every error of the package.
 */
public class CoreException extends Exception {
   /**
    * Only a cause is taken; ServiceException passes null here and carries its own code and
    * message.
    */
   public CoreException(Throwable cause) {
      super(cause);
   }
}
