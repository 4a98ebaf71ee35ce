/*
 * Checks that the observable menu item and integer spinner report only user-driven changes: clicks
 * made while notifications are paused, and values set through setIntValue, reach no observer.
 */
package cz.renvelin.pixelman.shared.gui;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The observable widgets tell their observers of the user's actions only.
 */
public class ObservableWidgetsTest
{
   @Test
   public void checkBoxMenuItemNotifiesClicksButNotWhilePaused()
   {
      ObservableJChbMenuItem item = new ObservableJChbMenuItem("Autostart");
      List<Boolean> got = new ArrayList<Boolean>();
      item.addObserver(( o, value ) -> got.add(value));
      item.doClick();
      item.getObservable().pauseNotifications(true);
      item.doClick();
      item.getObservable().pauseNotifications(false);
      item.doClick();
      // The three clicks toggle the item to true, false and true; the middle one falls in the
      // pause, so only two trues arrive.
      assertEquals(List.of(true, true), got);
   }

   @Test
   public void spinnerNotifiesUserChangesButNotSetIntValue()
   {
      ObservableJIntSpinner spinner = new ObservableJIntSpinner(0, 0, 1023, 1);
      List<Integer> got = new ArrayList<Integer>();
      spinner.addObserver(( o, value ) -> got.add(value));
      spinner.setIntValue(100);
      spinner.setValue(spinner.getNextValue());
      // setIntValue(100) stays silent, while setting the next value, 101, through setValue is
      // reported.
      assertEquals(List.of(101), got);
   }
}
