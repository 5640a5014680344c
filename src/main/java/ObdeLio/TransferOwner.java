package ObdeLio;

/**
 * Marks the owner of a TransferClient.
 */
public interface TransferOwner {
}
