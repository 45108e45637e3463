/*
 * Marks a view whose auto-fit scaling can be switched off through isAutoFit.
 */
package android.arch;

public interface AutoFitView {

    public boolean isAutoFit();
}
