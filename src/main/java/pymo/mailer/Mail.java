/*
 * Holds one outgoing message: recipient, sender, reply-to address, subject, body text and an
 * ordered list of attachment file paths. Setters fill it in and getters read it back, and getSize
 * adds up the attachments' file sizes.
 */
package pymo.mailer;

import java.util.Vector;

import drasanor.toolkit.FileUtils;

public class Mail
{
	private String sendTo = null;
	private String from = null;
	private String replyTo = null;
	private String message = null;
	private String subject = null;
	/**
	 * Attachment paths are kept as Strings in the order they were added. getAttachments returns
	 * this same Vector, so a caller that changes the returned list also changes this mail.
	 */
	private Vector attachments = new Vector();

	public Mail()
	{
	
	}
	
	public void setSendTo(String sendTo)
	{
		this.sendTo = sendTo;
	}
	
	public void setFrom(String from)
	{
		this.from = from;
	}
	
	public void setSubject(String subject)
	{
		this.subject = subject;
	}
	
	public void setMessage(String message)
	{
		this.message = message;
	}
	
	public void setReplyTo(String replyTo)
	{
		this.replyTo = replyTo;
	}
	
	public void addAttachment(String path)
	{
		attachments.addElement(path);
	}
	
	public String getSendTo()
	{
		return sendTo;
	}

	public String getFrom()
	{
		return from;
	}
	
	public String getSubject()
	{
		return subject;
	}
	
	public String getMessage()
	{
		return message;
	}
	
	public String getReplyTo()
	{
		return replyTo;
	}

	public Vector getAttachments()
	{
		return attachments;
	}
	
	/**
	 * Adds FileUtils.fileSize for every attachment path. The body text is not counted, so a mail
	 * with no attachments gives 0.
	 */
	public long getSize()
	{
		long size = 0;
		for ( int i = 0; i < attachments.size(); i++ )
			size +=FileUtils.fileSize((String)attachments.elementAt(i));
		return size;
	}
}
