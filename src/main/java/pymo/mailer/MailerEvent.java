/*
 * Carries one mailer notification: a type code from the static constants, the Mailer that sent it,
 * and either a progress percent or an error text. Events are built through the three factory
 * methods.
 */
package pymo.mailer;

public class MailerEvent
{
	/**
	 * Type codes. The factories set ERROR and PROGRESS themselves, and action events carry one of
	 * the ACTION_ codes passed in by the caller.
	 */
	public static int ERROR = 1;
	public static int ACTION_CONNECTING = 2;
	public static int ACTION_CONNECTED = 3;
	public static int ACTION_SENDING = 4;
	public static int ACTION_SENT = 5;
	public static int PROGRESS = 6;
	
	private Mailer owner;
	/**
	 * 0 means no type, which is what the one-argument constructor leaves.
	 */
	private int type = 0;
	/**
	 * Set only for PROGRESS events; other events read 0 here, and errorMessage stays null unless
	 * the event is an ERROR.
	 */
	private int progress;
	private String errorMessage;
	
	public MailerEvent(Mailer mailer)
	{
		this.owner = mailer;
	}
	
	public MailerEvent(Mailer mailer, int type)
	{
		this(mailer);
		this.type = type;
	}
	
	public static MailerEvent createActionEvent(Mailer mailer, int actionType)
	{ return new MailerEvent(mailer, actionType); }

	public static MailerEvent createProgressEvent(Mailer mailer, int progress)
	{
		MailerEvent event = new MailerEvent(mailer, PROGRESS);
		event.progress = progress;
		return event;
	}

	public static MailerEvent createMailerErrorEvent(Mailer mailer, String errorMessage)
	{
		MailerEvent event = new MailerEvent(mailer, ERROR);
		event.errorMessage = errorMessage;
		return event;
	}

	public int getProgress()
	{ return progress; }

	public int getType()
	{ return type; }

	public String getErrorMessage()
	{ return errorMessage; }

	public Mailer getMailer()
	{ return owner; }
}
