// Stand-in for the UI engine's reply to a method call; the UI's side, which sends the call, implements it.
package unnamed;

public interface ChannelResult {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
