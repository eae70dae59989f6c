package app.support;

/** A value handed to outside code; only its type is used here. */
public class M {
}
