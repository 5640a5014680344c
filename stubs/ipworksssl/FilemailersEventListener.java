// Stand-in for ipworksssl.FilemailersEventListener of the outside SSL mail component that no
// registry serves: the events Filemailers fires while send() runs.
package ipworksssl;

public interface FilemailersEventListener {

  void connectionStatus(FilemailersConnectionStatusEvent ev);

  void endTransfer(FilemailersEndTransferEvent ev);

  void error(FilemailersErrorEvent ev);

  void PITrail(FilemailersPITrailEvent ev);

  void SSLServerAuthentication(FilemailersSSLServerAuthenticationEvent ev);

  void SSLStatus(FilemailersSSLStatusEvent ev);

  void startTransfer(FilemailersStartTransferEvent ev);

  void transfer(FilemailersTransferEvent ev);
}
