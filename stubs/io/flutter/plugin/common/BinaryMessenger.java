// Stand-in for Flutter's message channel transport (plain): with no Dart side there is nothing to send to.
package io.flutter.plugin.common;

public interface BinaryMessenger {
}
