/*
 * Turns Flutter asset paths into lookup keys by passing each request to the FlutterLoader it was
 * built with, with or without a package name; it keeps no other state.
 */
package io.flutter.plugins.videoplayer;

import io.flutter.embedding.engine.loader.FlutterLoader;

/**
 * Resolves asset keys through the FlutterLoader.
 */
public final class AssetKeyResolver implements VideoPlayerPlugin.KeyForAssetFn, VideoPlayerPlugin.KeyForAssetAndPackageName {
    public final FlutterLoader flutterLoader;

    public AssetKeyResolver(FlutterLoader flutterLoader) {
        this.flutterLoader = flutterLoader;
    }

    @Override
    public String get(String asset) {
        return flutterLoader.getLookupKeyForAsset(asset);
    }

    @Override
    public String get(String asset, String packageName) {
        return flutterLoader.getLookupKeyForAsset(asset, packageName);
    }
}
