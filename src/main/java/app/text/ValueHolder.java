package app.text;

/**
 * One link of ToStringHelper's chain: a value and the next link. Kind 25 is the plain value
 * holder; named is false for a holder whose value is shown without a name.
 */
public final class ValueHolder {

    public final int kind;
    public final boolean named;
    public Object value;
    public ValueHolder next;

    public ValueHolder(int kind, boolean named) {
        this.kind = kind;
        this.named = named;
    }
}
