/*
 * Connects the About, Preferences and Quit items of the macOS application menu to the controller
 * through Apple's eawt API. Main loads this class by reflection only on macOS, so other platforms
 * never touch these classes.
 */
package eltarel;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;

public class JXEMenuModifierForMacOSX {
    public static void setupMenu() {
        final JXEController controller = JXEController.getInstance();
        Application app = Application.getApplication();
        app.setEnabledAboutMenu(true);
        app.setEnabledPreferencesMenu(true);
        app.addApplicationListener(new ApplicationAdapter() {
            public void handleAbout(ApplicationEvent ae) {
                controller.showSplashScreenFrame();
                // Marking the event handled stops the system from showing its own default About
                // box.
                ae.setHandled(true);
            }
            
            public void handleQuit(ApplicationEvent ae) {
                controller.exit();
                // Leaving the quit unhandled stops the system from terminating the application by
                // itself, so shutdown is left to controller.exit().
                ae.setHandled(false);
            }

            public void handlePreferences(ApplicationEvent ae) {
                controller.showConfigurationFrame();
                ae.setHandled(true);
            }
        });
    }
}
