package cz.renvelin.jplugininterface.structs;

/**
 * Error codes are negative, grouped by hundreds for each subsystem; zero means success.
 */
public class MpxErrors 
{
   public static final int MPXERR_NOERROR = 0;          // no error
   public static final int MPXERR_UNEXPECTED = -1;      // unexpected error
   public static final int MPXERR_INVALID_PARVAL = -2;  // invalid param passed to function
   public static final int MPXERR_MEMORY_ALLOC = -3;    // failed to allocate memory
   public static final int MPXERR_BUFFER_SMALL = -4;    // buffer is too small for data
   public static final int MPXERR_FILE_OPENREAD = -5;   // fail to open file for reading
   public static final int MPXERR_FILE_OPENWRITE = -6;  // fail to open file for writing
   public static final int MPXERR_FILE_READ = -7;       // reading form file failed
   public static final int MPXERR_FILE_WRITE = -8;      // writing fo file failed
   public static final int MPXERR_FILE_BADDATA = -9;    // data read from file is invalid
   public static final int MPXERR_LOCK_TIMEOUT = -10;   // sync object lock timeout
   public static final int MPXERR_UNLOCK = -11;         // failed to unlock sync object (caller is no lock owner)
   



   public static final int MPXERR_MPXCTRL_NOTINIT = -100; // mpxctrl layer is not initialized
   public static final int MPXERR_NOHWLIBFOUND = -101;   // no hw library found
   public static final int MPXERR_IDINVALID = -102;      // devID is invalid
   public static final int MPXERR_LOADHWLIB = -103;     // failed to load hwlib library
   public static final int MPXERR_HWLIBINIT = -104;     // init of library failed

   public static final int MPXERR_MPXDEV_NOTINIT = -110; // mpx device is not properly initialized
   public static final int MPXERR_OPENCFG = -111;        // failed to open cfg file
   public static final int MPXERR_READCFG = -112;        // failed to read cfg file -> file is corrupted
   public static final int MPXERR_HWINFO_SETITEM = -113;// setting interface-specific info failed
   public static final int MPXERR_HWINFO_GETITEM = -114; // getting interface-specific info failed
   public static final int MPXERR_FRAME_NOTREADY = -115; // required frame is not ready

   public static final int MPXERR_ACQSTART = -150;      // acq start failed
   public static final int MPXERR_ACQSTOP = -151;       // acq stop failed
   public static final int MPXERR_ACQABORTED = -152;    // acq was aborted
   public static final int MPXERR_CHECK_BUSY = -153;    // checkBusy call failed

   public static final int MPXERR_READMATRIX = -154;    // read matrix from chip failed   
   public static final int MPXERR_WRITEMATRIX = -155;   // write matrix to chip failed
   public static final int MPXERR_RESETMATRIX = -156;   // reset matrix on chip failed
   public static final int MPXERR_TESTPULSES = -157;    // send test pulses failed
   public static final int MPXERR_SETMASK = -158;       // failed to set mask
   public static final int MPXERR_READANALOGDAC = -159; // failed to read analog value of DAC
   public static final int MPXERR_SETDACS = -160;       // failed to set DAC values
   public static final int MPXERR_CONVSTREAM2DATA = -161; // failed to convert stream to data
   public static final int MPXERR_CONVDATA2STREAM = -162; // failed to convert data to stream
   public static final int MPXERR_CONVPSEUDO = -163;    // failed to convert pseudorandom counters values
   public static final int MPXERR_SETEXTDAC = -164;     // failed to set external DAC

   public static final int MPXERR_INVALIDOP = -165;     // invalid operation passed to called function



   public static final int MPXERR_FRAME_NOTEXIST = -200; // frame with specified ID does not exist
   public static final int MPXERR_FRAME_NOTINIT = -201;  // frame structure is not properly initalized
   public static final int MPXERR_ATTRIB_NOTFOUND = -202; // required atribute was not found
   public static final int MPXERR_ATTRIB_EXISTS = -203;  // attribute already exists
   public static final int MPXERR_INVALID_SIZE = -204;   // invalid size of frame

