package ObdeLio;

public class MessageIdGenerator 
{
  /**
   * Shared by all instances. It is added to the time, so ids built in the same millisecond still
   * differ.
   */
  private static long messageCount = 0;

  public String messageId;

  public MessageIdGenerator() 
  {
    this.messageId = "*";
  }

  /**
   * Builds the message id on first use from the object's hash code and the current time, then appends the suffix
   * (from its "@" on, if it contains one after the first character) unless the id already contains it.
   * @param nameSuffix The suffix to be appended to the message id.
   * @return the message id
   */
  public String buildMessageId(String nameSuffix) 
  {
    if (messageId.equals("*")) 
    {
      String messageId = ""+this.hashCode();
      // The parentheses make this a numeric sum. For example, time 1000 and count 2 append "1002"
      // after the hash code.
      messageId += (System.currentTimeMillis() + messageCount++);
      messageId = ByteCodec.hexDigest(8, ByteCodec.hexDigest(6, messageId));
      this.messageId = "*" + messageId;
    }
    String dotSuffix = nameSuffix;
    // Only an "@" after the first character trims. "a@b" becomes "@b", while "@b" or a suffix
    // without "@" is kept whole.
    if (dotSuffix.indexOf("@")>0) dotSuffix = dotSuffix.substring(dotSuffix.indexOf("@"));
    if (messageId.indexOf(dotSuffix)<0) 	messageId += (dotSuffix);
    return messageId;
  }
}
