// Stand-in for ipworksssl.FilemailersErrorEvent of the outside SSL mail component that no
// registry serves. This stand-in never fires it: Filemailers.send() throws every failure instead,
// so a failed send reports one error, not two.
package ipworksssl;

public class FilemailersErrorEvent {

  public String description;
}
