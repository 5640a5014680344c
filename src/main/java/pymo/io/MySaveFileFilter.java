package pymo.io;

/**
 * The Send Copy To chooser shows the same folders and database files as Get Copy From.
 */
public class MySaveFileFilter extends MyFileFilter {
}
