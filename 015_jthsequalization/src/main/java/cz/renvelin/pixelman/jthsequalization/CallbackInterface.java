package cz.renvelin.pixelman.jthsequalization;

/**
 * Listener of a device's equalization progress, told what the native GetCbMessage answers.
 */
public interface CallbackInterface {

    /**
     * @param op operation running (ThsEqualizationView.OP_*)
     * @param pos progress of the equalization in percent
     * @param check return code of the equalization once it is done (0 = success)
     */
    void callback(int op, int pos, int check);
}
