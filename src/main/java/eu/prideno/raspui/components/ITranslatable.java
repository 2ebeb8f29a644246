package eu.prideno.raspui.components;

/**
 * The interface requires that the component
 * should be automatically translated
 */
public interface ITranslatable {

    /**
     * Text to be translated.
     */
    String getText();
}
