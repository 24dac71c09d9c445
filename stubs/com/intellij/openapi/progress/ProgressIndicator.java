// Stand-in for the IntelliJ Platform, which no registry serves: only the members this library calls.
package com.intellij.openapi.progress;

public interface ProgressIndicator {
    String getText();

    void setText(String text);

    double getFraction();

    void setFraction(double fraction);

    boolean isIndeterminate();

    void setIndeterminate(boolean indeterminate);

    void cancel();

    boolean isCanceled();

    /**
     * Throws {@link ProcessCanceledException} once the indicator is cancelled.
     */
    void checkCanceled();
}