   public static final int MPXERR_DATAFILE_FORMAT = -205;   // invalid data file format -> cannot import
   public static final int MPXERR_DESCFILE_FORMAT = -206;   // invalid description file format -> cannot import
   public static final int MPXERR_CLOSE_PROTECT = -207; // cannot closed protected frame
   public static final int MPXERR_FILTER_FAILED = -208; // filter function failed

   public static final int MPXERR_PLUGIN_NOTEXIST = -300;   // referenced plugin is not registered
   public static final int MPXERR_FUNC_ALREADYREG = -301;   // plugin already registered function with this ID
   public static final int MPXERR_FUNC_NOTEXIST = -302;     // plugin did not register function with specified funcID
   public static final int MPXERR_MENUITEM_ALREADYREG = -303; // menuitem already registered by plugin
   public static final int MPXERR_MENUITEM_NOTEXIST = -304; // menuitem was not found
   public static final int MPXERR_EVENT_ALREADYREG = -305;  // event already registered
   public static final int MPXERR_EVENT_NOTEXIST = -306;    // event was not registered by this plugin
   public static final int MPXERR_FRAMEATTR_ALREADYREG = -307; // frame attribute already registered by plugin
   public static final int MPXERR_FRAMEATTR_NOTEXIST = -308;// frame attribute does not exist
   public static final int MPXERR_FILTCHAIN_ALREADYREG = -309; // filter chain is already registered by this plugin
   public static final int MPXERR_FILTCHAIN_NOTEXIST = -310; // specified filter chain does not exist
   public static final int MPXERR_FILTERINST_EXIST = -311;   // instance of filter with specified name already exists

   public static final int MPXERR_SRV_CANT_CONNECT  = -400; // cant connect to server
   public static final int MPXERR_SRV_NOTCONNECTED  = -401;
   public static final int MPXERR_SRV_TIMEOUT       = -402; // connection timeout
   public static final int MPXERR_SRV_TCPERROR      = -403; // general TCP error
   public static final int MPXERR_SRV_BUFFSMALL     = -404;
   public static final int MPXERR_SRV_INVALIDRESP   = -405; //invalid response from server
   public static final int MPXERR_SRV_INVALIDLOGIN  = -406; //invalid login
   public static final int MPXERR_SRV_NOTLOGGED     = -407; //not logged in
   public static final int MPXERR_SRV_INVALIDSESSION = -408; //session not found
   public static final int MPXERR_SRV_NOTFOUND      = -409; //item not found on server
   public static final int MPXERR_SRV_INVALID_COMMAND  = -410; //server does not recognize command
   public static final int MPXERR_SRV_INVALID_PARAMCNT = -411; //invalid count of supplied params
   public static final int MPXERR_SRV_INVALID_PARAM    = -412; //error parsing params 
   
