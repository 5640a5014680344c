/*
 * No-op base for receivers of Mailer events; subclasses override the callbacks they need.
 */
package pymo.mailer;

public class MailerListener
{
	public void mailAction(MailerEvent event)
	{}
	
	public void mailError(MailerEvent event)
	{}
	
	public void mailProgress(MailerEvent event)
	{}
}
