package quararix.framework;

/**
 * A module whose public methods RMIServlet calls by name.
 */
public interface IModule {
}
