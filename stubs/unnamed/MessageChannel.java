// Stand-in for the UI engine's method channel: it sets the handler of its name on the messenger.
package unnamed;

public final class MessageChannel {
    private final ChannelMessenger messenger;
    private final String name;

    public MessageChannel(ChannelMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setCallHandler(CallHandler handler) {
        this.messenger.setHandler(this.name, handler);
    }

    public interface CallHandler {
        void onCall(ChannelCall call, ChannelResult result);
    }
}
