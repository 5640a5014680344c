package ObdeLio;

/**
 * Marks the settings interfaces of a connection.
 */
public interface BaseSettings {
}
