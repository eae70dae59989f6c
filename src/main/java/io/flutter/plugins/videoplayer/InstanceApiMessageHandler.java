/*
 * Routes messages arriving on a Flutter BasicMessageChannel to one of the VideoPlayerInstanceApi
 * companion handlers, passing along the bound api, the received message and the reply. Each
 * instance is fixed to a single handler index at construction, so one handler object is registered
 * per channel.
 */
package io.flutter.plugins.videoplayer;

import io.flutter.plugin.common.BasicMessageChannel;

/**
 * Generic message handler for VideoPlayerInstanceApi methods.
 */
public final class InstanceApiMessageHandler implements BasicMessageChannel.MessageHandler {
  /**
   * Selects the handler: values 0 to 8 map to the handler with the same number, and every other
   * value, negative ones included, goes to handler 9.
   */
  public final int messageType;
  public final VideoPlayerInstanceApi api;

  public InstanceApiMessageHandler(final VideoPlayerInstanceApi api, final int messageType) {
    this.messageType = messageType;
    this.api = api;
  }

  @Override
  public final void onMessage(final Object message, final BasicMessageChannel.Reply reply) {
    switch (messageType) {
      case 0: VideoPlayerInstanceApi.Companion.handleMessageForChannel0(api, message, reply); break;
      case 1: VideoPlayerInstanceApi.Companion.handleMessageForChannel1(api, message, reply); break;
      case 2: VideoPlayerInstanceApi.Companion.handleMessageForChannel2(api, message, reply); break;
      case 3: VideoPlayerInstanceApi.Companion.handleMessageForChannel3(api, message, reply); break;
      case 4: VideoPlayerInstanceApi.Companion.handleMessageForChannel4(api, message, reply); break;
      case 5: VideoPlayerInstanceApi.Companion.handleMessageForChannel5(api, message, reply); break;
      case 6: VideoPlayerInstanceApi.Companion.handleMessageForChannel6(api, message, reply); break;
      case 7: VideoPlayerInstanceApi.Companion.handleMessageForChannel7(api, message, reply); break;
      case 8: VideoPlayerInstanceApi.Companion.handleMessageForChannel8(api, message, reply); break;
      default: VideoPlayerInstanceApi.Companion.handleMessageForChannel9(api, message, reply); break;
    }
  }
}
