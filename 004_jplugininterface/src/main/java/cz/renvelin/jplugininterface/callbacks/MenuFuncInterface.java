package cz.renvelin.jplugininterface.callbacks;

/**
 * Called by the host when a menu item added with addMenuItem or addMpxMenuItem is chosen; param
 * is the value given when the item was added.
 */
public interface MenuFuncInterface
{
   /**
    * One implementation can serve several items by telling them apart by param.
    */
   void menuFunction( long param );
}
