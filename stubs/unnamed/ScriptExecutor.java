// Stand-in for the UI engine's script executor: it only holds the messenger of the channels.
package unnamed;

public final class ScriptExecutor {
    public final ChannelMessenger messenger = new ChannelMessenger();
}
