// Stand-in for ipworksssl.FilemailersEndTransferEvent of the outside SSL mail component that no
// registry serves: fired when the server has taken the message data.
package ipworksssl;

public class FilemailersEndTransferEvent {
}
