// Stand-in for ShareSDK's CustomPlatform (cn.sharesdk.framework): not the real SDK. The base type of
// a custom share platform the app registers (demo/Laiwang); the app calls nothing on it.
package cn.sharesdk.framework;

public abstract class CustomPlatform {
}
