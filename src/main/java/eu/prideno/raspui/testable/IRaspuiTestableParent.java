package eu.prideno.raspui.testable;

/**
 * Implemented by components that hold testable children, so those children can be listed for
 * debugging.
 */
public interface IRaspuiTestableParent {
    /**
     * Lists the child testable components for debugging.
     *
     * @return result reported by the parent
     */
    boolean listChildrenDebug();
}
