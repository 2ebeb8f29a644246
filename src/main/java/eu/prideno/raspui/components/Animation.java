/*
 * Defines the base type for page transition animations and static factories for the three built-in
 * kinds. A transition gets the outgoing and incoming RaspuiPage in start, which does the
 * preparation work, while layout and frame build the frame layout and define the frames.
 */
package eu.prideno.raspui.components;

import eu.prideno.raspui.components.animations.FadeoutAnimation;
import eu.prideno.raspui.components.animations.RollbackAnimation;
import eu.prideno.raspui.components.animations.StepForwardAnimation;

/**
 * Abstract animation class and animation factories defined here
 */
public abstract class Animation {
    
    /**
     * Each factory returns a new object on every call rather than a shared instance.
     */
    public static Animation getRollbackAnimation() {   
        return new RollbackAnimation();
    }

    public static Animation getStepForwardAnimation() {    
        return new StepForwardAnimation();
    }

    public static Animation getFadeoutAnimation() {  
        return new FadeoutAnimation();
    }
    
    /**
     * Subclass must implement this to do any preparation work for the transition. 
     * @param from from page
     * @param to to page
     */
    protected abstract void start(RaspuiPage from, RaspuiPage to);
    
    /**
     * Subclass must implement this to create layout for the frames.
     */
    protected abstract void layout();
    
    /**
     * Subclass must implement this to define animation frames.
     */
    protected abstract void frame();
    
}
