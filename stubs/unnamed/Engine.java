// Stand-in for the UI engine: it only holds the executor whose messenger carries the channel calls.
package unnamed;

public final class Engine {
    public final ScriptExecutor executor = new ScriptExecutor();
}
