// Stand-in for ipworksssl.IPWorksSSLException of the outside SSL mail component that no registry
// serves: what Filemailers throws when a send fails. Its message is never null.
package ipworksssl;

public class IPWorksSSLException extends Exception {

  public IPWorksSSLException(String message) {
    super(message);
  }
}
