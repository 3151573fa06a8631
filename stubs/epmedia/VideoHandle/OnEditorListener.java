// Stand-in for VideoHandle (EpMedia): the outcome and progress of an edit.
package VideoHandle;

public interface OnEditorListener {
    void onSuccess();

    void onFailure();

    void onProgress(float progress);
}
