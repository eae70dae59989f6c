package app.support;

/** How far FutureCombiner has come in releasing what it holds. */
public enum CompletionState {
    OUTPUT_FUTURE_DONE,
    ALL_INPUT_FUTURES_PROCESSED,
}
