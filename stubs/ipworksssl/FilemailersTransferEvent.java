// Stand-in for ipworksssl.FilemailersTransferEvent of the outside SSL mail component that no
// registry serves: message bytes sent so far.
package ipworksssl;

public class FilemailersTransferEvent {

  public long bytesTransferred;

  public FilemailersTransferEvent(long bytesTransferred) {
    this.bytesTransferred = bytesTransferred;
  }
}
