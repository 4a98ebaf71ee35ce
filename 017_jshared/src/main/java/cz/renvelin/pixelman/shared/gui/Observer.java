package cz.renvelin.pixelman.shared.gui;

/**
 * Gets the notifications of an Observable it was added to.
 */
public interface Observer<T>
{
   /**
    * Called by observable with the value it notified (null when notified without a value).
    */
   void update( Observable<T> observable, T arg );
}
