/*
 * Base page that ties a RaspuiPage to the application's TouchScreen for navigation. It also walks
 * its child components to decide which one should show a hint. Page switches are posted to the AWT
 * event thread. Validation results go to the overridable validationFailed and validationPassed
 * hooks before a hint component is returned.
 */
package eu.prideno.raspui.base.pays.basis;

import eu.prideno.raspui.base.RaspuiApplication;
import eu.prideno.raspui.components.Animation;
import eu.prideno.raspui.components.GraphicsThemeIntf;
import eu.prideno.raspui.components.RaspuiPage;
import eu.prideno.raspui.components.TouchScreen;
import eu.prideno.raspui.components.hints.IRaspuiHintedComponent;
import eu.prideno.raspui.components.hints.IRaspuiHintedPage;
import eu.prideno.raspui.components.hints.IRaspuiValidatedComponent;
import eu.prideno.raspui.components.hints.ValidationError;
import eu.prideno.raspui.components.hints.Validator;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;

public class PreBasePage extends RaspuiPage implements IRaspuiHintedPage{
    /**
     * Taken from the running application at construction. It stays null when no application
     * exists, and the navigation methods below need it set.
     */
    TouchScreen screen;

    public PreBasePage(){
        RaspuiApplication app = RaspuiApplication.getApplication();
        if (app != null)
            screen = app.getTouchScreen();
    }

    public void clearPageHistory(){
        screen.clearPageHistory();
    }

    /**
     * Returns true unconditionally at this level.
     */
    public boolean isBusy(){return true; }

    public void goBack(){
        screen.goBack(1);
    }

    public void goBack(int steps){
        screen.goBack(steps);
    }
    
    public Boolean canGoBack(){
        return screen.canGoBack(1);
    }

    /**
     * A page counts as visible only while it is also the page the screen has selected.
     */
    @Override
    public boolean isVisible() {
        return 
            super.isVisible()
            && screen.getSelectedPage() == this;
    }
    
    public void switchToPage(RaspuiPage page, Animation animation)
    {
        EventQueue.invokeLater(()->screen.switchToPage(page, animation));
    }
    
    public void switchToPage(RaspuiPage page){
        EventQueue.invokeLater(()-> screen.switchToPage(page));
    }

    @Override
    protected Dimension createDimension(){
        GraphicsThemeIntf gi = RaspuiApplication.getGraphicsTheme();
        if (gi != null)
                return new Dimension(gi.getScreenWidth(),gi.getScreenHeight());

        // Fallback size used when no graphics theme is available.
        return new Dimension(1280,1280);
    }

    /**
     * Children are checked in container order. The first visible, enabled child that is both
     * hinted and validated and fails the default validator is returned at once, after
     * validationFailed runs. If none fails, validationPassed runs and a focused child with an
     * empty value is returned. Otherwise setUpFinalHint decides, which returns null here. With no
     * default validator, nothing can fail.
     */
    @Override
    public IRaspuiHintedComponent getNextHintedComponent(){
        IRaspuiHintedComponent 
            emptyHintComponent = null;

        for(int i = 0; i< getComponentCount(); i++){
            Component c = getComponent(i);
            if (
                c.isVisible() 
                && c.isEnabled() 
                && c instanceof IRaspuiHintedComponent 
                && c instanceof IRaspuiValidatedComponent
            ){
                IRaspuiHintedComponent irhc = (IRaspuiHintedComponent) c;
                IRaspuiValidatedComponent irvc = (IRaspuiValidatedComponent) c;

                Validator validator = Validator.getDefaultValidator();
                ValidationError error = validator != null ? validator.validateComponent(irvc) : null;

                if (error!=null){
                    validationFailed();
                    return irhc;
                }
                else{
                    if (c.hasFocus() && irvc.getValue().isEmpty())
                        emptyHintComponent = irhc;                        
                }
            }
        }
        
        validationPassed();
        
        if (emptyHintComponent != null)
            return emptyHintComponent;
        
        return setUpFinalHint();
    }

    @Override
    public IRaspuiHintedComponent setUpInitialHint(){
        return null;
    }
    
    public IRaspuiHintedComponent setUpFinalHint(){
        return null;
    }
    
    protected void validationFailed(){}
    protected void validationPassed(){}
    protected void cancelTransaction(){}
}