   public static final int MPXERR_CALIB_NOTFOUND = -500;    // calibration not found
   public static final int MPXERR_CALIB_UNKNOWNTYPE = -501; // unsupported type of calibration file
   public static final int MPXERR_CALIB_INVALID_MATRIX_CNT = -502; // calibration file has invalid number of matrices
   public static final int MPXERR_CALIB_INVALID = -503; // calibration file contains invalid values
   

//======================================
// text messages for error codes
//======================================
   public static String getMessage( int errorCode )
   {
      // Every code returned here must also be defined as a constant above, and every new constant
      // needs its own case here; otherwise it falls through to the default text.
      switch( errorCode )
      {
         // Positive 1 is an informational code, not an error, and it has no constant above.
         case 1:
            return "Info message";
         case -1:
            return "Unexpected error";
         case -2:
            return "Invalid param supplied";
         case -3:
            return "Memory allocation error";
         case -4:
            return "Supplied buffer is too small";
         case -5:
            return "Cannot open file for reading";
         case -6:
            return "Cannot open file for writing";
         case -7:
            return "Error while reading file";
         case -8:
            return "Error while writing to file";
         case -9:
            return "Invalid value was read from file";
         case -10:
            return "Timeout while waiting for synchronization object";
         case -11:
            return "Failed to unlock sync object (caller is not lock owner)";
         // Codes -12, -13, -120, -121 and -209 have messages here but no named constant above.
         case -12:
            return "Failed to locate file";
         case -13:
            return "Seek failed";


            
         // MPXERR_NOERROR (0) has no case and falls to the default message.
         case -100:
            return "Mpxctrl layer is not initialized";
         case -101:
            return "No hardware library was found";
         case -102:
            return "Supplied DEVID is not valid (no assigned Medipix device)";
         case -103:
            return "Failed to load one of HW library";
         case -104:
            return "Initialization of hw library error";
         case -110:
            return "Device is not properly initialized";
         case -111:
            return "Open cfg file failed";
         case -112:
            return "Errors occurred while reading/parsing cfg file";
         case -113:
            return "Setting interface-specific info failed";
         case -114:
            return "Getting interface-specific info failed";
         case -115:
            return "Required frame is not ready";

         case -120:
            return "Confg item not found";
         case -121:
            return "Confg item allready exists";

            
         case -150:
            return "Fail to start acquisition";
         case -151:
            return "Fail to stop acquisition";
         case -152:
            return "Acq aborted";
         case -153:
            return "Fail to check busy state";
         case -154:
            return "Read matrix failed";
         case -155:
            return "Write matrix failed";
         case -156:
            return "Reset matrix failed";
         case -157:
            return "Test pulses sending failed";
         case -158:
            return "Setting mask (pix. configuration) failed";
         case -159:
            return "Failed to sense DAC analog value";
         case -160:
            return "Failed to set DACs";
         case -161:
            return "Stream to data conversion error";
         case -162:
            return "Data to stream conversion error";
         case -163:
            return "Error converting pseudorandom counter values";
         case -164:
            return "Failed to set external DAC";
         case -165:
            return "Invalid operation (operation cannot be performed)";

            
         case -200:
            return "Frame with specified ID does not exist";
         case -201:
            return "Frame was not properly initialized";
         case -202:
            return "Attribute was not found";
         case -203:
            return "Attribute already exists";
         case -204:
            return "Invalid size of frame";
         case -205:
            return "Invalid format of data file";
         case -206:
            return "Invalid format of description file";
         case -207:
            return "Cannot close frame, frame is protected";
         case -208:
            return "Filter function failed";
         case -209:
             return "Inconsistence of read/parsed data detected";

         case -300:
            return "Referenced plugin is not registered";
         case -301:
            return "Function is already registered by this plugin";
         case -302:
            return "Function is not registered by this plugin";
         case -303:
            return "Menu item already exists";
         case -304:
            return "Specified menu item is not registered";
         case -305:
            return "Event is already registered by this plugin";
         case -306:
            return "Event is not registered by this plugin";
         case -307:
            return "Frame attribute template is already registered by this plugin";
         case -308:
           return "Frame attribute template with this name is not registered";
         case -309:
           return "Filter chain is already registered by this plugin"; 
         case -310:
            return "Specified filter chain does not exist";
         case -311:
            return "Instance of filter with specified name already exists";

         // Server and calibration codes return the constant's name instead of a readable sentence.
         case -400:
            return "MPXERR_SRV_CANT_CONNECT";
         case -401:
            return "MPXERR_SRV_NOTCONNECTED";
         case -402:
            return "MPXERR_SRV_TIMEOUT";
         case -403:
            return "MPXERR_SRV_TCPERROR";
         case -404:
            return "MPXERR_SRV_BUFFSMALL";
         case -405:
             return "MPXERR_SRV_INVALIDRESP";
         case -406:
             return "MPXERR_SRV_INVALIDLOGIN";
         case -407:
             return "MPXERR_SRV_NOTLOGGED";
         case -408:
             return "MPXERR_SRV_INVALIDSESSION";
         case -409:
             return "MPXERR_SRV_NOTFOUND";
         case -410:
             return "MPXERR_SRV_INVALID_COMMAND";
         case -411:
             return "MPXERR_SRV_INVALID_PARAMCNT";
         case -412:
             return "MPXERR_SRV_INVALID_PARAM";


            
         case -500:
            return "MPXERR_CALIB_NOTFOUND";
         case -501:
            return "MPXERR_CALIB_UNKNOWNTYPE";
         case -502:
            return "MPXERR_CALIB_INVALID_MATRIX_CNT";
         case -503:
            return "MPXERR_CALIB_INVALID";

         default:
            return "Unkowen errorCode";
      }
   }
}
