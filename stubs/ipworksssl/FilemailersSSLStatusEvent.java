// Stand-in for ipworksssl.FilemailersSSLStatusEvent of the outside SSL mail component that no
// registry serves: a progress message of the TLS handshake.
package ipworksssl;

public class FilemailersSSLStatusEvent {

  public String message;

  public FilemailersSSLStatusEvent(String message) {
    this.message = message;
  }
}
