// Stand-in for the UI engine's messenger. A call sent on a channel's name goes to the handler set for
// that name, so sending one plays the UI's side.
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class ChannelMessenger {
    private final Map<String, MessageChannel.CallHandler> handlers = new HashMap<>();

    void setHandler(String channel, MessageChannel.CallHandler handler) {
        this.handlers.put(channel, handler);
    }

    public void send(String channel, ChannelCall call, ChannelResult result) {
        MessageChannel.CallHandler handler = this.handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onCall(call, result);
        }
    }
}
