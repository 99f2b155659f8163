package quararix.framework;

/**
 * The framework's configuration, which FrameworkConfiguration implements.
 */
public interface IFrameworkConfiguration {
}
