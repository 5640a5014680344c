// Stand-in for ipworksssl.FilemailersPITrailEvent of the outside SSL mail component that no
// registry serves: one line of the protocol trail (a command, a server reply, or a notice such as
// "Connected to ...").
package ipworksssl;

public class FilemailersPITrailEvent {

  public String message;

  public FilemailersPITrailEvent(String message) {
    this.message = message;
  }
}
