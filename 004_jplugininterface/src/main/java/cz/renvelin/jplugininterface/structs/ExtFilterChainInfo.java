package cz.renvelin.jplugininterface.structs;

/**
 * Plain data holder for one filter chain. The caller allocates filterIDs; the host fills as many
 * ids as fit, sets filterIDsSize to the count of filters in the chain and filterNames to their
 * names.
 */
public class ExtFilterChainInfo
{
   public String filterChainName = "";
   public String pluginName = "";
   public long filterChainID;
   /**
    * filterIDs is null until the caller allocates it; filterIDsSize may exceed its length when the
    * chain holds more filters than fit.
    */
   public long[] filterIDs;
   public long filterIDsSize;
   public String[] filterNames = new String[0];

   public String[] getFilterNames()
   {
      return filterNames;
   }
}
