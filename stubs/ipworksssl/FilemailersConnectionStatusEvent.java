// Stand-in for ipworksssl.FilemailersConnectionStatusEvent of the outside SSL mail component that
// no registry serves. This stand-in never fires it: its caller reads nothing from it.
package ipworksssl;

public class FilemailersConnectionStatusEvent {
}
