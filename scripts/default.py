# Python Scripting's default script (scripts/default.py), loaded into the editor at first start.
# The host's functions are the global "pixelman"; the libraries gui, plot, mpxutils, pixcfg,
# mpxframe, pixelman_regfuncs and catchexception are imported by name.
print "Devices:", pixelman.mpxCtrlGetMpxsList()
