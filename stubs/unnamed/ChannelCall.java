// Stand-in for the UI engine's method call: the method's name.
package unnamed;

public final class ChannelCall {
    public final String method;

    public ChannelCall(String method) {
        this.method = method;
    }
}
