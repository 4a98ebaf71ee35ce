package cz.renvelin.pixelman.shared.singlemgr;

import javax.swing.JFrame;

/**
 * Base of the view of a single (not per device) plugin: its frame, which the controller shows
 * from the host's menu.
 */
public class SingleView
{
   /**
    * Created before any subclass constructor body runs, so subclasses can fill this frame in their
    * constructors.
    */
   protected JFrame mFrame = new JFrame();
}
