// Stand-in for ipworksssl.FilemailersStartTransferEvent of the outside SSL mail component that no
// registry serves: fired when the message data starts to go out.
package ipworksssl;

public class FilemailersStartTransferEvent {
}
