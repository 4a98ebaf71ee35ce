package cz.renvelin.pixelman.shared.gui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A value source that notifies its observers, in the order they were added. While paused, it
 * notifies nobody; the notifications of that time are dropped, not queued.
 */
public class Observable<T>
{
   /**
    * The list is copy-on-write, so observers added or removed during a notification don't change
    * the pass in progress.
    */
   private final List<Observer<T>> mObservers = new CopyOnWriteArrayList<Observer<T>>();
   /**
    * The flag is volatile so that a pause set on one thread is seen by a notifier on another.
    */
   private volatile boolean mPaused = false;

   public void addObserver( Observer<T> observer )
   {
      // Null and repeated observers are ignored. An observer added twice is notified once.
      if( observer != null && !mObservers.contains(observer) )
         mObservers.add(observer);
   }

   public void removeObserver( Observer<T> observer )
   {
      mObservers.remove(observer);
   }

   public void pauseNotifications( boolean pause )
   {
      mPaused = pause;
   }

   public void notifyObservers()
   {
      notifyObservers(null);
   }

   public void notifyObservers( T arg )
   {
      if( mPaused )
         return;
      for( Observer<T> observer : mObservers )
         observer.update(this, arg);
   }
}
