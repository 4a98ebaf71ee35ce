package cz.renvelin.pixelman.jdacpanel;

/**
 * Rozhrani, ktere notufikuje objekt o tom ze se zmenil vystup nejakeho slideru.
 * 
 */
public interface JDacsPanelObserver {
	/**
	 * Rozhrani, ktere notufikuje objekt o tom ze se zmenil vystup nejakeho slideru.
	 * @param dacIndex - index Dac
	 * @param value - new value
	 * @param bLock - jestli je dac zamceny
	 */
	public void dacValueChanged(int dacIndex, double value, boolean bLock);
}
