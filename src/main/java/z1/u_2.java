package z1;

/** A value handed to outside code. */
public final class u_2 {
}
