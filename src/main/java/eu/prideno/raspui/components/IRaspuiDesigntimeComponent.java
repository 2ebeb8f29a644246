package eu.prideno.raspui.components;

/**
 * Interface indicates that component should work in different mode in run-time.
 */
public interface IRaspuiDesigntimeComponent {

    /**
     * Switches the component from design-time to runtime behaviour.
     */
    void useInRuntime();

}
