package app.channel;

/** Handed to outside code only; nothing in the app reads its members. */
public final class Rect2 {
}
