package cleanup;

/**
 * Holds the reporting SDK's recorder whose report files are deleted once every SDK has reported.
 */
public final class DeleteCallback {

    public final Object recorder;

    public DeleteCallback(Object recorder) {
        this.recorder = recorder;
    }
}
