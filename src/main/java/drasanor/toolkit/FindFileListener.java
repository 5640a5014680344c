/*
 * Base listener whose three callbacks do nothing; subclasses override the ones they need.
 */
package drasanor.toolkit;

public class FindFileListener
{

public FindFileListener ()
{

	super ();
}

public void findFileCompleted (drasanor.toolkit.FindFileEvent findFileEvent)
{
}

public void found (drasanor.toolkit.FindFileEvent findFileEvent)
{
}

public void searching (drasanor.toolkit.FindFileEvent findFileEvent)
{
}

} // end class FindFileListener
