// Stand-in for the Flutter embedding (not served to this build): a messenger that delivers each
// method call sent on a channel name to the handler registered under that name, in-process.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Plays the Dart side: sends a call to the channel's handler; with none, the reply is notImplemented. */
    void send(String channel, MethodCall call, MethodChannel.Result reply);
}
