package t1;

/** A value handed to the preload manager by SwitchTask kinds 3 and 4; only its type is used. */
public final class m {
}
