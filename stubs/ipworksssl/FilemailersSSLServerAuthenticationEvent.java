// Stand-in for ipworksssl.FilemailersSSLServerAuthenticationEvent of the outside SSL mail
// component that no registry serves: the server certificate's issuer and whether it is accepted
// (trusted by the system, or equal to the certificate given by setSSLAcceptServerCert).
package ipworksssl;

public class FilemailersSSLServerAuthenticationEvent {

  public String certIssuer;
  public boolean accept;

  public FilemailersSSLServerAuthenticationEvent(String certIssuer, boolean accept) {
    this.certIssuer = certIssuer;
    this.accept = accept;
  }
}
