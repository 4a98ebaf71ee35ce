"""Stand-in for the third-party Python console package "jc", which is not served; see console.py."""
