/*
 * Lets one Runnable class start work on several unrelated objects: the index chosen at
 * construction decides which static task method receives the target, and the target is cast to
 * that method's type.
 */
package io.flutter.plugins.videoplayer;

/**
 * Runnable that dispatches to a task of the target object, selected by index.
 */
public final class DispatchRunnable implements Runnable {
  public final int switchIndex;
  public final Object target;

  public DispatchRunnable(Object target, int switchIndex) {
    this.switchIndex = switchIndex;
    this.target = target;
  }

  @Override
  public final void run() {
    switch (this.switchIndex) {
      case 0:
        CustomDashDownloadSession.runTask((CustomDashDownloadSession) this.target);
        return;
      case 1:
        HlsPlaybackIndex.runTask((HlsPlaybackIndex) this.target);
        return;
      case 2:
        SmartSegmentDownloader.runTask((SmartSegmentDownloader) this.target);
        return;
      case 3:
        VideoPlayer.runTask((VideoPlayer) this.target);
        return;
      // Any index outside 0 to 3 lands here; VideoPreloader.start passes 4.
      default:
        VideoPreloader.runStart((VideoPreloader) this.target);
        return;
    }
  }
}
